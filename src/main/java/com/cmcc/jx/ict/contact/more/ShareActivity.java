/*
 * Lets the user share the client download page by SMS, to a WeChat chat or timeline, or to QQ.
 * onCreate builds wxApi and tencent, and the share paths and onNewIntent rely on both being set.
 * WeChat replies arrive as intents that handleIntent routes to onResp. QQ results arrive through
 * onActivityResult and go to ShareUiListener. Each outcome ends in a toast.
 */
package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.ContactContants;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler{
	private IWXAPI wxApi;
	private Tencent tencent;
	private IUiListener uiListener = new ShareUiListener(this);
	
	/**
	 * Tags the request by appending the current millis to the type. For example, "webpage" at
	 * 123456 ms gives "webpage123456", and a null type yields the millis alone.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	private void bindClickListeners() {
	    findViewById(R.id.titlebar_left_button).setOnClickListener(this);
	    findViewById(R.id.user_share_via_message_button).setOnClickListener(this);
	    findViewById(R.id.user_share_via_wxfriend_button).setOnClickListener(this);
	    findViewById(R.id.user_share_via_wxtimeline_button).setOnClickListener(this);
	    findViewById(R.id.user_share_via_qq_button).setOnClickListener(this);
	}

	/**
	 * Builds a webpage message for the download page with a title, a description and a logo
	 * thumbnail, then sends it. A true isWXTimeline picks the timeline scene; false picks a
	 * one-to-one chat.
	 */
	private void shareWebpageToWeixin(boolean isWXTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/contacts/download/download.html";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "集团通讯录全新体验，您的同事都在这里等你！";
		msg.description = "我正在使用集团通讯录，很方便哦。快来和我一起使用吧！";
		
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.launcher_logo);
		msg.thumbData = Util.bmpToByteArray(thumb, true);  // 设置缩略图
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isWXTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the QQ SDK first. Request code 10103 with RESULT_OK is also passed
		// to handleResultData with the same listener.
		Tencent.onActivityResultData(requestCode,resultCode,data,uiListener);
		if (requestCode == 10103) {
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, uiListener);
			}
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_button:
			this.finish();
			break;
		case R.id.user_share_via_message_button:
			// With no mobile network the toast is shown and this break leaves the switch, so no
			// SMS screen opens.
			if (!Util.Device.isMobileAvailable(this)) {			
        		Toast.makeText(getApplicationContext(), "未找到移动网络的信号", Toast.LENGTH_LONG).show();
    			break;
    		}
			// Opens the system messaging screen, prefilled with the invitation text and the
			// download link.
			startActivity(new Intent(Intent.ACTION_VIEW)
			.putExtra("sms_body",
					"我正在使用集团通讯录，很方便哦。快来和我一起使用吧！客户端下载：http://" + ContactContants.server("203.0.113.10") + ":8080/contacts/download/download.html\n")
			.setType("vnd.android-dir/mms-sms"));
			break;
		case R.id.user_share_via_wxfriend_button:
			shareWebpageToWeixin(false);
			break;
		case R.id.user_share_via_wxtimeline_button:
			shareWebpageToWeixin(true);
			break;
		case R.id.user_share_via_qq_button:
			shareToQQ();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_share_setting);
		bindClickListeners();

		// The WeChat API is registered with the app id and then handles the launch intent, so a
		// launching intent that carries a WeChat callback reaches onResp.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.handleIntent(getIntent(), this);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);// 申请到的qq appid
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tencent != null) {
			tencent.releaseResource();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored and passed to handleIntent; this is how WeChat share results
		// arrive while the activity is alive.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// No request type is handled, so every request is ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// errCode 0 maps to success, user cancel and auth denied map to their own strings, and any
		// other code maps to share_unknown. The chosen string resource id is shown as a toast.
		switch (resp.errCode) {
		case 0:
			result = R.string.share_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.share_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.share_denied;
			break;
		default:
			result = R.string.share_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	public void shareToQQ() {
		final Bundle params = new Bundle();
		params.putString("title", "集团通讯录");
		params.putString("targetUrl", "http://" + ContactContants.server("203.0.113.10") + ":8080/contacts/download/download.html");
		params.putString("summary", "我正在使用集团通讯录，很方便哦。快来和我一起使用吧!");
		params.putString("appName", getResources().getString(
				R.string.app_name));
		params.putInt("req_type", 1);
		// Sharing is skipped without notice if tencent was not created.
		if (tencent != null) {
			tencent.shareToQQ(this, params, uiListener);
		}
	}
	
}
