/*
 * Holds the data for one recommended-user card: the user's BiuUserInfo, a status, like and online
 * flags, and lists of album, video and detail-or-interest entries. It is a plain bean with no
 * logic. Every field starts at its Java default (0, false or null) until a setter runs, so code
 * that reads the lists must handle null.
 */
package com.telvivo.superengine.entity;

import com.elvirio.studio.library.entity.AlbumInfo;
import com.elvirio.studio.library.entity.DetailOrInterestInfo;
import com.elvirio.studio.library.entity.VideoInfo;

import java.util.ArrayList;

public class RecommendCardInfo {

    /**
     * Kept apart from userInfo's own status; nothing here keeps the two equal.
     */
    private int status;

    /**
     * Likewise separate from userInfo's likeFlag.
     */
    private boolean likeFlag;

    private boolean onlineStatus;

    private BiuUserInfo userInfo;

    private ArrayList<AlbumInfo> albumInfos;

    private ArrayList<VideoInfo> videoInfos;

    private ArrayList<DetailOrInterestInfo> detailInfoList;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public BiuUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BiuUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this card's data.
     */
    public ArrayList<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    public void setAlbumInfos(ArrayList<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    public ArrayList<VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(ArrayList<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }

    public ArrayList<DetailOrInterestInfo> getDetailInfoList() {
        return detailInfoList;
    }

    public void setDetailInfoList(ArrayList<DetailOrInterestInfo> detailInfoList) {
        this.detailInfoList = detailInfoList;
    }

}
