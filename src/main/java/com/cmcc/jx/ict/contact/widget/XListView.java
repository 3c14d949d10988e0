/*
 * A list view with pull-down refresh and pull-up load-more. onTouchEvent turns drags at the top
 * into header height and drags at the bottom into footer bottom margin, damped by 1.8. On release
 * it calls onRefresh or onLoadMore through IXListViewListener when the pull passed its threshold,
 * then animates the header or footer back with a Scroller that computeScroll applies frame by
 * frame. The view registers itself as its own scroll listener and forwards events to the caller's
 * listener. Callers end each cycle with stopRefresh or stopLoadMore.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

public class XListView extends ListView implements OnScrollListener {
	/**
	 * A value of -1 means no drag is in progress; it is set back to -1 on release and seeded again
	 * on the next event.
	 */
	private float lastTouchY = -1; 
	/**
	 * Finger movement is divided by this, for example a 36 px drag grows the header by 20 px.
	 */
	private static final float scrollSpeedFactor = 1.8F; 
	private boolean pullLoadEnabled;
	private boolean pullRefreshEnabled = true;
	private int totalItemCount;
	private OnScrollListener outerScrollListener;
	/**
	 * Package-visible so that HeaderLayoutListener can measure it; its height becomes
	 * headerHeight, the pull threshold.
	 */
	RelativeLayout headerContent;
	/**
	 * Stays 0 until the first layout, so before then any pull counts as past the threshold.
	 */
	int headerHeight;
	private XListViewHeader header;
	/**
	 * While true, updateHeader leaves the header state alone and a release keeps the header open
	 * at headerHeight.
	 */
	private boolean refreshing = false; 
	private TextView headerTimeView;
	private XListView.IXListViewListener xListViewListener;
	
	private XListViewFooter footer;
	private boolean loadingMore;
	private boolean footerAdded = false;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	private Scroller scroller;

	/**
	 * Tells computeScroll whether the running Scroller drives the header height or the footer
	 * margin.
	 */
	private int scrollTarget;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void computeScroll(){
		// While the Scroller runs, each frame applies its current y to the header or the footer
		// and asks for another frame.
		if(scroller.computeScrollOffset()){
			if(scrollTarget == SCROLLBACK_HEADER){
				header.setVisiableHeight(scroller.getCurrY());
			}else{
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyXScrolling();
		}
		super.computeScroll();
	}
	
	private void notifyXScrolling(){
		if(this.outerScrollListener instanceof XListView.OnXScrollListener){
			((XListView.OnXScrollListener)this.outerScrollListener).onXScrolling(this);
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		// Stored so that touch handling can tell when the last row is visible.
		this.totalItemCount = totalItemCount;
		if(outerScrollListener != null){
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(outerScrollListener != null){
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event){
		// Seeds the last y when no ACTION_DOWN was seen, so the first move gives a zero delta and
		// not a jump measured from -1.
		if(lastTouchY == -1){
			lastTouchY = event.getRawY();
		}
		float deltaY;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			deltaY = event.getRawY() - lastTouchY;
			lastTouchY = event.getRawY();
			// At the top, a downward drag, or any drag while the header is already open, resizes
			// the header; for example deltaY -10 with header 30 shrinks it to 25 (-5.55 truncated
			// to -5).
			if(getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)){
				updateHeader(deltaY / scrollSpeedFactor);
				notifyXScrolling();
			}else if(getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)){
				// At the bottom an upward drag gives a negative deltaY, so the sign is flipped to
				// grow the margin.
				updateFooter(-deltaY / scrollSpeedFactor);
			}
			break;
		// Up, cancel and every other action end the drag.
		default:
			lastTouchY = -1; 
			if (getFirstVisiblePosition() == 0)  {
				// A release with the header taller than headerHeight starts a refresh; the reset
				// that follows then settles the header at headerHeight and does not close it.
				if(pullRefreshEnabled && header.getVisiableHeight() > headerHeight){
					refreshing = true;
					header.setState(2);
					if(xListViewListener != null){
						xListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if(getLastVisiblePosition() == totalItemCount - 1){
				// The 50 px margin matches the ready state that updateFooter shows.
				if(pullLoadEnabled && footer.getBottomMargin() > 50){
					startLoadMore();
				}			
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, right before the first adapter is set.
		if(!footerAdded){
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}
	
	/**
	 * Stores the caller's listener without replacing this view's own registration, so onScroll
	 * keeps updating totalItemCount and forwarding events.
	 */
	public void setOnScrollListener(OnScrollListener l ) {
        outerScrollListener = l;
    }
	
	/**
	 * The change is truncated to int. Unless a refresh is running or pull-refresh is off, the
	 * header shows state 1 past headerHeight and state 0 below it. setSelection(0) keeps the list
	 * at its top while the header changes.
	 */
	private void updateHeader(float delta) {
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		if (pullRefreshEnabled && !refreshing) {
			if (header.getVisiableHeight() > headerHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		setSelection(0); 
	}

	/**
	 * Animates the header to 0, or to headerHeight while refreshing; for example height 200 with
	 * headerHeight 120 during a refresh scrolls by -80 over 400 ms. It does nothing when the
	 * header is closed or, during a refresh, no taller than headerHeight.
	 */
	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		if (height == 0) 
			return;
		if (refreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0; 
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = SCROLLBACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}
	
	private void updateFooter(float delta) {
		// The margin changes on every call, but the footer state is only updated when pull-load is
		// on and no load is running.
		int height = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loadingMore) {
			if (height > 50) {
				footer.setState(1);
			} else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		// The footer always springs back to a zero margin, including when a load has just started.
		if (bottomMargin > 0) {
			scrollTarget = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}
	
	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Goes through super because the override only stores the caller's listener; this makes
		// the view its own real scroll listener.
		super.setOnScrollListener(this);
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
		headerTimeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header is added at construction, while the footer waits for setAdapter.
		addHeaderView(header);
		footer = new XListViewFooter(context);
		// headerHeight is filled in after the first layout pass.
		header.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));
	}
	
	public void setPullRefreshEnable(boolean pullRefreshEnable) {
		pullRefreshEnabled = pullRefreshEnable;
		// INVISIBLE keeps the content's space. The header still follows drags, but refresh never
		// fires while this is off.
		if (!pullRefreshEnabled) { 
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}
	
	public void setPullLoadEnable(boolean pullLoadEnable) {
		pullLoadEnabled = pullLoadEnable;
		// Disabling hides the footer and drops its click handler; enabling also clears loadingMore
		// so a new load can start.
		if(!pullLoadEnabled){
			footer.hide();
			footer.setOnClickListener(null);
		}else{
			loadingMore = false;
			footer.show();
			footer.setState(0);
			footer.setOnClickListener(new FooterClickListener(this));
		}
	}
	
	/**
	 * 更新刷新时间 
	 * @param time
	 * 		String时间
	 */
	public void setRefreshTime(String time) {
		headerTimeView.setText(time);
	}

	/**
	 * 下拉刷新结束以后调用
	 */
	public void stopRefresh() {
		// refreshing is cleared first so that resetHeaderHeight closes the header fully.
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
		}
	}
	
	/**
	 * 主动执行刷新
	 */
	public void startRefresh() {
		// Opens the header to headerHeight at once, with no animation, then calls onRefresh.
		refreshing = true;
		header.setVisiableHeight(headerHeight);
		header.setState(2);
		
		if (xListViewListener != null) {
			xListViewListener.onRefresh();
		}
	}
	
	/**
	 * 加载更多结束以后调用
	 */
	public void stopLoadMore(){
		// Clearing loadingMore lets updateFooter change the footer state again.
		if (loadingMore == true) {
			loadingMore = false;
			footer.setState(0);
		}
	}
	
	/**
	 * Package-visible so that FooterClickListener can call it; it runs on a footer tap or on a
	 * release past 50 px.
	 */
	final void startLoadMore(){
		loadingMore = true;
		footer.setState(2);
		if(xListViewListener != null){
			xListViewListener.onLoadMore();
		}
	}
	
	public void setXListViewListener(XListView.IXListViewListener l) {
		xListViewListener = l;
	}

	/**
	 * Pass one to setOnScrollListener to also receive onXScrolling on header pulls and on each
	 * Scroller step.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}
	
	/**
	 * onRefresh comes from a release past the threshold or from startRefresh, and onLoadMore from
	 * a release or a footer tap; each should be ended with stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		
		public void onRefresh();
		public void onLoadMore();
	}

}
