/*
 * Short-video extension module that registers the sight message type and its display provider when
 * the IM kit initializes. It offers only the short-video plugin in every conversation type and
 * provides no emoticon tabs. The connection, message and attach callbacks do nothing.
 */
package com.elvirio.studio.library.rong;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;
import io.rong.sight.SightPlugin;

import java.util.ArrayList;
import java.util.List;

public class SightExtensionModule extends io.rong.sight.SightExtensionModule {

    /**
     * • 注册小视频消息
     * • 注册小视频消息展示模板
     */
    @Override
    public void onInit(String appKey) {
        RongIM.registerMessageType(SightMessage.class);
        RongIM.registerMessageTemplate(new SightMessageItemProvider());
    }

    @Override
    public void onConnect(String appKey) {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }

    @Override
    public void onDisconnect() {

    }

    /**
     * • 不提供自定义表情
     */
    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }

    /**
     * • 仅提供小视频插件
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {

        // A new single-entry list is built on each call; the conversation type is not consulted.
        List<IPluginModule> list = new ArrayList<>();
        IPluginModule sightPlugin = new SightPlugin();
        list.add(sightPlugin);

        return list;
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
    }

    @Override
    public void onDetachedFromExtension() {
    }

}
