/*
 * Converts cumulative bytes written into a percentage of the task's totalLength and publishes it.
 * For example, 512 of 2048 bytes gives 25, because the long product is computed before dividing.
 */
package com.selrilin.sdk.manager;

import com.selrilin.sdk.entity.ProgressListener;

class UploadProgressListener implements ProgressListener {
    final FileUploadTask task;
    
    UploadProgressListener(final FileUploadTask task) {
        super();
        this.task = task;
    }
    
    @Override
    public void transferred(final long cumulativeBytes) {
        this.task.publish(new Integer[] { (int)(cumulativeBytes * 100L / this.task.totalLength) });
    }
}
