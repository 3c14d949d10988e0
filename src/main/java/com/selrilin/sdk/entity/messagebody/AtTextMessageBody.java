/*
 * A message body holding text and the @-mentioned usernames. getContent returns only the text, and
 * the parcel holds the text followed by the name list.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 群内 @ 消息：文本与被 @ 的用户名。
 */
public class AtTextMessageBody extends MessageBody {

    public static final Creator<AtTextMessageBody> CREATOR = new EntityCreator<AtTextMessageBody>(AtTextMessageBody.class, AtTextMessageBody::new);

    private final String messageContent;

    private final List<String> atUsernames;

    public AtTextMessageBody(String messageContent, List<String> atUsernames) {
        this.messageContent = messageContent;
        this.atUsernames = atUsernames;
    }

    private AtTextMessageBody(Parcel source) {
        messageContent = source.readString();
        // readStringList fills an existing list, so a fresh ArrayList is created first; after
        // unparcelling, the list is a new object, not the one given to the constructor.
        atUsernames = new ArrayList<String>();
        source.readStringList(atUsernames);
    }

    public String getMessageContent() {
        return messageContent;
    }

    public List<String> getAtUsernames() {
        return atUsernames;
    }

    @Override
    public String getContent() {
        return messageContent;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageContent);
        dest.writeStringList(atUsernames);
    }
}
