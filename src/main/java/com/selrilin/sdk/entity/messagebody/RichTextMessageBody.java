/*
 * An immutable link-card payload made of four strings. writeToParcel writes title, webSite,
 * summary and iconUrl in that fixed order. CREATOR hands the shared EntityCreator this class and
 * the private Parcel constructor, which reads the four strings back in the same order.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

/**
 * 富文本（链接卡片）：标题、网址、摘要、图标地址。getContent 为标题。
 */
public class RichTextMessageBody extends MessageBody {

    public static final Creator<RichTextMessageBody> CREATOR = new EntityCreator<RichTextMessageBody>(RichTextMessageBody.class, RichTextMessageBody::new);

    private final String title;

    private final String webSite;

    private final String summary;

    private final String iconUrl;

    public RichTextMessageBody(String title, String webSite, String summary, String iconUrl) {
        this.title = title;
        this.webSite = webSite;
        this.summary = summary;
        this.iconUrl = iconUrl;
    }

    private RichTextMessageBody(Parcel source) {
        // Java evaluates constructor arguments left to right, so the four reads follow the write
        // order; reordering either side would swap fields.
        this(source.readString(), source.readString(), source.readString(), source.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getSummary() {
        return summary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getContent() {
        return title;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(webSite);
        dest.writeString(summary);
        dest.writeString(iconUrl);
    }
}
