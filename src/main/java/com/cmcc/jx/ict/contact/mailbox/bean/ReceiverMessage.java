/*
 * Turns a received JavaMail message into text a mail client can show: sender, recipients, subject,
 * flags, body, summary and attachment list. The caller calls getMailTextContent, which walks the
 * MIME tree through the recursive getBody and fills the body text, the plain summary buffer and
 * the attachment list as it goes; getMailTextSummary and getMailTopMessage fill only the summary.
 * Images in multipart/related parts and attachments passed to saveAttachMent are written under the
 * path from ContactContants.FILE_PATH through saveFile. Parsing a multipart/mixed body sets static
 * fields on Flags and registers a callback bound to this instance, so those fields are shared by
 * every parse. Checked and interrupt exceptions leave through sneakyThrow without being declared.
 */
package com.cmcc.jx.ict.contact.mailbox.bean;

import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.mailbox.decoder.SubjectDecoder;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.jsoup.Jsoup;

public class ReceiverMessage {
    /**
     * Source of every header, flag and part read here; it can be swapped by setMimeMessage, but
     * getMailTextContent and saveAttachMent parse the part they are given instead.
     */
    private MimeMessage               mimeMessage             = null;

    

    
    public static final String TO = "TO";

    
    public static final String CC = "CC";

    
    public static final String BCC = "BCC";

    
    
    private String                    dateformat              = "yy-MM-dd HH:mm";

    
    /**
     * Result of the last getMailTextContent, or of the first-part callback; null until one of them
     * stores a value.
     */
    String bodytext;
    
    /**
     * Created fresh by getMailTextContent, or lazily by saveAttachMent; getBody adds to it without
     * a null check, so it must exist before getBody runs.
     */
    private List<AttachEntity> attachment ;
    
    /**
     * Set to true as soon as any part is handled as an attachment; nothing here resets it to false
     * except a failing setAttachFlag.
     */
    private boolean attachflag = false;

    private String uid;

    /**
     * Matches the characters \ / : * ? " < > |, which filenameFilter strips from names before they
     * are written to disk.
     */
    private static Pattern FilePattern;

    /**
     * Folder that saveFile writes into; fixed when the object is built.
     */
    private String                    defaultPath;

    int count = 0;

    static {
        FilePattern = Pattern.compile("[\\\\/:*?\"<>|]");
    }

    
    public ReceiverMessage(MimeMessage mimeMessage){
        this.mimeMessage = mimeMessage;
        defaultPath = ContactContants.FILE_PATH;
    }
    
    /**
     * Markup is detected by a case-insensitive search for <html, <table or <div; if any is found
     * the text is returned unchanged, and null is returned as null.
     */
    private String convertToHtml(String text){
    	if (text != null) {
    		String textLowercase = text.toLowerCase();    		
	    	if(textLowercase.indexOf("<html")==-1 &&textLowercase.indexOf("<table")==-1 &&textLowercase.indexOf("<div")==-1){
	    		// "\r\n" is replaced before "\n"; the other order would leave a stray "\r" before
	    		// each <br>. Example: "a b\r\nc" becomes "a&nbsp;b<br>c".
	    		text=text.replace("\r\n", "<br>").replace("\n", "<br>").replace(" ", "&nbsp;");
	    	}
    	}
    	
    	return text;
    }

    /**
     * Decodes each =?...?= encoded word in turn and joins the results; text outside encoded words
     * is dropped, and a word whose charset is unsupported is skipped. Stops at the first point
     * where either delimiter is missing.
     */
    private String decodeAttachName(String sText) {
        int begin = 0;
        int end = 0;
        StringBuilder sb = new StringBuilder();
        while (!("".equals(sText))) {
            begin = sText.indexOf("=?");
            end = sText.indexOf("?=");
            if (begin == -1 || end == -1) {
                break;
            }
            String word = sText.substring(begin, end + 2);
            sText = sText.substring(end + 2);
            try {
                sb.append(MimeUtility.decodeText(word));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return sb.toString();
    }

    public static String filenameFilter(String sFileName) {
        // Example: "a:b?.txt" becomes "ab.txt"; null stays null.
        return sFileName == null ? null : FilePattern.matcher(sFileName).replaceAll("");
    }

    
    /**
     * Returns the body of part as a string and, on the way, appends plain text to bodySummaryText
     * and attachment entries to attachment. attachFlag chooses, for multipart/mixed, between
     * reading only the first part and walking every part; isConvertEnter applies only to
     * text/plain parts. An OutOfMemoryError yields an empty string; anything else, including
     * InterruptedException, is rethrown unchecked.
     */
    final String getBody(boolean attachFlag, Part part, boolean isConvertEnter)  {
        try {
			StringBuffer bodytext = new StringBuffer("");
			try {
				// Sleeping gives an interrupted thread a point where InterruptedException is
				// raised and passed on, before and after each part.
				Thread.sleep(1);
			} catch (InterruptedException e1) {
				throw e1;
			}
			try {
				if (part.isMimeType("text/plain")) {
					String content=part.getContent().toString();
					bodySummaryText.append(content);
					if(isConvertEnter){
						content = convertToHtml(content);
					}
					bodytext.append(content);
				}
				else if (part.isMimeType("text/html")) {
					String content=part.getContent().toString();
					// The summary gets the HTML reduced to its visible text by Jsoup, while the
					// body keeps the full markup.
					bodySummaryText.append(Jsoup.parse(content).text());
					bodytext.append(content);
				}
				else if (part.isMimeType("multipart/*")) {
					if(part.isMimeType("multipart/alternative")){
						Multipart multipartText = (Multipart) part.getContent();
						int count = multipartText.getCount();
						// Takes the second alternative when there are two or more, otherwise the
						// only one: with 2 parts index 1 is used, with 1 part index 0.
						Part bodyPart = multipartText.getBodyPart( count>1?1:0);
						bodytext.append(getBody(attachFlag, bodyPart, isConvertEnter));
					}else if(part.isMimeType("multipart/related")){
						Multipart mp = (Multipart)part.getContent();
				        int contentNum = mp.getCount();
				        // index of the text/html part; the other parts are saved and linked by Content-ID
				        int textIndex = 0;
				        for (int i = 0; i < contentNum; i++) {
				            Part child = mp.getBodyPart(i);
				            String childType = child.getContentType();
				            // A substring test on the full Content-Type; if no part matches, index
				            // 0 stays chosen.
				            if (childType.contains("text") || childType.contains("html")) {
				            	textIndex = i;
				                break;
				            }
				        }
				        String text = getBody(attachFlag, mp.getBodyPart(textIndex), isConvertEnter);
				        // Every other part is written to disk with isTemp false, so the bytes are
				        // kept, and the HTML is rewritten to point at the saved copy.
				        for (int i = 0; i < contentNum && contentNum > 1; i++) {
				            Part child = mp.getBodyPart(i);
				            if (i != textIndex) {
				            	String fileNameOrg = child.getFileName();
				            	String fileName = "";
				            	if(fileNameOrg != null){
				            		fileNameOrg = MimeUtility.decodeText(fileNameOrg);
				            		fileName = getFileName(fileNameOrg);
				            	}else{
				            		String fileType = child.getContentType();
				            		// A part with no file name gets an extension from its subtype:
				            		// "image/png" gives ".png" after a random stem.
				            		fileType = "." + fileType.substring(fileType.indexOf("/")+1) ;
				            		fileName = getFileName("") + fileType;
				            	}
				                String folderPath = saveFile(fileName, child.getInputStream(),  child.getSize(), false);
				                
				                String[] headerIds = child.getHeader("Content-ID");
				                text = getLocalURL(headerIds,text,folderPath);
				            }
				        }
						// Returns early: bodytext is still empty here, so the result is the
						// rewritten HTML alone.
						return bodytext.append(text).toString();
					}else if(part.isMimeType("multipart/mixed")){
						MimeMultipart mp = (MimeMultipart) part.getContent();
						
						if(!attachFlag){
							// reading the first body part triggers the callback, which fills this.bodytext
							Flags.thisMultiPart = mp;
							Flags.onlyFirst = true;
							// bound to this instance, so the first part fills this message's text
							registerCallBack();
							BodyPart bp =mp.getBodyPart(0);
							Flags.onlyFirst = false;
							// If the callback filled this.bodytext it is used; otherwise the first
							// part is parsed directly.
							if(this.bodytext!=null){
								bodytext.append(this.bodytext);
							}
							if (this.bodytext == null) {
								bodytext.append(getBody(attachFlag, bp, isConvertEnter));
							}
							
						}else{
							// Walking every part: parts without a disposition add to the body, and
							// parts marked attachment or inline are only listed with name and
							// size, not saved.
							for (int index = 0; index < mp.getCount(); index++) {
								BodyPart bodyPart = mp.getBodyPart(index);

								String disposition = bodyPart.getDisposition();

								if (disposition == null) {
									bodytext.append(getBody(attachFlag, bodyPart, isConvertEnter));
									
								}
								
								if (disposition != null && (disposition.equals("attachment") || disposition.equals("inline")))
								{								
									attachflag=true;
									String strFileName = bodyPart.getFileName();
									if(strFileName !=null && !"".equals(strFileName.trim())){
										// Names that contain a B-encoded word lose CR, LF and
										// spaces and are decoded word by word; any other name goes
										// to MimeUtility.decodeText.
										if (strFileName.contains("?=") && strFileName.contains("?B?"))
											strFileName = decodeAttachName(strFileName.replace("\r", "").replace("\n", "").replace(" ", ""));
										else
											strFileName = MimeUtility.decodeText(strFileName);
										AttachEntity at= new AttachEntity();
										at.setName(strFileName);
										at.setSize(bodyPart.getSize());									
										attachment.add(at);											
									}
	
								}
								
							}
						
						}
					}
					else {
						// Content type that is neither text nor a known multipart subtype but may
						// still hold a Multipart object; its parts are walked in order.
						Object objPart = part.getContent();
						if (objPart instanceof Multipart) {
							Multipart mult = (Multipart) objPart;
							for (int index = 0; index < mult.getCount(); index++) {
								BodyPart bodyPart = mult.getBodyPart(index);
								bodytext.append(getBody(attachFlag, bodyPart, isConvertEnter));
							}
						}
						else {
							getBody(attachFlag, (Part) objPart, isConvertEnter);
						}
					}
				}
				else {
					// Any part that is neither text nor multipart counts as an attachment; one
					// with a blank or missing file name sets the flag but adds no entry.
					attachflag = true;
					String strFileName = part.getFileName();
					if(strFileName !=null && !"".equals(strFileName.trim())){
						if (strFileName.contains("?=") && strFileName.contains("?B?"))
							strFileName = decodeAttachName(strFileName.replace("\r", "").replace("\n", "").replace(" ", ""));
						else
							strFileName = MimeUtility.decodeText(strFileName);
						AttachEntity at= new AttachEntity();
						at.setName(strFileName);
						at.setSize(part.getSize());									
						attachment.add(at);											
					}
				}
			}
			catch (OutOfMemoryError ou) {
				System.gc();
				return "";
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e1) {
				throw e1;
			}
			return bodytext.toString();
        }catch(Throwable t) {
                throw sneakyThrow(t);
        }
    }

    /**
     * Builds a disk-safe name: the stem before the last dot is filtered and the extension after it
     * kept. Example: "a/b.pdf" gives stem "a/b", filtered to "ab", result "ab.pdf". An empty or
     * null input, or a stem that filters to nothing, gets a random stem from getRandomFileName.
     */
    public static String getFileName(String originalFileName) {
		String dispositionFileName = "";
		if (originalFileName != null && !originalFileName.equals("")) {
			String postfix = null;
			String name = getFileNameNoEx(originalFileName);
			int index = originalFileName.lastIndexOf('.');
			if (index == -1) {
				postfix = "";
			} else {
				postfix = originalFileName.substring(index + 1);
			}
			name = filenameFilter(name);
			if (name.equals("")) {
				name = getRandomFileName(originalFileName);
				dispositionFileName = name + "." + postfix;
			} else {
				dispositionFileName = name + "." + postfix;
			}
		} else {
			dispositionFileName = getRandomFileName(originalFileName);
		}
		return dispositionFileName;
	}

    /**
     * Cuts at the last dot: "a.b.txt" gives "a.b"; null, empty and dotless names are returned
     * unchanged.
     */
    public static String getFileNameNoEx(String originalFileName) {
		if ((originalFileName != null) && (originalFileName.length() > 0)) {
			int dot = originalFileName.lastIndexOf('.');
			if ((dot > -1) && (dot < (originalFileName.length()))) {
				return originalFileName.substring(0, dot);
			}
		}
		return originalFileName;
	}

    private String getLocalURL(String[] mimeIds, String htmlContent, String localPath) {
        String src = "";
        String target = "";
        if (mimeIds == null || mimeIds.length <= 0) {
            return htmlContent;
        }
        src = mimeIds[0].replaceAll("<", "").replaceAll(">", "");
        target = "file:///" + localPath;
        return htmlContent.replace("cid:" + src, target);
    }

    /**
     * Name is the current time as yyyyMMddHHmmss followed by r and the original extension, if any.
     * nextInt can be negative, so r lies in -99..99 and may add a minus sign. originalFileName is
     * read with lastIndexOf, so it must not be null.
     */
    public static String getRandomFileName(String originalFileName) {
		String postfix = null;
		String dispositionFileName = null;
		int index = originalFileName.lastIndexOf(".");
		if (index == -1) {
			postfix = "";
		} else {
			postfix = originalFileName.substring(index + 1);
		}

		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String name = sdf.format(dt);
		Random random = new Random(System.currentTimeMillis());
		int r = random.nextInt() % 100;
		if (postfix != null && (!postfix.equals(""))) {
			dispositionFileName = name + r + "." + postfix;
		} else {
			dispositionFileName = name + r;
		}
		return dispositionFileName;
	}

    /**
     * Answers from isSet first; if that is false, scans the system flags of the Flags fetched from
     * the same message.
     */
    private boolean isFlagSet(Flags.Flag flag) throws MessagingException {
        boolean isset = true;
        Flags flags = null;
        flags = mimeMessage.getFlags();
        if (mimeMessage.isSet(flag))
            return isset;
        isset = false;
        Flags.Flag[] systemFlag = flags.getSystemFlags();
        for (int i = 0; i < systemFlag.length; i++) {
            if (systemFlag[i] == flag) {
                isset = true;
                break;
            }
        }
        return isset;
    }

    /**
     * The callback is stored in a static field and bound to this instance. Each parse registers
     * its own before it reads a first part.
     */
    private void registerCallBack() {
        Flags.FirstPartCallBack firstPartCallback = new Flags.FirstPartCallBack() {
            @Override
            public void onReceiveBodyText(MimeBodyPart mimeBodyPart) {
                try {
                	// onlyFirst is off while the first part is parsed and on again afterwards; the
                	// callback always parses with attachFlag false and isConvertEnter true,
                	// whatever the caller passed, and a failure leaves bodytext as it was.
                	Flags.onlyFirst = false;
                	bodytext = getBody(false, mimeBodyPart, true);
                	Flags.onlyFirst = true;
                } catch (Exception e) {
                }
            }
        };
        // A static slot, so the last registered callback wins for every instance.
        Flags.firstPartCallback = firstPartCallback;
    }

    private String replaceBodySummary(String content) {
        if (content != null) {
            // Each line break becomes a space, then each pair of spaces becomes one; a run of
            // three or more is only partly collapsed.
            content = content.replace("\r\n", " ").replace("\r", " ").replace("\n", " ").replace("  ", " ");
        }
        return content;
    }

    /**
     * Writes is to a new file under defaultPath and returns its absolute path. If the name is
     * taken, "k_" is prefixed with k counting from 0: "a.png" then "0_a.png" then "1_a.png". With
     * isTemp the loop stops at the first read, so nothing is written and the empty file is
     * deleted, though its path is still returned. Any failure becomes an Exception with a fixed
     * message, rethrown unchecked.
     */
    private String saveFile(String fileName, InputStream is, int size, boolean isTemp) throws IOException {
        try {
            File file = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            BufferedInputStream bis;
            String fileSave = null;
            bis = null;
            try {
            	count = 0;
				File path = new File(defaultPath);
				// Creates the folder and any missing parents on first use.
				if (!path.exists()) {
					path.mkdirs();
				}
				file = new File(defaultPath + "/" + fileName);
				int k = 0;			
				while ((file.exists())){
					 file = new File(defaultPath + "/" + k+"_"+fileName);
					 k++;
				}			
				fileSave = file.getAbsolutePath();
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos , 2048);
				bis = new BufferedInputStream(is, 2048);
				byte dataBuffer[] = new byte[4096];
				int dataBufferLength;
				int readTotal = 0;
				while ((dataBufferLength = bis.read(dataBuffer)) != -1) {
					if(isTemp){
						break;
					}
					readTotal += dataBufferLength;							

					bos.write(dataBuffer, 0, dataBufferLength);
					bos.flush();
				}
				if(isTemp){
					file.delete();
				}
            } catch (Exception e) {
                throw new Exception("file save error!");
            } finally {
                bos.close();
                bis.close();
            }
            return fileSave;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decodes with the platform default charset and ends every line, the last included, with "\n";
     * a read error returns what was read so far, and the stream is always closed.
     */
    public String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    public String getAttachPath() {
        return saveAttachPath;
    }

    private String saveAttachPath = "";

    public List<AttachEntity> getAttachment() {
		return attachment;
	}

	private StringBuffer              bodySummaryText         = new StringBuffer();
	
    public String getBodySummaryText() {
        // The raw buffer is kept; line breaks are flattened only when read.
        return replaceBodySummary(bodySummaryText.toString());
    }
    public String getBodyText() {
        // Null until a parse has stored a body.
        return bodytext!=null?bodytext.toString():null;
    }
    /**
     * Formats the first sender as "personal<address>"; with no personal name it becomes
     * "<address>", and with no sender at all "" is returned.
     */
    public String getFrom() throws MessagingException, UnsupportedEncodingException {
        InternetAddress address[] = (InternetAddress[]) mimeMessage.getFrom();
        String from = "";
        if (address == null || address.length == 0) {
            return from;
        }
        else {
        	from = address[0].getAddress();
        	if (from == null){
        	    from = "";
            }
            String personal = address[0].getPersonal();
            
            if (personal == null){
                personal = "";
            }else if (personal.contains("=?") && personal.contains("?=") && !personal.startsWith("=?")) {
                int p1 = personal.indexOf("=?");
                int p2 = personal.indexOf("?=") + 2;
                if (p2 > p1) {
                    personal = personal.substring(p1, p2);
                    personal = MimeUtility.decodeText(personal);
                }
            }
        	from = personal + "<" + from + ">";
            return from;
        }

    }

    public String getFromAddress() throws MessagingException {
        InternetAddress address[] = (InternetAddress[]) mimeMessage.getFrom();
        if (address != null && address.length > 0) {
            return address[0].getAddress();
        }
        return null;
    }


    public String getFromName() throws MessagingException, UnsupportedEncodingException {
        InternetAddress address[] = (InternetAddress[]) mimeMessage.getFrom();
        String name = null;
        if(address!=null && address.length > 0){
        	name = address[0].getPersonal();
        }
        // Missing sender or name gives "", otherwise the decoded personal name.
        return name == null ? "" : MimeUtility.decodeText(name);
    }


    /**
     * type must equal TO, CC or BCC exactly, else an Exception is thrown. Each address is written
     * as "personal<email>" and joined by commas: two recipients give "A<a@x>,B<b@y>"; no
     * recipients give "".
     */
    public String getMailAddress(String type) throws Exception {
        String mailAddr = "";
        String bufAddr = "";
        if (!(type.equals(CC) || type.equals(BCC) || type.equals(TO))) {
            throw new Exception("Error emailaddr type!");
        }
        InternetAddress address[] = null;
        if (type.equals(TO)) {
            address = (InternetAddress[]) this.mimeMessage.getRecipients(Message.RecipientType.TO);
        }
        else if (type.equals(CC)) {
            address = (InternetAddress[]) this.mimeMessage.getRecipients(Message.RecipientType.CC);
        }
        else {
            address = (InternetAddress[]) this.mimeMessage.getRecipients(Message.RecipientType.BCC);
        }

        if (address != null && address.length > 0) {
            for (int i = 0; i < address.length; i++) {
                String email = address[i].getAddress();
                if (email == null)
                    email = "";
                else {
                    email = MimeUtility.decodeText(email);
                }
                String personal = address[i].getPersonal();
                if (personal == null)
                    personal = "";
                else {
                    personal = MimeUtility.decodeText(personal);
                }
                String compositeto = personal + "<" + email + ">";
                bufAddr += "," + compositeto;
            }
            // Removes the comma placed before the first entry.
            bufAddr = bufAddr.substring(1);
        }
        mailAddr = bufAddr;
        return mailAddr;
    }


    /**
     * Entry point for the body: clears the shared onlyFirst flag and starts a new attachment list
     * before parsing. InterruptedException is rethrown; any other exception is dropped, and
     * bodytext keeps whatever value it held when the exception came.
     */
    public void getMailTextContent(MimeMessage mm,boolean attachFlag, boolean isConvertEnter) {
        Flags.onlyFirst = false;
        attachment = new ArrayList<AttachEntity>();
        try {
            bodytext = getBody(attachFlag, mm,isConvertEnter);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                throw sneakyThrow(e);
            }
        }
    }


    /**
     * Appends only plain text to bodySummaryText, recursing through multiparts and attached
     * messages. A text part whose Content-Type contains "name" is treated as a file and skipped;
     * for multipart/alternative only the first alternative is read, unlike getBody, which prefers
     * the second.
     */
    public void getMailTextSummary(Part part) {
        try {
            Thread.sleep(1);
            try {
                boolean flag = false;
                String contentType = part.getContentType();
                int nameindex = contentType.indexOf("name");
                if (nameindex != -1)
                    flag = true;

                if (part.isMimeType("text/plain") && !flag) {
                    String txt = part.getContent().toString();
                    bodySummaryText.append((txt));
                }
                else if (part.isMimeType("text/html") && !flag) {
                    String txt = part.getContent().toString();
                    txt = Jsoup.parse(txt).text();
                    bodySummaryText.append(txt);
                }
                else if (part.isMimeType("message/rfc822")) {
                    getMailTextSummary((Part) part.getContent());
                }
                else if (part.isMimeType("multipart/*")) {
                    Multipart mp = (Multipart) part.getContent();
                    if (part.isMimeType("multipart/alternative")) {
                        getMailTextSummary(mp.getBodyPart(0));
                    }
                    else {
                        for (int i = 0; i < mp.getCount(); i++) {
                            getMailTextSummary(mp.getBodyPart(i));
                        }
                    }

                }
                else {
                    Object objPart = part.getContent();
                    if (objPart instanceof Multipart) {
                        Multipart mult = (Multipart) objPart;
                        for (int i = 0; i < mult.getCount(); i++) {
                            BodyPart bodyPart = mult.getBodyPart(i);
                            getMailTextSummary(bodyPart);
                        }
                    }

                }
            } catch (Exception e) {
                // Errors inside one part are dropped so the summary keeps what was gathered; an
                // interrupt still stops the walk.
                if (e instanceof InterruptedException) {
                    throw e;
                }
            }
            Thread.sleep(1);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    public void getMailTopMessage(MimeMessage mm) {
        // The cast sits outside the try, so a message not fetched over POP3 fails with
        // ClassCastException.
        POP3Message pop3m = (POP3Message) mm;
        try {
            // The POP3 TOP command returns the headers and the first 300 body lines; that fragment
            // is parsed as a part and summarised.
            InputStream topStream = pop3m.top(300);
            MimeBodyPart mbp = new MimeBodyPart(topStream);
            getMailTextSummary(mbp);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                throw sneakyThrow(e);
            }
        }
    }


    /**
     * Returns "" if the header cannot be read.
     */
    public String getMessageId() {
        String messageId = "";
        try {
            messageId = mimeMessage.getMessageID();
        }
        catch (MessagingException e) {
            e.printStackTrace();
        }
        return messageId;
    }

    public MimeMessage getMimeMessage() {
        return mimeMessage;
    }

    /**
     * True when the sender asked for a read receipt through the Disposition-Notification-To
     * header.
     */
    public boolean getReplySign() throws MessagingException {
        String[] disposition;
        boolean replySign = false;
        disposition = mimeMessage.getHeader("Disposition-Notification-To");
        if (disposition != null)
            replySign = true;
        return replySign;
    }

    /**
     * Epoch milliseconds, or 0 when the message has no sent date.
     */
    public long getSentDate() throws MessagingException {
        Date sentDate = mimeMessage.getSentDate();
        if (sentDate != null) {
            return sentDate.getTime();
        }
        return 0;
    }



    /**
     * Reads the raw Subject header and decodes it: text before the first encoded word is kept as
     * preStr and glued back on after decoding. A subject with no encoded word has its bytes read
     * as ISO8859_1 and decoded again as GBK. Any exception returns the value reached so far, "" if
     * none.
     */
    public String getSubject() {
        String subject = "";
        try {

            subject = this.mimeMessage.getHeader("Subject", null);
            String preStr ="";
            if (subject != null) {
            	if (subject.contains("=?")) {
                    int index = subject.indexOf("=?");
                    if(index > 0){
                        preStr = subject.substring(0, index);
                        subject = subject.substring(index);
                    }
                    if (subject.contains("?=") && subject.contains("?Q?")) {
                        subject = subject.replace("\r", "");
                        subject = subject.replace("\n", "");
                        // Only the blanks between two encoded words go; plain text keeps its own.
                        subject = subject.replaceAll("\\?=\\s+=\\?", "?==?");
                        // Merges adjacent Q-encoded words into one: "=?GBK?Q?ab?==?GBK?Q?cd?="
                        // becomes "=?GBK?Q?abcd?=", since the whole "?==?GBK?Q?" joint is removed.
                        subject = subject.replaceAll("\\?==\\?.*?\\?Q\\?", "");
                        subject = SubjectDecoder.unfoldAndDecode(subject, mimeMessage);
                    }else if (subject.contains("?=") && subject.contains("?B?")) {
                        subject = subject.replace("\r", "");
                        subject = subject.replace("\n", "");
                        // Keeps the plain text around the words, with its blanks.
                        subject = SubjectDecoder.unfoldAndDecode(subject, mimeMessage);
                    }else{
                        subject = SubjectDecoder.unfoldAndDecode(subject, mimeMessage);
                    }
            	    subject = preStr + subject;
                }else{
                    subject = new String(subject.getBytes("ISO8859_1"), "GBK");
                }					
            }
            if (subject == null) {
                subject = "";
            }
        } catch (Exception e) {
            
        }

        return subject;
    }

    /**
     * isImap picks the folder type: POP3 gives its string UID, IMAP its numeric UID as a decimal
     * string. The folder must match that type or the cast fails.
     */
    public String getUid(Folder folder, MimeMessage mimeMessage, boolean isImap) throws MessagingException {
        String uid;
        if (!isImap) {
            POP3Folder inbox = (POP3Folder) folder;
            uid = inbox.getUID(mimeMessage);
        }
        else {
            IMAPFolder inbox = (IMAPFolder) folder;
            long iMapId = inbox.getUID(mimeMessage);
            uid = String.valueOf(iMapId);
        }
        return uid;
    }

    public boolean isAnswered() throws MessagingException {
        return isFlagSet(Flags.Flag.ANSWERED);
    }

    public boolean isAttachflag() {
  	  return attachflag;
    }

    public boolean isDeleted() throws MessagingException {
        return isFlagSet(Flags.Flag.DELETED);
    }

    public boolean isDraft() throws MessagingException {
        return isFlagSet(Flags.Flag.DRAFT);
    }

    public boolean isFlaged() throws MessagingException {
        return isFlagSet(Flags.Flag.FLAGGED);
    }

    public boolean isNew() throws MessagingException {
        // New means the SEEN flag is not set.
        return !isFlagSet((Flags.Flag.SEEN));
    }

    /**
     * Saves every part with an attachment or inline disposition and a file name, recursing into
     * nested multiparts that have no such disposition. Each entry records the decoded name, the
     * path returned by saveFile and the part size. A non-multipart part is saved when it has a
     * file name. An OutOfMemoryError is printed and stops the walk.
     */
    public void saveAttachMent(Part part, boolean isTemp) throws IOException, MessagingException {
    	
    	if(attachment == null){
    		attachment = new ArrayList<AttachEntity>();
    	}
        try{
	        if (part.isMimeType("multipart/*")) {
	            Multipart mp = (Multipart) part.getContent();
	            for (int i = 0; i < mp.getCount(); i++) {
	                BodyPart mpart = mp.getBodyPart(i);                
	                String disposition = mpart.getDisposition();
	                if (disposition != null && (disposition.equals("attachment") || disposition.equals("inline"))) {
	                    String fileName = mpart.getFileName();
	                    if(fileName !=null){
		                    AttachEntity at= new AttachEntity();
	                        if (fileName.contains("?=") && fileName.contains("?B?"))
	                            fileName = decodeAttachName(fileName.replace("\r", "").replace("\n", "").replace(" ", ""));
	                        else
	                            fileName = MimeUtility.decodeText(fileName);
	                        at.setName(fileName);
	                        // With isTemp the file is deleted by saveFile, so only a kept file is
	                        // checked.
	                        String path = saveFile(getFileName(fileName), mpart.getInputStream(), 1, isTemp);
	                        // fails if the saved file is not there
	                        if (!isTemp) new FileInputStream(new File(path)).close();
	                        at.setLocalPath(path);
	                        at.setSize(mpart.getSize());
	                        attachment.add(at);
	                    }
	                }
	                else if (mpart.isMimeType("multipart/*")) {
	                    saveAttachMent(mpart, isTemp);
	                }
	            }
	        }
	        else {
	        	String fileName = part.getFileName();
	        	if(fileName !=null && !fileName.equals("")){
		        	AttachEntity at= new AttachEntity();
		                if (fileName.contains("?=") && fileName.contains("?B?"))
		                    fileName = decodeAttachName(fileName.replace("\r", "").replace("\n", "").replace(" ", ""));
		                else
		                    fileName = MimeUtility.decodeText(fileName);
		                at.setName(fileName);
		            String path = saveFile(getFileName(fileName), part.getInputStream(), 1, isTemp);
                    // fails if the saved file is not there
                    if (!isTemp) new FileInputStream(new File(path)).close();
                    at.setLocalPath(path);
		            at.setSize(part.getSize());
		            attachment.add(at);
	        	}
	        }
        }catch(OutOfMemoryError e){
			e.printStackTrace();
		}
    }

    /**
     * Sets the flag for multipart/mixed; other types leave it as it was, and an exception clears
     * it.
     */
    public boolean setAttachFlag(Part part) {
        try {
            if (part.isMimeType("multipart/mixed")) {
            	attachflag = true;
            }
        }
        catch (Exception e) {
        	attachflag = false;
        }
        return attachflag;
    }

    public void setAttachPath(String attachPath) {
        saveAttachPath = attachPath;
    }

    public void setDateFormat(String format) {
        dateformat = format;
    }

    public void setMimeMessage(MimeMessage mimeMessage) {
        this.mimeMessage = mimeMessage;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is unchecked at run time, so t is thrown with its own type; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) t;
    }

}
