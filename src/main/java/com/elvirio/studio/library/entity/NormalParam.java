/*
 * Same shape as HeaderParam: the key and value are set once by the constructor and only read
 * afterwards.
 */
package com.elvirio.studio.library.entity;

/**
 * 请求参数: one key and its value.
 */
public class NormalParam {

    private String key;
    private String value;

    public NormalParam(String key, String value) {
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
