/*
 * Holds the data of one call channel: its id, a token for each side, minute limits, both user ids,
 * a like flag, free seconds, per-side coin minutes, a call path code and a locale. It implements
 * Serializable, so the whole object goes through default Java serialization with every field
 * included. Accessors store and return values with no checks or conversions.
 */
package com.elvirio.studio.library.entity;

import java.io.Serializable;

public class ChannelInfo implements Serializable {
    private String channelId;
    private String callerToken;
    private String answerToken;
    /**
     * callerMaxMinutes, answerMaxMinutes and maxMinutes are separate values; nothing here derives
     * maxMinutes from the other two.
     */
    private long callerMaxMinutes;
    private long answerMaxMinutes;
    private long maxMinutes;
    private int callerUid;
    private int answerUid;
    private boolean likeFlag;
    /**
     * Seconds and minutes fields are kept as given; the class converts nothing between them.
     */
    private long freeSeconds;
    private long callerCoinsMinutes;
    private long answerCoinsMinutes;
    /**
     * callPath is an int stored as set; this class gives none of its values a meaning.
     */
    private int callPath;
    private String locale;
    
    public boolean isLikeFlag() {
        return likeFlag;
    }
    
    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }
    
    /**
     * The only constructor; every other field starts at 0, false or null until its setter runs, so
     * a fresh object reports zero limits and no tokens.
     */
    public ChannelInfo(String channelId) {
        this.channelId = channelId;
    }
    
    public String getChannelId() {
        return channelId;
    }
    
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    
    public String getCallerToken() {
        return callerToken;
    }
    
    public void setCallerToken(String callerToken) {
        this.callerToken = callerToken;
    }
    
    public String getAnswerToken() {
        return answerToken;
    }
    
    public void setAnswerToken(String answerToken) {
        this.answerToken = answerToken;
    }
    
    public long getCallerMaxMinutes() {
        return callerMaxMinutes;
    }
    
    public void setCallerMaxMinutes(long callerMaxMinutes) {
        this.callerMaxMinutes = callerMaxMinutes;
    }
    
    public long getAnswerMaxMinutes() {
        return answerMaxMinutes;
    }
    
    public void setAnswerMaxMinutes(long answerMaxMinutes) {
        this.answerMaxMinutes = answerMaxMinutes;
    }
    
    public long getMaxMinutes() {
        return maxMinutes;
    }
    
    public void setMaxMinutes(long maxMinutes) {
        this.maxMinutes = maxMinutes;
    }
    
    public int getCallerUid() {
        return callerUid;
    }
    
    public void setCallerUid(int callerUid) {
        this.callerUid = callerUid;
    }
    
    public int getAnswerUid() {
        return answerUid;
    }
    
    public void setAnswerUid(int answerUid) {
        this.answerUid = answerUid;
    }
    
    public long getCallerCoinsMinutes() {
        return callerCoinsMinutes;
    }
    
    public void setCallerCoinsMinutes(long callerCoinsMinutes) {
        this.callerCoinsMinutes = callerCoinsMinutes;
    }
    
    public long getAnswerCoinsMinutes() {
        return answerCoinsMinutes;
    }
    
    public void setAnswerCoinsMinutes(long answerCoinsMinutes) {
        this.answerCoinsMinutes = answerCoinsMinutes;
    }
    
    public long getFreeSeconds() {
        return freeSeconds;
    }
    
    public void setFreeSeconds(long freeSeconds) {
        this.freeSeconds = freeSeconds;
    }
    
    public String getLocale() {
        return locale;
    }
    
    public void setLocale(String locale) {
        this.locale = locale;
    }
    
    public int getCallPath() {
        return callPath;
    }
    
    public void setCallPath(int callPath) {
        this.callPath = callPath;
    }
}
