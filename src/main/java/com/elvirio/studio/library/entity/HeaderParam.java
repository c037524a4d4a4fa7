/*
 * Holds a key and a value fixed at construction; with no setters, both stay as first given.
 */
package com.elvirio.studio.library.entity;

/**
 * 请求参数: one key and its value.
 */
public class HeaderParam {

    private String key;
    private String value;

    public HeaderParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
