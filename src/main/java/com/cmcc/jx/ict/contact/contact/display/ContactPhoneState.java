/*
 * Carries a phone number and call state from ContactDisplayReceiver to ContactDisplayService
 * inside an intent extra. writeToParcel writes the number and then the state, and
 * PhoneStateCreator must read them back in that order.
 */
package com.cmcc.jx.ict.contact.contact.display;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录来电显示电话状态
 * 
 */
public class ContactPhoneState implements Parcelable {

    public static final Creator<ContactPhoneState> CREATOR = new PhoneStateCreator();

    private String phonenum;

    /**
     * A TelephonyManager call state, or -1 for an outgoing call.
     */
    private int state;


    @Override
    public int describeContents() {
        return 0;
    }


    public String getPhonenum() {
        return phonenum;
    }


    public int getState() {
        return state;
    }


    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }


    public void setState(int state) {
        this.state = state;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(phonenum);
        out.writeInt(state);
    }

}
