/*
 * Sends chat messages of many content types over an XMPP connection and registers a listener for
 * incoming ones. A send starts in sendMessage, goes through doSendMessage to check the chat type
 * and then branches on content type. File-like bodies are checked on disk and handed to
 * FileUploadTask. Text-like bodies go through doSubmitMessageToExecutor to a task for single,
 * group or multi chat, and the package-visible InBackGround methods carry out the retry loop for
 * each. The chats and mucs caches, the five-thread executor and the done flag are shared by all
 * sends. stopResendMessage ends every retry loop, and release also clears the caches and drops the
 * singleton.
 */
package com.selrilin.sdk.manager;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selrilin.sdk.CMChatConfig.ServerConfig;
import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.entity.AckMessage;
import com.selrilin.sdk.entity.CMContact;
import com.selrilin.sdk.entity.CMMessage;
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
import com.selrilin.sdk.extentions.AtMessageExtention;
import com.selrilin.sdk.extentions.DeliveryReceiptRequestAndType;
import com.selrilin.sdk.extentions.FileMessageExtention;
import com.selrilin.sdk.extentions.MessageBizExtention;
import com.selrilin.sdk.utils.CMChatGlobalStorage;
import com.selrilin.sdk.utils.CMChatListener.CMCallBack;
import com.selrilin.sdk.utils.CMChatListener.CMMessageReceivedCallBack;
import com.selrilin.sdk.utils.CMChatListener.CallBack;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.SdkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.DeliveryReceiptFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.address.packet.MultipleAddresses;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_GROUP;
import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_MULTI;
import static com.selrilin.sdk.business.MessageConstants.Conversation.TYPE_SINGLE;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_AT_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_AUDIO;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_EMOTION;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_FILE;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_GIF;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_LOCATION;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_NOTIFY;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_PIC;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_RICH_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_SMS;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_TEXT;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_VIDEO;
import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_VOICE_MAIL;

/**
 * Singleton obtained through getInstance. Every send path reports through the CallBack:
 * onProgress(message, -1) when work is queued, then exactly one of onSuccess or onError per
 * finished attempt loop. Argument checks in the public methods throw rather than call back.
 */
public class CMMessageManager {
	static final MyLogger logger = MyLogger.getLogger("CMMessageManager");

	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance after
	 * a release builds a fresh manager with a new thread pool and empty caches.
	 */
	private static CMMessageManager mInstance = null;

	/** 点对点的聊天（缓存key:用户地址,value:chat） **/
	private Map<String, Chat> chats = new HashMap<String, Chat>();

	/** 群聊会话缓存（key:群id,value:MultiUserChat） **/
	private Map<String, MultiUserChat> mucs = new HashMap<String, MultiUserChat>();

	/**
	 * Fixed pool of THREAD_NUMBER_IN_POOLS threads shared by the chat send tasks, most
	 * FileUploadTask runs and PacketSendTask. Because a send can sleep between retries, five long
	 * retry loops can occupy every thread and queue later sends behind them.
	 */
	private ExecutorService executorService;
	
	/**
	 * Holds the listener made by the most recent addMessageListener call; release removes exactly
	 * this instance from the connection.
	 */
	private CMPacketListener cmPacketListener;

	/** 文件消息的拓展字段自定义文件标志 **/
	private static final String EXTENTION_FILEMESSAGE = "fileMessageExtention";

	/**
	 * Milliseconds one attempt waits for the receipt or echo packet before nextResultOrThrow
	 * throws and the attempt counts as failed.
	 */
	private static final int CUSTOMDEFAULTPACKETREPLYTIMEOUT = 10 * 1000;

	/** 设置线程池中线程数量 */
	private static final int THREAD_NUMBER_IN_POOLS = 5;

	/** 消息重发次数 **/
	static final int CUSTOM_DEFAULT_TRY_TIMES = 15;

	/** 消息重发时间间隔 **/
	static final int CUSTOM_DEFAULT_TRY_TIME_SPAN = 20 * 1000;

	/**
	 * true：关闭重发 false：允许重发 </br>关闭后所有消息发送都会直接失败
	 * **/
	private boolean done = false;

	/**
	 * Private so instances come only from getInstance; the pool is created here once per manager
	 * instance.
	 */
	private CMMessageManager() {
		executorService = Executors.newFixedThreadPool(THREAD_NUMBER_IN_POOLS);
	}

	/** 转发文件类型消息 **/
	private FileMessageExtention buildForwardFileMessageExtention(
			int contentType, FileMessageBody fileBody) {
		// Builds the extension from the remote links and metadata already present in the body, so
		// a forwarded file is not uploaded again. The subclass checks must stay ahead of the final
		// FileMessageBody branch, which catches any body not matched earlier and copies only the
		// link and length.
		FileMessageExtention extention = new FileMessageExtention(
				fileBody.getFileName(), contentType);

		if (fileBody instanceof AudioMessageBody) {
			extention.setDuration(((AudioMessageBody) fileBody).getDuration());

			extention.setFileLength(fileBody.getFileLength());
			extention.setOriginal_link(fileBody.getOriginalUri());
		} else if (fileBody instanceof ImageMessageBody) {
			extention.setOriginal_link(fileBody.getOriginalUri());
			extention
					.setMiddle_link(((ImageMessageBody) fileBody).getMiddleUri());
			extention.setSmall_link(((ImageMessageBody) fileBody).getSmallUri());
			extention.setWidth(((ImageMessageBody) fileBody).getWidth());
			extention.setHeight(((ImageMessageBody) fileBody).getHeight());

			extention.setFileLength(fileBody.getFileLength());
		} else if (fileBody instanceof VideoMessageBody) {
			extention.setOriginal_link(fileBody.getOriginalUri());
			// Video bodies store their thumbnail URL in the middle-link slot of the extension.
			extention.setMiddle_link(((VideoMessageBody) fileBody)
					.getThumbnailUrl());
			extention.setDuration(((VideoMessageBody) fileBody).getDuration());

			extention.setFileLength(fileBody.getFileLength());
		} else if (fileBody instanceof VoiceMailMessageBody) {
			extention.setDuration(((VoiceMailMessageBody) fileBody)
					.getDuration());
			extention.setFileLength(fileBody.getFileLength());
			extention.setOriginal_link(fileBody.getOriginalUri());
			extention.setOriginal_link(fileBody.getOriginalUri());
		} else if (fileBody instanceof LocationMessageBody) {
			// Location bodies carry coordinates and an address text alongside the link of their
			// map image.
			extention
					.setLatitude(((LocationMessageBody) fileBody).getLatitude());
			extention
					.setLongitude(((LocationMessageBody) fileBody).getLongitude());
			extention.setLocationDesc(((LocationMessageBody) fileBody)
					.getAddress());
			extention.setWidth(((LocationMessageBody) fileBody).getWidth());
			extention.setHeight(((LocationMessageBody) fileBody).getHeight());
			extention.setFileLength(fileBody.getFileLength());
			extention.setOriginal_link(fileBody.getOriginalUri());

		} else if (fileBody instanceof FileMessageBody) {
			extention.setOriginal_link(fileBody.getOriginalUri());
			extention.setFileLength(fileBody.getFileLength());
		}

		return extention;
	}

	/**
	 * Returns false after reporting the problem through back.onError, so callers only need to stop
	 * on false. For TYPE_MULTI the recipient field is a space-separated list; for "amy bob" each
	 * of "amy" and "bob" is checked, and the first invalid name ends the check.
	 */
	private boolean checkChatType(CMMessage message, CallBack back) {
		switch (message.getChatType()) {
		case TYPE_SINGLE:
			if (!SdkUtils.checkUserName(message.getTo())) {
				back.onError(message,
						message.getTo() + "," + "用户名不合法");
				return false;
			}
			break;
		case TYPE_GROUP:
			if (TextUtils.isEmpty(message.getTo())) {
				back.onError(message, "群ID不能为空");
				return false;
			}
			break;

		case TYPE_MULTI:
			// Splits on a single space; this must match the split in composeMutilOrChatMessage so
			// the recipients checked are the ones addressed.
			String[] weakIds = message.getTo().split(" ");
			for (String userName : weakIds) {
				if (!SdkUtils.checkUserName(userName)) {
					back.onError(message,
							(userName + "," + "存在" + "用户名不合法"));
					return false;
				}
			}
			break;

		// Any chat type other than single, group or multi is rejected here, before any
		// content-type handling.
		default:
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
			return false;
		}
		return true;
	}

	/**
	 * Treats null, the empty string and a lone root path "/" as no file.
	 */
	private boolean checkFileEmpty(String path) {
		if (TextUtils.isEmpty(path) || path.equals("/")) {
			return true;
		}
		return false;
	}

	/**
	 * Matches the lowercased path by suffix only, so "Photo.JPG" becomes "photo.jpg" and passes
	 * for TYPE_PIC. Content types without a case here, including TYPE_GIF, return false, which is
	 * why GIF images are checked as TYPE_PIC. The path must be non-null, since toLowerCase is
	 * called first.
	 */
	private boolean checkFileformat(int contentType, String path) {
		path = path.toLowerCase();
		switch (contentType) {
		case TYPE_PIC:
			if (path.endsWith(".jpg") || path.endsWith(".jpeg")
					|| path.endsWith(".png") || path.endsWith(".bmp")
					|| path.endsWith(".gif")) {
				return true;
			}
			break;
		case TYPE_AUDIO:
			if (path.endsWith(".mp3") || path.endsWith(".amr")) {
				return true;
			}
			break;

		case TYPE_VIDEO:
			if (path.endsWith(".rmvb") || path.endsWith(".avi")
					|| path.endsWith(".rm") || path.endsWith(".mpg")
					|| path.endsWith(".mpeg") || path.endsWith(".mov")
					|| path.endsWith(".wmv") || path.endsWith(".asf")
					|| path.endsWith(".dat") || path.endsWith(".asx")
					|| path.endsWith(".mp4") || path.endsWith(".3gp")) {
				return true;
			}
			break;
		case TYPE_FILE:
			if (path.endsWith(".bmp") || path.endsWith(".gif")
					|| path.endsWith(".jpeg") || path.endsWith(".jpeg2000")
					|| path.endsWith(".jp2") || path.endsWith(".tiff")
					|| path.endsWith(".psd") || path.endsWith(".png")
					|| path.endsWith(".svg") || path.endsWith(".pcx")
					|| path.endsWith(".dxf") || path.endsWith(".wmf")
					|| path.endsWith(".emf") || path.endsWith(".lic")
					|| path.endsWith(".fli") || path.endsWith(".flc")
					|| path.endsWith(".eps") || path.endsWith(".tga")
					|| path.endsWith(".jpg") || path.endsWith(".wma")
					|| path.endsWith(".mp3") || path.endsWith(".wav")
					|| path.endsWith(".mid") || path.endsWith(".mp1")
					|| path.endsWith(".mp2") || path.endsWith(".amr")
					|| path.endsWith(".wma") || path.endsWith(".m4a")
					|| path.endsWith(".aac") || path.endsWith(".rmvb")
					|| path.endsWith(".avi") || path.endsWith(".rm")
					|| path.endsWith(".mpg") || path.endsWith(".mpeg")
					|| path.endsWith(".mov") || path.endsWith(".wmv")
					|| path.endsWith(".asf") || path.endsWith(".dat")
					|| path.endsWith(".asx") || path.endsWith(".wvx")
					|| path.endsWith(".mpe") || path.endsWith(".mpa")
					|| path.endsWith(".mp4") || path.endsWith(".3gp")
					|| path.endsWith(".apk") || path.endsWith(".ipa")
					|| path.endsWith(".doc") || path.endsWith(".docx")
					|| path.endsWith(".ppt") || path.endsWith(".pptx")
					|| path.endsWith(".xls") || path.endsWith(".xlsx")
					|| path.endsWith(".txt") || path.endsWith(".plist")) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Builds the Smack packet for single and multi sends. A multi send is addressed to the
	 * server's service name and lists every recipient as a bcc address. A single send is addressed
	 * to the recipient's JID.
	 */
	private Message composeMutilOrChatMessage(final CMMessage message) {
		Message msg = null;

		if (message.getChatType() == TYPE_MULTI) {// 点对多点（群发）消息
			msg = new Message(ServerConfig.xmppServiceName,
					org.jivesoftware.smack.packet.Message.Type.chat);
			MultipleAddresses multipleAddresses = new MultipleAddresses();
			String[] weakIdList = message.getTo().split(" ");
			for (String weakId : weakIdList) {
				multipleAddresses.addAddress("bcc",
						SdkUtils.getJidFromUserName(weakId), null, null, false,
						null);
			}
			msg.addExtension(multipleAddresses);
		} else {
			msg = new Message(SdkUtils.getJidWithServiceName(message.getTo(),
					false), Message.Type.chat);
		}

		// Copies the generated packet id into the CMMessage; the send loops build their receipt
		// filter from message.getPacketId(), so this must run before that filter is created.
		message.setPacketId(msg.getPacketID());

		MessageBody messageBody = message.getMessageBody();

		if (messageBody instanceof TextMessageBody) {
			msg.setBody(((TextMessageBody) message.getMessageBody())
					.getMessageContent());
		} else if (messageBody instanceof SMSMessageBody) {
			// SMS bodies are sent as "sender(phone):text", for example "Amy(123):hi". The sender
			// is the account name, or the login user name when the name is empty, and the
			// parenthesized phone is left out when none is known.
			msg.addExtension(new MessageBizExtention("sms"));
			StringBuilder nickBuilder = new StringBuilder();
			CMContact cmContact = CMIMHelper.getCmAccountManager().getCurrentAccount();
			
			if(!TextUtils.isEmpty(cmContact.getName())) {
				nickBuilder.append(cmContact.getName());
			} else {
				nickBuilder.append(CMChatGlobalStorage.getInstance().getLoginUserName());
			}
			// Fills the static SdkUtils.myPhone from the current account once, so later SMS sends
			// reuse it without asking the account manager again.
			if(TextUtils.isEmpty(SdkUtils.myPhone)) {
				SdkUtils.myPhone = CMIMHelper.getCmAccountManager().getCurrentAccount().getPhoneNumber();
			}
			if(!TextUtils.isEmpty(SdkUtils.myPhone)) {
				nickBuilder.append("(" + SdkUtils.myPhone + ")");
			}
			nickBuilder.append(":");
			nickBuilder.append(message.getMessageBody().getContent());
			
			msg.setBody(nickBuilder.toString());
		} else if (messageBody instanceof VoiceMailMessageBody) {
			// Voicemail, location, rich text and file bodies get a fixed placeholder body; the
			// receiver reads the real content from the attached extensions.
			msg.addExtension(new MessageBizExtention("voicemail"));
			msg.setBody("file msg");
		} else if (messageBody instanceof LocationMessageBody) {
			msg.setBody("location msg");
		} else if(messageBody instanceof RichTextMessageBody) {
			RichTextMessageBody richTextMessageBody = (RichTextMessageBody) messageBody;
			FileMessageExtention richTextExtention =new FileMessageExtention(
					richTextMessageBody.getTitle(), richTextMessageBody.getWebSite(),
					richTextMessageBody.getSummary(),richTextMessageBody.getIconUrl());
			msg.setBody("rich text msg");
			msg.addExtension(richTextExtention);
		} else {
			msg.setBody("file msg");
		}

		// Present when forwardMessage stored a forwarded file's metadata under this key; when it
		// is set, the metadata travels with the packet in place of an upload.
		FileMessageExtention fileMessageExtention = (FileMessageExtention) message
				.getAttribute(EXTENTION_FILEMESSAGE);

		if (fileMessageExtention != null) {
			msg.addExtension(fileMessageExtention);
		}

		/** 添加已读/未读拓展命名空间 **/

		if (CMChatOption.isRequireReadedAck()) {
			// Asks the receiver for both arrival and read receipts when read acks are enabled;
			// otherwise only a standard delivery receipt request is added.
			DeliveryReceiptRequestAndType drr = new DeliveryReceiptRequestAndType(
					"arrive|read");
			msg.addExtension(drr);
		} else {
			DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
		}

		return msg;
	}

	/**
	 * Sends nothing unless the chat type passes checkChatType. GIF and picture share one path, and
	 * text, emotion and notify share another. A content type not listed falls into default and
	 * gets no callback at all.
	 */
	private void doSendMessage(CMMessage message, CallBack back) {
		if (checkChatType(message, back)) {
			switch (message.getContentType()) {

			case TYPE_GIF:
			case TYPE_PIC:
				sendMessagePic(message, back);
				break;

			case TYPE_AUDIO:
				sendMessageAudio(message, back);
				break;

			case TYPE_VIDEO:
				sendMessageVideo(message, back);
				break;

			case TYPE_FILE:
				sendMessageFile(message, back);
				break;

			case TYPE_LOCATION:
				sendMessageLocation(message, back);
				break;

			case TYPE_TEXT:
			case TYPE_EMOTION:
			case TYPE_NOTIFY:
				sendMessageText(message, back);
				break;

			case TYPE_SMS:
				sendMessageSMS(message, back);
				break;

			case TYPE_VOICE_MAIL:
				sendMessageVoiceMail(message, back);
				break;

			case TYPE_AT_TEXT:
				sendMessageATText(message, back);
				break;
			case TYPE_RICH_TEXT:
				sendMessageRichText(message, back);
				break;

			default:
				break;
			}
		}

	}

	/** 将消息提交到线程池 **/
	final void doSubmitMessageToExecutor(CMMessage message, CallBack back) {
		/** 执行发送操作 **/
		if (message.getChatType() == TYPE_SINGLE) {
			// A progress of -1 tells the caller sending has started without a percentage; the same
			// signal is given for every chat type.
			back.onProgress(message, -1);
			sendChatMessage(message, back);
		} else if (message.getChatType() == TYPE_GROUP) {
			back.onProgress(message, -1);
			sendGroupChatMessage(message, back);
		} else if (message.getChatType() == TYPE_MULTI) {
			back.onProgress(message, -1);
			sendMutilChatMessage(message, back);
		} else {
			// Reached only for chat types outside single, group and multi, which checkChatType
			// would normally have rejected earlier.
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
		}
	}

	/**
	 * The class lock makes concurrent first calls share one instance.
	 */
	protected static CMMessageManager getInstance() {
		synchronized (CMMessageManager.class) {
			if (mInstance == null) {
				mInstance = new CMMessageManager();
			}
		}
		return mInstance;
	}

	/**
	 * Synchronized so that done, written by stopResendMessage on another thread, is seen by the
	 * send loops running on pool threads.
	 */
	final synchronized boolean isResendMessageAllowed() {
		return !done;
	}

	/** 检查会话类型 **/
	private boolean isValidChatType(int chatType) {
		return chatType == TYPE_SINGLE || chatType == TYPE_GROUP
				|| chatType == TYPE_MULTI;
	}

	/** 发送单聊消息 **/
	private void sendChatMessage(final CMMessage message, final CallBack back) {
		// Returns at once; the actual send and all callbacks happen on a pool thread.
		executorService.submit(new ChatSendTask(this, message, back));
	}

	/** 后台线程执行单聊发送消息 **/
	final void sendChatMessageInBackGround(final CMMessage message,
			final CallBack back) {
		// The packet is composed once, before the loop, so every retry resends the same packet id
		// and the receipt filter keeps matching. There are at most CUSTOM_DEFAULT_TRY_TIMES
		// attempts: 15 attempts that each time out after 10 s, plus 14 sleeps of 20 s, add up to
		// about 430 s before the final error. A connection that exists but is not yet
		// authenticated still uses up an attempt.
		int tryCount = CUSTOM_DEFAULT_TRY_TIMES;
		final Message msg = composeMutilOrChatMessage(message);
		while (isResendMessageAllowed()) {

			// The cache key is the bare address from getAddressFromString; the Chat is created for
			// the full JID with the service name appended.
			String to = SdkUtils.getAddressFromString(message.getTo(), false);

			Chat mChat = chats.get(to);

			XMPPConnection connection = XMPPConnectionManager.getInstance()
					.getConnection();
			
			// A missing connection ends the send at once instead of retrying.
			if(connection == null) {
				back.onError(message, "not connected");
				return;
			}
			
			// The Chat is created once per recipient and reused by later sends and retries until
			// release clears the cache.
			if (mChat == null) {
				mChat = ChatManager.getInstanceFor(connection).createChat(
						SdkUtils.getJidWithServiceName(to, false), null);
				chats.put(to, mChat);
			}
			logger.w("sendChatMessageInBackGround");
			if (connection != null && connection.isConnected()
					&& connection.isAuthenticated()) {

				// Matches only a "received" receipt in the urn:xmpp:receipts namespace whose id
				// equals this message's packet id, so receipts for other messages are ignored.
				DeliveryReceiptFilter deliveryRecFilter = new DeliveryReceiptFilter(
						"received", "urn:xmpp:receipts",
						message.getPacketId());

				PacketFilter resultFilter = new AndFilter(deliveryRecFilter,
						new PacketTypeFilter(Message.class));

				try {
					// The collector is created before sending so that a receipt arriving quickly
					// is not missed.
					PacketCollector resultCollector = connection
							.createPacketCollector(resultFilter);
					XMPPConnectionManager.getInstance().sendOnlinePacket();
					mChat.sendMessage(msg);
					/** 设置最大（超时）等待时间：10s **/

					Packet result = resultCollector
							.nextResultOrThrow(CUSTOMDEFAULTPACKETREPLYTIMEOUT);

					// The receipt may carry a server GUID, which is parsed as a long. A
					// non-numeric value throws inside the try, so the attempt counts as failed and
					// is retried.
					if (result != null) {
						DeliveryReceipt resultReceived = (DeliveryReceipt) result
								.getExtension("received",
										"urn:xmpp:receipts");
						if (!TextUtils.isEmpty(resultReceived.getGuid())) {
							message.setGuid(Long.valueOf(resultReceived.getGuid()));
						}

					}
					// Progress and onSuccess sit in their own try blocks so that an exception
					// thrown by caller code is not caught by the outer catch and does not trigger
					// a resend of a message that was already delivered.
					try {
						message.setProgress(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						back.onSuccess(message);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					return;
				} catch (Exception e) {
					logger.e("send failed,start to e.printStackTrace:");
					e.printStackTrace();
					// 发送消息出错后，获取packetID
					logger.e("send failed,packetId:" + msg.getPacketID());
					// Only the exact error text "recipient-unavailable" ends the loop; every other
					// failure, including the timeout, falls through to a retry.
					if (e.getMessage() != null
							&& e.getMessage().equals("recipient-unavailable")) {
						back.onError(message, "recipient-unavailable");
						return;
					}
				}
			}
			// The counter drops after every attempt that did not return. Starting at 15, the
			// fifteenth failure reaches 0 and reports the final error without sleeping again.
			tryCount--;
			if (tryCount > 0) {
				try {
					logger.w("sendChatMessage try sleep");
					Thread.sleep(CUSTOM_DEFAULT_TRY_TIME_SPAN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				back.onError(message, "消息报文发送失败");
				return;
			}
		}
		// Reached when done was true at the loop check, either before the first attempt or after
		// stopResendMessage during the retries.
		back.onError(message, "not connected");
	}

	private void sendGroupChatMessage(final CMMessage message,
			final CallBack back) {
		executorService.submit(new GroupChatSendTask(this, message, back));
	}

	/**
	 * Group messages are typed groupchat and addressed to the room JID. The packet is built once,
	 * with the same reason for reusing the packet id as in the single-chat loop.
	 */
	final void sendGroupChatMessageInBackGround(CMMessage message,
			CallBack back) {
		int tryCount = CUSTOM_DEFAULT_TRY_TIMES;
		Message msg = new Message(SdkUtils.getJidWithServiceName(
				message.getTo(), true),
				org.jivesoftware.smack.packet.Message.Type.groupchat);
		message.setPacketId(msg.getPacketID());

		if (message.getMessageBody() instanceof TextMessageBody) {
			msg.setBody(((TextMessageBody) message.getMessageBody())
					.getMessageContent());
		} else if (message.getMessageBody() instanceof AtTextMessageBody) {// @信息
			AtTextMessageBody atTextMessageBody = ((AtTextMessageBody) message
					.getMessageBody());
			List<String> atUsernames = atTextMessageBody.getAtUsernames();
			// An @ message with any invalid user name fails before anything is sent, and the
			// listed names travel in an AtMessageExtention.
			if (!SdkUtils.checkUserNameList(atUsernames)) {
				back.onError(message, "含有不合法的用户名");
				return;
			}
			msg.addExtension(new AtMessageExtention(atUsernames));
			msg.setBody(atTextMessageBody.getMessageContent());
		} else if (message.getMessageBody() instanceof LocationMessageBody) {
			msg.setBody("location msg");
		} else if(message.getMessageBody() instanceof RichTextMessageBody) {
			RichTextMessageBody richTextMessageBody = (RichTextMessageBody) (message.getMessageBody());
			FileMessageExtention richTextExtention =new FileMessageExtention(
					richTextMessageBody.getTitle(), richTextMessageBody.getWebSite(),
					richTextMessageBody.getSummary(),richTextMessageBody.getIconUrl());
			msg.setBody("rich text msg");
			msg.addExtension(richTextExtention);
		} else {
			msg.setBody("file msg");
		}

		FileMessageExtention fileMessageExtention = (FileMessageExtention) message
				.getAttribute(EXTENTION_FILEMESSAGE);
		if (fileMessageExtention != null) {
			msg.addExtension(fileMessageExtention);
		}

		while (isResendMessageAllowed()) {
			String to = SdkUtils.getAddressFromString(message.getTo(), true);

			// The room is looked up by the bare group id, the same key addMUC and getMUCByGroupId
			// use.
			MultiUserChat muc = mucs.get(to);

			XMPPConnection connection = XMPPConnectionManager.getInstance()
					.getConnection();
			if (connection == null) {
				back.onError(message, "not connected");
				return;
			}
			String mucJid = SdkUtils.getJidWithServiceName(to, true);
			
			if (muc == null) {
				muc = new MultiUserChat(connection, mucJid);
				mucs.put(to, muc);
			}
			if (connection != null && connection.isConnected()
					&& connection.isAuthenticated()) {

				// Waits for any Message carrying the same packet id, such as the room reflecting
				// the sent message back, rather than a delivery receipt.
				PacketIDFilter packetIDFilter = new PacketIDFilter(
						msg.getPacketID());

				PacketFilter resultFilter = new AndFilter(packetIDFilter,
						new PacketTypeFilter(Message.class));
				try {
					PacketCollector resultCollector = connection
							.createPacketCollector(resultFilter);
					muc.sendMessage(msg);

					resultCollector
							.nextResultOrThrow(CUSTOMDEFAULTPACKETREPLYTIMEOUT);
					try {
						message.setProgress(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						back.onSuccess(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
					// Both "recipient-unavailable" and "forbidden" are treated as final and end
					// the loop. Other failures are retried under the same 15-attempt, 20 s
					// schedule.
					if (e.getMessage() != null) {
						if (e.getMessage().equals("recipient-unavailable")) {
							back.onError(message, "recipient-unavailable");
							return;
						} else if (e.getMessage().equals("forbidden")) {
							back.onError(message, "forbidden");
							return;
						}

					}

				}

			}

			tryCount--;
			if (tryCount > 0) {
				try {
					Thread.sleep(CUSTOM_DEFAULT_TRY_TIME_SPAN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				back.onError(message, "消息报文发送失败");
				return;
			}
		}
		back.onError(message, "not connected");
	}

	/**
	 * @ text is only allowed in groups; it skips doSubmitMessageToExecutor and goes straight to
	 * the group send.
	 */
	private void sendMessageATText(CMMessage message, CallBack back) {
		if (message.getChatType() == TYPE_GROUP) {
			back.onProgress(message, -1);
			sendGroupChatMessage(message, back);
		} else {
			back.onError(message, "传入会话类型参数错误，仅能为群聊");
		}
	}

	/**
	 * Existence, emptiness and size are checked before the extension. The limit is 10 * 1024 *
	 * 1024 = 10485760 bytes, and a file of exactly that size is rejected because the test uses >=.
	 */
	private void sendMessageAudio(CMMessage message, CallBack back) {
		if (isValidChatType(message.getChatType())) {
			String path = message.getMessageBody().getContent();
			File file = new File(path);
			if (!file.exists()) {
				back.onError(message, "文件不存在");
			} else if (file.length() <= 0) {
				back.onError(message, "文件内容不能为空");
			} else if (file.length() >= 10 * 1024 * 1024) {
				back.onError(message, "文件超过10M");
			} else if (checkFileformat(TYPE_AUDIO, path)) {
				// Uploads on the shared pool, and the upload task takes over the callback from
				// here.
				new FileUploadTask(this, message, back).executeOnExecutor(
						executorService, file);
			} else {
				back.onError(message, "文件类型错误，目前支持mp3、amr格式语音");
			}
		} else {
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
		}

	}

	/**
	 * Unlike audio and video, the path is checked for emptiness and format before the disk, and
	 * there is no size limit on plain files.
	 */
	private void sendMessageFile(CMMessage message, CallBack back) {
		if (isValidChatType(message.getChatType())) {
			String path = message.getMessageBody().getContent();
			if (checkFileEmpty(path)) {
				back.onError(message, "传入文件路径不能为空");
			} else if (checkFileformat(TYPE_FILE, path)) {
				File file = new File(path);
				if (!file.exists()) {
					back.onError(message, "文件不存在");
				} else if (file.length() <= 0) {
					back.onError(message, "文件内容不能为空");
				} else {
					new FileUploadTask(this, message, back)
							.executeOnExecutor(executorService, file);
				}
			} else {
				back.onError(
						message,
						"传入文件格式错误，不支持的文件格式");
			}
		} else {
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
		}

	}

	/**
	 * The content path is a map image that is uploaded like a picture, with the coordinates and
	 * address carried in the body. Bounds are inclusive: a latitude of 90.0 passes, 90.1 fails.
	 */
	private void sendMessageLocation(CMMessage message, CallBack back) {
		if (isValidChatType(message.getChatType())) {
			LocationMessageBody msgBody = (LocationMessageBody) message
					.getMessageBody();
			String path = msgBody.getContent();
			if (checkFileEmpty(path)) {
				back.onError(message, "传入文件路径不能为空");
				return;
			}

			String address = msgBody.getAddress();
			double longitude = msgBody.getLongitude();
			double latitude = msgBody.getLatitude();

			if (longitude < -180 || longitude > 180 || latitude < -90
					|| latitude > 90) {
				back.onError(message, "经纬度输入错误，纬度介于-90~90，经度介于-180~180");
				return;
			}

			// A null address is rejected, but an empty address string passes.
			if (address == null) {
				back.onError(message, "位置地址描述不能为空");
			} else if (checkFileformat(TYPE_PIC, path)) {
				File file = new File(path);
				if (!file.exists()) {
					back.onError(message, "文件不存在");
				} else if (file.length() <= 0) {
					back.onError(message, "文件内容不能为空");
				} else if (file.length() >= 10 * 1024 * 1024) {
					back.onError(message, "文件超过10M");
				} else {
					/** 获取图片宽高 **/
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decoding bounds only fills outWidth and outHeight without loading pixels;
					// Android leaves them at -1 when the file cannot be decoded.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					msgBody.setHeight(opts.outHeight);
					msgBody.setWidth(opts.outWidth);
					// Started with execute(file) rather than on executorService, unlike the other
					// uploads.
					new FileUploadTask(this, message, back)
							.execute(file);
				}
			} else {
				back.onError(
						message,
						"传入图片文件格式错误，目前支持jpg、jpeg、png、bmp、gif格式");
			}
		} else {
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
		}

	}

	/**
	 * Measures the image before upload so the receiver gets its width and height. The body must be
	 * an ImageMessageBody or the cast throws.
	 */
	private void sendMessagePic(CMMessage message, CallBack back) {
		if (isValidChatType(message.getChatType())) {
			String path = message.getMessageBody().getContent();

			if (checkFileEmpty(path)) {
				back.onError(message, "传入文件路径不能为空");
			} else if (checkFileformat(TYPE_PIC, path)) {
				File file = new File(path);
				if (!file.exists()) {
					back.onError(message, "文件不存在");
				} else if (file.length() <= 0) {
					back.onError(message, "文件内容不能为空");
				} else if (file.length() >= 10 * 1024 * 1024) {
					back.onError(message, "文件超过10M");
				} else {
					/** 获取图片宽高 **/
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					((ImageMessageBody) message.getMessageBody())
							.setHeight(opts.outHeight);
					((ImageMessageBody) message.getMessageBody())
							.setWidth(opts.outWidth);

					// Changes the content type to TYPE_GIF when the file content is a GIF, even if
					// it was submitted as TYPE_PIC.
					if (SdkUtils.isGifImage(path)) {
						message.setContentType(TYPE_GIF);
					}

					new FileUploadTask(this, message, back)
							.executeOnExecutor(executorService, file);
				}
			} else {
				back.onError(
						message,
						"传入图片文件格式错误，目前支持jpg、jpeg、png、bmp、gif格式");
			}
		} else {
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
		}
	}
	
	/**
	 * Title and website are required and their absence throws; summary and icon URL may be null
	 * and are passed into the extension as they are.
	 */
	private void sendMessageRichText(CMMessage message, CallBack back) {
		RichTextMessageBody richTextBody = (RichTextMessageBody) message.getMessageBody();
		if(richTextBody.getTitle() == null ||
				richTextBody.getWebSite() == null) {
			throw new NullPointerException();
		}
		doSubmitMessageToExecutor(message, back);
	}

	private void sendMessageSMS(CMMessage message, CallBack back) {
		// More than 1000 characters throws instead of calling back. Only single and multi chats
		// are accepted, so SMS cannot go to a group.
		if (message.getMessageBody().getContent().length() > 1000) {
			throw new IllegalArgumentException("发送短信文本字数太长，最多1000字");
		}

		/** 执行发送操作 **/
		if (message.getChatType() == TYPE_SINGLE) {
			back.onProgress(message, -1);
			sendChatMessage(message, back);
		} else if (message.getChatType() == TYPE_MULTI) {
			back.onProgress(message, -1);
			sendMutilChatMessage(message, back);
		} else {
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
		}
	}

	private void sendMessageText(CMMessage message, CallBack back) {
		doSubmitMessageToExecutor(message, back);
	}

	/**
	 * There is no emptiness check on the path; an empty path makes a File that does not exist and
	 * is reported as such.
	 */
	private void sendMessageVideo(CMMessage message, CallBack back) {
		if (isValidChatType(message.getChatType())) {
			String path = message.getMessageBody().getContent();
			File file = new File(path);

			if (!file.exists()) {
				back.onError(message, "文件不存在");
			} else if (file.length() <= 0) {
				back.onError(message, "文件内容不能为空");
			} else if (file.length() >= 10 * 1024 * 1024) {
				back.onError(message, "文件超过10M");
			} else if (checkFileformat(TYPE_VIDEO, path)) {
				new FileUploadTask(this, message, back).executeOnExecutor(
						executorService, file);
			} else {
				back.onError(
						message,
						"传入视频文件格式错误，不支持的视频格式");
			}
		} else {
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
		}

	}

	/**
	 * Voicemail files are checked against the audio extension list (.mp3, .amr) and the same 10 MB
	 * limit as audio.
	 */
	private void sendMessageVoiceMail(CMMessage message, CallBack back) {
		if (isValidChatType(message.getChatType())) {
			String path = message.getMessageBody().getContent();
			File file = new File(path);

			if (!file.exists()) {
				back.onError(message, "文件不存在");
			} else if (file.length() <= 0) {
				back.onError(message, "文件内容不能为空");
			} else if (file.length() >= 10 * 1024 * 1024) {
				back.onError(message, "文件超过10M");
			} else if (checkFileformat(TYPE_AUDIO, path)) {
				new FileUploadTask(this, message, back).executeOnExecutor(
						executorService, file);
			} else {
				back.onError(message, "文件类型错误，目前支持mp3、amr格式语音");
			}
		} else {
			back.onError(message, "传入会话类型参数错误，共有单聊、群聊两种");
		}
	}

	private void sendMutilChatMessage(CMMessage message, CallBack back) {
		executorService.submit(new MultiChatSendTask(this, message, back));
	}

	/**
	 * Same retry schedule and receipt matching as the single-chat loop, but the packet is sent
	 * directly on the connection, since the bcc extension addresses all recipients in one stanza.
	 */
	final void sendMutilChatMessageInBackGround(CMMessage message,
			CallBack back) {
		int tryCount = CUSTOM_DEFAULT_TRY_TIMES;
		Message msg = composeMutilOrChatMessage(message);

		while (isResendMessageAllowed()) {
			XMPPConnection connection = XMPPConnectionManager.getInstance()
					.getConnection();
			if (connection == null) {
				back.onError(message, "not connected");
				return;
			}
			logger.w("sendMutilChatMessageInBackGround");
			if (connection != null && connection.isConnected()
					&& connection.isAuthenticated()) {

				DeliveryReceiptFilter deliveryRecFilter = new DeliveryReceiptFilter(
						"received", "urn:xmpp:receipts",
						message.getPacketId());

				PacketFilter resultFilter = new AndFilter(deliveryRecFilter,
						new PacketTypeFilter(Message.class));

				try {
					PacketCollector resultCollector = connection
							.createPacketCollector(resultFilter);
					XMPPConnectionManager.getInstance().sendOnlinePacket();
					// No Chat object is involved, so nothing is cached in chats for multi sends.
					connection.sendPacket(msg);
					/** 设置最大（超时）等待时间：10s **/

					Packet result = resultCollector
							.nextResultOrThrow(CUSTOMDEFAULTPACKETREPLYTIMEOUT);

					if (result != null) {
						DeliveryReceipt resultReceived = (DeliveryReceipt) result
								.getExtension("received",
										"urn:xmpp:receipts");
						if (!TextUtils.isEmpty(resultReceived.getGuid())) {
							message.setGuid(Long.valueOf(resultReceived.getGuid()));
						}

					}
					try {
						message.setProgress(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						back.onSuccess(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} catch (Exception e) {
					logger.e("send failed,start to e.printStackTrace:");
					e.printStackTrace();
					// 发送消息出错后，获取packetID
					logger.e("send failed,packetId:" + msg.getPacketID());
					if (e.getMessage() != null
							&& e.getMessage().equals("recipient-unavailable")) {
						back.onError(message, "recipient-unavailable");
						return;
					}
				}
			}
			tryCount--;
			if (tryCount > 0) {
				try {
					logger.w("sendMutilChatMessage try sleep");
					Thread.sleep(CUSTOM_DEFAULT_TRY_TIME_SPAN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				back.onError(message, "消息报文发送失败");
				return;
			}
		}
		back.onError(message, "not connected");
	}

	/**
	 * 缓存群聊会话对象，groupId中带@时只取@之前的部分作为key
	 * 
	 * @param groupId
	 *            群组Id
	 * @param muc
	 *            MultiUserChat对象
	 */
	public void addMUC(String groupId, MultiUserChat muc) {
		if (groupId.contains("@")) {
			groupId = groupId.split("@")[0];
		}
		mucs.put(groupId, muc);
	}

	/**
	 * 添加接收消息回调 </br>建议该方法的调用只进行一次，不应重复调用，</br>否则会导致收到消息被注册的回调多次回调
	 */
	public void addMessageListener(CMMessageReceivedCallBack listener) {
		// Listens for groupchat, chat and normal message types. With no connection the call does
		// nothing and reports nothing, so it must be made after connecting. Each call adds another
		// listener on the connection.
		if(listener == null) {
			throw new NullPointerException();
		}
		XMPPConnection connection = XMPPConnectionManager.getInstance()
				.getConnection();
		if (connection != null) {
			PacketFilter filter = new OrFilter(new MessageTypeFilter(
					Type.groupchat), new MessageTypeFilter(Type.chat),
					new MessageTypeFilter(Type.normal));
			cmPacketListener = new CMPacketListener(listener);
			connection.addPacketListener(cmPacketListener,filter);
		}
	}

	/** 转发消息 **/
	public void forwardMessage(int chatType, String to,
			MessageBody messageBody, CMCallBack cmCallBack) {
		// Forwarding sends existing remote content again without uploading, so each file-like type
		// must already carry the links the receiver needs. A missing link throws
		// NullPointerException, and @ text cannot be forwarded.
		if(to == null || messageBody == null || cmCallBack == null) {
			throw new NullPointerException();
		}
		// The content type is derived by CMMessage from the body, and the switch below relies on
		// it.
		CMMessage message = new CMMessage(chatType, to, messageBody);

		if (checkChatType(message, cmCallBack)) {

			switch (message.getContentType()) {

			case TYPE_PIC:
				ImageMessageBody imageMessageBody = (ImageMessageBody) messageBody;
				if (imageMessageBody.getOriginalUri() == null
						|| imageMessageBody.getMiddleUri() == null
						|| imageMessageBody.getSmallUri() == null) {
					throw new NullPointerException();
				}
				break;

			case TYPE_AUDIO:
				AudioMessageBody audioMessageBody = (AudioMessageBody) messageBody;
				if (audioMessageBody.getOriginalUri() == null) {
					throw new NullPointerException();
				}
				break;

			case TYPE_VIDEO:
				VideoMessageBody videoMessageBody = (VideoMessageBody) messageBody;
				if (videoMessageBody.getFileName() == null
						|| videoMessageBody.getOriginalUri() == null
						|| videoMessageBody.getThumbnailUrl() == null) {
					throw new NullPointerException();
				}
				break;

			case TYPE_FILE:
				FileMessageBody fileMessageBody = (FileMessageBody) messageBody;
				if (fileMessageBody.getOriginalUri() == null
						|| fileMessageBody.getFileName() == null) {
					throw new NullPointerException();
				}
				break;

			case TYPE_LOCATION:
				LocationMessageBody locationMessageBody = (LocationMessageBody) messageBody;
				if (locationMessageBody.getOriginalUri() == null
						|| locationMessageBody.getAddress() == null) {
					throw new NullPointerException();
				}
				break;

			case TYPE_AT_TEXT:
				throw new UnsupportedOperationException();

			default:
				break;
			}

			// Attaches the copied metadata under EXTENTION_FILEMESSAGE, where
			// composeMutilOrChatMessage and the group loop pick it up.
			if (messageBody instanceof FileMessageBody) {
				FileMessageExtention extention = buildForwardFileMessageExtention(
						message.getContentType(),
						(FileMessageBody) messageBody);
				message.setAttribute(EXTENTION_FILEMESSAGE, extention);

			}

			// Skips the file checks and the upload in doSendMessage and goes straight to routing
			// by chat type.
			doSubmitMessageToExecutor(message, cmCallBack);
		}

	}

	public synchronized MultiUserChat getMUCByGroupId(String groupId) {
		if(groupId == null) {
			throw new NullPointerException();
		}
		if(TextUtils.isEmpty(groupId.trim())) {
			throw new IllegalArgumentException("群id不合法");
		}
		if(groupId.contains("@")) {
			groupId = groupId.split("@")[0];
		}
		MultiUserChat muc = mucs.get(groupId);
		XMPPConnection connection = XMPPConnectionManager.getInstance()
				.getConnection();
		if (muc == null) {
			String mucJidString = SdkUtils.getJidWithServiceName(groupId, true);
			muc = new MultiUserChat(connection, mucJidString);
			addMUC(groupId, muc);
		}

		return muc;
	}

	/** 释放资源 **/
	public void release() {
		// Stopping resend sets done, so loops already running exit at their next check with a "not
		// connected" error. shutdown lets queued tasks still run, and those end the same way.
		if (chats != null) {
			chats.clear();
		}

		if (mucs != null) {
			mucs.clear();
		}

		stopResendMessage();

		if (executorService != null && !executorService.isShutdown()) {
			executorService.shutdown();
		}
		XMPPConnection connection = XMPPConnectionManager.getInstance().getConnection();
		if(connection != null && cmPacketListener != null) {
			connection.removePacketListener(cmPacketListener);
		}
		
		// Dropping the singleton makes the next getInstance build a new manager, because this
		// one's pool has been shut down.
		mInstance = null;
	}

	/**
	 * Unlike addMUC, the id is used unchanged, so a bare group id must be passed to match a cached
	 * key.
	 */
	public void removeMUC(String groupId) {
		mucs.remove(groupId);
	}

	/** 发送数据包，目前限定于发送已读回执包 **/
	public void sendMessage(AckMessage ackMsg, OnCMListener listener) {
		if(ackMsg == null) {
			throw new NullPointerException();
		}
		// The receipt is only for single chats, so the target must be a valid user name.
		if (!SdkUtils.checkUserName(ackMsg.getTo())) {
			listener.onFailed(ackMsg.getTo() + "," + "用户名不合法");
			return;
		}
		Message msg = new Message(SdkUtils.getJidWithServiceName(
				ackMsg.getTo(), false),
				org.jivesoftware.smack.packet.Message.Type.chat);
		// Sends a read receipt that echoes the GUID of the message being acknowledged.
		DeliveryReceipt deliveryReceipt = new DeliveryReceipt("readed",
				ackMsg.getGuid(), null);
		msg.addExtension(deliveryReceipt);
		// PacketSendTask sends the packet on the pool and reports through the listener.
		executorService.submit(new PacketSendTask(this, msg, listener));

	}

	public void sendMessage(final CMMessage message, final CMCallBack cmCallBack) {
		/** 检查参数 **/
		String to = message.getTo();
		// Null arguments throw at once, before any callback is made. The message itself must not
		// be null, since its getters are called first.
		if(cmCallBack == null || to == null || message.getMessageBody().getContent() == null) {
			throw new NullPointerException();
		}

		doSendMessage(message, cmCallBack);
	}

	/** 停止消息重发 **/
	public synchronized void stopResendMessage() {
		// Once set, no instance method clears it, so every later send on this manager fails at its
		// loop check until release and getInstance build a new one.
		done = true;
	}

}
