/*
 * Click handler for a voice bubble. It plays the file at path through the activity's shared
 * AudioRecorder, creating that recorder on first use. It hands the recorder a new
 * VoicePlayCallback that animates this listener's voiceView.
 */
package com.cmcc.jx.ict.contact.im;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.cmcc.jx.ict.contact.R;

import java.io.File;

class VoicePlayClickListener implements OnClickListener {
	final ChatMessageAdapter owner ;
	
    /**
     * Animation and still-icon resources for sent and received bubbles; VoicePlayCallback chooses
     * between them using isSend.
     */
    int sendPlayAnimation = R.anim.animation_play_voice_right;
    int receivePlayAnimation = R.anim.animation_play_voice_left;
    int sendStopIcon = R.drawable.chatto_voice_playing;
    int receiveStopIcon = R.drawable.chatfrom_voice_playing;

    private String path;
    boolean isSend;

    ImageView voiceView;

    public VoicePlayClickListener(ChatMessageAdapter owner, String path, boolean isSend, ImageView iv_voice) {
    	this.owner = owner ;
        this.path = path;
        this.isSend = isSend;
        this.voiceView = iv_voice;
    }

    @Override
    public void onClick(View v) {
        File file = new File(path);
        // Only existing files whose names end in .amr or .mp3 are played; for any other path the
        // click does nothing.
        if (file.exists() && (file.getName().endsWith(".amr") || file.getName().endsWith(".mp3")) ) {
            if (owner.activity.recorder == null) {
            	owner.activity.recorder = new AudioRecorder(path, owner.activity);
            }
            owner.activity.recorder.play(path, new VoicePlayCallback(this));
        }
    }
}
