/*
 * Callback that receives a count of finished sync steps.
 */
package com.cmcc.jx.ict.contact.contact;

/**
 * Receives the number of sync steps just finished.
 */
interface StepListener {
	public void onStepsDone(int steps);
}
