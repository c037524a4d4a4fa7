package com.elvirio.studio.library.entity;

/**
 * 资料或兴趣项: a dictionary type code (see DataID) and the comma-separated keys chosen in it.
 */
public class DetailOrInterestInfo {

    private int code;
    private String value;

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
