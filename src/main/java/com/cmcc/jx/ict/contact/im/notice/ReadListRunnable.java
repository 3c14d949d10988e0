/*
 * Parses one page of a notice's read/unread list from JSON with Gson, appends each person as
 * "name<department>" to the activity's readUsers or unreadUsers list, and reports the outcome
 * through the activity's handler. The message carries resultCode, resultMsg, type and isStop. It
 * is sent even when parsing yields null, and then its Bundle is empty.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.os.Bundle;
import android.os.Message;

import com.cmcc.jx.ict.contact.im.bean.ReadListBean;
import com.cmcc.jx.ict.contact.im.bean.ReadListBean.Detail;
import com.google.gson.Gson;

/**
 * 解析通知的已读，未读列表数据。
 */
class ReadListRunnable implements Runnable{
    private final String json;
    private final String type;
    final NewsReadListActivity activity;
	
    ReadListRunnable(NewsReadListActivity activity, String jsonStr, String mType) {
        this.activity = activity;
		this.json = jsonStr;
        this.type = mType;
	}

	@Override
	public void run() {
        Bundle data = new Bundle();
		Message msg = new Message();
        Gson gson = new Gson();
        // The TypeToken subclass hands Gson the ReadListBean type to build from the JSON string.
        ReadListBean bean = gson.fromJson(json, new ReadListTypeToken(this).getType());
        if (bean != null) {
		data.putString("resultCode", bean.result_code);
		data.putString("resultMsg", bean.result_msg);
        data.putString("type", type);
            if (bean.result_code.equals("0")) {
                // 返回的数据为每页100行，如果数据条数为100则要加载更多，否则不需要加载更多
                boolean isStop = bean.readList == null || bean.readList.size() < NewsReadListActivity.PAGE_SIZE;
                data.putBoolean("isStop", isStop);

                if (bean.readList != null && bean.readList.size() != 0) {
                    for (Detail user : bean.readList) {
                        // Only the exact value "已读" counts as read, and any other value goes to
                        // unreadUsers. Both lists are appended to and never cleared here, so
                        // successive pages accumulate.
                        if (user.isread.equals("已读")) {
                            activity.readUsers.add(user.name + "<" + user.department_name
                                    + ">");
                        } else {
                            activity.unreadUsers.add(user.name + "<" + user.department_name
                                    + ">");
                        }

                    }
                }
            }
        }
		msg.setData(data);
        activity.handler.sendMessage(msg);
	}
}
