/*
 * Makes the whole frame act as the ViewPager it holds. onFinishInflate takes the first child as
 * the pager and registers the frame as its page-change listener. The adapter, the current item and
 * the selection callback all pass through to that pager. onSizeChanged keeps the frame's centre
 * for onTouchEvent, and the scroll-state callback turns on redrawing for as long as pages move.
 */
package com.solrara.groundmiles.mygroups.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Carousel frame around its first child, a ViewPager narrower than the frame. Children are not
 * clipped, so the neighbouring pages show beside the current one, and touches anywhere in the
 * frame are handed to the pager as if they started at its centre.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private OnPageSelected onPageSelected;
	private Point mCenter = new Point();
	private Point mInitialTouch = new Point();
	private boolean mNeedsRedraw = false;

	public interface OnPageSelected {
		void onPageSelected(int position);
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must put the ViewPager first, since any other first child fails this cast.
		// setAdapter, getCurrentItem and setCurrentChildren use mPager, so they only work after
		// inflation.
		mPager = (ViewPager) getChildAt(0);
		mPager.setOnPageChangeListener(this);
	}

	public void setOnPageSelectedListener(OnPageSelected onPageSelected) {
		this.onPageSelected = onPageSelected;
	}

	public void setAdapter(PagerAdapter adapter) {
		mPager.setAdapter(adapter);
	}

	public int getCurrentItem() {
		return mPager.getCurrentItem();
	}

	public void setCurrentChildren(int position) {
		mPager.setCurrentItem(position);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}

	/**
	 * Every event of a gesture is moved by the same offset, the one that puts its first touch at
	 * the centre, so a drag that starts on a neighbouring card still scrolls the pager.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialTouch.x = (int) ev.getX();
			mInitialTouch.y = (int) ev.getY();
		}
		// Example: a 600-pixel-wide frame has its centre at x 300. A down at x 500 gives an offset
		// of -200, so a later move to 450 reaches the pager at 250, the same 50-pixel drag the
		// finger made.
		ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
		return mPager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The pages outside the pager's bounds are drawn by this frame, so it redraws while they
		// move.
		if (mNeedsRedraw) {
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (onPageSelected != null) {
			onPageSelected.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// True while dragging or settling and false once idle, so onPageScrolled stops
		// invalidating when nothing moves.
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
	}

}
