/*
 * Carries one agent action and its arguments to a new thread, then calls the matching
 * TriggerThread_ method on UEProbAgent.mstatic_Agent. The constructors chain, so each one sets
 * only the fields its action needs. Fields it does not set stay null, or 0 for acc.
 */
package cmcc.ueprob.agent;

import android.content.Context;

/**
 * Runs one agent action off the caller's thread; the last constructor argument picks it:
 * 0 pause, 1 resume, 2 error, 3 event.
 */
class TriggerThread extends Thread {
	private final Context context;
	private final int action;
	private String appKey;
	private String reserved;
	private String eventId;
	private String attribute;
	private String label;
	private int acc;

	TriggerThread(Context context, int action) {
		this.context = context;
		this.action = action;
	}

	TriggerThread(Context context, String appKey, int action) {
		this(context, action);
		this.appKey = appKey;
	}

	TriggerThread(Context context, String appKey, String reserved, int action) {
		this(context, appKey, action);
		this.reserved = reserved;
	}

	TriggerThread(Context context, String appKey, String eventId, String attribute,
			String label, int acc, int action) {
		this(context, appKey, action);
		this.eventId = eventId;
		this.attribute = attribute;
		this.label = label;
		this.acc = acc;
	}

	@Override
	public void run() {
		// UEProbAgent.mstatic_Agent must be set before the thread starts. An action outside 0 to 3
		// makes the thread end without doing anything.
		switch (action) {
		case 0:
			UEProbAgent.mstatic_Agent.TriggerThread_OnPauseAction(context);
			break;
		case 1:
			UEProbAgent.mstatic_Agent.TriggerThread_OnResumeAction(context, appKey, reserved);
			break;
		case 2:
			UEProbAgent.mstatic_Agent.TriggerThread_OnErrorAction(context, appKey);
			break;
		case 3:
			UEProbAgent.mstatic_Agent.TriggerThread_OnEventAction(context, appKey, eventId,
					attribute, label, acc);
			break;
		}
	}
}
