/*
 * Sends one message through a session built from SenderMessage's properties, then saves a copy
 * into the IMAP folder 已发送 on the user's own account. The content is either plain text or HTML. In
 * HTML, images whose src starts with "file:" become inline parts referenced as cid:picN inside a
 * multipart/related. That body always comes first in a multipart that is mixed when there are
 * attachments and alternative when there are none. The method returns true once both steps run; a
 * MessagingException at any step returns false.
 */
package com.cmcc.jx.ict.contact.mailbox;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.mailbox.bean.SenderMessage;
import com.cmcc.jx.ict.contact.util.FileUtility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * <邮件发送类>
 */
public class MailSender {
	
	public boolean sendTextMail(SenderMessage mailInfo) throws UnsupportedEncodingException {
		Authenticator authenticator = null;
		Properties pro = mailInfo.getProperties();
		// 如果需要身份认证，则创建一个密码验证器   
		if (mailInfo.isValidate()) {
			authenticator = new mailAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
		}
		// 根据邮件会话属性和密码验证器构造一个发送邮件的session   
		Session sendMailSession = Session.getDefaultInstance(pro, authenticator);
		try {
			// 根据session创建一个邮件消息   
			Message mailMessage = new MimeMessage(sendMailSession);
			// 创建邮件发送者地址   
			Address from = new InternetAddress(mailInfo.getFrom());
			// 设置邮件信息的发件人   
			mailMessage.setFrom(from);
			// 创建邮件的接收者地址，并设置到邮件消息中   
			Address[] to = null;
			if (mailInfo.getTo() != null) {
				to = new InternetAddress[mailInfo.getTo().length];
				for (int i = 0; i < mailInfo.getTo().length; i++) {
					to[i] = new InternetAddress(mailInfo.getTo()[i]);
				}
			}
			if (mailInfo.getCc() != null) {
				Address[] cc = new InternetAddress[mailInfo.getCc().length];
				for (int i = 0; i < mailInfo.getCc().length; i++) {
					cc[i] = new InternetAddress(mailInfo.getCc()[i]);
				}
				mailMessage.setRecipients(Message.RecipientType.CC, cc);
			}
			// Message.RecipientType.CC抄送
			// Message.RecipientType.TO发送 MimeMessage.RecipientType.TO发送
			mailMessage.setRecipients(Message.RecipientType.TO, to);
			// 设置邮件消息的主题   
			mailMessage.setSubject(mailInfo.getSubject());
			// 设置邮件消息发送的时间   
			mailMessage.setSentDate(new Date());
			// MiniMultipart类是一个容器类，包含MimeBodyPart类型的对象   
			if (!mailInfo.isTextType()) {
				Multipart mainPart = null;
				// With attachments, the default mixed multipart holds one part per file, named
				// from its path; without them, an alternative multipart is used.
				if (mailInfo.getAttachFileNames() != null && mailInfo.getAttachFileNames().length > 0) {
					mainPart = new MimeMultipart();
					for (String attachFileName : mailInfo.getAttachFileNames()) {
						MimeBodyPart attach = new MimeBodyPart();
						FileDataSource fds = new FileDataSource(attachFileName);
						attach.setDataHandler(new DataHandler(fds));
						attach.setFileName(MimeUtility.encodeText(FileUtility.getFileName(attachFileName)));
						mainPart.addBodyPart(attach);
					}
				} else {
					mainPart = new MimeMultipart("alternative");
				}
				String content = mailInfo.getContent();
				org.jsoup.nodes.Document doc = Jsoup.parse(content);
				Elements imgs = doc.select("img");
				BodyPart body = new MimeBodyPart(); //内容部分
				MimeMultipart mm = new MimeMultipart(); //图片多功能体部分
				// The index counts every img, not only local ones. For example, if the second img
				// has src "file:/sdcard/a.jpg", every occurrence of that src becomes "cid:pic1",
				// and the part read from /sdcard/a.jpg gets Content-ID "pic1".
				for (int i = 0; i < imgs.size(); i++) {
					Element img = imgs.get(i);
					MimeBodyPart part = new MimeBodyPart(); //图片部分
					String src = img.attr("src");
					if(src.startsWith("file:")) {
						content = content.replace(src, "cid:" + "pic" + i);
						src = src.replace("file:", "");
						FileDataSource fds = new FileDataSource(new File(src));
						part.setDataHandler(new DataHandler(fds));
						part.setContentID("pic" + i);
						mm.addBodyPart(part);
					}
				}
				MimeBodyPart text = new MimeBodyPart(); //内容部分
				// With no local images, the HTML goes straight into the text part; otherwise the
				// HTML is appended after the images and the container becomes related.
				if (mm.getCount() == 0) {
					text.setContent(content, "text/html; charset=utf-8");
				} else {
					body.setContent(content, "text/html; charset=utf-8");
					mm.addBodyPart(body);
					mm.setSubType("related");
					text.setContent(mm);
				}
				// Index 0 places the body before any attachment parts.
				mainPart.addBodyPart(text, 0);
				// 设置整个邮件的关系（将最终的混合"混合关系"加入邮件中）   
				mailMessage.setContent(mainPart);
			} else {
				mailMessage.setText(mailInfo.getContent());
			}
			// 发送邮件   
			Transport.send(mailMessage);
			Session session = ContactApplication.getSession();
	    	if(session == null) {
	    		Authenticator auth = new mailAuthenticator(ContactConfig.User.getEmail(), ContactConfig.User.getEmailPassword());
	    		String host = ContactContants.server("imap." + ContactConfig.User.getEmail().substring(ContactConfig.User.getEmail().indexOf("@") + 1));
		        Properties properties = new Properties();
		        properties.setProperty("mail.store.protocol", "imap".toLowerCase());
		        properties.setProperty("mail.mime.multipart.ignoreexistingboundaryparameter", "true");
		        properties.setProperty("mail.imap.host", host);
		        session = Session.getInstance(properties, auth);
	    		ContactApplication.setSession(session);
	    	}
	    	Store store = session.getStore("imap".toLowerCase());
	    	if(!store.isConnected()) {
	    		store.connect(ContactContants.server("imap." + ContactConfig.User.getEmail().substring(ContactConfig.User.getEmail().indexOf("@") + 1)), ContactConfig.User.getEmail(), ContactConfig.User.getEmailPassword());
	    	}
	        Folder folder = store.getFolder("已发送");
	        if (!folder.exists()) {
	            folder.create(Folder.HOLDS_MESSAGES);
	        }
		        folder.open(Folder.READ_WRITE);
		        Message[] messages = new Message[]{mailMessage};
		        // A failed append is only printed and the method still returns true; finally
		        // always closes the folder without expunging, then closes the store.
		        try {
		            folder.appendMessages(messages);
		            mailMessage.setFlag(Flags.Flag.RECENT, true);
		        } catch (Exception e) {
		            System.out.println("error processing message " + e.getMessage());
		        } finally {
		            folder.close(false);
		            store.close();
		        }
			return true;
		} catch (MessagingException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
