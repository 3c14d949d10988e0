/*
 * Which character set the last escape sequence selected in the decoder.
 */
package com.cmcc.jx.ict.contact.mailbox.decoder;

enum JisMode {
    ASCII,
    JISX0201,
    JISX0208,
}
