/*
 * Reports a failed download with a short toast and returns the detail screen to its start state:
 * progress 0, cancel row hidden, download button shown. It must run on the UI thread.
 */
package com.cmcc.jx.ict.contact.more;

import android.view.View;
import android.widget.Toast;

class DownloadFailedTask implements Runnable
{
   final AppDetailActivity activity;
   
   DownloadFailedTask(AppDetailActivity activity)
   {
      this.activity = activity;
   }
   
   public void run()
   {
      Toast.makeText(this.activity, "下载失败", Toast.LENGTH_SHORT).show();
      this.activity.progressBar.setProgress(0);
      this.activity.cancelLayout.setVisibility(View.GONE);
      this.activity.downloadButton.setVisibility(View.VISIBLE);
   }
}
