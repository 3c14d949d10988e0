/*
 * A Gson TypeToken fixed to ReadListBean, so getType() returns that type for fromJson; it keeps
 * the runnable that created it.
 */
package com.cmcc.jx.ict.contact.im.notice;

import com.cmcc.jx.ict.contact.im.bean.ReadListBean;
import com.google.gson.reflect.TypeToken;

/**
 * 解析通知状态的json串。
 *
 */
@SuppressWarnings("serial")
class ReadListTypeToken extends TypeToken<ReadListBean> {
    final ReadListRunnable task;
    ReadListTypeToken(ReadListRunnable readListRunnable) {
        this.task = readListRunnable;
    }
}
