/*
 * Parcelable chat message holding addressing, a typed body, chat and content type codes, status,
 * timing, progress, group info and an optional attribute table. The body-based constructors derive
 * contentType from the body's class, while the field-by-field constructor takes the value passed
 * in. writeToParcel and the Parcel constructor must list fields in the same order, because the
 * message is rebuilt by reading them back one after another. getMessageBody never returns null and
 * substitutes an empty body instead.
 */
package com.selrilin.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrilin.sdk.entity.groupinfo.GroupInfo;
import com.selrilin.sdk.entity.messagebody.AtTextMessageBody;
import com.selrilin.sdk.entity.messagebody.AudioMessageBody;
import com.selrilin.sdk.entity.messagebody.FileMessageBody;
import com.selrilin.sdk.entity.messagebody.ImageMessageBody;
import com.selrilin.sdk.entity.messagebody.LocationMessageBody;
import com.selrilin.sdk.entity.messagebody.MessageBody;
import com.selrilin.sdk.entity.messagebody.RichTextMessageBody;
import com.selrilin.sdk.entity.messagebody.SMSMessageBody;
import com.selrilin.sdk.entity.messagebody.TextMessageBody;
import com.selrilin.sdk.entity.messagebody.VideoMessageBody;
import com.selrilin.sdk.entity.messagebody.VoiceMailMessageBody;

import java.util.Hashtable;
import java.util.List;

import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_MULTI;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_AT_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_AUDIO;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_FILE;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_LOCATION;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_PIC;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_RICH_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_SMS;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_VIDEO;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_VOICE_MAIL;

/**
 * 消息类,封装对消息相关属性的操作接口
 *
 */
public class CMMessage implements Parcelable {
	/**
	 * 消息状态常量，已准备未发送
	 *
	 */
	public static final int PREPARED = -1; 

	/**
	 * Android looks up this static field to recreate messages from a Parcel.
	 */
	public static final Creator<CMMessage> CREATOR = new CMMessageCreator();

	/**
	 * 消息ID
	 */
	private int id = PREPARED;

	/**
	 * 消息ptid
	 */
	private String packetId;

	/**
	 * 消息内容
	 */
	private MessageBody messageBody;

	/**
	 * 消息发送方
	 */
	private String from;

	/**
	 * 发送方显示名
	 */
	private String fromNick;
	/**
	 * 消息接收者
	 */
	private String to;

	private int sendOrRecv;
	/**
	 * 消息类型
	 */
	private int contentType;

	/**
	 * 聊天类型
	 */
	private int chatType = PREPARED;

	private int status;

	private long guid;
	/**
	 * 时间戳
	 */
	private long time;

	/**
	 * transient only affects Java serialization; writeToParcel still writes progress, so it
	 * survives parcelling.
	 */
	private transient int progress = 0;
	/**
	 * Null until setAttribute first stores a value; getAttribute treats null as having no
	 * attributes.
	 */
	private Hashtable<String, Object> attributes = null;

	private GroupInfo groupInfo;



	/**
	 * 根据消息类型创建消息实体 
	 * 消息体依据具体类型创建
	 * @param chatType
	 * @param to 接收方，userName
	 * @param messageBody
	 */
	public CMMessage(int chatType, String to, MessageBody messageBody) {
		this.chatType = chatType;
		this.to = to;
		// Also stores the body; initContentType chooses the type code from the body's class.
		initContentType(messageBody);
	}

	/**
	 * 根据各字段属性实例化消息类对象
	 * @param chatType
	 * @param to
	 * @param messageBody
	 * @param id
	 * @param sendOrRecv
	 * @param contentType
	 * @param status
	 * @param time
	 */
	public CMMessage(int chatType, String to, MessageBody messageBody, int id, int sendOrRecv, int contentType, int status,
					 long time) {
		// contentType is taken as given and not checked against the body.
		this.chatType = chatType;
		this.to = to;
		this.messageBody = messageBody;
		this.id = id;
		this.sendOrRecv = sendOrRecv;
		this.contentType = contentType;
		this.status = status;
		this.time = time;
	}

	/**
	 * 内部方法，用以实例化消息类对象
	 * @param source
	 */
	CMMessage(Parcel source) {
		// Reads fields in exactly the order writeToParcel writes them; moving one line in either
		// method shifts every later field.
		id = source.readInt();
		packetId = source.readString();
		from = source.readString();
		fromNick = source.readString();
		to = source.readString();
		sendOrRecv = source.readInt();
		contentType = source.readInt();
		chatType = source.readInt();
		status = source.readInt();
		time = source.readLong();
		guid = source.readLong();
		progress = source.readInt();
		messageBody = source.readParcelable(CMMessage.class.getClassLoader());
		groupInfo = source.readParcelable(GroupInfo.class.getClassLoader());
		// A new Hashtable is assigned before reading, so attributes is never null after
		// unparcelling.
		attributes = new Hashtable<String, Object>();
		source.readMap(attributes, null);
	}

	/**
	 * 初始化packetId
	 * @param packetId
	 */
	public CMMessage(String packetId) {
		// Sets only the packet id: chat type stays PREPARED, content type stays 0 and the body
		// stays null, so getMessageBody returns the empty placeholder.
		this.packetId = packetId;
	}

	/**
	 * 给定指定的接收者集合，创建用于群聊的消息对象
	 * 
	 */
	public CMMessage(List<String> recievers, MessageBody messageBody) {
		// A null or empty list throws IllegalArgumentException, and a null or empty receiver
		// throws NullPointerException, so to is never empty.
		if (recievers == null || recievers.isEmpty()) {
			throw new IllegalArgumentException("接收者不能为空");
		}

		StringBuilder builder = new StringBuilder();
		for (String receiver : recievers) {
			if (TextUtils.isEmpty(receiver)) {
				throw new NullPointerException("接收者中存在为空的对象");
			}
			builder.append(receiver + " ");
		}
		// Drops the trailing space left by the loop: for receivers a and b, "a b " becomes "a b".
		// The list is non-empty here, so the builder always holds at least one character.
		builder.deleteCharAt(builder.length() - 1);

		this.chatType = TYPE_MULTI;
		this.to = builder.toString();
		initContentType(messageBody);
	}

	/**
	 * 根据消息内容初始化消息类，及其类型
	 * @param messageBody
	 */
	private void initContentType(MessageBody messageBody) {
		// The checks run in the order below and the first matching class wins. A null body, or one
		// matching none, leaves contentType unchanged, which is 0 for a newly built message.
		this.messageBody = messageBody;
		if (messageBody instanceof TextMessageBody) {
			contentType = TYPE_TEXT;
		}else if (messageBody instanceof RichTextMessageBody) {
			contentType = TYPE_RICH_TEXT;
		} else if (messageBody instanceof AtTextMessageBody) {
			contentType = TYPE_AT_TEXT;
		} else if (messageBody instanceof SMSMessageBody) {
			contentType = TYPE_SMS;
		} else if (messageBody instanceof AudioMessageBody) {
			contentType = TYPE_AUDIO;
		} else if (messageBody instanceof ImageMessageBody) {
			contentType = TYPE_PIC;
		} else if (messageBody instanceof VideoMessageBody) {
			contentType = TYPE_VIDEO;
		} else if (messageBody instanceof VoiceMailMessageBody) {
			contentType = TYPE_VOICE_MAIL;
		} else if (messageBody instanceof LocationMessageBody) {
			contentType = TYPE_LOCATION;
		} else if (messageBody instanceof FileMessageBody) {
			contentType = TYPE_FILE;
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 获取该消息指定扩展属性的值
	 * 
	 * @return 扩展属性值，未设置返回null
	 */
	public Object getAttribute(String key) {
		// Returns null both for a missing key and when no attribute was ever set.
		return attributes == null ? null : attributes.get(key);
	}

	/**
	 * 获取消息聊天类型
	 * 
	 * @return 聊天类型
	 */
	public int getChatType() {
		return chatType;
	}

	/**
	 * 获取消息内容类型<br>
	 * 如下常见类型：<br>
	 * 文本内容，富文本内容，位置内容，图片内容，视频内容，语音内容，AtText
	 * 内容，短信内容，文件内容
	 * 
	 * @return 内容类型
	 */
	public int getContentType() {
		return contentType;
	}

	public String getFrom() {
		return from;
	}

	public String getFromNick() {
		return fromNick;
	}

	
	/**
	 * 群组信息
	 * 
	 * @return
	 */
	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public long getGuid() {
		return guid;
	}

	/**
	 * 消息ID
	 * 
	 * @return 消息ID
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * 获取消息体
	 * @return
	 */
	public MessageBody getMessageBody() {
		// A fresh anonymous body with null content is returned on each call and never stored, so
		// changes made to it are lost.
		if (messageBody == null) {
			return new MessageBody() {

				@Override
				public int describeContents() {
					return 0;
				}

				@Override
				public String getContent() {
					return null;
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {

				}
			};
		} else {
			return messageBody;
		}
	}

	public String getPacketId() {
		return packetId;
	}

	/**
	 * 进度
	 * 
	 * @return
	 */
	public int getProgress() {
		return progress;
	}
	
	public int getSendOrRecv() {
		return sendOrRecv;
	}

	/**
	 * 获取消息状态
	 * @return
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 获取消息时间戳
	 * 
	 * @return 时间戳
	 */

	public long getTime() {
		return time;
	}

	public String getTo() {
		return to;
	}

	
	/**
	 * 设置该消息指定扩展属性的值
	 */
	public void setAttribute(String key, Object object) {
		if (attributes == null) {
			attributes = new Hashtable<String, Object>();
		}

		// Hashtable rejects null keys and values with NullPointerException.
		attributes.put(key, object);
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public void setGuid(long guid) {
		this.guid = guid;
	}

	/**
	 * 设置消息ID
	 * 
	 * @param messageId
	 */
	public void setId(int messageId) {
		this.id = messageId;
	}

	public void setMessageBody(MessageBody messageBody) {
		// Unlike the constructors, this does not update contentType, so set it separately when the
		// body type changes.
		this.messageBody = messageBody;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public void setProgress(int progress) {
		// Caps progress at 99: 100 or 150 become 99, 42 stays 42, and negative values pass through
		// unchanged.
		this.progress = progress >= 100 ? 99 : progress;
	}
	
	public void setSendOrRecv(int sendOrRecv) {
		this.sendOrRecv = sendOrRecv;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The field order must match the Parcel constructor exactly.
		dest.writeInt(id);
		dest.writeString(packetId);
		dest.writeString(from);
		dest.writeString(fromNick);
		dest.writeString(to);
		dest.writeInt(sendOrRecv);
		dest.writeInt(contentType);
		dest.writeInt(chatType);
		dest.writeInt(status);
		dest.writeLong(time);
		dest.writeLong(guid);
		dest.writeInt(progress);
		dest.writeParcelable(messageBody, flags);
		dest.writeParcelable(groupInfo, flags);
		dest.writeMap(attributes);
	}
}
