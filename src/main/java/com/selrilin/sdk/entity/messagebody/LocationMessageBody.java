/*
 * A location body with coordinates and an address, whose map snapshot is handled as a file through
 * FileMessageBody. The snapshot's width and height are set separately and parcelled after the
 * location fields.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

/**
 * 位置：经纬度、地址描述，以及作为文件上传的地图截图（发送时的本地路径，收到时为 null）与其宽高。
 */
public class LocationMessageBody extends FileMessageBody {

    public static final Creator<LocationMessageBody> CREATOR = new EntityCreator<LocationMessageBody>(LocationMessageBody.class, LocationMessageBody::new);

    private final double latitude;

    private final double longitude;

    private final String address;

    /**
     * Width and height are not constructor arguments, so they stay 0 until setWidth and setHeight
     * are called.
     */
    private int width;

    private int height;

    public LocationMessageBody(double latitude, double longitude, String address, String snapshotPath) {
        // The snapshot path may be null; FileMessageBody then leaves the name null and the length
        // 0.
        super(snapshotPath);
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    private LocationMessageBody(Parcel source) {
        super(source);
        // These reads follow super's four file fields, in the same order writeToParcel writes
        // them.
        latitude = source.readDouble();
        longitude = source.readDouble();
        address = source.readString();
        width = source.readInt();
        height = source.readInt();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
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
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
