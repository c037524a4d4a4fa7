package com.elvirio.studio.message.utils;

/**
 * desc   : 消息业务模块工具类
 */
public class Tools extends com.elvirio.studio.library.utils.Tools {
}
