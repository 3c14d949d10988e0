package com.cmcc.jx.ict.contact;

import com.cmcc.jx.ict.contact.contact.bean.Company;
import com.cmcc.jx.ict.contact.contact.bean.Department;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

import java.util.HashMap;

public class ContactApplication$Selector {

	/**
	 * These static maps are shared app-wide and are independent of the CC and TO variants. clear()
	 * empties all three together, and nothing here is synchronized.
	 */
	public static HashMap<String, Company> mSelectedCompanys = new HashMap<String, Company>(); // 已选择的单位列表
	public static HashMap<String, Department> mSelectedDepartments = new HashMap<String, Department>(); // 已选择的部门列表
	public static HashMap<String, SimpleEmployee> mSelectedEmployees = new HashMap<String, SimpleEmployee>(); // 已选择的员工列表

	public static void clear() {
		mSelectedCompanys.clear();
		mSelectedDepartments.clear();
		mSelectedEmployees.clear();
	}

}
