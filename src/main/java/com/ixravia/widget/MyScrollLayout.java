/*
 * Lays its children side by side, each one layout-width wide, and pages between them by scrolling
 * its own content sideways. A drag moves the content directly. On release, snapToScreen picks the
 * page and starts a Scroller animation, which computeScroll advances frame by frame. mCurScreen
 * holds the page the layout is on or heading to, and onLayout scrolls back to that page whenever
 * layout runs.
 */
package com.ixravia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 子页面横向并排, 左右滑动翻页, 翻页后通过 OnViewChangeListener 通知当前页
 */
public class MyScrollLayout extends ViewGroup {

	private Scroller mScroller;
	/**
	 * Index of the target page, kept within 0 to childCount-1 by snapToScreen; onLayout rebuilds
	 * the scroll offset from it.
	 */
	private int mCurScreen;
	/**
	 * mLastMotionX is the previous x, used for step-by-step dragging; mDownX is where the gesture
	 * began, used for the intercept threshold and the page decision.
	 */
	private float mLastMotionX;
	private float mDownX;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own specs, so every page is measured like the layout
			// itself.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width; with width 1080 the third child starts at
			// 2160.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Keeps the current page in view after a resize or relayout.
		scrollTo(mCurScreen * width, 0);
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to real pages, so a swipe past the first or last page snaps back to it; with no
		// children it gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels: a 540 px move takes 540 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			// The listener learns the target page as the animation starts, also when the page
			// stays the same.
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; each frame scrolls to the current point and asks for
		// another redraw until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	// 横向滑动时拦截, 点击仍交给子控件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastMotionX = ev.getX();
		}
		// Only a move of more than 10 px from the down point is taken over; taps and small moves
		// stay with the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left (x falling) scrolls the content right by the same number of
			// pixels.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过页宽的四分之一翻到相邻页, 否则回到当前页
			float moved = mDownX - x;
			// With width 1080 the threshold is 270 px: a 300 px leftward drag gives moved 300 and
			// step +1, a 200 px drag gives step 0 and stays.
			int step = Math.abs(moved) > getWidth() / 4 ? (moved > 0 ? 1 : -1) : 0;
			snapToScreen(mCurScreen + step);
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}
}
