package com.cmcc.jx.ict.contact.util;

/**
 * Base64 encoding and decoding.
 *
 */
public class Base64{

	/**
	 * Index 64 is '=', which encode uses as the padding character.
	 */
	private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
	private static byte[] decodeTable = new byte[256];
	static{
		for(int i = 0;i<256;i++){
			// -1 marks characters outside the alphabet, including '='; decode skips them.
			decodeTable[i] = -1;
		}
		
		for(int i = 'A';i<='Z';i++){
			decodeTable[i] = (byte)(i - 'A');
		}
		
		for(int i = 'a';i<='z';i++){
			decodeTable[i] = (byte)(i + 26 - 'a');
		}
		
		for(int i = '0';i<='9';i++){
			decodeTable[i] = (byte)(i + 52 - '0');
		}
		
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
	}
	
	public static byte[] decode(char[] data)
	{

		// Each 4 characters give 3 bytes, less one per trailing '='. For example, 8 characters
		// ending "==" give 6 - 2 = 4 bytes.
		int len = ((data.length + 3)/4)*3;
		if (data.length > 0 && data[data.length-1] == '=')
			--len;
		if (data.length > 1 && data[data.length-2] == '=')
			--len;
		byte[] out = new byte[len];

		int shift = 0; // # of excess bits stored in accum
		int accum = 0; // excess bits
		int index = 0;

		for(int ix = 0; ix < data.length; ix++){
			int value = decodeTable[data[ix] & 0xFF];

			if ( value >= 0 ) { // skip over non-code
				accum <<= 6; // bits shift up by 6 each time thru
				shift += 6; // loop, with new bits being put in
				accum |= value;
				if ( shift >= 8 ) { // whenever there are 8 or more shifted in,
					shift -= 8; // write them out (from the top, leaving any
					out[index++] = // excess at the bottom for next iteration.
							(byte)((accum >> shift) & 0xff);
				}
			}
		}

		// if there is STILL something wrong we just have to throw up now!
		if( index != out.length){
			// Reached when skipped characters or missing padding make the decoded count differ
			// from the estimate.
			throw new Error("miscalculated data length!");
		}

		return out;
	}
	
	public static String encode(byte[] data)
	{
		char[] out = new char[((data.length + 2) / 3) * 4];

		//
		// 3 bytes encode to 4 chars.  Output is always an even
		// multiple of 4 characters.
		//
		for ( int i=0, index=0; i<data.length; i+=3, index+=4 ) {
			boolean quad = false;
			boolean trip = false;

			int val = (0xFF & (int) data[i]);
			val <<= 8;
			if ( (i+1) < data.length ) {
				val |= (0xFF & (int) data[i+1]);
				trip = true;
			}
			val <<= 8;
			if ( (i+2) < data.length ) {
				val |= (0xFF & (int) data[i+2]);
				quad = true;
			}
			// A short final group is padded with index 64 ('='). For example, 1 leftover byte
			// gives 2 characters plus "==".
			out[index+3] = alphabet[(quad? (val & 0x3F): 64)];
			val >>= 6;
			out[index+2] = alphabet[(trip? (val & 0x3F): 64)];
			val >>= 6;
			out[index+1] = alphabet[val & 0x3F];
			val >>= 6;
			out[index+0] = alphabet[val & 0x3F];
		}

		return new String(out);

	}
}
