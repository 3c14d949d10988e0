/*
 * Gson TypeToken subclass whose getType() gives the Result type; the owner field is unused here.
 */
package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.auth.bean.Result;
import com.google.gson.reflect.TypeToken;

class ResultTypeToken extends TypeToken<Result>
{
   final MoreVerifyResponseListener owner;
   
   ResultTypeToken(MoreVerifyResponseListener owner)
   {
      this.owner = owner;
   }
}
