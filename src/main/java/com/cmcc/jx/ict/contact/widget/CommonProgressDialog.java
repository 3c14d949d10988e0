/*
 * Dialog with the ProgressDialogTheme style that shows an animated image and a settable message.
 */
package com.cmcc.jx.ict.contact.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

public class CommonProgressDialog extends Dialog {
    public CommonProgressDialog(Context context) {
	super(context, R.style.ProgressDialogTheme);
	setContentView(R.layout.common_progress_dialog);
	ImageView imageView = ((ImageView) findViewById(R.id.cmdImageView));
	// The image in common_progress_dialog must have an AnimationDrawable, which starts as soon as
	// the dialog is built.
	AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
	anim.start();
    }

    public void setMessageBody(CharSequence message) {
	TextView tv = (TextView) findViewById(R.id.cmdTextView);
	tv.setText(message);
    }
}
