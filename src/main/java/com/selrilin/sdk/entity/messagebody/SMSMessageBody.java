/*
 * An immutable text payload for a message delivered as SMS. Its single string is written to and
 * read from a Parcel, and CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

/**
 * 以短信送达的文本。
 */
public class SMSMessageBody extends MessageBody {

    public static final Creator<SMSMessageBody> CREATOR = new EntityCreator<SMSMessageBody>(SMSMessageBody.class, SMSMessageBody::new);

    private final String content;

    public SMSMessageBody(String content) {
        this.content = content;
    }

    private SMSMessageBody(Parcel source) {
        content = source.readString();
    }

    @Override
    public String getContent() {
        return content;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }
}
