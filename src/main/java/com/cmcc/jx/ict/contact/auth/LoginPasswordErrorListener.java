package com.cmcc.jx.ict.contact.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginPasswordErrorListener
  implements Response.ErrorListener
{

	LoginPasswordErrorListener(AuthUtil paramAuthUtil, AuthUtil.onAuthListener paramOnAuthListener)
	{
		super();
		this.authUtil = paramAuthUtil;
		this.listener = paramOnAuthListener;
	}

	public void onErrorResponse(VolleyError paramVolleyError)
	{
		this.listener.onError(paramVolleyError.getMessage());
	}

	final AuthUtil authUtil;
	private final AuthUtil.onAuthListener listener;

}
