/*
 * An immutable plain-text payload holding one string, which getMessageContent and getContent both
 * return. It is parcelled as a single string, and CREATOR rebuilds it through the private Parcel
 * constructor, so that constructor and writeToParcel must stay in step.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

public class TextMessageBody extends MessageBody {

    public static final Creator<TextMessageBody> CREATOR = new EntityCreator<TextMessageBody>(TextMessageBody.class, TextMessageBody::new);

    private final String messageContent;

    public TextMessageBody(String messageContent) {
        this.messageContent = messageContent;
    }

    private TextMessageBody(Parcel source) {
        messageContent = source.readString();
    }

    public String getMessageContent() {
        return messageContent;
    }

    @Override
    public String getContent() {
        return messageContent;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageContent);
    }
}
