/*
 * Parcelable creator for CMMessage, built through EntityCreator from a CMMessage constructor that
 * takes a Parcel.
 */
package com.selrilin.sdk.entity;

class CMMessageCreator extends EntityCreator<CMMessage> {

    CMMessageCreator() {
        super(CMMessage.class, CMMessage::new);
    }
}
