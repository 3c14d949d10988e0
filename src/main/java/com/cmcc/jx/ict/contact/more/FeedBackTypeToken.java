/*
 * Subclasses Gson's TypeToken so that getType() yields the FeedBack type for parsing; the owner
 * field is not read here.
 */
package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.more.bean.FeedBack;
import com.google.gson.reflect.TypeToken;

class FeedBackTypeToken extends TypeToken<FeedBack>
{
   final FeedbackResponseListener owner;
  
   FeedBackTypeToken(FeedbackResponseListener owner)
   {
      this.owner = owner;
   }
}
