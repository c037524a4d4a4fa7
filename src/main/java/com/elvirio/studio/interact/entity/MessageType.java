package com.elvirio.studio.interact.entity;

/**
 * 消息类型
 */
public enum MessageType {
    // 加入房间
    Join(1),
    // 发消息
    Message(2),
    // 离开房间
    Leave(3),
    // 上麦
    UpperMic(4),
    // 下麦
    DownMic(5),
    // 赠送礼物
    SendGift(6),
    // 获取所有麦序
    MicUsers(7),
    // 更新房间
    UpdateRoom(8),
    // 设置管理员
    AdminUsers(9),
    // 取消管理员
    CancelAdminUsers(10),
    // 邀请上麦
    InviteUsers(11),
    //机器人进入房间
    RobotJoin(12),
    //获取房间所有用户
    RobotAllUsers(13);
    private int id;

    /**
     * MessageData stores this id, so existing ids must stay unchanged and new types need new ids.
     */
    MessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
