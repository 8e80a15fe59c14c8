package com.draralio.sdk.entity;

/**
 * The older reply shape (the comment service's): errno 0 for success, else the error and its errmsg.
 */
public class BaseEntityOld {

    /**
     * An int field starts at 0, so a reply without errno reads as success.
     */
    private int errno;
    private String errmsg;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
