/*
 * Gives Gson the NewsBean type that onTextMessage parses pushed text into.
 */
package com.cmcc.jx.ict.contact.push;

import com.cmcc.jx.ict.contact.im.bean.NewsBean;
import com.google.gson.reflect.TypeToken;

class NewsBeanTypeToken extends TypeToken<NewsBean>{}
