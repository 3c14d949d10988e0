/*
 * A generic Parcelable.Creator that hands reading to a supplied Reader, in practice a Parcel
 * constructor reference, and builds typed arrays from the stored Class.
 */
package com.selrilin.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * SDK 实体的 Parcelable.Creator：由实体的 Parcel 构造方法重建。
 */
public class EntityCreator<T> implements Parcelable.Creator<T> {

    public interface Reader<T> {
        T read(Parcel source);
    }

    private final Class<T> type;

    private final Reader<T> reader;

    public EntityCreator(Class<T> type, Reader<T> reader) {
        this.type = type;
        this.reader = reader;
    }

    public T createFromParcel(Parcel source) {
        return reader.read(source);
    }

    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        // new T[size] is not allowed for a type parameter, so the stored Class creates a real
        // array of T by reflection.
        return (T[]) Array.newInstance(type, size);
    }
}
