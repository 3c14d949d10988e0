/*
 * Runs on the UI thread for DownloadCompleteReceiver and calls loadInstalledApps before reloadApps
 * on the download center.
 */
package com.cmcc.jx.ict.contact.more;

class ReloadAppsTask implements Runnable
{
   final DownloadCompleteReceiver receiver;
   
   ReloadAppsTask(DownloadCompleteReceiver receiver)
   {
      this.receiver = receiver;
   }
   
   public void run()
   {
      this.receiver.activity.loadInstalledApps();
      this.receiver.activity.reloadApps();
   }
}
