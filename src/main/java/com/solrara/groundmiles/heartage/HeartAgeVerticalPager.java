/*
 * Shows heart-age content in a vertically paging view whose pages shrink and fade as they scroll
 * away from the centre. onCreate builds the adapter on the child fragment manager. onCreateView
 * then inflates the layout, attaches that adapter and installs the page transformer, so the
 * adapter already exists when the view is built. While paging, the transformer is called for each
 * page with that page's offset from the current position, and it sets the page's scale, vertical
 * shift and alpha from that offset.
 */
package com.solrara.groundmiles.heartage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.util.VerticalViewPager;

public class HeartAgeVerticalPager extends Fragment {

    /**
     * Smallest scale a page reaches, from an offset of a quarter page onward.
     */
    private static final float MIN_SCALE = 0.75f;
    /**
     * Lowest alpha for a page still in range; because it equals MIN_SCALE, the fade formula below
     * makes alpha equal to the scale factor.
     */
    private static final float MIN_ALPHA = 0.75f;

    /**
     * Variables
     * */
    private HeartAgeVerticalPagerAdapter mAdapter;

    /**
     * Views
     */
    private VerticalViewPager vVPHeartAgePager;

    @Override
    public void onCreate(Bundle ssInstanceState) {
        super.onCreate(ssInstanceState);
        initVars();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.heart_age_pager, container, false);

        initViews(view);
        initListeners();

        return view;
    }

    /**
     * Init variables
     * */
    private void initVars() {

        // Runs in onCreate, which comes before onCreateView, so initViews always attaches a
        // non-null adapter.
        mAdapter = new HeartAgeVerticalPagerAdapter(getChildFragmentManager(), getActivity());

    }

    /**
     * Views & Listeners inits
     * */
    @SuppressLint("NewApi")
    private void initViews(View view) {

        vVPHeartAgePager = (VerticalViewPager) view.findViewById(R.id.vVPHeartAgePager);

        vVPHeartAgePager.setAdapter(mAdapter);

        vVPHeartAgePager.setPageTransformer(true, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {

                // Before layout both sizes are 0, which makes both margins 0, so only scale and
                // alpha change.
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();

                // Pages more than one page above the current one are hidden; pages more than one
                // page below are hidden in the final else branch.
                if (position < -1) {
                    page.setAlpha(0);

                } else if (position <= 1) {

                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    // Example: a 500 by 1000 page at position 0.2 gets scale 0.8, vertMargin 100
                    // and horzMargin 50, so it is shifted by -100 + 25 = -75 and its alpha is 0.75
                    // + 0.05 / 0.25 * 0.25 = 0.8.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                    // Pages at negative offsets move down and pages at positive offsets move up by
                    // the same amount, pulling the shrunken neighbours toward the centre.
                    if (position < 0) {
                        page.setTranslationY(vertMargin - horzMargin / 2);
                    } else {
                        page.setTranslationY(-vertMargin + horzMargin / 2);
                    }

                    // Scale the page down (between MIN_SCALE and 1)
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    page.setAlpha(
                            MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
                    );

                } else {

                    page.setAlpha(0);

                }

            }
        });

    }

    private void initListeners() {



    }

}
