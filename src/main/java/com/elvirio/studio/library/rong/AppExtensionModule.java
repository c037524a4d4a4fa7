/*
 * Gives the chat input bar one plugin, an image picker, for every conversation type; the type
 * argument is not read, and a new list is built on each call.
 */
package com.elvirio.studio.library.rong;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class AppExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();

        AppImagePlugin imagePlugin = new AppImagePlugin();
        pluginModules.add(imagePlugin);

        return pluginModules;
    }
}
