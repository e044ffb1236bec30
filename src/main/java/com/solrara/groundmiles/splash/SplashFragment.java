/*
 * Inflates the splash layout and does nothing else, leaving it to the fragment manager to attach
 * the view to the container.
 */
package com.solrara.groundmiles.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrara.groundmiles.R;

/**
 * Static splash screen. InitActivity's timer replaces it; this fragment does nothing by itself.
 */
public class SplashFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splash, container, false);
	}

}
