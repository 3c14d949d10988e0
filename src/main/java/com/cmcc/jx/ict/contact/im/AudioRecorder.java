/*
 * Wraps one MediaRecorder for recording and one MediaPlayer for playback. start and stop bracket a
 * recording into path, and getAmplitude may be called from the polling thread meanwhile. play and
 * stopPlaying keep at most one clip playing and report its start and stop to the caller's
 * callback.
 */
package com.cmcc.jx.ict.contact.im;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Voice messages of the chat screen: records one clip as AMR to its path through the device's
 * MediaRecorder, and plays clips through one MediaPlayer at a time (the activity keeps one
 * instance, so a new clip stops the one playing).
 */
class AudioRecorder {
	final String path;
	final IMChatActivity activity;
	MediaRecorder mediaRecorder;
	MediaPlayer mediaPlayer;
	/** Told when the clip playing now starts and stops. */
	MediaPlayerCallback playbackCallback;
	private String playingPath;

	AudioRecorder(String path, IMChatActivity activity) {
		this.path = path;
		this.activity = activity;
	}

	/** Starts recording from the microphone into path. */
	void start() throws IOException {
		// Creates the clip's folder first, since MediaRecorder does not create it.
		new File(path).getParentFile().mkdirs();
		mediaRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, format, encoder, output file, prepare, start. A
		// step out of order throws IllegalStateException.
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(path);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			// On failure the recorder is released and the field cleared, so stop and getAmplitude
			// see no recorder.
			mediaRecorder.release();
			mediaRecorder = null;
			// Runtime failures are wrapped, so callers handle a single IOException.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	/** Stops recording; the clip is in path. */
	void stop() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException tooShort) {
				// stop right after start has no data: the file is unusable and the caller drops it
			}
			// Released even when stop threw, so the microphone is always freed.
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/** The loudest level since the last call, 0 when not recording. */
	double getAmplitude() {
		// The field is read once, so the null check and the call use the same recorder even if
		// stop clears the field on another thread.
		MediaRecorder recorder = mediaRecorder;
		try {
			return recorder == null ? 0 : recorder.getMaxAmplitude();
		} catch (IllegalStateException stopped) {
			return 0;
		}
	}

	/**
	 * Plays the clip at path, stopping the one playing; a click on the clip that is playing only
	 * stops it.
	 */
	void play(String path, MediaPlayerCallback callback) {
		// Computed before stopPlaying, which clears playingPath.
		boolean same = path.equals(playingPath);
		if (stopPlaying() && same) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			// A clip that cannot be opened is dropped quietly: nothing plays and the callback is
			// not called.
			player.release();
			return;
		}
		player.setOnCompletionListener(new PlaybackCompletionListener(this));
		mediaPlayer = player;
		playingPath = path;
		playbackCallback = callback;
		player.start();
		// onStart is called only after playback has begun.
		callback.onStart();
	}

	/** Stops the clip playing, if any, and tells its callback; returns whether one was playing. */
	boolean stopPlaying() {
		if (mediaPlayer == null) {
			return false;
		}
		// The old clip's callback is told before the player is released, so its view can reset.
		playbackCallback.onStop();
		stopPlayVoice();
		return true;
	}

	/**
	 * Releases the player without calling the callback. Callers that need the view reset use
	 * stopPlaying.
	 */
	void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			playingPath = null;
		}
	}

	interface MediaPlayerCallback {
		void onStart();

		void onStop();
	}
}
