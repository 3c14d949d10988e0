/*
 * Drives one voice bubble's icon during playback. Start swaps in the send or receive animation and
 * runs it. Stop halts any running animation and shows the matching still icon.
 */
package com.cmcc.jx.ict.contact.im;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

class VoicePlayCallback implements AudioRecorder.MediaPlayerCallback {
	final VoicePlayClickListener holder ;
	
	VoicePlayCallback(VoicePlayClickListener holder) {
		this.holder = holder ;
	}

	@Override
	public void onStart() {
	    holder.voiceView.setBackgroundResource(holder.isSend ? holder.sendPlayAnimation : holder.receivePlayAnimation);
	    AnimationDrawable anim = (AnimationDrawable) holder.voiceView.getBackground();
	    anim.start();
	}
	
	@Override
	public void onStop() {
		Drawable background = holder.voiceView.getBackground() ;
		// The background may not be an animation, for example when stop arrives without a start,
		// so its type is checked before stopping it.
		if (background instanceof AnimationDrawable) {
            ((AnimationDrawable)background).stop();
        }
		holder.voiceView.setBackgroundResource(holder.isSend ? holder.sendStopIcon : holder.receiveStopIcon) ;
	}
}
