/*
 * Volley error listener for the device login in AuthUtil; it passes the error message, possibly
 * null, to the caller's onError.
 */
package com.cmcc.jx.ict.contact.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener
  implements Response.ErrorListener
{

	LoginErrorListener(AuthUtil authUtil, AuthUtil.onAuthListener listener)
  {
    super();
	  this.authUtil = authUtil;
    this.listener = listener;
  }

  public void onErrorResponse(VolleyError error)
  {
    this.listener.onError(error.getMessage());
  }

  final AuthUtil authUtil;
  private final AuthUtil.onAuthListener listener;

}
