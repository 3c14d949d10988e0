/*
 * Builds a non-cancelable, full-size loading dialog whose progress image rotates with the
 * loading_rotate animation.
 */
package com.cmcc.jx.ict.contact.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcc.jx.ict.contact.R;

public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context) {

	LayoutInflater inflater = LayoutInflater.from(context);
	View v = inflater.inflate(R.layout.loading_dialog, null);
	// Only the dialog_view RelativeLayout is used as content, and it must be the inflated root or
	// lack a parent.
	RelativeLayout layout = (RelativeLayout) v.
	        findViewById(R.id.dialog_view);
	ImageView img = (ImageView) v.findViewById(R.id.progress);
	Animation loadingAnimation = AnimationUtils.loadAnimation(context,
	        R.anim.loading_rotate);

	img.startAnimation(loadingAnimation);

	Dialog dialog = new Dialog(context, R.style.LoadingDialogTheme);
	// Back and outside touches do not close it, so the caller must dismiss it.
	dialog.setCancelable(false);
	dialog.setContentView(layout,
	        new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.MATCH_PARENT,
	                RelativeLayout.LayoutParams.MATCH_PARENT));

	return dialog;
    }

}
