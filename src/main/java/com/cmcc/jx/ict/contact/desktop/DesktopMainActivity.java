/*
 * Main tabbed screen. Each tab button has a TabClickListener that calls showTab with that tab's
 * index. The fragment for a tab is created on its first visit; after that it is hidden and shown,
 * never replaced. The activity registers with ContactManager while alive and reports resume and
 * pause to UEProbAgent.
 */
package com.cmcc.jx.ict.contact.desktop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cmcc.ueprob.agent.UEProbAgent;

import com.cmcc.jx.ict.contact.ContactManager;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.ContactFragment;
import com.cmcc.jx.ict.contact.im.IMFragment;
import com.cmcc.jx.ict.contact.mailbox.MailBoxFragment;
import com.cmcc.jx.ict.contact.more.MoreFragment;

/**
 * The main screen: four tabs (contacts, chat, mail, more) over one fragment container. Each tab's
 * fragment is made on its first visit and kept.
 */
public class DesktopMainActivity extends FragmentActivity {

	/**
	 * Tab button ids. An index here also selects the fragment class and cached fragment at the
	 * same index.
	 */
	static final int[] TABS = { R.id.tab_contact, R.id.tab_chat, R.id.tab_mail, R.id.tab_more };

	final Class<?>[] fragmentClasses = {
			ContactFragment.class,
			IMFragment.class,
			MailBoxFragment.class,
			MoreFragment.class,
	};

	final Fragment[] fragments = new Fragment[TABS.length];

	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop_main);
		ContactManager.getInstance().add(this);
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setOnClickListener(new TabClickListener(this, i));
		}
		showTab(0);
	}

	void showTab(int index) {
		// Tapping the tab already shown does nothing, which avoids an empty transaction.
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			transaction.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = Fragment.instantiate(this, fragmentClasses[index].getName());
			transaction.add(R.id.desktop_content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		// Only the chosen tab button is marked selected.
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == index);
		}
		current = index;
	}

	/**
	 * On the contacts tab Back first climbs the directory; at its root it leaves.
	 */
	@Override
	public void onBackPressed() {
		// The cast assumes fragments[0] exists; onCreate guarantees that by showing tab 0.
		if (current != 0 || ((ContactFragment) fragments[0]).removeDepartmentByBackEvent()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the super call, so ContactManager never holds a destroyed activity.
		ContactManager.getInstance().remove(this);
		super.onDestroy();
	}
}
