/*
 * Polls the recorder while activity.isRecording is true. It runs on recordThread, accumulates
 * recording time and passes the latest amplitude to the UI thread.
 */
package com.cmcc.jx.ict.contact.im;

/**
 * Runs on recordThread while a voice message is recorded: every 100 ms it adds a tenth of a
 * second to audioLength and shows the microphone's level on the recording hint (unless the hint
 * shows that letting go cancels).
 */
class AmplitudePollRunnable implements Runnable {
	final IMChatActivity activity;

	AmplitudePollRunnable(IMChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.isRecording) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			// Checked again after the sleep, so a recording stopped during the wait adds no time
			// and reads no amplitude.
			if (!activity.isRecording) {
				return;
			}
			// Ten ticks add about 1.0 to audioLength, so audioLength is the recording time in
			// seconds, give or take a tick. For example, 30 ticks give about 3.0.
			activity.audioLength += 0.1f;
			activity.volumeLevel = activity.recorder.getAmplitude();
			activity.runOnUiThread(() -> {
				// Checked again on the UI thread, because recording may have stopped or the cancel
				// hint appeared since the post.
				if (activity.isRecording && !activity.recordCancelShown) {
					activity.updateVolumeImage();
				}
			});
		}
	}
}
