// Stand-in for ActionBarSherlock's navigation-drawer add-on class com.actionbarsherlock.internal.navigationdrawer.SherlockActionBarDrawerToggle: the support-v4 drawer toggle as it is.
package com.actionbarsherlock.internal.navigationdrawer;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

public class SherlockActionBarDrawerToggle extends ActionBarDrawerToggle {

	public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
	}
}
