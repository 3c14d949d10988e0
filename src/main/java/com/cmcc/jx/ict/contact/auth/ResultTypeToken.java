/*
 * Gson TypeToken subclass that captures Result as the target type for CheckCodeListener's parse;
 * it also holds that listener.
 */
package com.cmcc.jx.ict.contact.auth;

import com.cmcc.jx.ict.contact.auth.bean.Result;
import com.google.gson.reflect.TypeToken;

class ResultTypeToken extends TypeToken<Result>
{
  final CheckCodeListener listener;

  ResultTypeToken(CheckCodeListener listener)
  {
    super();
    this.listener = listener;
  }
}
