/*
 * Pushes a progress value, captured at construction, into the detail screen's progress bar; it
 * must run on the UI thread.
 */
package com.cmcc.jx.ict.contact.more;

class ProgressUpdateTask implements Runnable
{
   final AppDetailActivity activity;
   private final int progress;
   
   ProgressUpdateTask(AppDetailActivity activity, int progress)
   {
      this.activity = activity;
      this.progress = progress;
   }
   
   public void run()
   {
      this.activity.progressBar.setProgress(this.progress);
   }
}
