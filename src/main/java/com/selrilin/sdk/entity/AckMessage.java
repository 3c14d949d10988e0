/*
 * Holds one read receipt; to and guid are fixed at construction, and from stays null until setFrom
 * fills it.
 */
package com.selrilin.sdk.entity;

/**
 * 已读回执：to 为接收方用户名，guid 为被读消息的服务器 guid，from 为发出回执的用户名。
 */
public class AckMessage {

    private final String to;

    private final long guid;

    private String from;

    public AckMessage(String to, long guid) {
        this.to = to;
        this.guid = guid;
    }

    public String getTo() {
        return to;
    }

    public long getGuid() {
        return guid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
