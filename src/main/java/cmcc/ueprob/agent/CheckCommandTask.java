/*
 * Runs the agent's check-command-and-write-file-cache call for one context and command JSON on a
 * worker thread. A static lock shared by every instance makes these calls run one at a time. Any
 * exception is logged, not rethrown.
 */
package cmcc.ueprob.agent;

import android.content.Context;

import org.json.JSONObject;

final class CheckCommandTask implements Runnable {
	private Context		context		= null;					//上下文Context
	private JSONObject	commandJson	= null;					//请求响应的json包	
	private UEProbAgent agent			= UEProbAgent.mstatic_Agent;
	
	private static final Object lock= new Object();	//防止多线程写入的锁
	
	public CheckCommandTask(UEProbAgent agent, Context context, JSONObject json){
		this.context		= context;
		this.commandJson	= json;
	}
	
	/*
	 * 多线程中运行的代码
	 */
	
	@Override
	public void run(){
		try{
			synchronized(lock){
				agent.UEProbAgentThread_CheckCommandAndWriteFileCache(context, commandJson);
			}
		}
		catch (Exception ex){
			Utilities.Log_Exception("Exception occurred when sending message.", ex);
		}
	}

}
