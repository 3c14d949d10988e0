/*
 * When playback finishes, first tells the recorder's playback callback to stop, then stops the
 * recorder's voice playback.
 */
package com.cmcc.jx.ict.contact.im;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class PlaybackCompletionListener implements OnCompletionListener {
	final AudioRecorder recorder ;
	
	PlaybackCompletionListener(AudioRecorder recorder) {
		this.recorder = recorder ;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        recorder.playbackCallback.onStop() ;
		recorder.stopPlayVoice() ;
	}

}
