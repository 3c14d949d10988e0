/*
 * Holds one pushed system message: sender and time are fixed at construction, while packet id,
 * title, content and type stay null until their setters are called.
 */
package com.selrilin.sdk.entity;

/**
 * 系统（公众号）推送消息。
 */
public class SystemMessage {

    private final String from;

    private final long time;

    private String packetId;

    private String title;

    private String content;

    /**
     * type is stored as free text; nothing here checks or interprets its value.
     */
    private String type;

    public SystemMessage(String from, long time) {
        this.from = from;
        this.time = time;
    }

    public String getFrom() {
        return from;
    }

    public long getTime() {
        return time;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
