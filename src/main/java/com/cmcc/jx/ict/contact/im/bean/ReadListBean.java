/*
 * Holds one parsed page of a notice's read list, with the result code and message.
 */
package com.cmcc.jx.ict.contact.im.bean;

import java.util.List;

/**
 * One page of a notice's read list (JSON, read by im.notice.ReadListRunnable). result_code "0" is
 * OK; a page holds at most 100 rows.
 */
public class ReadListBean {
	public String result_code;
	public String result_msg;
	/**
	 * One entry per recipient on this page.
	 */
	public List<Detail> readList;

	/** One recipient: isread is "已读" when read, anything else when not. */
	public static class Detail {
		public String name;
		public String department_name;
		public String isread;
	}
}
