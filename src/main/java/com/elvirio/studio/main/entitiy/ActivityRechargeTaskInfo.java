/*
 * Holds one day's recharge progress for an activity: coins recharged so far, the target amount, a
 * reset value, an avatar string and a list of reward tasks. Each TaskInfo carries its own receive
 * state, which is compared against the codes in RewardTaskState to tell whether its reward is
 * waiting to be claimed. All parts implement Serializable, so the whole object serializes as long
 * as the list implementation does too.
 */
package com.elvirio.studio.main.entitiy;

import java.io.Serializable;
import java.util.List;

public class ActivityRechargeTaskInfo implements Serializable {
    private int todayRechargedCoins;
    /**
     * The wildcard lets callers store a list of any TaskInfo subtype; through the getter, elements
     * read as TaskInfo, but nothing except null can be added.
     */
    private List<? extends TaskInfo> taskInfoList;
    private int todayRechargeCoinsAim;
    private int resetTime;
    private String avatar;

    public int getTodayRechargedCoins() {
        return todayRechargedCoins;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setTodayRechargedCoins(Integer todayRechargedCoins) {
        this.todayRechargedCoins = todayRechargedCoins;
    }

    public List<? extends TaskInfo> getTaskInfoList() {
        return taskInfoList;
    }

    public void setTaskInfoList(List<? extends TaskInfo> taskInfoList) {
        this.taskInfoList = taskInfoList;
    }

    public int getTodayRechargeCoinsAim() {
        return todayRechargeCoinsAim;
    }

    /**
     * Same unboxing as setTodayRechargedCoins: a null argument throws NullPointerException.
     */
    public void setTodayRechargeCoinsAim(Integer todayRechargeCoinsAim) {
        this.todayRechargeCoinsAim = todayRechargeCoinsAim;
    }

    public int getResetTime() {
        return resetTime;
    }

    public void setResetTime(int resetTime) {
        this.resetTime = resetTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public static class TaskInfo implements Serializable {
        private String title;
        private int rewardsCoins;
        private int completeNum;
        private int taskCode;
        private int receiveState;
        private int num;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getRewardsCoins() {
            return rewardsCoins;
        }

        public void setRewardsCoins(int rewardsCoins) {
            this.rewardsCoins = rewardsCoins;
        }

        public int getCompleteNum() {
            return completeNum;
        }

        public void setCompleteNum(int completeNum) {
            this.completeNum = completeNum;
        }

        public int getTaskCode() {
            return taskCode;
        }

        public void setTaskCode(int taskCode) {
            this.taskCode = taskCode;
        }

        public int getReceiveState() {
            return receiveState;
        }

        public void setReceiveState(int receiveState) {
            this.receiveState = receiveState;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public boolean isReceiveState() {
            return this.receiveState == RewardTaskState.PendingReceive.state;
        }
    }

    /**
     * Maps each reward task state to the int code stored in TaskInfo.receiveState.
     */
    public enum RewardTaskState {
        /**
         * Has already received
         */
        Received(1),
        /**
         * Not yet completed
         */
        Todo(2),
        /**
         * Waiting to be received
         */
        PendingReceive(3);

        public final int state;

        RewardTaskState(int state) {
            this.state = state;
        }
    }
}
