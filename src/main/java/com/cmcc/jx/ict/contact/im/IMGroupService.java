/*
 * Service that cannot be bound, because onBind returns null. Its only work is to start
 * SyncGroupsServiceTask when the service is created.
 */
package com.cmcc.jx.ict.contact.im;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

public class IMGroupService extends Service{
    boolean started = true ;
    @Override
    public IBinder onBind( Intent intent ){
        return null ;
    }
    
    @TargetApi(11)
    @Override
    public void onCreate(){
        SyncGroupsServiceTask syncGroupsServiceTask = new SyncGroupsServiceTask(this);
        // On API 11 and above the task runs on the thread pool instead of the serial default
        // executor.
        if(Build.VERSION.SDK_INT >= 11){
            syncGroupsServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
        }else{
            syncGroupsServiceTask.execute() ;
        }
    }
}
