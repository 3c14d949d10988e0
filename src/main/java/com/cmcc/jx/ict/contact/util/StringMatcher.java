/*
 * Tests whether a query occurs as a contiguous run inside a full string. A query character listed
 * in CONSONANTS matches any Hangul syllable that toConsonant maps to it, and all other characters
 * must match exactly. After each partial mismatch the scan restarts one position past where the
 * failed attempt began.
 */
package com.cmcc.jx.ict.contact.util;

public class StringMatcher {

    /**
     * toConsonant indexes this array by (syllable - 0xac00) / 588, so the order of the entries
     * matters.
     */
    private static final char[] CONSONANTS = {
        0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143,
        0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };
    
    private static boolean isHangulSyllable(char ch) {
        return !(ch < 0xac00 || ch > 0xd7a3);
    }
    
    private static boolean isConsonant(char ch) {
        boolean result = false;
        for (char con : CONSONANTS) {
            if (ch == con) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    private static char toConsonant(char ch) {
        if (isHangulSyllable(ch)) {
            // For example, 0xac00 gives index 0 and 0xac00 + 588 gives index 1.
            return CONSONANTS[(int)((ch -0xac00) / 588)];
        }else {
            return ch;
        }
    }

    public static boolean match(String strFull, String strPinYin) {
        boolean result = false;
        
        // Null inputs or a query longer than the full string give false, and an empty query gives
        // true.
        if (strFull != null && strPinYin != null && strPinYin.length() <= strFull.length()) {
            int j = 0; 
            int i = 0; 
            while (i < strFull.length() && j < strPinYin.length()) { 
                if (isHangulSyllable(strFull.charAt(i)) && isConsonant(strPinYin.charAt(j))) {
                    if (strPinYin.charAt(j) ==  toConsonant(strFull.charAt(i))) { 
                        i++; 
                        j++; 
                    } else { 
                        if (j > 0) { 
                            // For "aab" and "ab", the mismatch at i=1, j=1 restarts at i=1, and
                            // then "ab" matches at positions 1 and 2.
                            i = i - j + 1; 
                            j = 0; 
                        } else { 
                            i++; 
                        }
                    } 
                } else {
                    if (strPinYin.charAt(j) == strFull.charAt(i)) { 
                        i++; 
                        j++; 
                    } else { 
                        if (j > 0) { 
                            i = i - j + 1; 
                            j = 0; 
                        } else 
                            i++; 
                    }
                }
            }
    
            // The result is true only when every query character was consumed.
            if (j == strPinYin.length()) {
                result = true;
            }
        }

        return result;
    }

}
