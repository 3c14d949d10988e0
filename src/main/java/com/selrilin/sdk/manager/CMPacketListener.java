/*
 * Turns incoming XMPP message packets into SDK messages and passes them to one
 * CMMessageReceivedCallBack, which the setter can replace. processPacket first sends a delivery
 * receipt for each Message that has a packet id. A sender ending in the public-account domain is
 * treated as a system message, and its XML body is parsed. Any other packet becomes a CMMessage:
 * messages with a body go to the single-chat or group-chat handlers, which pick the content type
 * from extensions. Messages without a body are either read receipts or group notifications such as
 * rename, exit, kick, add or group creation.
 */
package com.selrilin.sdk.manager;

import android.text.TextUtils;

import com.selrilin.sdk.CMChatConfig.ServerConfig;
import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.entity.AckMessage;
import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.entity.SystemMessage;
import com.selrilin.sdk.entity.groupinfo.GroupInfo;
import com.selrilin.sdk.entity.messagebody.AtTextMessageBody;
import com.selrilin.sdk.entity.messagebody.AudioMessageBody;
import com.selrilin.sdk.entity.messagebody.FileMessageBody;
import com.selrilin.sdk.entity.messagebody.ImageMessageBody;
import com.selrilin.sdk.entity.messagebody.LocationMessageBody;
import com.selrilin.sdk.entity.messagebody.MessageBody;
import com.selrilin.sdk.entity.messagebody.RichTextMessageBody;
import com.selrilin.sdk.entity.messagebody.TextMessageBody;
import com.selrilin.sdk.entity.messagebody.VideoMessageBody;
import com.selrilin.sdk.extentions.GroupChatSetName;
import com.selrilin.sdk.extentions.MessageDeliveryReceipt;
import com.selrilin.sdk.extentions.OffinePushPull;
import com.selrilin.sdk.utils.CMChatListener.CMMessageReceivedCallBack;
import com.selrilin.sdk.utils.MessageParserUtils;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.SdkUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.muc.packet.MUCUser.Item;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_GROUP;
import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_SINGLE;
import static com.selrilin.sdk.business.MessageConstants.Message.MSG_RECV;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_AT_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_AUDIO;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_FILE;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_GIF;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_LOCATION;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_NOTIFY;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_PIC;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_RICH_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_VIDEO;

/**
 * 主要功能：XMPP消息监听器
 */
public class CMPacketListener implements PacketListener {

    /**
     * Logger tagged with the class name; it records dropped or unparsable input.
     */
    private MyLogger logger = MyLogger.getLogger("CMPacketListener");

    /**
     * Receives every parsed result; processPacket also passes this same object to the handlers
     * that take a callback parameter.
     */
    private CMMessageReceivedCallBack messageCallBack;

    public CMPacketListener(CMMessageReceivedCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }

    /**
     * 处理回包
     *
     * @param deliveryReceipt
     * @param address
     */
    private void handleAckMessage(DeliveryReceipt deliveryReceipt, String address) {
        // The guid string is checked and converted below; a receipt only produces an ack when it
        // converts cleanly.
        String msgId = deliveryReceipt.getGuid();
        String receiptType = deliveryReceipt.getReceiptType();
        // Only receipts whose type contains "readed" become acks; any other receipt type is
        // ignored without a callback.
        if (receiptType.contains("readed")) {
            if (!TextUtils.isEmpty(msgId)) {
                Long guid;
                try {
                    // A non-numeric guid such as "abc" throws here, so it is logged and the
                    // receipt is dropped.
                    guid = Long.valueOf(msgId);
                } catch (NumberFormatException e) {
                    logger.e("invalid receipt guid:" + msgId);
                    return;
                }
                // The ack is addressed to the local user's address (the false flag) and carries
                // the guid; its sender is set to the receipt's sender address.
                AckMessage ackMessage = new AckMessage(SdkUtils.getAddressFromString(SdkUtils
                        .myJid, false), guid);
                ackMessage.setFrom(SdkUtils.getAddressFromString(address, false));
                messageCallBack.onReceivedAckMessage(ackMessage);
            }
        }
    }

    /**
     * A system-message extension takes priority; otherwise the message is a single chat, handled
     * either as a file message or as plain text.
     */
    private void handleChatMessage(Message message, CMMessage cmMessage, CMMessageReceivedCallBack
            messageCallBack) {
        PacketExtension systemExten = message.getExtension("x", "jabber:x:SystemMessageExtention");
        if (systemExten != null) {
            DefaultPacketExtension defaultPacketExtension = (DefaultPacketExtension)
                    systemExten;
            // Reuses the sender and time that processPacket already stored on cmMessage, so those
            // must be set before this call.
            SystemMessage systemMessage = new SystemMessage(cmMessage.getFrom(), cmMessage
                    .getTime());
            systemMessage.setPacketId(cmMessage.getPacketId());
            systemMessage.setTitle(defaultPacketExtension.getValue("title"));
            systemMessage.setContent(defaultPacketExtension.getValue("content"));
            messageCallBack.onReceivedSystemMessage(systemMessage);
        } else {
            // 单聊
            cmMessage.setChatType(TYPE_SINGLE);
            PacketExtension fileMes = message.getExtension("x", "jabber:x:fileMessageExtention");
            if (fileMes != null) {
                handleExtentionFileMessage(fileMes, cmMessage);
            } else {
                // 文本消息
                cmMessage.setContentType(TYPE_TEXT);
                // The raw body becomes the text; processPacket only reaches here when the body is
                // non-null.
                cmMessage.setMessageBody(new TextMessageBody(message.getBody()));
                messageCallBack.onReceivedChatMessage(cmMessage);
            }
        }
    }

    /**
     * 处理附件类型（文件）消息
     *
     * @param packetExtension
     * @param cmMessage
     */
    private void handleExtentionFileMessage(PacketExtension packetExtension, CMMessage
            cmMessage) {
        // Shared by single and group chat; the caller must have set the chat type already, since
        // delivery at the end depends on it.
        DefaultPacketExtension defaultPacketExtension = (DefaultPacketExtension)
                packetExtension;
        MessageBody messageBody = null;
        int fileType;
        try {
            // A missing or non-numeric fileType makes the whole message be dropped, with a log
            // entry and no callback.
            fileType = Integer.parseInt(defaultPacketExtension.getValue("fileType"));
        } catch (NumberFormatException e) {
            logger.e("invalid fileType:" + defaultPacketExtension.getValue("fileType"));
            return;
        }
        // The numeric type is stored and then drives the switch; a value that matches no case
        // leaves messageBody null, so nothing is delivered.
        cmMessage.setContentType(fileType);
        switch (cmMessage.getContentType()) {
            case TYPE_PIC:
            case TYPE_GIF:
                // Images and GIFs share one body built from the file name and the original, middle
                // and small links.
                messageBody = new ImageMessageBody(defaultPacketExtension.getValue
                        ("fileName"), defaultPacketExtension.getValue("original_link"),
                        defaultPacketExtension.getValue("middle_link"), defaultPacketExtension
                        .getValue("small_link"));
                // Long.valueOf on a null or non-numeric value throws, so a missing length falls
                // back to 0 and a missing height or width falls back to 100.
                try {
                    ((ImageMessageBody) messageBody).setFileLength(Long
                            .valueOf(defaultPacketExtension.getValue("fileLength")));
                } catch (Exception e) {
                    ((ImageMessageBody) messageBody).setFileLength(0);
                }
                try {
                    ((ImageMessageBody) messageBody).setHeight(Integer
                            .valueOf(defaultPacketExtension.getValue("height")));
                } catch (Exception e) {
                    ((ImageMessageBody) messageBody).setHeight(100);
                }
                try {
                    ((ImageMessageBody) messageBody).setWidth(Integer
                            .valueOf(defaultPacketExtension.getValue("width")));
                } catch (Exception e) {
                    ((ImageMessageBody) messageBody).setWidth(100);
                }
                break;
            case TYPE_AUDIO:
                // Duration and length go through parseIntOrDefault, so null or text such as "12s"
                // yields 0 rather than failing.
                String duration = defaultPacketExtension.getValue("duration");
                String fileLength = defaultPacketExtension.getValue("fileLength");
                int amr_duration = parseIntOrDefault(duration, 0);
                messageBody = new AudioMessageBody(defaultPacketExtension.getValue
                        ("fileName"), defaultPacketExtension.getValue("original_link"),
                        amr_duration);
                ((AudioMessageBody) messageBody).setFileLength(parseIntOrDefault(fileLength, 0));
                break;
            case TYPE_VIDEO:
                // Video length and duration fall back to 0 in the same way; the middle link is
                // passed alongside the original link.
                String videoFileLen = defaultPacketExtension.getValue("fileLength");
                String videoduration = defaultPacketExtension.getValue("duration");
                messageBody = new VideoMessageBody(defaultPacketExtension.getValue
                        ("fileName"), defaultPacketExtension.getValue("original_link"),
                        defaultPacketExtension.getValue("middle_link"),
                        parseIntOrDefault(videoFileLen, 0), parseIntOrDefault(videoduration, 0));
                break;
            case TYPE_FILE:
                String fileName = defaultPacketExtension.getValue("fileName");
                // The size stays 0 when fileLength is missing or unparsable, because the empty
                // catch keeps the initial value.
                long fileSize = 0;
                try {
                    fileSize = Long.valueOf(defaultPacketExtension.getValue("fileLength"));
                } catch (Exception e) {
                }
                messageBody = new FileMessageBody(fileName, fileSize,
                        defaultPacketExtension.getValue
                                ("original_link"));
                break;
            case TYPE_LOCATION:
                String latitudeStr = defaultPacketExtension.getValue("latitude");
                String longitudeStr = defaultPacketExtension.getValue("longitude");
                // Without both coordinates the body stays null and the message is dropped; for
                // example, "39.9" with a missing longitude delivers nothing.
                if (latitudeStr == null || longitudeStr == null) {
                    break;
                }
                double latitude;
                double longitude;
                try {
                    // Any unparsable coordinate, such as "abc", breaks out with a null body and
                    // likewise drops the message.
                    latitude = Double.parseDouble(latitudeStr);
                    longitude = Double.parseDouble(longitudeStr);
                } catch (NumberFormatException e) {
                    break;
                }
                String description = defaultPacketExtension.getValue("location_desc");
                // The fourth argument is null; length, size, file name and link are filled in
                // afterwards with the same defaults as images (0 and 100).
                messageBody = new LocationMessageBody(latitude, longitude, description, null);
                try {
                    ((LocationMessageBody) messageBody).setFileLength(Long
                            .valueOf(defaultPacketExtension.getValue("fileLength")));
                } catch (Exception e) {
                    ((LocationMessageBody) messageBody).setFileLength(0);
                }
                try {
                    ((LocationMessageBody) messageBody).setHeight(Integer
                            .valueOf(defaultPacketExtension.getValue("height")));
                } catch (Exception e) {
                    ((LocationMessageBody) messageBody).setHeight(100);
                }
                try {
                    ((LocationMessageBody) messageBody).setWidth(Integer
                            .valueOf(defaultPacketExtension.getValue("width")));
                } catch (Exception e) {
                    ((LocationMessageBody) messageBody).setWidth(100);
                }
                // Exceptions from these two setters are swallowed, so a failure leaves that field
                // as it was without dropping the message.
                try {
                    ((LocationMessageBody) messageBody).setFileName(defaultPacketExtension.getValue
                            ("fileName"));
                } catch (Exception e) {
                }
                try {
                    ((LocationMessageBody) messageBody).setOriginalUri(defaultPacketExtension
                            .getValue("original_link"));
                } catch (Exception e) {
                }
                break;
            case TYPE_RICH_TEXT:
                // Rich-text fields are passed through as-is, and any of them may be null if the
                // extension lacks the key.
                String title = defaultPacketExtension.getValue("title");
                String openUrl = defaultPacketExtension.getValue("webSite");
                String fileSummary = defaultPacketExtension.getValue("summary");
                String iconURL = defaultPacketExtension.getValue("iconUrl");
                messageBody = new RichTextMessageBody(title, openUrl, fileSummary, iconURL);
                break;
        }
        // Group-chat messages go to the group callback; every other chat type, including single
        // chat, goes to the chat callback.
        if (messageBody != null) {
            cmMessage.setMessageBody(messageBody);
            // 1: 群聊，其余按单聊处理
            if (cmMessage.getChatType() == TYPE_GROUP) {
                messageCallBack.onReceivedGroupChatMessage(cmMessage);
            } else {
                messageCallBack.onReceivedChatMessage(cmMessage);
            }
        }
    }

    /**
     * Parses a string as an int: "42" gives 42, while null, "" or "4.2" all give defaultValue.
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void handleGroupChatMessage(Message message, CMMessage cmMessage, CMMessageReceivedCallBack messageCallBack) {
        // Chat type is set first so that handleExtentionFileMessage routes file messages to the
        // group callback.
        cmMessage.setChatType(TYPE_GROUP);
        cmMessage.setPacketId(message.getPacketID());
        PacketExtension fileMes = message.getExtension("x", "jabber:x:fileMessageExtention");
        PacketExtension memberModyMes = message.getExtension("x", "jabber:x:MemberUpdatedMessageExtention");
        PacketExtension atMessageExtention = message.getExtension("x", "jabber:x:atMessageExtention");

        // Extension priority is file, then member update, then @-mention, then plain text; only
        // the first one present is handled.
        if (fileMes != null) {
            handleExtentionFileMessage(fileMes, cmMessage);
        } else if (memberModyMes != null) {
            handleMemberUpdatedMessage(memberModyMes, cmMessage, messageCallBack);
        } else if (atMessageExtention != null) {
            DefaultPacketExtension defaultPacketExtension = (DefaultPacketExtension) atMessageExtention;
            // The mentioned names are one string separated by ";", for example "alice;bob" gives
            // [alice, bob].
            String atTogther = defaultPacketExtension.getValue("names");
            String[] ats = atTogther.split(";");
            String myName = SdkUtils.getUserNameFromUserId(SdkUtils.myJid);
            List<String> names = Arrays.asList(ats);
            // TYPE_AT_TEXT is set only when the local user's name is among them; otherwise the
            // content type is not set here.
            if (names.contains(myName)) {
                cmMessage.setContentType(TYPE_AT_TEXT);
            }
            // The body keeps the full name list whether or not the local user was mentioned.
            cmMessage.setMessageBody(new AtTextMessageBody(message.getBody(), names));
            messageCallBack.onReceivedGroupChatMessage(cmMessage);
        } else {
            cmMessage.setContentType(TYPE_TEXT);
            cmMessage.setMessageBody(new TextMessageBody(message.getBody()));
            messageCallBack.onReceivedGroupChatMessage(cmMessage);
        }
    }

    /**
     * 处理群信息
     */
    private void handleGroupInfoMessage(Message message, CMMessage cmMessage, MUCUser mucUser) {
        // Reached for bodyless messages that are not receipts. The sender address is split at the
        // first space, so "u1 Alice" gives the id "u1" and the nick "Alice".
        cmMessage.setChatType(TYPE_GROUP);
        cmMessage.setContentType(TYPE_NOTIFY);
        String idNick = SdkUtils.getAddressFromString(message.getFrom(), false);
        int index = idNick.indexOf(" ");
        if (index != -1) {
            cmMessage.setFrom(idNick.substring(0, index));
            cmMessage.setFromNick(idNick.substring(index + 1, idNick.length()));
        } else {
            cmMessage.setFrom(idNick);
        }
        // The rename extension is checked before the MUC item, so a packet carrying both is
        // reported only as a rename.
        GroupChatSetName setNameExtention = (GroupChatSetName) message
                .getExtension("x", "set-natural-name");
        if (setNameExtention != null) {
            // The group id comes from the sender address with the true flag, and the new name
            // comes from the extension.
            cmMessage.setGroupInfo(new GroupInfo(SdkUtils.getAddressFromString(message.getFrom(
            ), true)));
            messageCallBack.onReceivedSetGroupNameMessage(cmMessage, cmMessage.getGroupInfo()
                    .getGroupId(), setNameExtention.getGroupName());
        } else if (mucUser != null && mucUser.getItem() != null) {
            cmMessage.setGroupInfo(new GroupInfo(SdkUtils.getAddressFromString(message.getFrom(
            ), true)));
            Item mucItem = mucUser.getItem();
            // Affiliation "none" means someone left. If the item's jid contains the actor, the
            // member removed themselves; otherwise they were kicked by the actor.
            if (mucItem.getAffiliation().equals("none")) {
                if (mucItem.getJid().contains(mucItem.getActor())) {
                    // 主动退群
                    if (!MessageParserUtils.checkShouldReturn(mucItem.getActor())) {
                        messageCallBack.onReceivedExitGroupMessage(cmMessage, cmMessage.getGroupInfo
                                ().getGroupId());
                    }
                } else {
                    // 成员被踢出群
                    CMMember member = new CMMember(cmMessage.getFrom(), cmMessage.getFromNick());
                    cmMessage.setFrom(SdkUtils.getAddressFromString(mucItem
                            .getActor(), false));
                    String actor_nick = mucItem.getActorNick();
                    // Only the text after the first space of the actor nick is used. If the nick
                    // is null or has no space, the nick is left null, as the one taken earlier
                    // from the sender address is the removed member's.
                    cmMessage.setFromNick(null);
                    // For example, the actor nick "u9 Bob" gives the nick "Bob".
                    if (actor_nick != null) {
                        int right = actor_nick.indexOf(" ");
                        if (right != -1) {
                            cmMessage.setFromNick(actor_nick.substring(right + 1, actor_nick.length
                                    ()));
                        }
                    }
                    messageCallBack.onReceivedKickMemberMessage(cmMessage, cmMessage.getGroupInfo
                            ().getGroupId(), member);
                }
            } else if (mucUser.getItem().getAffiliation().equals("member")) {
                if (!MessageParserUtils.checkShouldReturn(cmMessage.getFrom())) {
                    ArrayList<CMMember> members = new ArrayList<>();
                    // The item jid is split at the first space into id and nick; with no space the
                    // whole string is the id and the nick is null. The list always holds exactly
                    // one member.
                    String id_nick = SdkUtils.getId_NickFromString(mucUser.getItem().getJid());
                    int right = id_nick.indexOf(" ");
                    if (right != -1) {
                        String memberId = id_nick.substring(0, right);
                        String memberNick = id_nick.substring(right + 1, id_nick.length());
                        members.add(new CMMember(memberId, memberNick));
                    } else {
                        members.add(new CMMember(id_nick, null));
                    }
                    // 群内新增成员
                    messageCallBack.onReceivedAddMembersMessage(cmMessage, cmMessage.getGroupInfo
                            ().getGroupId(), members);
                }
            }
        }
    }

    /**
     * Marks the message as a group notification; only the create-group update type is acted on,
     * and every other type is ignored.
     */
    private void handleMemberUpdatedMessage(PacketExtension packetExtension, CMMessage
            cmMessage, CMMessageReceivedCallBack messageCallBack) {
        DefaultPacketExtension defaultPacketExtension = (DefaultPacketExtension)
                packetExtension;
        cmMessage.setChatType(TYPE_GROUP);
        cmMessage.setContentType(TYPE_NOTIFY);
        String groupId = defaultPacketExtension.getValue("groupId");

        String member_updated_type = defaultPacketExtension.getValue("member_updated_type");
        switch (CMGroupManager.Type.fromString(member_updated_type)) {
            case TYPE_CREATEGROUP:
                try {
                    // The room is registered with CMMessageManager before the members are parsed,
                    // so it stays registered even if the member JSON fails afterwards.
                    MultiUserChat multiUserChat = new MultiUserChat(XMPPConnectionManager
                            .getInstance().getConnection(), SdkUtils.getJidWithServiceName
                            (groupId, true));
                    CMMessageManager.getInstance().addMUC(groupId, multiUserChat);
                    String groupName = defaultPacketExtension.getValue("groupName");
                    CMGroup group = new CMGroup(groupId, groupName);
                    String mems = defaultPacketExtension.getValue("members");
                    // members is a JSON array such as [{"memberId":"u1","memberNick":"A"}];
                    // optString returns "" for a missing key instead of throwing.
                    JSONArray jsonArr = new JSONArray(mems);
                    ArrayList<CMMember> members = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        String memberId = jsonObj.optString("memberId");
                        String memberNick = jsonObj.optString("memberNick");
                        members.add(new CMMember(memberId, memberNick));
                    }
                    group.setMembers(members);
                    messageCallBack.onReceivedCreateGroupMessage(cmMessage, group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private SystemMessage handleSystemMessage(Message message) {
        // The sender is the part of the address before "@"; the time comes from the packet
        // timestamp.
        SystemMessage systemMessage = new SystemMessage(message.getFrom().split("@")[0], message
                .getTimeStamp());
        String xml = message.getBody();
        try {
            if (xml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
                int eventType = xmlPullParser.getEventType();
                // true: 非开发者中心推送，直接取 msg_content 作为内容
                boolean notDevCenter = false;
                boolean isBreak = false;
                String contentStr = null;
                // First pass over the body reads msgbiztype, msgid and msg_content. If msg_content
                // appears before msgbiztype, the flag is still false, so the content is parsed as
                // nested XML.
                while (!isBreak && eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("msgbiztype")) {
                                String msgbiztype = xmlPullParser.nextText();
                                systemMessage.setType(msgbiztype);
                                if (!msgbiztype.equals("DEVELOPER_CENTER_PUSH")) {
                                    notDevCenter = true;
                                }
                            } else if (name.equalsIgnoreCase("msgid")) {
                                String msgId = xmlPullParser.nextText();
                                systemMessage.setPacketId(msgId);
                            } else if (name.equalsIgnoreCase("msg_content")) {
                                contentStr = xmlPullParser.nextText();
                                // For non-developer-center types the text is the final content and
                                // the message is returned right away.
                                if (notDevCenter) {
                                    systemMessage.setContent(contentStr);
                                    return systemMessage;
                                } else {
                                    // Developer-center content is itself XML, so scanning stops
                                    // and the second pass below parses it.
                                    isBreak = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
                // A body without msg_content has nothing more to read.
                if (contentStr == null) {
                    return systemMessage;
                }
                // The same parser is reset onto the trimmed inner XML; it reads title and content
                // and stops once content has been read.
                xmlPullParser.setInput(new ByteArrayInputStream(contentStr.trim().getBytes()), "utf-8");
                eventType = xmlPullParser.getEventType();
                boolean contentRead = false;
                while (!contentRead && eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("title".equals(name)) {
                                systemMessage.setTitle(xmlPullParser.nextText());
                            } else if ("content".equals(name)) {
                                String content = xmlPullParser.nextText();
                                systemMessage.setContent(content);
                                contentRead = true;
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }
        } catch (XmlPullParserException e) {
            // On a parse error, whatever fields were already set are kept and the partly filled
            // message is returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return systemMessage;
    }

    /**
     * 回执处理
     *
     * @param packet
     */
    private void responseDeliverReceipt(Packet packet) {
        // A receipt is sent only when the packet has an id; it goes to the service name, not to
        // the original sender.
        if (packet.getPacketID() != null) {
            Message jpacket = new Message(ServerConfig.xmppServiceName);
            jpacket.addExtension(new MessageDeliveryReceipt(packet.getPacketID()));
            try {
                // If not connected, the error is printed and the receipt is not retried.
                XMPPConnectionManager.getInstance().getConnection().sendPacket(jpacket);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for each received packet. It chooses between system, offline-pull, chat,
     * group-chat, receipt and group-notification handling, and every result goes through
     * messageCallBack.
     */
    @Override
    public void processPacket(Packet packet) {
        // Non-Message packets are ignored. The receipt is sent before any filtering, so even
        // messages dropped later, such as the user's own group messages, are acknowledged.
        if (packet != null && packet instanceof Message) {
            responseDeliverReceipt(packet);
            Message message = (Message) packet;
            MUCUser mucUser = (MUCUser) message.getExtension("x", "http://jabber.org/protocol/muc#user");

            // Senders under "pubacct." plus the service name are system accounts; their body is
            // parsed as system-message XML.
            if (message.getFrom().endsWith("pubacct." + ServerConfig.xmppServiceName)) {
                //系统消息
                SystemMessage systemMessage = handleSystemMessage(message);
                messageCallBack.onReceivedSystemMessage(systemMessage);
            } else {
                //单聊或群聊
                CMMessage cmMessage = new CMMessage(message.getPacketID());
                // Fields common to all chat messages are set before the routing below, which
                // relies on them.
                cmMessage.setSendOrRecv(MSG_RECV);
                cmMessage.setTime(message.getTimeStamp());
                cmMessage.setGuid(message.getGuid());
                OffinePushPull pushPull = (OffinePushPull) message.getExtension("x", "cmcc:offline:pushpull:count");
                if (pushPull != null) {
                    int count = pushPull.getCount();
                    // A pull count above 1 hands the whole packet XML to resovleMessageXML and
                    // returns early. A null result is logged and still passed on, and counts of 1
                    // or less fall through to normal handling.
                    if (count > 1) {
                        CMMessage msg = MessageParserUtils.resovleMessageXML(message.toString());
                        if (msg == null) {
                            logger.e("return msg = null , message:" + message.toString());
                        }
                        messageCallBack.onReceivedToPullMessages(msg, count);
                        return;
                    }
                }
                if (message.getBody() != null) {
                    // Only chat and groupchat types are handled; a body on any other message type
                    // produces no callback.
                    switch (message.getType()) {
                        case chat:
                            // 単聊
                            cmMessage.setFrom(SdkUtils.getAddressFromString(message.getFrom(), false));
                            handleChatMessage(message, cmMessage, messageCallBack);
                            break;
                        case groupchat: {
                            // 群聊
                            String idNick = SdkUtils.getAddressFromString(message.getFrom(), false);
                            logger.e("id_nick:" + idNick);
                            int index = idNick.indexOf(" ");
                            if (index != -1) {
                                cmMessage.setFrom(idNick.substring(0, index));
                                cmMessage.setFromNick(idNick.substring(index + 1, idNick.length()));
                            } else {
                                cmMessage.setFrom(idNick);
                            }
                            // Messages whose sender is flagged by checkShouldReturn are dropped
                            // here, before the group id is set.
                            if (MessageParserUtils.checkShouldReturn(cmMessage.getFrom())) {
                                logger.w("自己消息" + message.getFrom());
                                return;
                            }
                            cmMessage.setGroupInfo(new GroupInfo(SdkUtils.getAddressFromString
                                    (message.getFrom(), true)));
                            handleGroupChatMessage(message, cmMessage, messageCallBack);
                            break;
                        }
                    }
                } else {
                    // Without a body, a receipts extension means a read receipt; anything else is
                    // treated as a group notification.
                    DeliveryReceipt deliveryReceipt = (DeliveryReceipt) message.getExtension
                            ("received", "urn:xmpp:receipts");
                    if (deliveryReceipt != null) {
                        handleAckMessage(deliveryReceipt, message.getFrom());
                    } else {
                        handleGroupInfoMessage(message, cmMessage, mucUser);
                    }
                }
            }
        }
    }

    /**
     * Replaces the callback; packets processed after this call use the new one, because handlers
     * read the field each time.
     */
    public void setMessageCallBack(CMMessageReceivedCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }
}
