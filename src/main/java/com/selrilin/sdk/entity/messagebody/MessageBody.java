/*
 * Abstract Parcelable base for message payloads; each subclass supplies getContent and writes its
 * own fields to a Parcel.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcelable;

/**
 * 消息体。getContent：文本类为文本，文件类为本地文件路径。
 */
public abstract class MessageBody implements Parcelable {

    public abstract String getContent();

    public int describeContents() {
        return 0;
    }
}
