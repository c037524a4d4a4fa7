/*
 * Describes one task-wall entry: display text, a coin reward, progress counters, a boolean status
 * and an event type code. The nested TaskType enum lists the known task kinds, each with a display
 * label, a numeric code and an event action string. eventActionByType turns an entry's eventType
 * into the matching action string.
 */
package com.elvirio.studio.main.entitiy;

import java.io.Serializable;

/**
 * @description: This is the Task Wall Info
 */
public class TaskWallInfo implements Serializable {
    private String title;
    private String description;
    /**
     * Matched against the TaskType.type codes 50 to 54 by eventActionByType; any other value maps
     * to null.
     */
    private int eventType;
    private String content;
    private boolean status;
    private int coins;
    private int completeNum;
    private boolean numShowFLag;
    private int aimsNum;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isNumShowFLag() {
        return numShowFLag;
    }

    public void setNumShowFLag(boolean numShowFLag) {
        this.numShowFLag = numShowFLag;
    }

    public int getAimsNum() {
        return aimsNum;
    }

    public void setAimsNum(int aimsNum) {
        this.aimsNum = aimsNum;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(int completeNum) {
        this.completeNum = completeNum;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Each constant has a distinct type code, so a code identifies at most one constant.
     */
    public enum TaskType {
        /**
         * Open notification reward
         */
        OpenNotice(" 领取开启通知奖励 ", 50, "Biu_notice_reward_receive"),
        /**
         * Send gift 2 times
         */
        SendGiftTwice("领取送礼给主播2次奖励", 51, "Biu_send_gifts_recieve"),
        /**
         * Call >=60s
         */
        CallingDuration60("领取通话大于等于60秒奖励", 52, "Biu_calling_durantion>60_receive"),
        /**
         * Cumulative gift worth 500 gold coins
         */
        SendGift500Coins("领取累计送出500金币礼物奖励", 53, "Biu_send_>500coins_gifts_receive"),
        /**
         * Coin consumption greater than 1000 gold coins
         */
        Consume1000Coins("领取金币消耗大于1000金币奖励", 54, "Biu_spend>1000coins_receive");


        /**
         * Holds a display label that differs from the enum's built-in name() method:
         * OpenNotice.name() returns "OpenNotice", while the field OpenNotice.name holds the label
         * string.
         */
        public final String name;
        public final int type;
        public final String eventAction;

        TaskType(String name, int type, String eventAction) {
            this.name = name;
            this.type = type;
            this.eventAction = eventAction;
        }


        /**
         * Scans values() in declaration order and returns the eventAction of the first constant
         * whose type equals eventType. For 52 it returns CallingDuration60's eventAction; for an
         * unknown code such as 0 it returns null, so callers must handle null.
         */
        public static String eventActionByType(int eventType) {
            for (TaskType taskType : TaskType.values()) {
                if (eventType == taskType.type) {
                    return taskType.eventAction;
                }
            }
            return null;
        }
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
