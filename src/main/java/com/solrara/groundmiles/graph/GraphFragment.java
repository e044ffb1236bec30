/*
 * Shows the active user's distance history as an overlaid bar chart, with a seek bar to pick the
 * period and a radio group to pick the activity type. When the view is created and the device is
 * online, a GraphLoader is started with today's date and the user id. An accepted result is stored
 * in bupaGraphObject and handed to graphFragmentHandler, which reveals the content and calls
 * redrawPlot. redrawPlot clears every series and calls setNewDataToGraph, which rebuilds the chart
 * from bupaGraphObject using the shared currentDateType and currentStepType fields. Both listeners
 * update one of those fields and redraw, so a redraw needs bupaGraphObject to have been set by a
 * successful load.
 */
package com.solrara.groundmiles.graph;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BarRenderer.BarRenderStyle;
import com.androidplot.xy.BarRenderer.BarWidthStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.graph.data.GraphLoader;
import com.solrara.groundmiles.graph.model.BupaGraphDataElement;
import com.solrara.groundmiles.graph.model.BupaGraphDataElementItem;
import com.solrara.groundmiles.graph.model.BupaGraphObject;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.util.MyGraphDialog;
import com.solrara.groundmiles.util.Util;

import java.sql.Date;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class GraphFragment extends SherlockFragment {

	private XYPlot graphXYPlot;
	private LinearLayout lLGraphContent;
	private ProgressBar pBGraph;
	private ImageView iVGraphMiles;
	private RadioGroup rGGraph;
	private SeekBar seekBar;
	private TextView tVGraphOption7days, tVGraphOption30days, tVGraphOption4weeks;
	/**
	 * The API format is used both to build the request date and to parse each item's day string;
	 * formaterForShow turns that day into a month abbreviation plus two-digit day for the axis
	 * labels.
	 */
	SimpleDateFormat formaterForAPI = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formaterForShow = new SimpleDateFormat("MMM dd");

	/**
	 * The chart starts on total distance over the 7-day period; tVGraphOption7days is marked
	 * selected in initListeners to match.
	 */
	private STEP_TYPE currentStepType = STEP_TYPE.TOTAL;
	private DATE_TYPE currentDateType = DATE_TYPE.WEEK;

	/**
	 * Holds the last accepted load result; it stays null until onLoadFinished accepts a response.
	 */
	private BupaGraphObject bupaGraphObject;

	public static GraphFragment newInstance(String title) {
		GraphFragment f = new GraphFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
		initVars();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {

		inflater.inflate(R.menu.menu_fake_to_center, menu);
		MenuItem i = menu.findItem(R.id.create_join_group);
		// The item's action view is kept in the bar but made invisible and unclickable, so it
		// still takes up space without responding.
		View v = i.getActionView();
		v.setClickable(false);
		v.setVisibility(View.INVISIBLE);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.graph_fragment, container, false);
		// initViews must run first because the listeners use the views it looks up; it may also
		// start the data load.
		initViews(v);
		initListeners();
		return v;
	}

	private void initVars() {
	}

	private void initViews(View v) {
		lLGraphContent = (LinearLayout) v.findViewById(R.id.lLGraphContent);
		pBGraph = (ProgressBar) v.findViewById(R.id.pBGraph);
		iVGraphMiles = (ImageView) v.findViewById(R.id.iVGraphMiles);
		rGGraph = (RadioGroup) v.findViewById(R.id.rGGraph);

		seekBar = (SeekBar) v.findViewById(R.id.seekBar1);
		tVGraphOption7days = (TextView) v.findViewById(R.id.tVGraphOption7days);
		tVGraphOption30days = (TextView) v.findViewById(R.id.tVGraphOption30days);
		tVGraphOption4weeks = (TextView) v.findViewById(R.id.tVGraphOption4weeks);

		graphXYPlot = (XYPlot) v.findViewById(R.id.graphXYPlot);

		// Pins the range axis at 0 and keeps its top at least the resource minimum, so small
		// values don't stretch to fill the chart.
		graphXYPlot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
		graphXYPlot.setRangeTopMin(getResources().getInteger(R.integer.graph_range_top_min));

		// The typeface, the connectivity check and the load all need an attached activity; when
		// detached, none of them happen.
		if(getActivity() != null) {
			Typeface tF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GothamRnd-Book.otf");
			graphXYPlot.getGraphWidget().getRangeLabelPaint().setTypeface(tF);
			graphXYPlot.getGraphWidget().getDomainLabelPaint().setTypeface(tF);

			// When offline, a dialog shows the no-internet message and the load is not started.
			if(((BupaGroundMilesApp) getActivity().getApplicationContext()).isConnectedToInternet()) {
				initChart();
			} else {
				final MessageDialog msgDialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
				msgDialog.setMessage(getString(R.string.no_internet));
				msgDialog.setOkButtonClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						msgDialog.dismiss();
					}
				});
				msgDialog.show();
			}
		}

	}

	private void initChart() {
		if(getActivity() != null) {
			// Connectivity is checked again here; when offline, the loading dialog is dismissed
			// and the no-internet message is shown instead.
			if(((BupaGroundMilesApp) getActivity().getApplicationContext()).isConnectedToInternet()) {

				// Today's date in the device's default time zone, in the yyyy-MM-dd form the
				// loader sends.
				String date = formaterForAPI.format(new Date(System.currentTimeMillis()));
				String userId = User.getActiveUser(getActivity()).getId();

				Bundle args = new Bundle();
				args.putString("date", date);
				args.putString("userId", userId);

				pBGraph.setVisibility(View.VISIBLE);
				// restartLoader discards any existing loader with GET_GRAPH_DATA and creates a new
				// one, so each call fetches fresh data.
				getLoaderManager().restartLoader(GET_GRAPH_DATA, args, new  LoaderManager.LoaderCallbacks<BupaGraphObject>() {

					@Override
					public Loader<BupaGraphObject> onCreateLoader(int id, Bundle args) {
						return new GraphLoader(getActivity(), args.getString("userId"), args.getString("date"));
					}

					@Override
					public void onLoadFinished(Loader<BupaGraphObject> loader, BupaGraphObject object) {
						int id = loader.getId();
						// The loader is destroyed once it has delivered, so the same result is not
						// delivered again later.
						getLoaderManager().destroyLoader(id);
						if(getActivity() != null){
							((NavDrawerActivity) getActivity()).dismissLoadingDialog();
							// A response is accepted only if it is non-null, has error code 0, and
							// has progress with a percentage. Otherwise the spinner is hidden and
							// the server's response text is shown, or a generic error string when
							// there is none.
							if(object != null && object.getResponseErrorCode() == 0  && object.getProgress() != null && object.getProgress().getPercentageToComplete() != null) {
								bupaGraphObject = object;
								// Drawing is left to graphFragmentHandler, which resets the period
								// to WEEK, hides the spinner, shows the content and redraws.
								graphFragmentHandler.sendEmptyMessage(0);
							} else {
								pBGraph.setVisibility(View.GONE);
								if(object != null && object.getResponseTxt() != null) {
									((NavDrawerActivity) getActivity()).dismissLoadingDialog();
									MessageDialog msgDialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
									msgDialog.setMessage(object.getResponseTxt());
									msgDialog.show();
								} else {
									((NavDrawerActivity) getActivity()).dismissLoadingDialog();
									MessageDialog msgDialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
									msgDialog.setMessage(getString(R.string.error_message_login_forgot_error));
									msgDialog.show();
								}
							}
						}
					}

					@Override
					public void onLoaderReset(Loader<BupaGraphObject> loader) {
					}
				});
			} else {
				if(getActivity() != null){
					((NavDrawerActivity) getActivity()).dismissLoadingDialog();
					MessageDialog msgDialog = ((NavDrawerActivity) getActivity()).getMessageDialog();
					msgDialog.setMessage(getString(R.string.no_internet));
					msgDialog.show();
				}
			}
		}
	}

	private void setNewDataToGraph(STEP_TYPE stepType) {
		//SHOW THE GRAPH IN THE USER UNITS:
		Constants.DISTANCE_UNITS_TYPE userUnit = Constants.DISTANCE_UNITS_TYPE.MILES;
		if(getActivity() != null) {
			userUnit = Util.getMetricTypePreference(getActivity());
		}

		graphXYPlot.getRangeLabelWidget().setVisible(false);
		graphXYPlot.getDomainLabelWidget().setVisible(false);
		graphXYPlot.getTitleWidget().setVisible(false);
		BupaGraphDataElement currentData;
		// Picks the data set for the period: MONTH uses the month data, WEEKS the eight-week data,
		// and anything else the week data.
		if(currentDateType == DATE_TYPE.MONTH) {
			graphXYPlot.setTitle(getString(R.string.graphs_30days_title));
			currentData = bupaGraphObject.getMonth().getData();
		} else if(currentDateType == DATE_TYPE.WEEKS) {
			graphXYPlot.setTitle(getString(R.string.graphs_8weeks_title));
			currentData = bupaGraphObject.getEightWeeks().getData();
		} else {
			//Default is week: 7 days.
			graphXYPlot.setTitle(getString(R.string.graphs_7days_title));
			currentData = bupaGraphObject.getWeek().getData();
		}

		//HARDCODED NUMBER OF BARS: 8...
		Number[] numericData = new Number[8];
		// The arrays have eight slots, and the loops below index them by item position, so the
		// selected list must hold no more than eight items; slots past its size stay null.
		Number[] numericFakeData = new Number[8];
		Number[] numericDataGoal = new Number[8];
		int[] numericDataColor = new int[8];

		// When detached, the colours stay 0, which is a fully transparent colour.
		if (getActivity() != null) {
			numericDataColor[0] = getResources().getColor(R.color.bar_green);
			numericDataColor[1] = getResources().getColor(R.color.bar_violet);
			numericDataColor[2] = getResources().getColor(R.color.bar_orange);
			numericDataColor[3] = getResources().getColor(R.color.bar_pink);
			numericDataColor[4] = getResources().getColor(R.color.bar_turquoise);
			numericDataColor[5] = getResources().getColor(R.color.bar_blue);
			numericDataColor[6] = getResources().getColor(R.color.bar_purple);
			numericDataColor[7] = getResources().getColor(R.color.bar_red);
		}

		final String[] dateLabels = new String[8];
		ArrayList<BupaGraphDataElementItem> currentDistances = new ArrayList<BupaGraphDataElementItem>();

		// TOTAL has no case of its own and is handled by the default branch.
		switch (stepType) {
		case STROLL:
			currentDistances = currentData.getDistanceStroll();
			break;
		case WALK:
			currentDistances = currentData.getDistanceWalk();
			break;
		case RUN:
			currentDistances = currentData.getDistanceRun();
			break;
		default:
			currentDistances = currentData.getDistanceTotal();
			break;
		}

		// Each value is compared with the one before it, starting from 0, so the flag stays true
		// only when every bar and every goal is 0 after thresholding, or the list is empty.
		boolean allValuesEquals = true;
		double lastValue = 0, lastGoalValue = 0;
		double currentNumber;
		double currentGoal;
		double maxValue = 0;

		for(int i = 0; i < currentDistances.size(); i++) {
			// Distances and goals arrive in meters and are converted to the user's unit before any
			// thresholding.
			currentNumber = Util.convertDistanceUnitsFromTo(currentDistances.get(i).getDistance(), Constants.DISTANCE_UNITS_TYPE.METERS, userUnit);
			currentGoal = Util.convertDistanceUnitsFromTo(currentDistances.get(i).getGoal(), Constants.DISTANCE_UNITS_TYPE.METERS, userUnit);

			// Values below 0.1 are drawn as 0.
			numericData[i] = (currentNumber >= 0.1) ? currentNumber : 0;
			// Progress bar capped at the goal
			numericFakeData[i] = currentNumber > currentGoal ? currentGoal : currentNumber;
			numericFakeData[i] = numericFakeData[i].doubleValue() >= 0.1 ? numericFakeData[i] : 0;
			// maxValue covers both distances and goals; it later sets the height of the colour
			// strips.
			if(numericData[i].doubleValue() > maxValue) {
				maxValue = numericData[i].doubleValue();
			}
			numericDataGoal[i] = (currentGoal >= 0.1) ? currentGoal : 0;
			if(numericDataGoal[i].doubleValue() > maxValue) {
				maxValue = numericDataGoal[i].doubleValue();
			}
			if(lastValue != numericData[i].doubleValue()) {
				allValuesEquals = false;
			}
			lastValue = numericData[i].doubleValue();
			if(lastGoalValue != numericDataGoal[i].doubleValue()) {
				allValuesEquals = false;
			}
			lastGoalValue = numericDataGoal[i].doubleValue();

			try {
				// A day that fails to parse is printed and leaves its label null.
				dateLabels[i] = formaterForShow.format(formaterForAPI.parse(currentDistances.get(i).getDay()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// With every value at 0, lastValue is 0, so the range becomes at least 0 to 1 instead of
		// collapsing.
		if(allValuesEquals) {
			graphXYPlot.setRangeBottomMin(lastValue);
			graphXYPlot.setRangeTopMin(lastValue + 1);
		}
		// COMPLEX_UNIT_PX returns the value unchanged, so the dimension's pixel size is used as is
		// for the left, top and right padding, with no bottom padding.
		graphXYPlot.getGraphWidget().setGridPadding(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().
						getDimension(R.dimen.graph_side_padding), getResources().getDisplayMetrics()), 
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().
						getDimension(R.dimen.graph_top_padding), getResources().getDisplayMetrics()), 
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().
						getDimension(R.dimen.graph_side_padding), getResources().getDisplayMetrics()), 
				0);

		// The data formatter fills each bar with the bar colour. The goal formatter has a
		// transparent fill with a bar-colour border, so a goal shows as an outline.
		BarFormatter barFormatter = new BarFormatter(getResources().getColor(R.color.graph_bar_color), getResources().getColor(R.color.graph_bar_color));
		BarFormatter barFormatterGoal = new BarFormatter(Color.TRANSPARENT, getResources().getColor(R.color.graph_bar_color));

		XYSeries dataXYSerie = new SimpleXYSeries(Arrays.asList(numericData), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
		XYSeries fakeDataXYSerie = new SimpleXYSeries(Arrays.asList(numericFakeData), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
		XYSeries dataXYSerieGoal = new SimpleXYSeries(Arrays.asList(numericDataGoal), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
		// The three series share the same x slots, so with the OVERLAID style set below they are
		// drawn over one another.
		graphXYPlot.addSeries(dataXYSerie, barFormatter);
		graphXYPlot.addSeries(fakeDataXYSerie, barFormatter);
		graphXYPlot.addSeries(dataXYSerieGoal, barFormatterGoal);
		barFormatter.enableShadows();
		barFormatterGoal.enableShadows();

		// Each strip is 2% of the tallest value; for example, a max of 5.0 gives strips of 0.1.
		double colorValue = maxValue * 0.02;
		for(int i = 0; i < currentDistances.size(); i++) {
			// Each pass makes an eight-slot series with only slot i set, so bar i gets its own
			// short strip in colour i while the other slots stay null.
			Number[] numberColor = new Number[8];
			numberColor[i] = colorValue;
			BarFormatter colorBarFormatter = new BarFormatter(numericDataColor[i], numericDataColor[i]);
			XYSeries dataXYSerieColor = new SimpleXYSeries(Arrays.asList(numberColor), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
			graphXYPlot.addSeries(dataXYSerieColor, colorBarFormatter);
			colorBarFormatter.enableShadows();

		}

		graphXYPlot.setRangeStep(XYStepMode.SUBDIVIDE, 4);
		graphXYPlot.setDomainStep(XYStepMode.SUBDIVIDE, 3);

		graphXYPlot.setDomainValueFormat(new Format() {

			@Override
			public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
				// x values are bar indexes, 0 to 7, used directly to look up dateLabels.
				int num = ((Number) object).intValue();
				String s = dateLabels[num];
				return new StringBuffer(s);
			}

			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;
			}
		});

		graphXYPlot.setRangeValueFormat(new Format() {

			@Override
			public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
				// Range tick values are turned into text by Util.convertDoubleToBarString.
				return new StringBuffer(Util.convertDoubleToBarString(((Number) object).doubleValue()));
			}

			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;
			}
		});

		// remove the borders
		graphXYPlot.setBorderPaint(null);
		// set the domain+range tick label text color
		graphXYPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.WHITE);
		graphXYPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.WHITE);
		// make the rectangular grid totally transparent
		graphXYPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
		// make the background transparent
		graphXYPlot.getBackgroundPaint().setColor(Color.TRANSPARENT);
		graphXYPlot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
		// set the actual grid itself transparent
		graphXYPlot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);
		graphXYPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);
		graphXYPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
		graphXYPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
		graphXYPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);

		// set the axis labels text color
		graphXYPlot.getDomainLabelWidget().getLabelPaint().setColor(Color.WHITE);
		graphXYPlot.getRangeLabelWidget().getLabelPaint().setColor(Color.WHITE);
		graphXYPlot.getLegendWidget().setVisible(false);

		graphXYPlot.getGraphWidget().setPadding(0, 0, 0, 0);

		BarRenderer renderer = (BarRenderer) graphXYPlot.getRenderer(BarRenderer.class);

		graphXYPlot.setPlotMargins(0, 0, 0, 0);

		renderer.setBarWidthStyle(BarWidthStyle.VARIABLE_WIDTH);
		// The gap comes from an integer resource for each period; all three DATE_TYPE values have
		// a case, so the default branch does nothing.
		switch (currentDateType) {
		case WEEK:
			renderer.setBarGap(getResources().getInteger(R.integer.graph_bar_gap_1_week));
			break;
		case MONTH:
			renderer.setBarGap(getResources().getInteger(R.integer.graph_bar_gap_4_weeks));
			break;
		case WEEKS:
			renderer.setBarGap(getResources().getInteger(R.integer.graph_bar_gap_8_weeks));
			break;
		default:
			break;
		}
		renderer.setBarWidth(84);
		// OVERLAID draws every series in the same slot instead of stacking them or placing them
		// side by side.
		renderer.setBarRenderStyle(BarRenderStyle.OVERLAID);
		graphXYPlot.redraw();
	}

	private void initListeners() {
		// Tapping the image opens a MyGraphDialog, but only while an activity is attached.
		iVGraphMiles.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(getActivity() != null) {
					MyGraphDialog gD =  new MyGraphDialog(getActivity());
					gD.show();
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int progressChanged = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				progressChanged = progress;

				// Position 0 maps to WEEK, 1 to MONTH and 2 to WEEKS, and the matching label is
				// marked selected; any other position keeps the current period but still redraws.
				switch (progressChanged) {
				case 0:
					currentDateType = DATE_TYPE.WEEK;
					tVGraphOption7days.setSelected(true);
					tVGraphOption30days.setSelected(false);
					tVGraphOption4weeks.setSelected(false);
					break;
				case 1:
					currentDateType = DATE_TYPE.MONTH;
					tVGraphOption7days.setSelected(false);
					tVGraphOption30days.setSelected(true);
					tVGraphOption4weeks.setSelected(false);
					break;
				case 2:
					currentDateType = DATE_TYPE.WEEKS;
					tVGraphOption7days.setSelected(false);
					tVGraphOption30days.setSelected(false);
					tVGraphOption4weeks.setSelected(true);
					break;
				default:
					break;
				}

				// The redraw happens for every progress change, whether or not the user made it.
				redrawPlot();
			}
		});

		rGGraph.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the stroll, walk or run buttons maps to TOTAL.
				switch (checkedId) {
				case R.id.rBGraphStroll:
					currentStepType = STEP_TYPE.STROLL;
					break;
				case R.id.rBGraphWalk:
					currentStepType = STEP_TYPE.WALK;
					break;
				case R.id.rBGraphRun:
					currentStepType = STEP_TYPE.RUN;
					break;
				default:
					currentStepType = STEP_TYPE.TOTAL;
					break;
				}
				redrawPlot();
			}
		});

		tVGraphOption7days.setSelected(true);
	}

	/**
	 * WEEK shows the 7-day data, MONTH the 30-day data and WEEKS the eight-week data.
	 */
	public enum DATE_TYPE {
		WEEK, MONTH, WEEKS
	}

	private enum STEP_TYPE {
		STROLL, WALK, RUN, TOTAL
	}

	/**
	 * setNewDataToGraph only adds series, so every existing series and marker is removed first;
	 * without this, bars from earlier selections would pile up.
	 */
	protected void redrawPlot() {
		graphXYPlot.removeMarkers();
		Set<XYSeries> seriesSet = graphXYPlot.getSeriesSet();
		Iterator<XYSeries> iterator = seriesSet.iterator();
		while (iterator.hasNext()) {
		 XYSeries xySeries = (XYSeries) iterator.next();
		 graphXYPlot.removeSeries(xySeries);
		}

		setNewDataToGraph(currentStepType);
	}

	/**
	 * The message content is ignored: any message resets the period to WEEK, dismisses the loading
	 * dialog, swaps the spinner for the content and redraws.
	 */
	private Handler graphFragmentHandler = new Handler() {
		public void handleMessage(Message msg) {
			currentDateType = DATE_TYPE.WEEK;
			((NavDrawerActivity) getActivity()).dismissLoadingDialog();
			pBGraph.setVisibility(View.GONE);
			lLGraphContent.setVisibility(View.VISIBLE);
			redrawPlot();
		}
	};

	/**
	 * Id of the single loader that fetches the graph data.
	 */
	private static final int GET_GRAPH_DATA = 0;
}
