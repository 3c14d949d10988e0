/*
 * A voice-mail payload on top of FileMessageBody that adds a duration in seconds. It is built from
 * a local file for sending and parcelled as the parent's fields followed by one int. The private
 * Parcel constructor reads that int only after super(source) has consumed the parent's part.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

import java.io.File;

/**
 * 语音留言：时长（秒）。
 */
public class VoiceMailMessageBody extends FileMessageBody {

    public static final Creator<VoiceMailMessageBody> CREATOR = new EntityCreator<VoiceMailMessageBody>(VoiceMailMessageBody.class, VoiceMailMessageBody::new);

    private final int duration;

    public VoiceMailMessageBody(File file, int duration) {
        super(file);
        this.duration = duration;
    }

    private VoiceMailMessageBody(Parcel source) {
        super(source);
        duration = source.readInt();
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(duration);
    }
}
