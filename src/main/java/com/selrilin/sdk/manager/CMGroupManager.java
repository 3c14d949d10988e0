/*
 * Manages groups as XMPP multi-user chat rooms through Smack: it creates and configures
 * members-only persistent rooms, lists rooms and their members, and handles renaming, inviting,
 * kicking, leaving and muting. One lazily built instance keeps the connection it fetched when
 * constructed. Per-group calls look the room up by groupId in CMMessageManager's room map.
 * createGroup and getGroupListFromServer add rooms to that map through addMUC, and exitGroup
 * removes them through removeMUC. Room nicknames store a member as username, a space, then the
 * display nickname, and the member readers split on the first space to get the display part back.
 */
package com.selrilin.sdk.manager;

import com.selrilin.sdk.CMChatConfig.ServerConfig;
import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.extentions.MemberUpdatedMessageExtention;
import com.selrilin.sdk.utils.CMChatListener.OnGroupListener;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.packet.XMPPError.Condition;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class CMGroupManager {

    private MyLogger logger = MyLogger.getLogger("CMGroupManager");

    /**
     * Shared instance that getInstance builds; destroy sets it back to null, so the next
     * getInstance builds a new manager and captures the connection again.
     */
    private static CMGroupManager instance = null;
    /**
     * Captured once in the constructor and used by most methods. getGroupNamefromServer instead
     * asks XMPPConnectionManager for the connection on each call.
     */
    private XMPPConnection connection = null;

    /**
     * Used both as the room's maxusers answer and as createGroup's upper bound, which rejects
     * invitedMap sizes of 100 or more.
     */
    private final static int DEFAULT_MAX_USERS = 100;

    /**
     * Kind of member-update broadcast. In sendMemberUpdateMessage only TYPE_CREATEGROUP sets a
     * body, a group name and a member list.
     */
    public enum Type {
        TYPE_CREATEGROUP,
        TYPE_KICKMEMBER,
        TYPE_ADDMEMBER,
        TYPE_EXITGROUP,
        TYPE_OTHER;

        /** 按名称（不分大小写）取类型，未知或为 null 时为 TYPE_OTHER */
        public static Type fromString(String name) {
            // equalsIgnoreCase(null) is false, so a null name matches no constant; "kickmember"
            // matches TYPE_KICKMEMBER.
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return TYPE_OTHER;
        }
    }

    /**
     * The first call also fixes which connection the manager uses, because the constructor reads
     * it only once.
     */
    protected static CMGroupManager getInstance() {
        if (CMGroupManager.instance == null) {
            CMGroupManager.instance = new CMGroupManager();
        }
        return CMGroupManager.instance;
    }

    /**
     * Any caller still holding this object afterwards sees a null connection: createGroup then
     * throws NullPointerException and exitGroup throws NotConnectedException.
     */
    public void destroy() {
        instance = null;
        connection = null;
    }

    private CMGroupManager() {
        connection = XMPPConnectionManager.getInstance().getConnection();
    }

    /**
     * Reads the room's member affiliations (owners are not included) and maps each one to a
     * CMMember. Returns null for a null room or on any exception, and an empty list when the room
     * has no members.
     */
    private ArrayList<CMMember> getMemberListfromServer(MultiUserChat multiUserChat) {
        if (multiUserChat == null) {
            return null;
        }
        try {
            ArrayList<CMMember> members = null;
            Collection<Affiliate> affiliates = multiUserChat.getMembers();
            members = new ArrayList<CMMember>();
            for (Affiliate affiliate : affiliates) {
                String affilateJid = affiliate.getJid();
                String memberId = SdkUtils.getAddressFromString(affilateJid, false);

                String nicknameStr = affiliate.getNick();//Nick
                if (nicknameStr != null) {
                    int index = nicknameStr.indexOf(" ");
                    if (index != -1) {
                        // ++index moves past the space. For "alice Alice Smith" the index is 5, so
                        // the substring starts at 6 and gives "Alice Smith". A nick with no space,
                        // or a null nick, gives a null nickname.
                        String nickname = nicknameStr.substring(++index, nicknameStr.length());
                        members.add(new CMMember(memberId, nickname));
                    } else {
                        members.add(new CMMember(memberId, null));
                    }
                } else {
                    members.add(new CMMember(memberId, null));
                }
            }
            return members;
        } catch (Exception ex) {
            // Errors are logged and turned into null, so callers must check for null;
            // getGroupMembersfromServer does.
            logger.e("muc群id：" + multiUserChat.getRoom());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a groupchat message to the room JID with a MemberUpdatedMessageExtention that carries
     * the type and groupId. Errors are printed and swallowed, so createGroup still returns its
     * group when the broadcast fails.
     */
    private void sendMemberUpdateMessage(MultiUserChat multiUserChat, CMGroup group, Type type, ArrayList<String> invitedMembers) {
        try {
            Message message = new Message(SdkUtils.getJidWithServiceName(group.getGroupId(), true), Message.Type.groupchat);

            MemberUpdatedMessageExtention extention = new MemberUpdatedMessageExtention(type);
            extention.setGroupId(group.getGroupId());

            // Only the create case fills in fields; any other type sends the extension with just
            // the groupId and no body.
            switch (type) {
                case TYPE_CREATEGROUP:
                    message.setBody("create group");
                    extention.setGroupName(group.getGroupName());
                    extention.setMembers(group.getMembers());
                    break;
            }
            message.addExtension(extention);
            multiUserChat.sendMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 提交群配置表单，返回除自己外的群成员列表
     */
    private List<CMMember> submitConfigurationForm(MultiUserChat multiUserChat, String groupName, String description, HashMap<String, String> invitedMap, int maxUsers) throws XMPPErrorException {
        // Starts from the server's form and copies the default answer for each field that is not
        // hidden and has a variable, so fields not set below keep the server defaults. memberList
        // is created lazily, so the result is null when invitedMap holds no one but the caller.
        Form form = multiUserChat.getConfigurationForm();
        Form submitForm = form.createAnswerForm();
        for (FormField field : form.getFields()) {
            if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {
                submitForm.setDefaultAnswer(field.getVariable());
            }
        }
        List<String> groupMembers = new ArrayList<String>();
        List<CMMember> memberList = null;
        String myUserName = SdkUtils.getAddressFromString(SdkUtils.myJid, false);
        //群成员，用户名+" "+昵称，
        for (Map.Entry<String, String> entry : invitedMap.entrySet()) {
            String username = entry.getKey();
            String nickname = entry.getValue();
            // The check runs inside the loop but before sendConfigurationForm, so one bad entry
            // aborts with not_allowed and nothing is submitted; createGroup's catch then cancels
            // and destroys the room.
            if (!SdkUtils.checkUserName(username) || !SdkUtils.checkNickName(nickname)) {
                throw new XMPPErrorException(new XMPPError(Condition.not_allowed, "成员用户名或昵称不合法"));
            }
            //获取我的用户名，不要添加到成员列表中
            if (username.equals(myUserName)) {
                continue;
            }
            nickname = nickname.trim();
            // Each entry has the form bare JID + "/" + username + " " + nickname. For username
            // "bob" and nickname " Bob " the suffix is "/bob Bob", because the trim runs first.
            groupMembers.add(SdkUtils.getJidWithServiceName(username, false) + "/" + username + " " + nickname);
            if (memberList == null) {
                memberList = new ArrayList<CMMember>();
            }
            memberList.add(new CMMember(username, nickname));
        }

        submitForm.setAnswer("muc#roomconfig_roommembers", groupMembers);
        submitForm.setAnswer("muc#roomconfig_roomname", groupName);
        if (description != null) {
            submitForm.setAnswer("muc#roomconfig_roomdesc", description);
        }
        // These answers make the room unmoderated, persistent, members-only and not public, with
        // invites, subject changes and logging enabled.
        submitForm.setAnswer("muc#roomconfig_moderatedroom", false);
        submitForm.setAnswer("muc#roomconfig_persistentroom", true);
        submitForm.setAnswer("muc#roomconfig_membersonly", true);
        submitForm.setAnswer("muc#roomconfig_allowinvites", true);
        submitForm.setAnswer("muc#roomconfig_publicroom", false);
        submitForm.setAnswer("muc#roomconfig_isdiscussionroom", true);
        submitForm.setAnswer("muc#roomconfig_changesubject", true);
        submitForm.setAnswer("muc#roomconfig_enablelogging", true);
        submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
        //群内成员是否可以注册
        submitForm.setAnswer("x-muc#roomconfig_registration", false);
        // Multi-value fields take a list, so whois is sent as ["anyone"] and maxusers as the
        // string list ["100"].
        List<String> whoiss = new ArrayList<String>();
        whoiss.add("anyone");
        submitForm.setAnswer("muc#roomconfig_whois", whoiss);
        List<String> maxusers = new ArrayList<String>();
        maxusers.add(maxUsers + "");
        submitForm.setAnswer("muc#roomconfig_maxusers", maxusers);
        // Under XEP-0045 a newly created room stays locked until this form is accepted.
        multiUserChat.sendConfigurationForm(submitForm);
        return memberList;
    }

    /**
     * 修改群组名称
     */
    public void changeGroupName(String groupId, String newName) {
        // A null groupId fails at once. The name goes through checkGroupName, and the result of
        // that call is what gets sent to the room.
        if (groupId == null) {
            throw new NullPointerException();
        }

        newName = SdkUtils.checkGroupName(newName);
        MultiUserChat multiUserChat = CMMessageManager.getInstance().getMUCByGroupId(groupId);

        multiUserChat.changeGroupName(newName);
    }

    /**
     * 创建群
     */
    public CMGroup createGroup(String groupName, String description, String nickname, HashMap<String, String> invitedMap)
            throws SmackException, XMPPErrorException {

        // A null connection here usually means destroy ran on this instance.
        if (connection == null || groupName == null || invitedMap == null) {
            throw new NullPointerException();
        }
        groupName = SdkUtils.checkGroupName(groupName);
        boolean isValid = SdkUtils.checkNickName(nickname);
        if (!isValid) {
            throw new RuntimeException("群主昵称不合法");
        }
        nickname = nickname.trim();
        //获取加上自己后的群成员个数
        int size = invitedMap.entrySet().size();
        int max = DEFAULT_MAX_USERS;
        if (size <= 1) {
            throw new RuntimeException("请至少选择2个群成员");
        } else if (size >= max) {
            throw new RuntimeException("群成员个数超过最大个数" + max);
        }
        String myUserName = SdkUtils.getAddressFromString(SdkUtils.myJid, false);

        StringBuilder roomName = new StringBuilder();
        // The room name is "a" + the millisecond clock + StringUtils.randomInt(3). It becomes both
        // the groupId and the local part of the room JID, so two creations in the same millisecond
        // clash only if the random part also matches.
        roomName.append("a").append(System.currentTimeMillis());

        String random = StringUtils.randomInt(3);
        roomName.append(random);

        Type type = Type.TYPE_CREATEGROUP;

        MultiUserChat multiUserChat = new MultiUserChat(connection, SdkUtils.getJidWithServiceName(roomName.toString(), true));
        List<CMMember> groupMembers = null;
        boolean created = false;

        StringBuilder nickName = new StringBuilder();
        // The owner's room nickname uses the same "username nickname" form that the member readers
        // split.
        nickName.append(myUserName).append(" ").append(nickname);

        try {
            multiUserChat.create(nickName.toString());
            // Set only after create succeeds, so the catch block tears down only a room that
            // actually exists.
            created = true;

            groupMembers = submitConfigurationForm(multiUserChat, groupName, description, invitedMap, DEFAULT_MAX_USERS);

            String groupId = roomName.toString();
            // The room is registered before the broadcast, so later lookups by groupId find it as
            // soon as the group is returned.
            CMMessageManager.getInstance().addMUC(groupId, multiUserChat);

            CMGroup group = new CMGroup(groupId, groupName);

            // The owner goes at index 0. The rest follow in HashMap iteration order, which has no
            // fixed sequence.
            groupMembers.add(0, new CMMember(myUserName, nickname));
            group.setMembers(groupMembers);
            //发送群成员变更的广播消息
            sendMemberUpdateMessage(multiUserChat, group, type, null);
            return group;

        } catch (Exception e) {
            // Cleanup runs once the room was created, so a failed or refused configuration form
            // leaves no room behind. A failure inside create rethrows without cancel or destroy.
            if (created) {//群已创建
                try {
                    multiUserChat.sendConfigurationForm(new Form("cancel"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    multiUserChat.destroy("create error", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Java's precise rethrow lets e be thrown here as it is, because the try body throws
            // only the declared SmackException and XMPPErrorException or unchecked exceptions.
            throw e;
        }
    }

    /**
     * 修改自己在群内的昵称
     *
     * @param newNickName
     */
    public void changeNickname(String groupId, String newNickName) {
        // Only the nickname is validated; groupId is looked up as given.
        if (groupId == null) {
            throw new NullPointerException();
        }
        boolean isValid = SdkUtils.checkNickName(newNickName);
        if (!isValid) {
            throw new IllegalArgumentException("昵称不合法，请重新输入");
        }
        MultiUserChat multiUserChat = CMMessageManager.getInstance().getMUCByGroupId(groupId);
        String myUserName = SdkUtils.getAddressFromString(SdkUtils.myJid, false);
        StringBuilder nickName = new StringBuilder();
        nickName.append(myUserName).append(" ").append(newNickName);
        // This gives the new name the same "username nickname" form as createGroup, so member
        // reads still split it correctly.
        multiUserChat.changeNickname(nickName.toString());
    }


    /**
     * Lists the rooms hosted on the configured conference service. Each becomes a CMGroup with its
     * bare address, name and mute flag, and a new MultiUserChat is registered for it. The result
     * goes to the listener on the calling thread. On failure onFailed gets no partial list, but
     * rooms registered before the error stay registered.
     */
    public void getGroupListFromServer(OnGroupListener listener) {
        List<CMGroup> list = new ArrayList<CMGroup>();
        Collection<HostedRoom> rooms = null;
        try {
            rooms = MultiUserChat.getHostedRooms(connection, ServerConfig.xmppConferenceServiceName);

            for (HostedRoom room : rooms) {
                logger.i("群：" + room.getName());
                String groupId = room.getJid();
                groupId = SdkUtils.getAddressFromString(groupId, true);

                String groupName = room.getName();
                CMGroup group = new CMGroup(groupId, groupName);
                group.setMute(room.isMute());
                MultiUserChat multiUserChat = new MultiUserChat(connection, room.getJid());
                CMMessageManager.getInstance().addMUC(group.getGroupId(), multiUserChat);
                list.add(group);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onFailed("获取群列表失败");
            return;
        }
        listener.onSuccess(list);
    }

    /**
     * 获取群成员列表。
     */
    public ArrayList<CMMember> getGroupMembersfromServer(String groupId) {
        // Owners come first, then ordinary members. A room missing from the map causes an
        // exception inside the try, which is caught, so the method returns null.
        MultiUserChat multiUserChat = CMMessageManager.getInstance().getMUCByGroupId(groupId);
        try {
            ArrayList<CMMember> members = new ArrayList<CMMember>();

            //群主列表
            Collection<Affiliate> owners = multiUserChat.getOwners();

            //昵称为用户名+“ ”+显示昵称
            for (Affiliate affiliate : owners) {
                String affilateJid = affiliate.getJid();
                String memberId = SdkUtils.getAddressFromString(affilateJid, false);

                String nicknameStr = affiliate.getNick();//Nick
                if (nicknameStr != null) {
                    int index = nicknameStr.indexOf(" ");
                    if (index != -1) {
                        String nickname = nicknameStr.substring(++index, nicknameStr.length());
                        members.add(new CMMember(memberId, nickname));
                    } else {
                        members.add(new CMMember(memberId, null));
                    }
                } else {
                    members.add(new CMMember(memberId, null));
                }
            }

            //普通成员列表
            ArrayList<CMMember> ordinaryMembers = getMemberListfromServer(multiUserChat);
            if (ordinaryMembers != null) {
                members.addAll(ordinaryMembers);
            }
            return members;
        } catch (Exception ex) {
            logger.e("群id：" + groupId);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 获取群名称
     */
    public String getGroupNamefromServer(String groupId) {
        // Falls back from room name to subject to description when a value is null or empty.
        // Returns null if the room-info query fails.
        String groupName = null;
        try {
            RoomInfo roomInfo = MultiUserChat.getRoomInfo(
                XMPPConnectionManager.getInstance().getConnection(), SdkUtils.getJidWithServiceName(groupId, true));
            groupName = roomInfo.getRoomName();
            if (groupName == null || groupName.equals("")) {
                groupName = roomInfo.getSubject();
                if (groupName == null || groupName.equals("")) {
                    groupName = roomInfo.getDescription();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupName;
    }

    /**
     * Every entry is validated before anything is sent, so one bad entry means no membership is
     * granted. All entries then go out in a single grantMembership call, and no update broadcast
     * is sent.
     */
    public List<CMMember> inviteMembersToGroup(String groupId, HashMap<String, String> memberMap) throws XMPPErrorException {
        List<CMMember> members = new ArrayList<CMMember>();
        MultiUserChat multiUserChat = CMMessageManager.getInstance().getMUCByGroupId(groupId);

        ArrayList<String> invitedList = new ArrayList<String>();
        for (Map.Entry<String, String> entry : memberMap.entrySet()) {
            String username = entry.getKey();
            String nickname = entry.getValue();
            if (!SdkUtils.checkUserName(username) || !SdkUtils.checkNickName(nickname)) {
                throw new XMPPErrorException(new XMPPError(Condition.not_allowed, "用户名或昵称不合法"));
            }
            nickname = nickname.trim();
            StringBuilder nicknameStr = new StringBuilder();
            nicknameStr.append(SdkUtils.getJidWithServiceName(username, false)).append("/").append(username).append(" ")
                .append(StringUtils.escapeForXML(nickname));
            invitedList.add(nicknameStr.toString());
            members.add(new CMMember(username, nickname));
        }

        multiUserChat.grantMembership(invitedList);
        return members;
    }

    /**
     * 踢出群成员
     */
    public void kickMemberFromGroup(String groupId, String userName) {
        // The room lookup happens before the username check, so a bad name still causes the lookup
        // but is rejected before anything reaches the server.
        MultiUserChat multiUserChat = CMMessageManager.getInstance().getMUCByGroupId(groupId);
        if (!SdkUtils.checkUserName(userName)) {
            throw new IllegalArgumentException("成员id不合法");
        }
        multiUserChat.revokeMembership(SdkUtils.getJidWithServiceName(userName, false));
    }

    /**
     * 退出群组
     *
     * @throws NotConnectedException
     */
    public void exitGroup(String groupId) throws NotConnectedException {
        // A connection that is connected but not authenticated is also refused here.
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
            throw new NotConnectedException();
        }
        MultiUserChat muc = CMMessageManager.getInstance().getMUCByGroupId(groupId);
        muc.revokeMembership(SdkUtils.myJid);
        // The local entry is removed only after revokeMembership returns, so if it throws, the
        // room stays registered.
        CMMessageManager.getInstance().removeMUC(groupId);
    }

    /**
     * 群消息是否屏蔽
     */
    public void muteNotifications(String groupId, boolean mute) {
        //校验groupId
        groupId = SdkUtils.checkGroupId(groupId);

        MultiUserChat multiUserChat = CMMessageManager.getInstance().getMUCByGroupId(groupId);

        multiUserChat.slientGroup(SdkUtils.getJidWithServiceName(SdkUtils.myJid, false), mute);
    }
}
