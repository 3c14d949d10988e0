package com.cmcc.jx.ict.contact;

import com.cmcc.jx.ict.contact.contact.bean.Company;
import com.cmcc.jx.ict.contact.contact.bean.Department;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

import java.util.HashMap;

public class ContactApplication$Selector$CC {

	/**
	 * These maps are separate from the other Selector classes' maps. They are static, so a
	 * selection persists across screens until clear() empties all three.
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
