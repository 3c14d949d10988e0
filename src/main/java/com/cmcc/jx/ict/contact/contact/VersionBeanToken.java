/*
 * Gives Gson the generic Type for parsing a version check response into a VersionBean.
 */
package com.cmcc.jx.ict.contact.contact;

import com.cmcc.jx.ict.contact.contact.bean.VersionBean;
import com.google.gson.reflect.TypeToken;

class VersionBeanToken extends TypeToken<VersionBean> {

    final VersionCheckTask task;

    VersionBeanToken(VersionCheckTask task) {
        this.task = task;
    }

}
