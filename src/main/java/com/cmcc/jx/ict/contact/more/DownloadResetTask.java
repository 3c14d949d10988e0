/*
 * Does the same reset as DownloadFailedTask but without a toast: progress 0, cancel row hidden,
 * download button shown again. It must run on the UI thread.
 */
package com.cmcc.jx.ict.contact.more;

import android.view.View;

class DownloadResetTask implements Runnable
{
   final AppDetailActivity activity;
   
   DownloadResetTask(AppDetailActivity activity)
   {
      this.activity = activity;
   }
   
   public void run()
   {
      this.activity.progressBar.setProgress(0);
      this.activity.cancelLayout.setVisibility(View.GONE);
      this.activity.downloadButton.setVisibility(View.VISIBLE);
   }
}
