/*
 * Ignores the intent's content and, on each broadcast, posts a ReloadAppsTask to the download
 * center's UI thread so the installed apps and the app list refresh there.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadCompleteReceiver extends BroadcastReceiver
{
   final AppDownloadCenterActivity activity;
   
   DownloadCompleteReceiver(AppDownloadCenterActivity activity)
   {
      this.activity = activity;
   }
   
   public void onReceive(Context context, Intent intent)
   {
      this.activity.runOnUiThread(new ReloadAppsTask(this));
   }
}
