/*
 * Volley error listener for AuthUtil.addPassword; it forwards the error's message, which may be
 * null, to the caller's onAuthListener.onError.
 */
package com.cmcc.jx.ict.contact.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AddPasswordErrorListener
  implements Response.ErrorListener
{

    AddPasswordErrorListener(AuthUtil authUtil, AuthUtil.onAuthListener onauthlistener)
    {

        super();
        this.authUtil = authUtil;
        listener = onauthlistener;
    }

	public void onErrorResponse(VolleyError volleyerror)
    {
        listener.onError(volleyerror.getMessage());
    }

    final AuthUtil authUtil;
    private final AuthUtil.onAuthListener listener;

}
