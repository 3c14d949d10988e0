/*
 * Wraps an ISO-2022-JP byte stream and yields Shift_JIS bytes, one per read call. Escape sequences
 * are consumed silently and switch the current mode, and a line break resets it to ASCII. A
 * two-byte JIS X 0208 character is returned as a lead byte now, with its trail byte held back for
 * the next call.
 */
package com.cmcc.jx.ict.contact.mailbox.decoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.MalformedInputException;

//mail邮件编码相关类
public class Iso2022JpToShiftJisInputStream extends InputStream{

	private InputStream input;
	/**
	 * Starts in ASCII, as ISO-2022-JP text does until an escape sequence.
	 */
	private JisMode mode = JisMode.ASCII;
	/**
	 * Set only between the two halves of a converted double-byte character.
	 */
	private boolean hasPendingByte = false;
	private int pendingByte;
	
	public Iso2022JpToShiftJisInputStream(InputStream input){
        this.input = input;
	}
	
	@Override
	public int read() throws IOException{
		
        if (!hasPendingByte) {
            int ch = input.read();
            // Implicitly process ESC sequence
            while (ch == 0x1B) {
                int escSeq1 = input.read();
                if (escSeq1 == 0x28) {
                    int escSeq2 = input.read();
                    if (escSeq2 == 0x42 || escSeq2 == 0x4A) {
                        mode = JisMode.ASCII;
                    } else if (escSeq2 == 0x49) {
                        mode = JisMode.JISX0201;
                    } else {
                        throw new MalformedInputException(0);
                    }
                } else if (escSeq1 == 0x24) {
                    int escSeq2 = input.read();
                    if (escSeq2 == 0x40 || escSeq2 == 0x42) {
                        mode = JisMode.JISX0208;
                    } else {
                        throw new MalformedInputException(0);
                    }
                } else {
                    throw new MalformedInputException(0);
                }
                ch = input.read();
            }
            // Implicitly process New Line
            if (ch == 0x0A || ch == 0x0D) {
                mode = JisMode.ASCII;
            }

            // Convert multi-byte string to Shift_JIS encoding
            if (0x21 <= ch && ch < 0x7F) {
                switch (mode) {
                case ASCII:
                    return ch;
                case JISX0201:
                    // Half-width katakana maps by setting the high bit, e.g. 0x31 becomes 0xB1.
                    return ch | 0x80;
                case JISX0208: {
                    int byte1 = ch;
                    int byte2 = input.read();
                    if (0x21 <= byte2 && byte2 < 0x7F) {
                    } else {
                        throw new MalformedInputException(0);
                    }

                    // Worked example: JIS 0x30 0x21 gives c1 0x18 and lead 0x88, and an even row
                    // adds 0x7E, so the trail is 0x9F. JIS 0x21 0x21 gives lead 0x81 and, with an
                    // odd row and byte2 below 0x60, trail 0x40.
                    int c1 = (byte1 + 1) / 2;
                    int ch1 = (byte1 < 0x5F ? 0x70 : 0xB0) + c1;
                    int c2 = 0x7E;
                    if (byte1 % 2 == 0) {
                        // Even
                        c2 = 0x7E;
                    } else {
                        // Odd
                        if (byte2 < 0x60) {
                            c2 = 0x1F;
                        } else {
                            c2 = 0x20;
                        }
                    }
                    int ch2 = byte2 + c2;
                    pendingByte = ch2;
                    hasPendingByte = true;

                    return ch1;
                }
                default:
                    throw new RuntimeException();
                }
            } else {
                // Spaces, controls, bytes above 0x7E and the end-of-stream value -1 pass through
                // unchanged.
                return ch;
            }
        } else {
            hasPendingByte = false;

            return pendingByte;
        }
	}
}
