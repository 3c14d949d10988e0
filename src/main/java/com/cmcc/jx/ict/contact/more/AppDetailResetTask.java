/*
 * Resets the detail screen to idle: progress goes to 0, the cancel row is hidden and the install
 * button is shown. It changes views, so it must run on the UI thread.
 */
package com.cmcc.jx.ict.contact.more;

import android.view.View;

class AppDetailResetTask implements Runnable
{
   final AppDetailActivity activity;
   
   AppDetailResetTask(AppDetailActivity activity)
   {
      this.activity = activity;
   }
   
   public void run()
   {
      this.activity.progressBar.setProgress(0);
      this.activity.cancelLayout.setVisibility(View.GONE);
      this.activity.installButton.setVisibility(View.VISIBLE);
   }
}
