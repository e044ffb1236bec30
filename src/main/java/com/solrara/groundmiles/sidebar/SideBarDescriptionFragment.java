/*
 * Shows one side-bar promotion. onCreate reads a SideBarInfo from the hosting NavDrawerActivity's
 * serializable parameters into sBI. onCreateView then fills the title, HTML description and
 * optional link button from it, and a tap on the button opens the button URL. sBI is the state
 * these steps share, so it must be set in onCreate, while an activity is attached, before
 * initViews reads it.
 */
package com.solrara.groundmiles.sidebar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.SideBarInfo;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.Util;

public class SideBarDescriptionFragment extends SherlockFragment {

	// Base declaration
	private RelativeLayout bBadgeShare;
	private TextView tVBadgeTitle, tVBadgeDescription, vBadgeButonCenter;

	private SideBarInfo sBI;

	public static SideBarDescriptionFragment newInstance(String title) {

		SideBarDescriptionFragment f = new SideBarDescriptionFragment();
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
		initVars();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fake_to_center, menu);

		// The inflated item keeps its action-bar slot, but its action view is hidden and ignores
		// taps.
		MenuItem item = menu.findItem(R.id.create_join_group);
		View view = item.getActionView();
		view.setClickable(false);
		view.setVisibility(View.INVISIBLE);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.side_bar_description, container, false);
		
		initViews(v);
		initListeners();

		return v;
	}

	private void initVars() {
		if (getActivity() != null) {
			sBI = (SideBarInfo) ((NavDrawerActivity) getActivity()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.SIDE_BAR_INFO);
		}
	}

	private void initViews(View v) {
		bBadgeShare = (RelativeLayout) v.findViewById(R.id.bBadgeShare);
		tVBadgeTitle = (TextView) v.findViewById(R.id.tVBadgeTitle);
		tVBadgeDescription = (TextView) v.findViewById(R.id.tVBadgeDescription);
		vBadgeButonCenter = (TextView) v.findViewById(R.id.vBadgeButonCenter);

		// The button is shown only when neither name nor URL is the literal text "null". A Java
		// null passes this check. INVISIBLE keeps the button's layout space, unlike GONE.
		if (!"null".equals(sBI.getButtonName()) && !"null".equals(sBI.getButtonURL())) {
			bBadgeShare.setVisibility(View.VISIBLE);
			vBadgeButonCenter.setText(sBI.getButtonName());
		} else
			bBadgeShare.setVisibility(View.INVISIBLE);

		tVBadgeTitle.setText(sBI.getPromotionTitle());
		// The description is parsed as HTML before Util.setClickableText applies it.
		Util.setClickableText(tVBadgeDescription, Html.fromHtml(sBI.getPromotionDescription()));
	}

	private void initListeners() {
		// The click is bound to the centered text view, not to the bBadgeShare container.
		vBadgeButonCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = sBI.getButtonURL();
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The ACTION_VIEW intent lets the system choose the app that handles the parsed
				// URL.
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});
	}
}
