package com.draralio.sdk.entity;

/**
 * The API server's reply: code 0 for success, else the error and its msg (NSubscriber sends those to error).
 */
public class BaseEntity {

    /**
     * An int field starts at 0, so a reply without code reads as success.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
