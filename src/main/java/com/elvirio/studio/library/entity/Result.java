/*
 * Wraps a server reply together with the tag of the request it answers. data is kept as the raw
 * string, and requestSuccess combines the success flag with the code.
 */
package com.elvirio.studio.library.entity;

/**
 * 接口返回结果: the server's envelope (success, code, message, data) plus the tag of the request
 * that it answers.
 */
public class Result {

    private String tag;
    private boolean success;
    private int code;
    private String message;
    private String data;

    /**
     * Leaves code at 0 and message and data null, so requestSuccess is false even when success is
     * true.
     */
    public Result(String tag, boolean success) {
        this.tag = tag;
        this.success = success;
    }

    public Result(String tag, boolean success, int code, String data) {
        // Passes null for the message.
        this(tag, success, code, null, data);
    }

    public Result(String tag, boolean success, int code, String message, String data) {
        this.tag = tag;
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    /**
     * 请求成功: the success flag and code 200 together.
     */
    public boolean requestSuccess() {
        // For example, success true with code 500 gives false, and success false with code 200
        // also gives false.
        return success && code == 200;
    }

    @Override
    public String toString() {
        return "Result{tag=" + tag + ", success=" + success + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
