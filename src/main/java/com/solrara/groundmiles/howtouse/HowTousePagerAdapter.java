/*
 * Supplies the pages for the how-to-use ViewPager: one view per HowToUsePage and, when isSamsung
 * is true, an extra page at position 0 whose text carries HTML links. instantiateItem inflates
 * each page on demand, adds it to the container and returns the view itself as the page key.
 * destroyItem removes that view, and isViewFromObject compares against it. The leading page's
 * touch listener finds the link under the finger and opens its URL in a WebViewInformationFragment
 * through whichever host activity is the context. getItemPosition makes every page rebuild when
 * the data set changes.
 */
package com.solrara.groundmiles.howtouse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.HowToUsePage;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.webview.WebViewInformationFragment;

import java.util.ArrayList;

public class HowTousePagerAdapter extends PagerAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private ArrayList<HowToUsePage> items;
	private boolean isSamsung;

	public HowTousePagerAdapter(final Context ctx,
			ArrayList<HowToUsePage> items, boolean isSamsung) {
		this.ctx = ctx;
		// The list is kept by reference, so the fragment's pages list and this adapter read the
		// same items.
		this.items = items;
		this.inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isSamsung = isSamsung;
	}

	@Override
	public int getCount() {
		// For six items this gives 7 positions when isSamsung is set, otherwise 6.
		return isSamsung ? items.size() + 1 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key from instantiateItem is the page view itself, so an identity check is enough;
		// the cast expects each page layout's root to be a LinearLayout.
		return view == ((LinearLayout) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		final View v;

		// True exactly when isSamsung is false, so positions map straight onto items without an
		// offset.
		if (getCount() < items.size() + 1) {
			// Inflated without a parent and added to the container by hand below.
			v = inflater.inflate(R.layout.how_to_use_fragment_page, null);
			TextView tVHowToUsePageTitle = (TextView) v
					.findViewById(R.id.tVHowToUsePageTitle);
			ImageView iVHowToUsePageImage = (ImageView) v
					.findViewById(R.id.iVHowToUsePageImage);
			TextView tVHowToUsePageMessage = (TextView) v
					.findViewById(R.id.tVHowToUsePageMessage);

			HowToUsePage page = items.get(position);
			tVHowToUsePageTitle.setText(page.getTitleResId());
			iVHowToUsePageImage.setImageResource(page.getImageResId());
			tVHowToUsePageMessage.setText(page.getMessageResId());
			
			((ViewPager) container).addView(v);
		} else {
			// Samsung builds get an extra leading page with a link
			if (position == 0) {
				v = inflater.inflate(R.layout.how_to_use_fragment_page_samsung,
						null);
				TextView tVTutorialSamsungUrl = (TextView) v
						.findViewById(R.id.tVTutorialSamsungUrl);
				// The footer string takes the url_explore string as its format argument and is
				// then parsed as HTML, so its anchor becomes a URLSpan the touch listener can
				// find.
				tVTutorialSamsungUrl.setText(Html.fromHtml(ctx.getString(R.string.tutorial_samsung_footer,
						ctx.getString(R.string.url_explore))));
				// Link taps are handled here instead of by a movement method, so URLs open inside
				// the app rather than in an external browser.
				tVTutorialSamsungUrl.setOnTouchListener(new View.OnTouchListener() {

					// Opens tapped links in the in-app web view
					@Override
					public boolean onTouch(View v, MotionEvent event) {
				        TextView widget = (TextView) v;
				        CharSequence text = widget.getText();
				        // Only styled text can carry link spans; plain text falls through to
				        // return false.
				        if (text instanceof Spanned) {
				            Spannable buffer = null;
				            
				            // Either kind of span text is copied into a new Spannable, which
				            // getSpans and Selection below work on.
				            if (text instanceof SpannedString) {
				            	SpannedString buffer0 = (SpannedString)text;
				            	buffer = Spannable.Factory.getInstance().newSpannable(buffer0.subSequence(0, buffer0.length()));
				            } else {
				            	try {
				            		SpannableString buffer0 = (SpannableString)text;
				            		buffer = Spannable.Factory.getInstance().newSpannable(buffer0.subSequence(0, buffer0.length()));
				            	} catch (Exception e) {
				            		e.printStackTrace();
				            	}
				            }
			            	int action = event.getAction();
			            	if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			            	   // Touch coordinates are moved from view space into text-layout
			            	   // space by removing the padding and adding the scroll. For example,
			            	   // x = 120 with 16 px of left padding and no scroll gives 104.
			            	   int x = (int)event.getX();
			            	   int y = (int)event.getY();
			
			            	   x -= widget.getTotalPaddingLeft();
			            	   y -= widget.getTotalPaddingTop();
			
			            	   x += widget.getScrollX();
			            	   y += widget.getScrollY();
			
			            	   Layout layout = widget.getLayout();
			            	   // Finds the line under y, then the character offset on that line
			            	   // nearest to x.
			            	   int line = layout.getLineForVertical(y);
			            	   int off = layout.getOffsetForHorizontal(line, x);
			
			            	   // Only spans covering that exact offset count; an empty result
			            	   // means the touch missed every link.
			            	   ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			
			            	   if (link.length != 0) {
			            	       // The URL opens on finger up; finger down only highlights the
			            	       // link below.
			            	       if (action == MotionEvent.ACTION_UP) {
			            	    	   final String title = ctx.getString(R.string.tutorial_samsung_discover);
			            	    	   // ctx is the context given to the constructor; other host
			            	    	   // types open nothing but still consume the event.
			            	    	   if (ctx instanceof InitActivity) {
				            	    	   	Bundle args = new Bundle();
				            	    	   	// The URL goes to the web view fragment under the
				            	    	   	// "url" argument key; the cast relies on fromHtml
				            	    	   	// turning anchors into URLSpans.
				            	    	   	args.putString("url", 
				            	    		    ((URLSpan)link[0]).getURL());
				            	    	   	WebViewInformationFragment wVF = new WebViewInformationFragment();
				            	    	   	wVF.setArguments(args);
				            	    		((InitActivity) ctx)
															.navigateLowLevelContentFragment(
																	wVF, title,
																	WebViewInformationFragment.class
																			.getSimpleName());
			            	    	   } else if (ctx instanceof NavDrawerActivity) {
			            	    		   Bundle args = new Bundle();
			            	    	   		args.putString("url", 
			            	    		    	((URLSpan)link[0]).getURL());
		            	    	   			WebViewInformationFragment wVF = new WebViewInformationFragment();
		            	    	   			wVF.setArguments(args);
			            	    	   		((NavDrawerActivity) ctx)
													.navigateLowLevelContentFragment(
															wVF, title,
															WebViewInformationFragment.class
																	.getSimpleName());
			            	    	   }
			            	       } else if (action == MotionEvent.ACTION_DOWN) {
			            	    	   try {
			            	    		   // Selects the span's character range in the buffer to
			            	    		   // mark the pressed link.
			            	    		   Selection.setSelection(buffer,
			                            		   buffer.getSpanStart(link[0]), 
			                            		   buffer.getSpanEnd(link[0]));
			            	    	   } catch (Exception e) {
			            	    		   e.printStackTrace();
			            	    	   }
			            	       }
			
			            	       // Consuming both down and up on a link keeps the TextView from
			            	       // handling the same gesture.
			            	       return true;
			            	   }
			            	}
				        }
		
				        // Touches outside any link go back to the TextView's normal handling.
				        return false;
					}
				});
				
				((ViewPager) container).addView(v);
			} else {
				v = inflater.inflate(R.layout.how_to_use_fragment_page, null);
				TextView tVHowToUsePageTitle = (TextView) v
						.findViewById(R.id.tVHowToUsePageTitle);
				ImageView iVHowToUsePageImage = (ImageView) v
						.findViewById(R.id.iVHowToUsePageImage);
				TextView tVHowToUsePageMessage = (TextView) v
						.findViewById(R.id.tVHowToUsePageMessage);
	
				// Shifted by one because position 0 holds the extra page, e.g. position 6 shows
				// items[5].
				HowToUsePage page = items.get(position - 1);
				tVHowToUsePageTitle.setText(page.getTitleResId());
				iVHowToUsePageImage.setImageResource(page.getImageResId());
				tVHowToUsePageMessage.setText(page.getMessageResId());
				
				((ViewPager) container).addView(v);
			}

		}

		return v;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
		// keeping existing views.
		return PagerAdapter.POSITION_NONE;
	}

}
