/*
 * Gives Gson the generic Type for parsing an incremental employee change response into an
 * EmployeeUpdateBean.
 */
package com.cmcc.jx.ict.contact.contact;

import com.cmcc.jx.ict.contact.contact.bean.EmployeeUpdateBean;
import com.google.gson.reflect.TypeToken;

class EmployeeUpdateBeanToken extends TypeToken<EmployeeUpdateBean> {

    final EmployeeUpdateTask task;

    EmployeeUpdateBeanToken(EmployeeUpdateTask task) {
        this.task = task;
    }

}
