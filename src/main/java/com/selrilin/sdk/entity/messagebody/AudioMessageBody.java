/*
 * Adds a duration to FileMessageBody, either for a local recording or for a remote clip given by
 * name and link.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

import java.io.File;

/**
 * 语音：时长（秒）。
 */
public class AudioMessageBody extends FileMessageBody {

    public static final Creator<AudioMessageBody> CREATOR = new EntityCreator<AudioMessageBody>(AudioMessageBody.class, AudioMessageBody::new);

    private final int duration;

    public AudioMessageBody(File file, int duration) {
        super(file);
        this.duration = duration;
    }

    public AudioMessageBody(String fileName, String originalLink, int duration) {
        // A remote clip gets size 0 because none is given.
        super(fileName, 0, originalLink);
        this.duration = duration;
    }

    private AudioMessageBody(Parcel source) {
        super(source);
        duration = source.readInt();
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The duration goes after the file fields, in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(duration);
    }
}
