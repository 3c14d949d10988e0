/*
 * Wraps the inflated header layout in a container whose height follows the pull. That height is
 * set directly and clamped at 0, and setState switches the hint text and the progress bar's
 * visibility.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

/**
 * XListView's pull-to-refresh header: its visible height follows the pull; state 0 = normal,
 * 1 = ready (release to refresh), 2 = refreshing.
 */
public class XListViewHeader extends LinearLayout {
	private LinearLayout container;
	private View progressBar;
	private TextView hintView;

	public XListViewHeader(Context context) {
		super(context);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// The container starts at height 0, so the header is hidden until a pull sets a height.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Bottom gravity keeps the hint and progress bar at the lower edge while the visible
		// height grows.
		setGravity(Gravity.BOTTOM);
		progressBar = findViewById(R.id.xlistview_header_progressbar);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint);
	}

	public void setState(int state) {
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		// Any state other than 0 or 1 gets the refreshing text.
		hintView.setText(state == 0 ? "下拉刷新" : state == 1 ? "松开刷新数据" : "正在加载...");
	}

	public void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		// Negative heights clamp to 0; for example, -20 gives 0.
		lp.height = height < 0 ? 0 : height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return container.getLayoutParams().height;
	}
}
