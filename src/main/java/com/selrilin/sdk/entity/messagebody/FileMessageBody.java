/*
 * A file body built in one of two ways: from a local file, whose name and length are read from
 * disk, or from a remote name, size and link with no local path. The parcel holds four fields in
 * fixed order, and subclasses append theirs after them.
 */
package com.selrilin.sdk.entity.messagebody;

import android.os.Parcel;

import com.selrilin.sdk.entity.EntityCreator;

import java.io.File;

/**
 * 文件消息：发送时为本地文件（getContent 为其路径），收到或转发时为文件名、大小与下载地址。
 */
public class FileMessageBody extends MessageBody {

    public static final Creator<FileMessageBody> CREATOR = new EntityCreator<FileMessageBody>(FileMessageBody.class, FileMessageBody::new);

    private final String localPath;

    private String fileName;

    private long fileLength;

    private String originalUri;

    public FileMessageBody(File file) {
        // Delegates to the path constructor, which reads the name and length from disk at this
        // moment.
        this(file.getAbsolutePath());
    }

    public FileMessageBody(String fileName, long fileSize, String originalLink) {
        this.localPath = null;
        this.fileName = fileName;
        this.fileLength = fileSize;
        this.originalUri = originalLink;
    }

    /** 本地文件路径，可为 null */
    FileMessageBody(String localPath) {
        this.localPath = localPath;
        // A null path, as for a location without a snapshot, leaves the name null and the length
        // 0.
        if (localPath != null) {
            File file = new File(localPath);
            fileName = file.getName();
            // File.length returns 0 for a missing file, so a bad path gives length 0 rather than
            // an error.
            fileLength = file.length();
        }
    }

    FileMessageBody(Parcel source) {
        localPath = source.readString();
        fileName = source.readString();
        fileLength = source.readLong();
        originalUri = source.readString();
    }

    @Override
    public String getContent() {
        // Returns null for bodies built from a remote link.
        return localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getOriginalUri() {
        return originalUri;
    }

    public void setOriginalUri(String originalUri) {
        this.originalUri = originalUri;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: path, name, length, uri.
        dest.writeString(localPath);
        dest.writeString(fileName);
        dest.writeLong(fileLength);
        dest.writeString(originalUri);
    }
}
