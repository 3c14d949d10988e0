/*
 * Sets the detail screen's status text to the cancelling message; it must run on the UI thread.
 */
package com.cmcc.jx.ict.contact.more;

class CancelingStatusTask implements Runnable
{
   final AppDetailActivity activity;
   
   CancelingStatusTask(AppDetailActivity activity)
   {
      this.activity = activity;
   }
   
   public void run()
   {
      this.activity.statusView.setText("正在取消任务...");
   }
}
