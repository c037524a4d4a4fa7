package com.elvirio.studio.library.entity;

/**
 * 字典项: one entry of a dictionary table (its id, key and display value).
 */
public class KeyValue {

    private int keyId;
    private String key;
    private String value;

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
