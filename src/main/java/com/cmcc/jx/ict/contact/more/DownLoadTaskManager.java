/*
 * Runs download workers on a three-thread pool and tracks each download by package name in three
 * concurrent maps: the FutureTask given to the pool, the AppDownloadTask with status and progress,
 * and the worker callable. addDownloadTask submits a worker and marks the task waiting. removeTask
 * uses the same package name to flag the worker cancelled, dequeue it and notify listeners. Most
 * pool methods rebuild a shut-down pool first, so the singleton stays usable after
 * shutdownThreadPool.
 */
package com.cmcc.jx.ict.contact.more;

import android.app.NotificationManager;
import android.content.Context;

import com.cmcc.jx.ict.contact.ContactContants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public class DownLoadTaskManager {
	
	/**
	 * removeTask fires onCanceled for a task that is still waiting in the queue, and onCanceling
	 * for other tasks that have not finished.
	 */
	public interface DownloadListener{
		public void onSuccess(String pkgName);
		public void onFailure(String pkgName,String msg);
		public void onProgress(String pkgName,int progress,long downloaded);
		public void onCanceling(String pkgName);
		public void onCanceled(String pkgName);
	}
	
	public List<SectionListItem> dlTasks = new ArrayList<SectionListItem>();
	
	private static DownLoadTaskManager instance;//单例
	private ThreadPoolExecutor threadPool = null;
	
	Map<String, FutureTask<Object>> futureTasks = null;
	Map<String, AppDownloadTask> downloadTasks = null;
	private Map<String,Callable<Object>> callables = null;
	
	NotificationManager notificationManager = null;
	
	Context context;
	
	List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	
	private DownLoadTaskManager(Context context) {
		this.context = context;
		threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
		futureTasks = new ConcurrentHashMap<String, FutureTask<Object>>();
		downloadTasks = new ConcurrentHashMap<String,AppDownloadTask>();
		callables = new ConcurrentHashMap<String,Callable<Object>>();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * A rebuilt pool starts with a completed-task count of zero.
	 */
	private void ensurePoolAlive(){
		if(threadPool == null || threadPool.isShutdown()){
			threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
		}
	}
	
	/**
	 * mkdir creates only the last path element, and its result is ignored.
	 */
	final void ensureDownloadDirs(){
		//创建APP自己的目录
		File fileDir = new File(ContactContants.FILE_CONTACT);
		if(!fileDir.exists()){
			fileDir.mkdir();
		}
		//创建下载目录
		File downloadDir = new File(ContactContants.DOWNLOAD_PATH);
		if(!downloadDir.exists()){
			downloadDir.mkdir();
		}
	}
	
	/**
	 * The Context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static DownLoadTaskManager getInstance(Context context){
		if(instance == null){
			instance = new DownLoadTaskManager(context);
		}
		return instance;
	}
	
	public void addDownloadListener(DownloadListener l){
		listeners.add(l);
	}
	
	/**
	 * The worker is submitted before the task is marked waiting; adding the same package name
	 * again overwrites all three map entries.
	 */
	public void addDownloadTask(AppDownloadTask task){
		AppDownloadWorker worker = new AppDownloadWorker(this,task);
		
		executeAsyncTask(worker,task.packageName);
		
		task.status = AppDownloadTask.STATUS_WAITING_DOWNLOAD;
		downloadTasks.put(task.packageName, task);
		callables.put(task.packageName, worker);
	}
	
	/**
	 * The stored FutureTask is the exact Runnable that ThreadPoolExecutor.remove needs to drop a
	 * task that is still queued.
	 */
	public synchronized void executeAsyncTask(Callable<Object> callable, String pkgName) {
		ensurePoolAlive();
		FutureTask<Object> task = new FutureTask<Object>(callable);
		futureTasks.put(pkgName, task);
		threadPool.execute(task);
	}
	
	public AppDownloadTask getAppDownloadTask(String pkgName){
		if(downloadTasks != null){
			return downloadTasks.get(pkgName);
		}
		return null;
	}
	
	public synchronized long getCompletedTaskCount() {
		ensurePoolAlive();
		return threadPool.getCompletedTaskCount();
	}
	
	public synchronized Map<String, FutureTask<Object>> getFutureTasks() {
		return futureTasks;
	}
	
	public ThreadPoolExecutor getThreadPoolExecutor() {
		ensurePoolAlive();
		return threadPool;
	}
	
	public boolean isThreadPoolShutdown() {
		return threadPool.isShutdown();
	}
	
	/**
	 * Only queued tasks leave the pool; running ones continue, and downloadTasks and callables are
	 * left untouched.
	 */
	public synchronized void removeAllTasks() {
		ensurePoolAlive();
		Set<String> keys = futureTasks.keySet();
		for (String key : keys) {
			Object remove = futureTasks.remove(key);
			if (remove != null)
				threadPool.remove((Runnable) remove);
		}
	}
	
	public void removeDownloadListener(DownloadListener l){
		listeners.remove(l);
	}
	
	/**
	 * Does nothing when no FutureTask is stored. A waiting task is reset to pre-download at 0% and
	 * gets onCanceled. Any other state except downloaded-success becomes cancelling and gets
	 * onCanceling. The task stays in downloadTasks.
	 */
	public synchronized void removeTask(String pkgName) {
		ensurePoolAlive();
		FutureTask<Object> remove = futureTasks.get(pkgName);
		if (remove == null) {
			return;
		}
		Object object = futureTasks.remove(pkgName);
		AppDownloadTask task = downloadTasks.get(pkgName);
		AppDownloadWorker worker = (AppDownloadWorker) callables.remove(pkgName);
		if(worker != null){
			worker.setCancelled(true);
		}
		if (object != null) {
			threadPool.remove((Runnable) object);
		}
		if(task != null && listeners != null){
			//只是在队里中准备下载而已
			if(task.status == AppDownloadTask.STATUS_WAITING_DOWNLOAD){
				task.downloadedPecentage = 0;
				task.status = AppDownloadTask.STATUS_PRE_DOWNLOAD;
				for(int i = 0; i < listeners.size();i++){
					listeners.get(i).onCanceled(task.packageName);
				}
			}else if(task.status != AppDownloadTask.STATUS_DOWNLOADED_SUCCESS){
				task.status = AppDownloadTask.STATUS_CANCELLING;
				for(int i = 0; i < listeners.size();i++){
					listeners.get(i).onCanceling(task.packageName);
				}
			}
			
		}
	}
	
	/**
	 * Drops only the FutureTask entry.
	 */
	public synchronized void removeTaskFromMap(String packageName) {
		futureTasks.remove(packageName);
	}
	
	/**
	 * Stop the threadpool and shuttdown all the tasks in the threadpool
	 */
	public synchronized void shutdownThreadPool() {
		// shutdown lets running tasks finish, and a later pool call recreates the pool.
		removeAllTasks();
		threadPool.shutdown();
	}
}
