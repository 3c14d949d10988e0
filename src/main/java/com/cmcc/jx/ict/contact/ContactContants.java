/*
 * Gathers the app's shared constants: storage folders, server URLs, mail ports, and int or String
 * codes grouped in nested holder classes. The static fields are set when the class is first
 * loaded, so the storage root and server host stay fixed for the rest of the process. Values
 * passed between components or saved, such as the Intent extra keys and the status codes, are
 * compared by their exact values, so changing one changes what existing senders and receivers
 * match.
 */
package com.cmcc.jx.ict.contact;

import com.cmcc.jx.ict.contact.util.Util;

public class ContactContants {
    /**
     * The code's fixed server addresses go through here: -Dcontact.server=<host> points them all at
     * that host; without it each keeps its own.
     */
    public static String server(String host) {
        // The property is read on every call, but the URL constants below call this only once, at
        // class load.
        return System.getProperty("contact.server", host);
    }

    public static final int PAGE_SIZE = 3000;
    /**
     * Falls back to /mnt/innerDisk when Util.Device.getSDCardPath() returns null. Every path built
     * on this root ends in a slash, so a file name can be appended directly, as in LOG_PATH +
     * "crash.log".
     */
    public static final String FILE_CONTACT = (Util.Device.getSDCardPath() == null ? "/mnt/innerDisk"
            : Util.Device.getSDCardPath()) + "/Example_Contacts/";
    public static final String FILE_VOICE_PATH = FILE_CONTACT + "voice/";
    public static final String FILE_PATH = FILE_CONTACT + "file/";
    public static final String PIC_PATH = FILE_CONTACT + "pic/";
    public static final String CACHE_PATH = FILE_CONTACT + "cache/";
    public static final String DOWNLOAD_PATH = FILE_CONTACT + "download/";
    public static final String LOG_PATH = FILE_CONTACT + "log/";
    public static final String QQAPP_ID = "YOUR_QQ_APP_ID";
    public static final String WXAPP_ID = "YOUR_WX_APP_ID";
    public static final String CMCC_COMPANYID = "1958";
    /**
     * CONTACT_URL ends in a slash, so SHARE_URL and WELCOME_URL append relative paths to it;
     * CONTACT_LOG_URL uses the same host with a different port.
     */
    public static final String CONTACT_URL = "http://" + server("203.0.113.10") + ":8080/contacts/";
    public static final String CONTACT_LOG_URL = "http://" + server("203.0.113.10") + ":8081/interface/FileImportServlet";
    public static final String SHARE_URL = CONTACT_URL + "download/download.html";
    public static final String WELCOME_URL = CONTACT_URL + "download/welcome.html";
    /**
     * The mail ports are Strings, not ints, so callers that need a number must parse them.
     */
    public static final String MAIL_SMTP_SEND_PORT = "25";
    public static final String MAIL_SMTP_SSL_PORT = "465";
    public static final String MAIL_SMTP_TLS_PORT = "587";
    public static final String MAIL_IMAP_RECE_PORT = "143";
    public static final String MAIL_IMAP_SSL_PORT = "993";
    public static final String MAIL_POP3_RECE_PORT = "110";
    public static final String MAIL_POP3_SSL_PORT = "995";
    public static final String DEFAULT_SHORT = "9999999999999999";
    public static final String DISPLAY = "1";
    public static final String NOT_DISPLAY = "0";
    public static final int MAIL_MAX_LINE = 300;
    /**
     * (1 << 21) + (1 << 20) is 2097152 + 1048576 = 3145728 bytes, i.e. 3 MiB.
     */
    public static final int READ_CONTENT_MAX = (1 << 21) + (1 << 20);
    /**
     * The values line up as bits: MASK_ALL, 3, equals MASK_STAFF (1) | MASK_LEADER (2), and
     * MASK_NONE has neither bit.
     */
    public static final int MASK_NONE = 0;
    public static final int MASK_STAFF = 1;
    public static final int MASK_LEADER = 2;
    public static final int MASK_ALL = 3;

    public enum NETWORK_TYPE {INVALID, WIFI, WAP, NET}

    ;

    public enum MAILBOX_LOGIN_STATUS {SUCCESS, FAILED, AUTH_FAILED};

    /**
     * Keys for Intent extras. CHAT_NAME and CONTACT_NAME are both "name", and CHAT_ADDRESS and
     * CONTACT_ADDRESS are both "address", so each pair writes to the same extra. PROTOCOL and
     * EMAIL hold "procotol" and "eamil", so senders and readers must use these constants rather
     * than retyped strings.
     */
    public static class EXTRA_ACTION {
        public static final String CHAT_NAME = "name";
        public static final String CHAT_ADDRESS = "address";
        public static final String CHAT_TYPE = "type";
        public static final String CONTACT_ID = "contact_id";
        public static final String COMPANY = "company";
        public static final String COMPANY_ID = "company_id";
        public static final String DEPARTMENT = "department";
        public static final String EMPLOYEE = "employee";
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String IS_EXCHARGE = "excharge";
        public static final String MAIL_TYPE = "mail_type";
        public static final String PROTOCOL = "procotol";
        public static final String EMAIL = "eamil";
        public static final String REPLY_TYPE = "reply";
        public static final String PHONE_STATE = "phonestate";
        public static final String URL = "url";
        public static final String MAIL = "mail";
        public static final String CONTACT_NAME = "name";
        public static final String CONTACT_ADDRESS = "address";
        public static final String CONTACT_POSITION = "position";
    }

    ;

    public static class CONTENT_TYPE {
        public static final int TEXT = 0;
        public static final int AUDIO = 1;
        public static final int PIC = 2;
        public static final int FILE = 3;
    }

    ;

    /**
     * FAILDED is -1, the only negative status; the others run from SENDING at 0 to READED at 3.
     */
    public static class MESSAGE_STATUS {
        public static final int FAILDED = -1;
        public static final int SENDING = 0;
        public static final int SENDED = 1;
        public static final int UNREAD = 2;
        public static final int READED = 3;
    }

    ;

    public static class DB_ACTION {
        public static final char ACITON_ADD = 'A';
        public static final char ACTION_DEL = 'D';
        public static final char ACTION_MODIFY = 'M';
    }

    ;

    public static class CHAT_TYPE {
        public static final int SINGLE_CHAT = 0;
        public static final int MUTLI_CHAT = 1;
    }

    ;

    /**
     * SEND and RECV share values with SEND_TEXT and SEND_AUDIO, so the direction codes and the
     * eight kind codes are separate sets. Each kind equals direction * 4 + the CONTENT_TYPE value,
     * e.g. RECV (1) * 4 + PIC (2) = 6 = RECV_PIC, and COUNTS, 8, is the number of kinds.
     */
    public static class TRANSMIT_TYPE {
        public static final int COUNTS = 8;
        public static final int SEND = 0;              //发送
        public static final int RECV = 1;              //接收
        public static final int SEND_TEXT = 0;         //发送的文本
        public static final int SEND_AUDIO = 1;        //发送的语音
        public static final int SEND_PIC = 2;          //发送的图片
        public static final int SEND_FILE = 3;         //发送的文件
        public static final int RECV_TEXT = 4;         //接收的文本
        public static final int RECV_AUDIO = 5;        //接收的语音
        public static final int RECV_PIC = 6;          //接收的图片
        public static final int RECV_FILE = 7;         //接收的文件
    }

    ;

    /**
     * OUTGOING is -1, outside the 0 to 2 range of the other states.
     */
    public static class CALL_STATUS {
        public static final int IDLE = 0;
        public static final int RINGING = 1;
        public static final int OFFHOOR = 2;
        public static final int OUTGOING = -1;
    }

    ;

    /**
     * ContactConfig.SMS.getPriority returns SHORT_FIRST when no priority was saved.
     */
    public static class SMS_PRIORITY {
        public static final int MOBILE_FIRST = 0;
        public static final int SHORT_FIRST = 1;
    }

    ;

    public static class Intent_Action {
        public static final String NOTICE_UNREAD = "rec new notice";
        public static final String MAIL_ACOUNT_CHANGE = "mail account change";
    }

    ;

    /**
     * Read states are String codes, with ALL as "2" beside "0" and "1".
     */
    public static class READ_STATUS {
        public static final String UNREAD = "0";
        public static final String READ = "1";
        public static final String ALL = "2";
    }

    ;

    public static class CollectState {
        public static final String YES = "1";
        public static final String NO = "0";
    }

    ;

    /**
     * TYPE_COUNTS, 3, is the number of record types, which run from 0 to 2.
     */
    public static class RECORD_TYPE {
        public static final int TYPE_COMPANY = 0;
        public static final int TYPE_DEPARTMENT = 1;
        public static final int TYPE_EMPLOYEE = 2;
        public static final int TYPE_COUNTS = 3;
    }



}
