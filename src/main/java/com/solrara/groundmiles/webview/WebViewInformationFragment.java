/*
 * Inflates the page layout, and initViews sets up the WebView and starts loading before the view
 * is returned.
 */
package com.solrara.groundmiles.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrara.groundmiles.R;

/**
 * Shows the page named by the "url" argument. Links followed on the page open in the same view.
 */
public class WebViewInformationFragment extends Fragment {

	private WebView wVInformation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_web_view_information, container, false);

		initViews(v);

		return v;
	}

	private void initViews(View v) {
		wVInformation = (WebView) v.findViewById(R.id.wVInformation);
		wVInformation.setWebViewClient(new WebViewClient());
		// Needs arguments holding a "url" string. Without an arguments bundle, getArguments
		// returns null and this line throws.
		wVInformation.loadUrl(getArguments().getString("url"));
	}

}
