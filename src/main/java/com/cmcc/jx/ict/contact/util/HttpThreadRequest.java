/*
 * Holds the inputs for one background HTTP request: a context, a URL or parameter map, and a JSON
 * payload. Each run method starts a new thread with one of three task classes, passing this object
 * to the task. The Handler turns messages carrying a returnJson string into listener callbacks,
 * tagged by the message code.
 */
package com.cmcc.jx.ict.contact.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cmcc.jx.ict.contact.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class HttpThreadRequest{
	/*
	 * 调用Http请求的工具类
	 */

	private Context context;
	String url = null;//http访问url

	Map<String,Object> params = new HashMap<String,Object>();

	String payload;//http请求的json数据

	Dialog loadingDialog;

	boolean dialogShown = false;

	public HttpThreadRequest(){
	}

	public HttpThreadRequest(Context _context,Map<String,Object> myParams, String json){
		context = _context;
		params = myParams;
		payload = json;
	}
	public HttpThreadRequest(Context _context,String URL, String json){
		context = _context;
		url = URL;
		payload = json;
	}
	/**
	 *在新线程中开始请求
	 */
	public void runOne(){
		Thread oneRequest = new Thread(new OneRequestTask(this));
		oneRequest.start();
	}

	/**
	 *在新线程中开始请求, 使用字符串参数
	 */
	public void runOneWithStringParams(){
		Thread oneRequestWithStringParams = new Thread(new StringParamsRequestTask(this));
		oneRequestWithStringParams.start();
	}


	/**
	 *在新线程中开始重试请求
	 */
	public void runRedo(){
		Thread redoRequest = new Thread(new RedoRequestTask(this));
		redoRequest.start();
	}



	IsLoadAsyncTaskOverListener listener;
	/**
	 * Must be called before any message is handled, because handleMessage calls the listener
	 * without a null check.
	 */
	public void setLoadDataComplete(IsLoadAsyncTaskOverListener listener){
		this.listener  = listener;
	}

	public void showDialog() {
		Log.d("HttpsThreadRequest", "showDialog");
		dialogShown = true;
		// Needs a non-null context, which the no-arg constructor never sets.
		loadingDialog =  LoadingDialog.createLoadingDialog(context);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	/**
	 * Created with the no-arg Handler constructor, so this object must be built on a thread that
	 * has a Looper, and messages are handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String returnJson="";
			// Codes outside 0 to 3 are ignored, and the listener is not called.
			switch(msg.what){
			case 0:
				returnJson = data.getString("returnJson");
				listener.loadComplete(returnJson, "oneRequest");
				break;
			case 1:
				returnJson = data.getString("returnJson");
				listener.loadComplete(returnJson, "oneRequestWithStringParams");
				break;
			case 2:
				returnJson = data.getString("returnJson");
				listener.loadComplete(returnJson, "redo");
				break;
			case 3:
				returnJson = data.getString("returnJson");
				listener.loadComplete(returnJson, "mix");
				break;
			}
		}
	};
}
