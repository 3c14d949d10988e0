/*
 * Holds four int measures, lineWidth, lineHeight, lineCount and spacing, together with the
 * AutoWrapLinearLayout they belong to.
 */
package com.cmcc.jx.ict.contact.widget;

class WrapLineInfo {
      int lineWidth;
      int lineHeight;
      int lineCount;
      int spacing;
      final AutoWrapLinearLayout layout;
      
      WrapLineInfo(AutoWrapLinearLayout autoWrapLinearLayout) {
    	  this.layout = autoWrapLinearLayout;
      }
}
