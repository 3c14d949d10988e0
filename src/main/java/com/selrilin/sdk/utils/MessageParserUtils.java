/*
 * Turns XMPP message packets, or raw message XML, into the SDK's CMMessage objects.
 * resovleMessageXML finds the first message element with an XmlPullParser and hands it to Smack's
 * PacketParserUtils. parseCMMessage then works out direction, sender and chat type. Packets with a
 * body go to handleChatMessage or handleGroupChatMessage, which pick a handler by their custom "x"
 * extensions. Packets without a body are treated as group notifications (rename, exit, kick,
 * invite), and their readable text is built here. Checks against the local user read
 * SdkUtils.myJid and the login name in CMChatGlobalStorage, so both must be set before parsing; a
 * null result means the packet is dropped.
 */
package com.selrilin.sdk.utils;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.entity.groupinfo.AddMembersMessage;
import com.selrilin.sdk.entity.groupinfo.CreateGroupMessage;
import com.selrilin.sdk.entity.groupinfo.ExitGroupMessage;
import com.selrilin.sdk.entity.groupinfo.GroupInfo;
import com.selrilin.sdk.entity.groupinfo.KickMemberMessage;
import com.selrilin.sdk.entity.groupinfo.SetNameMessage;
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
import com.selrilin.sdk.manager.CMGroupManager;
import com.selrilin.sdk.manager.CMIMHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_GROUP;
import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_SINGLE;
import static com.selrilin.sdk.business.MessageConstants.Message.MSG_RECV;
import static com.selrilin.sdk.business.MessageConstants.Message.MSG_SEND;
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
 * Stateless helper class; every method is static and only works on the packet and CMMessage passed
 * in.
 */
public class MessageParserUtils {
    /**
     * Returns true when the short address of username matches the short address of the logged-in
     * user, ignoring case; the notification branches use it to drop events the local user caused.
     */
    public static boolean checkShouldReturn(String username) {
        String shortname = SdkUtils
                .getAddressFromString(username, false);
        String loginUserName = CMChatGlobalStorage.getInstance()
                .getLoginUserName();
        String loginShortName = SdkUtils.getAddressFromString(loginUserName,
                false);
        if (shortname.equalsIgnoreCase(loginShortName)) {
            return true;
        }

        return false;
    }

    /**
     * Only the file extension is checked here; every other one-to-one message becomes plain text
     * taken from the body, which the caller has already checked is non-null.
     */
    private static void handleChatMessage(Message message, CMMessage cmMessage) {
        // 单聊
        cmMessage.setChatType(TYPE_SINGLE);
        PacketExtension extentionFile = message.getExtension("x",
                "jabber:x:fileMessageExtention");
        if (extentionFile != null) {
            handleExtentionFileMessage(extentionFile, cmMessage);
        } else {
            // 文本
            cmMessage.setContentType(TYPE_TEXT);
            cmMessage.setMessageBody(new TextMessageBody(message.getBody()));
        }
    }

    /**
     * The numeric "fileType" value becomes the content type and picks the body class below. A
     * missing or non-numeric fileType makes Integer.valueOf throw, which leaves this method and,
     * when called through resovleMessageXML, ends in a null result.
     */
    private static void handleExtentionFileMessage(PacketExtension packet,
                                                   CMMessage cmMessage) {
        DefaultPacketExtension extentionFile = (DefaultPacketExtension) packet;
        cmMessage.setContentType(Integer.valueOf(extentionFile
                .getValue("fileType")));

        MessageBody messageBody = null;

        // Types with no case here build no body, so the message keeps whatever body it already had
        // (see the null check after the switch).
        switch (cmMessage.getContentType()) {
            // 图片
            case TYPE_GIF:
            case TYPE_PIC:
                messageBody = new ImageMessageBody(
                        extentionFile.getValue("fileName"),
                        extentionFile.getValue("original_link"),
                        extentionFile.getValue("middle_link"),
                        extentionFile.getValue("small_link"));

                // Each optional numeric field is parsed in its own try block, so one bad value
                // does not block the others: a missing or non-numeric length falls back to 0, and
                // height and width fall back to 100 below.
                try {
                    ((ImageMessageBody) messageBody)
                            .setFileLength(Long.valueOf(extentionFile
                                    .getValue("fileLength")));
                } catch (Exception e) {
                    ((ImageMessageBody) messageBody).setFileLength(0l);
                }

                try {
                    ((ImageMessageBody) messageBody).setHeight(Integer
                            .valueOf(extentionFile.getValue("height")));
                } catch (Exception e) {
                    ((ImageMessageBody) messageBody).setHeight(100);
                }
                try {
                    ((ImageMessageBody) messageBody).setWidth(Integer
                            .valueOf(extentionFile.getValue("width")));
                } catch (Exception e) {
                    ((ImageMessageBody) messageBody).setWidth(100);
                }

                break;
            // 语音
            case TYPE_AUDIO:
                // Only a missing duration or fileLength falls back to 0; a present but non-numeric
                // value is not caught here and throws out of this method.
                String voiceLength = extentionFile.getValue("duration");
                String fileLength = extentionFile.getValue("fileLength");
                messageBody = new AudioMessageBody(
                        extentionFile.getValue("fileName"),
                        extentionFile.getValue("original_link"),
                        voiceLength == null ? 0 : Integer.valueOf(voiceLength));
                ((AudioMessageBody) messageBody)
                        .setFileLength(fileLength == null ? 0 : Integer
                                .valueOf(fileLength));
                break;
            // 视频
            case TYPE_VIDEO:
                // The third int argument comes from "fileLength" and the fourth from "duration";
                // as with audio, only missing values become 0.
                String videoLength = extentionFile.getValue("fileLength");
                String videoTime = extentionFile.getValue("duration");
                messageBody = new VideoMessageBody(
                        extentionFile.getValue("fileName"),
                        extentionFile.getValue("original_link"),
                        extentionFile.getValue("middle_link"),
                        videoLength == null ? 0 : Integer.valueOf(videoLength),
                        videoTime == null ? 0 : Integer.valueOf(videoTime));
                break;
            // 位置
            case TYPE_LOCATION:
                // Latitude and longitude are required: Double.parseDouble throws on a missing or
                // malformed value, and nothing here catches it. The fourth constructor argument is
                // null and is filled from "middle_link" further down.
                messageBody = new LocationMessageBody(Double
                        .parseDouble(extentionFile.getValue("latitude")),
                        Double.parseDouble(extentionFile.getValue("longitude")),
                        extentionFile.getValue("location_desc"), null);
                try {
                    ((LocationMessageBody) messageBody)
                            .setFileLength(Long.valueOf(extentionFile
                                    .getValue("fileLength")));
                } catch (Exception e) {
                    ((LocationMessageBody) messageBody)
                            .setFileLength(0);
                }

                try {
                    ((LocationMessageBody) messageBody).setHeight(Integer
                            .valueOf(extentionFile.getValue("height")));
                } catch (Exception e) {
                    ((LocationMessageBody) messageBody).setHeight(100);
                }

                try {
                    ((LocationMessageBody) messageBody).setWidth(Integer
                            .valueOf(extentionFile.getValue("width")));
                } catch (Exception e) {
                    ((LocationMessageBody) messageBody).setWidth(100);
                }

                // File name and original URI are wrapped in try blocks whose exceptions are
                // ignored, so a failure leaves those fields as the constructor set them.
                try {
                    ((LocationMessageBody) messageBody).setFileName(extentionFile.getValue("fileName"));
                } catch (Exception e) {
                }
                try {
                    ((LocationMessageBody) messageBody).setOriginalUri(extentionFile.getValue("middle_link"));
                } catch (Exception e) {

                }
                break;
            // 文件
            case TYPE_FILE:
                // The size stays 0 when "fileLength" is missing or cannot be parsed.
                long fileSize = 0;
                try {
                    fileSize = Long
                            .valueOf(extentionFile.getValue("fileLength"));
                } catch (Exception e) {

                }


                messageBody = new FileMessageBody(
                        extentionFile.getValue("fileName"), fileSize,
                        extentionFile.getValue("original_link"));

                break;
            // 富文本
            case TYPE_RICH_TEXT:
                // Rich text only copies four string values and parses nothing, so this case cannot
                // fail on bad numbers.
                messageBody = new RichTextMessageBody(
                        extentionFile.getValue("title"),
                        extentionFile.getValue("webSite"),
                        extentionFile.getValue("summary"),
                        extentionFile.getValue("iconUrl"));
                break;
        }

        // Skipped when the switch matched no case, so an unknown fileType does not clear an
        // existing body.
        if (messageBody != null) {
            cmMessage.setMessageBody(messageBody);
        }

    }

    /**
     * Extensions are checked in a fixed order: file first, then member update, then @. If a packet
     * carries more than one, only the first one found is used.
     */
    private static void handleGroupChatMessage(Message message,
                                               CMMessage cmMessage) {
        // 群聊
        cmMessage.setChatType(TYPE_GROUP);
        cmMessage.setPacketId(message.getPacketID());
        PacketExtension extentionFile = message.getExtension("x",
                "jabber:x:fileMessageExtention");

        PacketExtension extentionMemberUpdated = message.getExtension("x",
                "jabber:x:MemberUpdatedMessageExtention");

        PacketExtension extentionAt = message.getExtension("x",
                "jabber:x:atMessageExtention");
        if (extentionFile != null) {
            handleExtentionFileMessage(extentionFile, cmMessage);
        } else if (extentionMemberUpdated != null) {
            handleMemberUpdatedMessage(extentionMemberUpdated, cmMessage);
        } else if (extentionAt != null) {
            DefaultPacketExtension extention = (DefaultPacketExtension) extentionAt;

            // "names" is a ";"-separated list of usernames. For example, "alice;bob" with local
            // username "bob" gives [alice, bob], which contains the local user, so the type
            // becomes TYPE_AT_TEXT. If the local user is not in the list, the content type is not
            // set here.
            String names = extention.getValue("names");
            String[] namesArray = names.split(";");
            String username = SdkUtils
                    .getUserNameFromUserId(SdkUtils.myJid);
            // Arrays.asList gives a fixed-size list backed by the split array; the full list goes
            // into the body whether or not the local user is in it.
            List<String> nameList = Arrays.asList(namesArray);
            if (nameList.contains(username)) {
                // 有人@我
                cmMessage.setContentType(TYPE_AT_TEXT);
            }
            cmMessage.setMessageBody(new AtTextMessageBody(message.getBody(), nameList));
        } else {
            cmMessage.setContentType(TYPE_TEXT);
            cmMessage.setMessageBody(new TextMessageBody(message.getBody()));
        }
    }

    /**
     * Always marks the message as a group notification, but only the create-group update fills in
     * group info and a body. Other update types leave both as the caller set them.
     */
    private static void handleMemberUpdatedMessage(PacketExtension packet,
                                                   CMMessage cmMessage) {
        DefaultPacketExtension extentionMemberUpdated = (DefaultPacketExtension) packet;
        cmMessage.setChatType(TYPE_GROUP);
        // 成员变更
        cmMessage.setContentType(TYPE_NOTIFY);
        String groupId = extentionMemberUpdated.getValue("groupId");
        String type = extentionMemberUpdated.getValue("member_updated_type");
        CMGroupManager.Type updateType = CMGroupManager.Type.fromString(type);
        switch (updateType) {
            case TYPE_CREATEGROUP:
                try {
                    // A MultiUserChat is built for the group's full JID and registered with the
                    // message manager under the bare groupId.
                    MultiUserChat multiUserChat = new MultiUserChat(
                            XMPPConnectionManager.getInstance().getConnection(),
                            SdkUtils.getJidWithServiceName(groupId, true));
                    CMIMHelper.getCmMessageManager().addMUC(groupId,
                            multiUserChat);

                    CMGroup cmGroup = new CMGroup(groupId,
                            extentionMemberUpdated.getValue("groupName"));
                    String members = extentionMemberUpdated
                            .getValue("members");
                    // "members" must be a JSON array of objects. optString returns "" for a
                    // missing key, so [{"memberId":"u1","memberNick":"Ann"}] gives one
                    // CMMember("u1","Ann"), and an entry with no nick gets "".
                    JSONArray jsonArray = new JSONArray(members);
                    List<CMMember> list = new ArrayList<CMMember>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CMMember cmMember = new CMMember(
                                jsonObject.optString("memberId"),
                                jsonObject.optString("memberNick"));
                        list.add(cmMember);
                    }
                    cmGroup.setMembers(list);

                    cmMessage.setGroupInfo(new CreateGroupMessage(groupId,
                            cmGroup));

                    StringBuilder messageBodyStringBuilder = new StringBuilder();
                    // parseCMMessage has already set from and fromNick before calling this, so the
                    // nick is shown when the sender resource had one, and the account otherwise.
                    String from = cmMessage.getFromNick() == null ? cmMessage
                            .getFrom() : cmMessage.getFromNick();
                    // Builds text such as "<sender>创建群（<group name>），成员包括 <members joined by 、>".
                    messageBodyStringBuilder.append(from)
                            .append("创建群（").append(cmGroup.getGroupName())
                            .append("），").append("成员包括 ")
                            .append(cmGroup.getMembersString("、"));
                    cmMessage.setMessageBody(new TextMessageBody(
                            messageBodyStringBuilder.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Central mapping from a Smack Message to a CMMessage. Null comes back for a null packet and
     * for packets that are deliberately dropped: Instruction system messages, exits and
     * invitations caused by the local user, and owner updates with role "none" or "moderator".
     */
    private static CMMessage parseCMMessage(Message xmppPacket) {

        if (xmppPacket == null) {
            return null;
        }

        CMMessage cmMessage = new CMMessage(xmppPacket.getPacketID());

        String from = xmppPacket.getFrom();
        // 设置收发：0 发送，1 接收
        if (xmppPacket.getType() == Message.Type.chat) {
            if (SdkUtils.getUserNameFromUserId(from).equals(
                    SdkUtils.getUserNameFromUserId(SdkUtils.myJid))) {
                cmMessage.setSendOrRecv(MSG_SEND);
            } else {
                cmMessage.setSendOrRecv(MSG_RECV);
            }
        } else if (xmppPacket.getType() == Message.Type.groupchat) {
            // In a group chat the sender part of the address is treated as "id nick", so only the
            // text before the first space is compared with the local username. For example, "u42
            // Ann" is compared as "u42".
            String account = SdkUtils
                    .getAddressFromString(from, false);

            if (account.indexOf(" ") != -1) {
                account = account.substring(0, account.indexOf(" "));
            }
            if (account.equals(SdkUtils
                    .getUserNameFromUserId(SdkUtils.myJid))) {
                cmMessage.setSendOrRecv(MSG_SEND);
            } else {
                cmMessage.setSendOrRecv(MSG_RECV);
            }
        }

        // 设置GUID
        cmMessage.setGuid(xmppPacket.getGuid());
        // Types other than chat and groupchat get no direction above, but still receive guid and
        // time here.
        cmMessage.setTime(xmppPacket.getTimeStamp());
        String account;
        // With a body present, only chat and groupchat are handled; any other type matches no case
        // and is returned with only its id, guid and time set.
        if (xmppPacket.getBody() != null) {
            switch (xmppPacket.getType()) {
                case chat:
                    account = SdkUtils.getAddressFromString(from, false);
                    cmMessage.setFrom(account);
                    handleChatMessage(xmppPacket, cmMessage);
                    break;
                case groupchat:
                    account = SdkUtils.getAddressFromString(from, false);
                    // The sender part is split at the first space into account and nick: "u42 Ann"
                    // gives from "u42" and fromNick "Ann", and with no space the whole string is
                    // the account and the nick stays unset.
                    int index = account.indexOf(" ");
                    if (index != -1) {
                        cmMessage.setFrom(account.substring(0, index));
                        cmMessage.setFromNick(account.substring(index + 1,
                                account.length()));
                    } else {
                        cmMessage.setFrom(account);
                    }
                    // 群聊名称
                    String roomName = SdkUtils.getAddressFromString(
                            xmppPacket.getFrom(), true);
                    // The room part of the address becomes the group id before the group handler
                    // runs; the create-group handler may later replace this with richer group
                    // info.
                    cmMessage.setGroupInfo(new GroupInfo(roomName));
                    handleGroupChatMessage(xmppPacket, cmMessage);
                    break;
            }
        } else {
            // A bodyless packet carrying the Instruction extension is a system message and is
            // dropped.
            PacketExtension extention = xmppPacket.getExtension("Instruction",
                    "http://jabber.org/protocol/Instruction");
            if (extention != null) {
                // 系统消息
                return null;
            }

            GroupChatSetName extentionGroupChatSetName = (GroupChatSetName) xmppPacket
                    .getExtension("x", "set-natural-name");
            MUCUser mucUser = (MUCUser) xmppPacket.getExtension("x",
                    "http://jabber.org/protocol/muc#user");
            // Every other bodyless packet is treated as a group notification, whatever its packet
            // type.
            cmMessage.setChatType(TYPE_GROUP);
            cmMessage.setContentType(TYPE_NOTIFY);

            // 群聊

            account = SdkUtils.getAddressFromString(from, false);
            // The sender is split into account and nick the same way as for group chat messages
            // with a body, so that the notification text can name the sender.
            int index = account.indexOf(" ");
            if (index != -1) {
                cmMessage.setFrom(account.substring(0, index));
                cmMessage.setFromNick(account.substring(index + 1,
                        account.length()));
            } else {
                cmMessage.setFrom(account);
            }

            // A rename takes precedence over MUC user data; the text reads '<sender>修改群名字为"<new
            // name>"'.
            if (extentionGroupChatSetName != null) {
                // 群名称修改
                String roomName = SdkUtils.getAddressFromString(
                        xmppPacket.getFrom(), true);
                cmMessage.setGroupInfo(new GroupInfo(roomName));
                cmMessage.setGroupInfo(new SetNameMessage(roomName,
                        extentionGroupChatSetName.getGroupName()));
                StringBuilder messageBodyStringBuilder = new StringBuilder();
                String senderName = cmMessage.getFromNick() == null ? cmMessage
                        .getFrom() : cmMessage.getFromNick();
                messageBodyStringBuilder.append(senderName).append("修改群名字为\"")
                        .append(extentionGroupChatSetName.getGroupName())
                        .append("\"");
                cmMessage.setMessageBody(new TextMessageBody(
                        messageBodyStringBuilder.toString()));
            } else if (mucUser != null) {
                // A MUC user extension with no item leaves the message as a notification with no
                // body.
                if (mucUser.getItem() != null) {
                    String roomName = SdkUtils.getAddressFromString(
                            xmppPacket.getFrom(), true);
                    cmMessage.setGroupInfo(new GroupInfo(roomName));
                    MUCUser.Item item = mucUser.getItem();

                    // Affiliation "none" means someone left the room. If the item's JID contains
                    // the actor string, the member removed themself; otherwise someone else
                    // removed them.
                    if (mucUser.getItem().getAffiliation().equals("none")) {

                        // This is a substring test. For example, JID "u42@host" with actor "u42"
                        // counts as leaving voluntarily.
                        if (item.getJid().contains(item.getActor())) {
                            // 主动退群
                            if (checkShouldReturn(item.getActor())) {
                                return null;
                            }
                            cmMessage.setGroupInfo(new ExitGroupMessage(
                                    cmMessage.getGroupInfo().getGroupId()));

                            StringBuilder messageBodyStringBuilder = new StringBuilder();
                            // Unlike the other branches, the fallback here is the packet's full
                            // from address, not the parsed account.
                            String senderName = cmMessage.getFromNick() == null ? xmppPacket
                                    .getFrom() : cmMessage.getFromNick();
                            messageBodyStringBuilder.append(senderName)
                                    .append("退出了该群");
                            cmMessage.setMessageBody(new TextMessageBody(
                                    messageBodyStringBuilder.toString()));

                        } else {
                            // 踢人退群
                            CMMember removeMember = new CMMember(cmMessage.getFrom(), cmMessage.getFromNick());
                            // The removed member is captured from the sender fields first, because
                            // from and fromNick are then overwritten with the actor. Swapping
                            // these steps would record the actor as the removed member.
                            cmMessage.setFrom(SdkUtils.getAddressFromString(
                                    item.getActor(), false));
                            String actorNick = item.getActorNick();
                            // Without an "id nick" actor nick the nick is left null, as the one
                            // read from the sender is the removed member's.
                            cmMessage.setFromNick(null);
                            if (actorNick != null) {
                                // An actor nick like "u7 Bob" gives fromNick "Bob"; a nick with no
                                // space leaves fromNick null.
                                int actorNickIndex = actorNick.indexOf(" ");
                                if (actorNickIndex != -1) {
                                    cmMessage
                                            .setFromNick(actorNick.substring(
                                                    actorNickIndex + 1,
                                                    actorNick.length()));
                                }
                            }
                            cmMessage
                                    .setGroupInfo(new KickMemberMessage(cmMessage.getGroupInfo().getGroupId(), removeMember));
                            StringBuilder messageBodyStringBuilder = new StringBuilder();
                            // With no actor nick, the actor's account stands in for it.
                            String senderName = cmMessage.getFromNick() == null ? cmMessage
                                    .getFrom() : cmMessage.getFromNick();
                            // Builds text such as "<actor>将<removed member's nick>移除了该群".
                            messageBodyStringBuilder
                                    .append(senderName)
                                    .append("将")
                                    .append(removeMember.getMemberNick())
                                    .append("移除了该群");
                            cmMessage.setMessageBody(new TextMessageBody(
                                    messageBodyStringBuilder.toString()));

                        }

                    } else if (mucUser.getItem().getAffiliation()
                            .equals("member")) {
                        // 拉人进群
                        // 是否是自己发起的邀请
                        if (checkShouldReturn(cmMessage.getFrom())) {
                            // Invitations whose sender is the local user are dropped.
                            return null;
                        }
                        // Only one added member is read, from the item's JID through
                        // getId_NickFromString, and split at the first space: "u9 Cat" gives
                        // CMMember("u9","Cat"), and with no space the nick is null.
                        List<CMMember> addMembers = new ArrayList<CMMember>();
                        String sourceId = SdkUtils
                                .getId_NickFromString(mucUser.getItem().getJid());
                        int nickIndex = sourceId.indexOf(" ");
                        if (nickIndex != -1) {
                            addMembers.add(new CMMember(sourceId.substring(0,
                                    nickIndex), sourceId.substring(nickIndex + 1,
                                    sourceId.length())));
                        } else {
                            addMembers.add(new CMMember(sourceId, null));
                        }

                        // Each member name is followed by "、". Two fixed ids map to fixed display
                        // names, the local user shows as "你", and anyone else shows by nick.
                        StringBuilder addMemberStringBuilder = new StringBuilder();
                        for (CMMember cmMember : addMembers) {
                            if (cmMember.getMemberId().equals(
                                    "default_user_1")) {
                                addMemberStringBuilder.append("小小");
                            } else if (cmMember.getMemberId().equals(
                                    "default_user_2")) {
                                addMemberStringBuilder.append("溪溪");
                            } else {
                                addMemberStringBuilder.append(cmMember
                                        .getMemberId()
                                        .equalsIgnoreCase(
                                                SdkUtils.getAddressFromString(
                                                        CMChatGlobalStorage
                                                                .getInstance()
                                                                .getLoginUserName(),
                                                        false)) ? "你" : cmMember
                                        .getMemberNick());
                            }
                            addMemberStringBuilder.append("、");
                        }
                        // addMembers always holds exactly one entry here, so there is always one
                        // trailing "、" to remove; "Cat、" becomes "Cat".
                        addMemberStringBuilder.deleteCharAt(addMemberStringBuilder.length() - 1);
                        // roomName here is the value read from the packet's room address a few
                        // lines above, not a value from the member extension.
                        cmMessage.setGroupInfo(new AddMembersMessage(roomName, addMembers));
                        StringBuilder messageBodyStringBuilder = new StringBuilder();
                        String senderName = cmMessage.getFromNick() == null ? cmMessage
                                .getFrom() : cmMessage.getFromNick();
                        // Builds text such as "<sender>邀请<names>加入了群聊 ", including the trailing
                        // space.
                        messageBodyStringBuilder.append(senderName).append("邀请")
                                .append(addMemberStringBuilder).append("加入了群聊 ");

                        cmMessage.setMessageBody(new TextMessageBody(
                                messageBodyStringBuilder.toString()));

                    } else if (mucUser.getItem().getAffiliation()
                            .equals("owner")) {
                        // Owner updates with role "none" or "moderator" are dropped; any other
                        // role falls through and returns a notification with no body.
                        if (mucUser.getItem().getRole().equals("none")) {
                            return null;
                        } else if (mucUser.getItem().getRole()
                                .equals("moderator")) {
                            return null;
                        }
                    }
                }
            }

        }
        return cmMessage;
    }

    /**
     * Parses one XML string and returns the CMMessage for its first message element. Anything
     * after that element is ignored. It returns null when there is no message element, when
     * parseCMMessage drops the packet, or when any exception is thrown, which is printed.
     */
    public static CMMessage resovleMessageXML(String messageXML) {
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            // Namespace processing is turned on because Smack's PacketParserUtils reads element
            // namespaces to build extensions, and the handlers above look up their extensions by
            // namespace.
            parser.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#process-namespaces",
                    true);
            parser.setInput(new StringReader(messageXML));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // The scan stops at the first start tag named "message" and hands the parser
                    // to Smack while it is still on that tag.
                    if (name.equals("message")) {
                        Message packet = (Message) PacketParserUtils
                                .parseMessage(parser);
                        return parseCMMessage(packet);
                    }
                }
                // Tags with other names are skipped until a message element or the end of the
                // document is reached.
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
