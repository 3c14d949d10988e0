/*
 * Holds one caller-display result: either the company contact found for a number or its junk-mark
 * data, plus flags that tell the service whether to add or refresh the popup. DisplayQueryHandler
 * fills it from query cursors, and ContactDisplayService reads it to bind and show the window.
 */
package com.cmcc.jx.ict.contact.contact.display;

/**
 * 通讯录来电显示信息
 */
public class ContactDisplayDetail {

    /**
     * TYPE_DEFAULT means no lookup has matched yet; DisplayQueryHandler calls showView only once
     * the type is company or black.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_COMPANY = 1;
    public static final int TYPE_BLACK = 2;

    /**
     * Text fields start as empty strings, so the service's row binding hides rows that were never
     * filled.
     */
    private String id = "";
    private String number = "";
    private String mobileNum = "";
    private String shortNum = "";
    private String name = "";
    private String post = "";
    private String department = "";
    private int type = TYPE_DEFAULT;
    /**
     * Set when a lookup switches the type between company and black, e.g. a black result arriving
     * after a company one.
     */
    private boolean typeChange = false;
    private boolean update = false;// 是否更新

    private int count = 0;//垃圾标记数量
    private int areaCode = 0;//垃圾标记地区标识


    public int getAreaCode() {
        return areaCode;
    }


    public int getCount() {
        return count;
    }


    public String getDepartment() {
        return department;
    }


    public String getId() {
        return id;
    }


    public String getMobileNum() {
        return mobileNum;
    }


    public String getName() {
        return name;
    }


    public String getNumber() {
        return number;
    }


    public String getPost() {
        return post;
    }


    public String getShortNum() {
        return shortNum;
    }


    public int getType() {
        return type;
    }


    public boolean isTypeChange() {
        return typeChange;
    }


    /**
     * When true, showView refreshes the window that was already added, using updateViewLayout
     * instead of adding it again.
     */
    public boolean isUpdate() {
        return update;
    }


    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }


    public void setCount(int count) {
        this.count = count;
    }


    public void setDepartment(String department) {
        this.department = department;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setNumber(String number) {
        this.number = number;
    }


    public void setPost(String post) {
        this.post = post;
    }


    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setTypeChange(boolean typeChange) {
        this.typeChange = typeChange;
    }


    public void setUpdate(boolean update) {
        this.update = update;
    }

}
