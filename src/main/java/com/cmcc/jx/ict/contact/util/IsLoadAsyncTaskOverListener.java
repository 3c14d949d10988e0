/*
 * A callback that receives a request's returned JSON and a tag naming the request.
 */
package com.cmcc.jx.ict.contact.util;

public interface IsLoadAsyncTaskOverListener{

	void loadComplete(String jsonData, String str);
}
