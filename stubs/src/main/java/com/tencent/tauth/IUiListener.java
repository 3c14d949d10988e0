/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: only the members
 * more/ShareActivity and ShareUiListener use. See Tencent.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
