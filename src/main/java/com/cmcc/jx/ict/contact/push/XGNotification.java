package com.cmcc.jx.ict.contact.push;

/**
 * The type X g notification.
 */
public class XGNotification {
    /**
     * Plain record of one shown push, filled by MessageReceiver and stored through
     * NotificationService. MessageReceiver never sets id, so it stays null there.
     */
    private Integer id;
    /**
     * Boxed, so it is null until set.
     */
    private Long msg_id;
    private String title;
    private String content;

    private String activity;
    /**
     * Primitive, so it is 0 when the no-arg constructor is used.
     */
    private int notificationActionType;
    /**
     * Text timestamp, not epoch millis. MessageReceiver writes it as "yyyy-MM-dd HH:mm:ss".
     */
    private String update_time;

    /**
     * Instantiates a new X g notification.
     */
    public XGNotification() {
    }

    /**
     * Instantiates a new X g notification.
     *
     * @param id                     the id
     * @param msg_id                 the msg id
     * @param title                  the title
     * @param content                the content
     * @param activity               the activity
     * @param notificationActionType the notification action type
     * @param update_time            the update time
     */
    public XGNotification(Integer id, Long msg_id, String title, String content,
                  String activity, int notificationActionType, String update_time) {
        // Stores every value as given, with no checks or defaults.
        this.id = id;
        this.msg_id = msg_id;
        this.title = title;
        this.content = content;
        this.activity = activity;
        this.notificationActionType = notificationActionType;
        this.update_time = update_time;
    }

    /**
     * Gets activity.
     *
     * @return the activity
     */
    public String getActivity() {
        return activity;
    }

    /**
     * Gets content.
     *
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Gets msg id.
     *
     * @return the msg id
     */
    public Long getMsg_id() {
        return msg_id;
    }

    /**
     * Gets notification action type.
     *
     * @return the notification action type
     */
    public int getNotificationActionType() {
        return notificationActionType;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets update time.
     *
     * @return the update time
     */
    public String getUpdate_time() {
        return update_time;
    }

    /**
     * Sets activity.
     *
     * @param activity the activity
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * Sets content.
     *
     * @param content the content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Sets msg id.
     *
     * @param msg_id the msg id
     */
    public void setMsg_id(Long msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * Sets notification action type.
     *
     * @param notificationActionType the notification action type
     */
    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets update time.
     *
     * @param update_time the update time
     */
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
