/*
 * Gives Gson the CompanyBean type through a TypeToken subclass for AuthSyncTask's parsing.
 */
package com.cmcc.jx.ict.contact.auth;

import com.cmcc.jx.ict.contact.contact.bean.CompanyBean;
import com.google.gson.reflect.TypeToken;

class CompanyBeanTypeToken extends TypeToken<CompanyBean> {

	final AuthSyncTask outer;
	
	CompanyBeanTypeToken(AuthSyncTask outer) {
		super();
		this.outer = outer;
	}
}
