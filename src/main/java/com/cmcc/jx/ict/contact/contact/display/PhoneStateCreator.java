/*
 * Rebuilds ContactPhoneState from a parcel for intent extras, reading the number and then the
 * state in the order writeToParcel wrote them; the raw Creator methods delegate to typed helpers.
 */
package com.cmcc.jx.ict.contact.contact.display;

import android.os.Parcel;
import android.os.Parcelable;

class PhoneStateCreator implements Parcelable.Creator {
    public ContactPhoneState[] createArray(int size) {
        return new ContactPhoneState[size];
    }


    public ContactPhoneState createState(Parcel in) {
        ContactPhoneState state = new ContactPhoneState();
        state.setPhonenum(in.readString());
        state.setState(in.readInt());
        return state;
    }


    @Override
    public Object createFromParcel(Parcel in) {
        return createState(in);
    }


    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

}
