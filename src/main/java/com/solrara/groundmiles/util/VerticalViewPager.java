/*
 * setPageTransformer stores the caller's transformer and always installs a wrapper around it. The
 * constructor calls it with null, so the wrapper is active from the start. onInterceptTouchEvent
 * and onTouchEvent pass every event through swapXY before ViewPager reads it.
 */
package com.solrara.groundmiles.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically. The pages are still laid out side by side; every page is
 * moved back over the current one and then down by its position, and touches are read with x and
 * y swapped. A transformer set by a caller runs first and works on Y; the vertical offset is added
 * to whatever Y translation it sets.
 */
public class VerticalViewPager extends ViewPager {

	private PageTransformer pageTransformer;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, null);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		pageTransformer = transformer;
		super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {

			@Override
			public void transformPage(View page, float position) {
				// Reset first because the last line adds to the current Y. Without the reset, each
				// frame's offset would pile onto the last one.
				page.setTranslationY(0);
				if (pageTransformer != null) {
					pageTransformer.transformPage(page, position);
				}
				// A page at position 1 sits one width to the right, so minus width times position
				// brings it back over the current page.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getTranslationY() + position * page.getHeight());
			}
		});
	}

	/**
	 * Maps a vertical drag onto the horizontal one ViewPager understands, scaled to the view's
	 * size. Applying it twice gives back the original coordinates.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();

		// Example in a 400 by 800 view: a touch at (100, 600) becomes (300, 200). Being 600 of 800
		// down maps to 300 of 400 across.
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);

		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Restored so the pages get the event as it was.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

}
