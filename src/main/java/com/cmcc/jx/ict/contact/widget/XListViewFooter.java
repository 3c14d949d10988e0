/*
 * Inflates the footer layout once, then only adjusts its inner content view. The pull grows that
 * view's bottom margin, hide and show switch its height between 0 and wrap_content, and setState
 * swaps the hint text for the progress bar.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

/**
 * XListView's load-more footer: the pull raises its bottom margin; state 0 = normal, 1 = ready
 * (release to load), 2 = loading.
 */
public class XListViewFooter extends LinearLayout {
	private View content;
	private View progressBar;
	private TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		addView(LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = findViewById(R.id.xlistview_footer_content);
		progressBar = findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) findViewById(R.id.xlistview_footer_hint);
	}

	public void setState(int state) {
		// In state 2 only the progress bar shows; in any other state only the hint shows.
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		hintView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
		// Every state except 1 gets the normal hint, so state 2 also sets that text even though
		// the hint is hidden.
		hintView.setText(state == 1 ? "松开载入更多" : "查看更多");
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, so the margin keeps its last non-negative value.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.bottomMargin = height;
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	public void hide() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Height 0 keeps the footer in the list while it takes no space; show restores
		// wrap_content.
		lp.height = 0;
		content.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);
	}
}
