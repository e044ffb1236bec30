/*
 * Shows a swipeable walkthrough of six fixed help pages in a ViewPager, with a circle indicator
 * and a button whose label switches from skip to start on the last page. onCreate builds the page
 * list and, when an activity is attached, reads the isSamsung parameter and creates the adapter;
 * onCreateView then binds the pager, indicator and button. initVars must therefore run before
 * initViews. The page listener and the adapter share the isSamsung value, which adds one leading
 * page to the count, so both must agree on it. Tapping the button hands control to the hosting
 * InitActivity.
 */
package com.solrara.groundmiles.howtouse;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.HowToUsePage;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class HowToUseFragment extends SherlockFragment {
	private ViewPager pHowToUseFragment;
	private Button bHowToUseFragmentSkip;
	private CirclePageIndicator mIndicator;
	private ArrayList<HowToUsePage> pages;
	private HowTousePagerAdapter pagerAdapter;
	/**
	 * Read once in initVars and passed to the adapter; onPageSelected uses the same value to work
	 * out which position is last.
	 */
	private boolean isSamsung;

	public static HowToUseFragment newInstance(String title) {
		HowToUseFragment f = new HowToUseFragment();

		return f;
	}

	private void initVars() {
		pages = new ArrayList<HowToUsePage>();

		pages.add(new HowToUsePage(R.string.howtouse_title1,
		        R.drawable.how_to_use1, R.string.howtouse_text1));
		pages.add(new HowToUsePage(R.string.howtouse_title2,
		        R.drawable.how_to_use2, R.string.howtouse_text2));
		pages.add(new HowToUsePage(R.string.howtouse_title3,
		        R.drawable.how_to_use3, R.string.howtouse_text3));
		pages.add(new HowToUsePage(R.string.howtouse_title4,
		        R.drawable.how_to_use4, R.string.howtouse_text4));
		pages.add(new HowToUsePage(R.string.howtouse_title5,
		        R.drawable.how_to_use5, R.string.howtouse_text5));
		pages.add(new HowToUsePage(R.string.howtouse_title6,
		        R.drawable.how_to_use6, R.string.howtouse_text6));
		
		// Without an activity, pagerAdapter stays null and isSamsung keeps its default of false.
		if (getActivity() != null) {
			// The cast expects the host to extend BaseActivity; the second argument supplies false
			// when the parameter is absent.
			isSamsung = ((BaseActivity) getActivity()).getBooleanParameter(
					BupaGroundMilesApp.PARAMETERS.BOOL_IS_SAMSUMG_FLAG, false);
			
			pagerAdapter = new HowTousePagerAdapter(getActivity(), pages, isSamsung);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		initVars();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		final View v = inflater.inflate(
		        R.layout.how_to_use_fragment, container, false);
		initViews(v);
		initListeners();
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fake_to_center, menu);
		// The action view is made invisible and unclickable rather than removed, so it still takes
		// up its space in the bar but ignores taps.
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void initViews(View v) {
		pHowToUseFragment = (ViewPager) v.findViewById(R.id.pHowToUseFragment);
		bHowToUseFragmentSkip = (Button) v.findViewById(R.id.bHowToUseFragmentSkip);
		pHowToUseFragment.setAdapter(pagerAdapter);
		mIndicator = (CirclePageIndicator) v.findViewById(R.id.pIHowToUseFragment);
        // The indicator is bound after the pager has its adapter, so it can read the page count;
        // setCurrentItem(0) starts on the first page.
        mIndicator.setViewPager(pHowToUseFragment);
        mIndicator.setCurrentItem(0);
        // Under NavDrawerActivity the button is hidden, since its click handler casts the host to
        // InitActivity.
        if (getActivity() instanceof NavDrawerActivity) {
        	bHowToUseFragmentSkip.setVisibility(View.GONE);
        }
	}

	private void initListeners() {
		OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Samsung builds show one extra leading page
				if (isSamsung) {
					// With isSamsung the adapter has pages.size() + 1 positions, so the last
					// position is pages.size(). For six pages that is 6; the else branch uses 5.
					if (position >= pages.size()) {
						bHowToUseFragmentSkip.setText(R.string.how_to_use_fragment_start);
					} else {
						bHowToUseFragmentSkip.setText(R.string.how_to_use_fragment_skip);
					}
				} else {
					if (position >= pages.size() - 1) {
						bHowToUseFragmentSkip.setText(R.string.how_to_use_fragment_start);
					} else {
						bHowToUseFragmentSkip.setText(R.string.how_to_use_fragment_skip);
					}					
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
		// The listener is registered on the indicator, which forwards page changes to it once it
		// is bound to the pager.
		mIndicator.setOnPageChangeListener(onPageChangeListener);
		
		// Only reachable when the host is not a NavDrawerActivity, because initViews hides the
		// button in that case.
		bHowToUseFragmentSkip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((InitActivity) getActivity()).goToLoginSelectOption();
			}
		});
	}
}
