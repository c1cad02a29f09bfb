/*
 * Result of one sync: code is CODE_SUCCESS or CODE_FAILED, and the no-arg constructor means
 * success with a null message.
 */
package com.talterio.thlogger.entity;

public class SyncState {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAILED = 500;
    /**
     * 同步结果 成功或失败
     */
    public int code;
    /**
     * 同步提示语
     */
    public String msg;

    public SyncState() {
        code = CODE_SUCCESS;
    }

    public SyncState(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
