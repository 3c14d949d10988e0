/*
 * Drives voice recording from raw touch events on one button. Touch down starts the AudioRecorder
 * and the volume thread and sets the activity's isRecording flag. Move events compare the vertical
 * travel with a threshold to toggle cancel. Touch up or cancel calls finish, which stops
 * everything and then deletes or renames and sends the clip. All recording state lives on the
 * activity, so this listener and the activity's volume thread share it.
 */
package com.cmcc.jx.ict.contact.im;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.util.Util;

import java.io.File;
import java.io.IOException;

/**
 * The press-to-talk button: pressing records a voice message, with the recording hint; sliding
 * up shows that letting go cancels; letting go sends it as type 2, unless cancelled or shorter
 * than a second. The clip's file name ends in its length in tenths of a second
 * ("<time>_<tenths>.amr"), which is how the receiver learns the length
 * (IMCoreService.getVoiceLength).
 */
class VoiceTouchListener implements View.OnTouchListener {
	final IMChatActivity activity;
	/** How far up (in dp) the finger has to slide to cancel. */
	private static final int CANCEL_DISTANCE = 50;
	/**
	 * Whether the finger is currently far enough up to cancel. It is reset on every touch down.
	 */
	private boolean cancel;

	VoiceTouchListener(IMChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for ACTION_DOWN is what makes the view deliver the later MOVE and UP
		// events to this listener.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start(v, event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (activity.isRecording) {
				// Y grows downward, so sliding up makes the difference positive. At density 3 the
				// threshold is 150 px.
				boolean up = activity.recordStartY - event.getY() > CANCEL_DISTANCE * activity.getResources().getDisplayMetrics().density;
				// The hint is redrawn only when the state flips, not on every move event.
				if (up != cancel) {
					cancel = up;
					activity.showRecordHint(cancel ? 1 : 0);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (activity.isRecording) {
				// A system ACTION_CANCEL always discards the clip, whatever the finger position.
				finish(v, cancel || event.getAction() == MotionEvent.ACTION_CANCEL);
			}
			return true;
		default:
			return false;
		}
	}

	private void start(View v, MotionEvent event) {
		if (activity.recorder != null) {
			// Stops any clip that the previous recorder is playing before a new recording replaces
			// it.
			activity.recorder.stopPlaying();
		}
		cancel = false;
		activity.recordStartY = event.getY();
		activity.recorder = new AudioRecorder(ContactContants.FILE_VOICE_PATH + Util.getDate() + ".amr", activity);
		try {
			activity.recorder.start();
		} catch (IOException e) {
			Toast.makeText(activity, "无法录音", Toast.LENGTH_SHORT).show();
			// On failure isRecording stays false, so the following MOVE and UP events are ignored.
			return;
		}
		activity.showRecordHint(0);
		activity.audioLength = 0;
		activity.isRecording = true;
		// volumeUpdater runs on its own thread; finish ends it by clearing isRecording and
		// joining.
		activity.recordThread = new Thread(activity.volumeUpdater);
		activity.recordThread.start();
		((Button) v).setText("松开 结束");
	}

	private void finish(View v, boolean cancelled) {
		// Cleared before the join so the volume thread can see the flag and finish. The join waits
		// at most 500 ms.
		activity.isRecording = false;
		try {
			activity.recordThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		activity.recorder.stop();
		activity.recordDialog.dismiss();
		((Button) v).setText("按住说话");
		File clip = new File(activity.recorder.path);
		if (cancelled) {
			clip.delete();
		} else if (activity.audioLength < 1) {
			clip.delete();
			Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
		} else {
			String name = clip.getName();
			// For example, "abc.amr" with audioLength 3.46 becomes "abc_34.amr", because (int)
			// (3.46 * 10) = 34 tenths.
			File named = new File(clip.getParentFile(), name.substring(0, name.lastIndexOf('.')) + "_" + (int) (activity.audioLength * 10) + ".amr");
			if (!clip.renameTo(named)) {
				// If the rename fails, the original file is sent under its old name.
				named = clip;
			}
			// The millisecond clock narrowed to int serves as the message id. Type 2 is sent with
			// no text and the clip path.
			activity.sendMessage((int) System.currentTimeMillis(), 2, null, named.getPath(), false);
		}
	}
}
