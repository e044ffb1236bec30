/*
 * Hosts the badge screens in a child fragment area and switches between a mixed view and a
 * milestone view as two radio buttons are checked. onCreateView inflates the layout, finds the
 * buttons, wires their listeners and then shows the mixed view by default. Each switch replaces
 * the shared container's content with a new fragment tagged with its BADGES_TAB name, and records
 * the change on the child back stack.
 */
package com.solrara.groundmiles.mybadges;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.solrara.groundmiles.R;

/**
 * Container for My Badges
 * 
 */
public class MyBadgesFragmentContainer extends Fragment {

    private RadioButton rBBadgeFragmentTypeMilestone;
    private RadioButton rBBadgeFragmentTypeMixed;

    /**
     * These names are used as fragment tags for the two tabs, so each tab's fragment can be found
     * again by its tag.
     */
    public enum BADGES_TAB
    {
        MIXED,
        MILESTONE
    };
    /**
     * Create new instance of this Fragment
     * 
     * @return
     */
    public static MyBadgesFragmentContainer newInstance(String pageTitle)
    {
        MyBadgesFragmentContainer f = new MyBadgesFragmentContainer();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initVars();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.my_badge_fragment_container, container, false);

        initViews(v);
        initListeners();
        // The mixed tab is shown by default each time the view is created; the tag check stops a
        // second copy being added when one is already there.
        goToBadgesMixed();

        return v;

    }

    private void initVars()
    {

    }

    private void initViews(View v)
    {
        rBBadgeFragmentTypeMixed = (RadioButton) v.findViewById(R.id.rBBadgeFragmentTypeMixed);
        rBBadgeFragmentTypeMilestone = (RadioButton) v.findViewById(R.id.rBBadgeFragmentTypeMilestone);
    }

    private void initListeners()
    {
        rBBadgeFragmentTypeMilestone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The listener also fires when the button is unchecked; only the checked event
                // switches tabs.
                if (isChecked)
                    goToBadgesMilestone();
            }
        });

        rBBadgeFragmentTypeMixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    goToBadgesMixed();
            }
        });
    }

    private void goToBadgesMixed()
    {
        FragmentManager fm = getChildFragmentManager();
        // The mixed fragment is only put in when no fragment tagged MIXED is added; one on the
        // back stack is still found by its tag.
        Fragment shown = fm.findFragmentByTag(BADGES_TAB.MIXED.name());
        if (shown == null || !shown.isAdded())
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // replace removes whatever fragment is in the container and adds a new mixed fragment
            // under its tag.
            ft.replace(R.id.rLBadgeFragment, new MyBadgesMixedFragment(), BADGES_TAB.MIXED.name());
            // The change is saved on the child back stack without a name, so a pop restores the
            // previous tab's fragment.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void goToBadgesMilestone()
    {
        FragmentManager fm = getChildFragmentManager();
        Fragment shown = fm.findFragmentByTag(BADGES_TAB.MILESTONE.name());
        if (shown == null || !shown.isAdded())
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.rLBadgeFragment, new MyBadgesMilestoneFragment(), BADGES_TAB.MILESTONE.name());
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
