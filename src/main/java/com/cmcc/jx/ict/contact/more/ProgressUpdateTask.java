package com.cmcc.jx.ict.contact.more;

/**
 * Holds one progress value so it can be posted as a Runnable and applied to the bar later.
 */
class ProgressUpdateTask implements Runnable
{
   final AppDetailActivity activity;
   private final int progress;
   
   ProgressUpdateTask(AppDetailActivity paramAppDetailActivity, int paramInt)
   {
      this.activity = paramAppDetailActivity;
      this.progress = paramInt;
   }
   
   public void run()
   {
      this.activity.progressBar.setProgress(this.progress);
   }
}
