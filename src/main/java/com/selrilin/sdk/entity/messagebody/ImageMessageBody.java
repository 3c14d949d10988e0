/*
 * FileMessageBody plus middle and small image links and a pixel size. A local image starts with
 * only the file data, and a remote one with three links.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

import java.io.File;

/**
 * 图片：原图、中图、小图地址与宽高。
 */
public class ImageMessageBody extends FileMessageBody {

    public static final Creator<ImageMessageBody> CREATOR = new EntityCreator<ImageMessageBody>(ImageMessageBody.class, ImageMessageBody::new);

    private String middleUri;

    private String smallUri;

    private int width;

    private int height;

    public ImageMessageBody(File file) {
        // Both links stay null and the size stays 0 until the setters fill them.
        super(file);
    }

    public ImageMessageBody(String fileName, String originalLink, String middleLink, String smallLink) {
        // Size is 0 because a remote image arrives without one; width and height stay 0 until they
        // are set.
        super(fileName, 0, originalLink);
        this.middleUri = middleLink;
        this.smallUri = smallLink;
    }

    private ImageMessageBody(Parcel source) {
        super(source);
        middleUri = source.readString();
        smallUri = source.readString();
        width = source.readInt();
        height = source.readInt();
    }

    public String getMiddleUri() {
        return middleUri;
    }

    public void setMiddleUri(String middleUri) {
        this.middleUri = middleUri;
    }

    public String getSmallUri() {
        return smallUri;
    }

    public void setSmallUri(String smallUri) {
        this.smallUri = smallUri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These fields go after the file fields, in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(middleUri);
        dest.writeString(smallUri);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
