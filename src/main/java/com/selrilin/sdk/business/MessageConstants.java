/*
 * Integer codes for conversations and messages, grouped in the nested Conversation and Message
 * classes. The classes have no behaviour, so only the values matter.
 */
package com.selrilin.sdk.business;

/**
 * 该类描述的是一些常量
 *
 */
public class MessageConstants {

    /**
     * The top and hide flags are 0 for off and 1 for on.
     */
    public static class Conversation {
        public static final int NOT_TOP = 0;
        public static final int TOP = 1;
        public static final int NOT_HIDE = 0;
        public static final int HIDE = 1;

        /*
         * 会话类型包括，单聊，群聊，多人聊天
         */
        public static final int TYPE_SINGLE = 0;

        public static final int TYPE_GROUP = 1;

        public static final int TYPE_MULTI = 2;

        /**
         * Conversation types use 0, 1, 2 and 4; no type uses 3.
         */
        public static final int TYPE_MERGED_NOTIFICATION = 4;

    }

    public static class Message {
        public static final int HIDE = 1;
        public static final int NOT_HIDE = 0;

        /**
         * The read state runs the other way round from the hide flags: UNREAD, not READ, is 1.
         */
        public static final int READ = 0;
        public static final int UNREAD = 1;

        public static final int MSG_SEND = 0;
        public static final int MSG_RECV = 1;

        /*
         * 消息类型
         */
        public static final int TYPE_TEXT = 0;
        /**
         * The type codes are not in declaration order: the plain types run from 0 to 10, AT text
         * is 11, system is 12, rich text is 13, and GIF is -1.
         */
        public static final int TYPE_AT_TEXT = 11;
        public static final int TYPE_RICH_TEXT = 13;
        public static final int TYPE_PIC = 1;
        public static final int TYPE_AUDIO = 2;
        public static final int TYPE_EMOTION = 3;
        public static final int TYPE_VIDEO = 4;
        public static final int TYPE_NOTIFY = 5;
        public static final int TYPE_FILE = 6;
        public static final int TYPE_CALL = 7;
        public static final int TYPE_SMS = 8;
        public static final int TYPE_VOICE_MAIL = 9;
        public static final int TYPE_LOCATION = 10;
        public static final int TYPE_SYSTEM_MSG = 12;
        public static final int TYPE_GIF = -1;

        /*
         * 消息状态
         */
        public static final int STATUS_DRAFT = 0;
        /**
         * The status codes fall into ranges: 0 to 3 for sending, 4 to 6 for receiving, 7 to 10 for
         * call results, and 11 for read.
         */
        public static final int STATUS_SENDING = 1;
        public static final int STATUS_SENT = 2;
        public static final int STATUS_SEND_FAIL = 3;
        public static final int STATUS_RECVING = 4;
        public static final int STATUS_RECVED = 5;
        public static final int STATUS_RECV_FAIL = 6;

        public static final int STATUS_CALL_SUCCESS = 7;
        public static final int STATUS_CALL_FAIL = 8;
        public static final int STATUS_CALL_CANCELED = 9;
        public static final int STATUS_CALL_REFUSED = 10;

        public static final int STATUS_READED = 11;
    }
}
