/*
 * Supplies the generic Type that Gson needs to parse a department response into a DepartmentBean
 * for DepartmentSyncTask.
 */
package com.cmcc.jx.ict.contact.contact;

import com.cmcc.jx.ict.contact.contact.bean.DepartmentBean;
import com.google.gson.reflect.TypeToken;

class DepartmentBeanToken extends TypeToken<DepartmentBean> {

    final DepartmentSyncTask task;

    DepartmentBeanToken(DepartmentSyncTask task) {
        this.task = task;
    }

}
