// Stand-in for the RongCloud IM SDK (not obtainable here): IExtensionModule is a module of the
// conversation input area; RongExtensionManager calls its life-cycle hooks and RongExtension
// shows its plugins.
package io.rong.imkit;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public interface IExtensionModule {

    /** Called when the module is registered after RongIM.init, or at init for earlier ones. */
    void onInit(String appKey);

    /** Called after a successful connect, with the token used. */
    void onConnect(String token);

    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();

    void onReceivedMessage(Message message);

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    List<IEmoticonTab> getEmoticonTabs();

    void onDisconnect();
}
