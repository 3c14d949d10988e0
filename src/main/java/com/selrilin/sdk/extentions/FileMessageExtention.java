/*
 * Packet extension that describes a file-like message as named child values. One constructor
 * starts a file description from its content type and file name. The other fixes the type and
 * fills the four link-card fields. The setters add optional values such as size, dimensions,
 * duration and location, each turned into text, and only the three link getters read values back.
 */
package com.selrilin.sdk.extentions;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * 文件类消息的描述：&lt;x xmlns='jabber:x:fileMessageExtention'&gt;，子元素 fileType（内容类型）、fileName、
 * original_link、middle_link、small_link、fileLength、width、height、duration、latitude、longitude、
 * location_desc；富文本（fileType 13）为 title、webSite、summary、iconUrl。未设置的不发送。
 */
public class FileMessageExtention extends DefaultPacketExtension {

    public FileMessageExtention(String fileName, int contentType) {
        super("x", "jabber:x:fileMessageExtention");
        // The numeric content type is sent as decimal text, so 2 becomes "2".
        setValue("fileType", String.valueOf(contentType));
        setValue("fileName", fileName);
    }

    public FileMessageExtention(String title, String webSite, String summary, String iconUrl) {
        super("x", "jabber:x:fileMessageExtention");
        // The link-card form writes its type as a fixed string instead of taking one from the
        // caller, so it never carries fileName.
        setValue("fileType", "13");
        setValue("title", title);
        setValue("webSite", webSite);
        setValue("summary", summary);
        setValue("iconUrl", iconUrl);
    }

    public void setDuration(int duration) {
        setValue("duration", String.valueOf(duration));
    }

    public void setFileLength(long fileLength) {
        // Takes a long, so lengths beyond the int range still serialize; the value is written as
        // plain decimal text.
        setValue("fileLength", String.valueOf(fileLength));
    }

    public void setOriginal_link(String link) {
        setValue("original_link", link);
    }

    public String getOriginal_link() {
        return getValue("original_link");
    }

    public void setMiddle_link(String link) {
        setValue("middle_link", link);
    }

    public String getMiddle_link() {
        return getValue("middle_link");
    }

    public void setSmall_link(String link) {
        setValue("small_link", link);
    }

    public String getSmall_link() {
        return getValue("small_link");
    }

    public void setWidth(int width) {
        setValue("width", String.valueOf(width));
    }

    public void setHeight(int height) {
        setValue("height", String.valueOf(height));
    }

    public void setLatitude(double latitude) {
        // String.valueOf(double) gives Java's shortest round-trip form: 39.9 stays "39.9", while
        // very small values use exponent notation such as "1.0E-5".
        setValue("latitude", String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        setValue("longitude", String.valueOf(longitude));
    }

    public void setLocationDesc(String description) {
        setValue("location_desc", description);
    }
}
