/*
 * Stand-in for the XG push SDK's XGPushClickedResult: a "clicked" feedback broadcast (see
 * XGPushBaseReceiver). Action type 0 is a click in the status bar, 2 a clearing.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final long actionType;

    private final String customContent;

    XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", customContent=" + customContent + "]";
    }
}
