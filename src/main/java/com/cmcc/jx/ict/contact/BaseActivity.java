/*
 * Base activity that registers each instance with ContactManager from onCreate until onDestroy and
 * reports pause and resume to UEProbAgent. Subclasses must call super in these four callbacks to
 * keep both working.
 */
package com.cmcc.jx.ict.contact;

import android.app.Activity;
import android.os.Bundle;

import cmcc.ueprob.agent.UEProbAgent;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactManager.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		ContactManager.getInstance().remove(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    //ProbTAC埋点数据采集
	    UEProbAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    //ProbTAC埋点数据采集
	    UEProbAgent.onResume(this);
	}
}
