/*
 * Lists app categories in a grid. onCreate wires the back button and the grid to an
 * AppCategoryAdapter, then sends a category list request whose result goes to an
 * AppCategoryLoadListener. Tapping a cell opens AppDownloadCenterActivity for that category,
 * passing its id and name taken from the kinds list.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.HttpThreadRequest;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Read by grid position on item click, so it must hold the categories in the same order the
	 * adapter shows them.
	 */
	List<AppCategoryItem> kinds = new ArrayList<AppCategoryItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_category_activity);

		bindGridView();
		loadCategories();

	}

	private void bindGridView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.kind_list);
		gridView.setOnItemClickListener(this);
		adapter = new AppCategoryAdapter(this);
		gridView.setAdapter(adapter);
	}

	private void loadCategories() {
		// Requests appkind/list.action with the fixed parameter string categoryId=1 and shows the
		// request's dialog while it runs.
		HttpThreadRequest req = new HttpThreadRequest(this,
				"categoryId=1", "appkind/list.action");
		req.showDialog();
		req.runOneWithStringParams();
		req.setLoadDataComplete(new AppCategoryLoadListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle data = new Bundle();
		// The category's appId field travels under the kind_id key and its kindName under title.
		data.putInt("kind_id",kinds.get(position).appId);
		data.putString("title", kinds.get(position).kindName);
		startActivity(new Intent(AppCategoryActivity.this, AppDownloadCenterActivity.class)
				.putExtras(data));
	}

	AppCategoryAdapter adapter;

	private GridView gridView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}

	}
}
