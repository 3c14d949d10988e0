/*
 * A video payload built on FileMessageBody that adds a thumbnail URL and a duration in seconds.
 * The File constructor is for sending and leaves thumbnailUrl null until setThumbnailUrl fills it.
 * The five-argument constructor describes a known video from its links and length. Parcelling
 * writes the parent's fields first, then thumbnailUrl, then duration, and the Parcel constructor
 * reads them back in that same order.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

import java.io.File;

/**
 * 视频：缩略图地址与时长（秒）。
 */
public class VideoMessageBody extends FileMessageBody {

    public static final Creator<VideoMessageBody> CREATOR = new EntityCreator<VideoMessageBody>(VideoMessageBody.class, VideoMessageBody::new);

    /**
     * Left non-final; for an outgoing video it stays null until setThumbnailUrl is called.
     */
    private String thumbnailUrl;

    private final int duration;

    /** 发送：本地视频文件与时长（秒）；下载与缩略图地址在上传后由文件服务器给出 */
    public VideoMessageBody(File file, int duration) {
        super(file);
        this.duration = duration;
    }

    public VideoMessageBody(String fileName, String originalLink, String thumbnailLink, int fileLength, int duration) {
        super(fileName, fileLength, originalLink);
        this.thumbnailUrl = thumbnailLink;
        this.duration = duration;
    }

    private VideoMessageBody(Parcel source) {
        super(source);
        thumbnailUrl = source.readString();
        duration = source.readInt();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(thumbnailUrl);
        dest.writeInt(duration);
    }
}
