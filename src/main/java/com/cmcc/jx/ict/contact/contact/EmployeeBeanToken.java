/*
 * Gives Gson the generic Type for parsing an employee page response into an EmployeeBean.
 */
package com.cmcc.jx.ict.contact.contact;

import com.cmcc.jx.ict.contact.contact.bean.EmployeeBean;
import com.google.gson.reflect.TypeToken;

class EmployeeBeanToken extends TypeToken<EmployeeBean> {

    final EmployeeSyncTask task;

    EmployeeBeanToken(EmployeeSyncTask task) {
        this.task = task;
    }

}
