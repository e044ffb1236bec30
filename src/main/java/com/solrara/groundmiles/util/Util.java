package com.solrara.groundmiles.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.BaseApplication;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.data.WSInit;
import com.solrara.groundmiles.model.SideBarInfo;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.mybadges.MyBadgesDescriptionFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers for unit conversion, number formatting, images, locale and side bar
 * data.
 */
public class Util {
	/**
	 * All these formatters take the default locale's separators when the class loads, so a later
	 * setLanguage does not change them. With no forced integer digit, 0.5 prints as ".5".
	 */
	private final static DecimalFormat formatterMiles = new DecimalFormat(
			"###,###,###,###.#");
	private final static DecimalFormat formatterCalories = new DecimalFormat(
			"###,###");
	/**
	 * Always one decimal, so 3 prints as "3.0". The optional variant below prints "3".
	 */
	private final static DecimalFormat dFOneDigitOneDecimal = new DecimalFormat(
			"###,###,###,##0.0");
	private final static DecimalFormat dFOneDigitOneDecimalOpt = new DecimalFormat(
			"###,###,###,##0.#");
	private final static DecimalFormat dFOneDigitNoDecimals = new DecimalFormat(
			"###,###,###,##0");
	/**
	 * At least two integer digits, so 5 prints as "05".
	 */
	private final static DecimalFormat dFNoDecimals2Digits = new DecimalFormat(
			"###,###,###,#00");
	private final static DecimalFormat dFOneDigit2Decimals = new DecimalFormat(
			"###,###,###,##0.00");
	private static DecimalFormat dF = new DecimalFormat("###,###,##0");

	/**
	 * Compares the report date with the last update date stored in the
	 * preferences and prints the difference split in days, hours, minutes,
	 * seconds and milliseconds
	 * 
	 * @param reportDate
	 *            The date to compare, in format MM/dd/yyyy HH:mm:ss
	 * @param storedDate
	 *            Not used, the stored date is read from the preferences
	 * @return true if the difference is at least one day,
	 *         false otherwise or if a date cannot be parsed
	 */
	public static boolean isOneDayPassed(String reportDate, String storedDate) {
		// A new formatter is built on every call because SimpleDateFormat keeps mutable parse
		// state.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

		try {
			Date reportTime = simpleDateFormat.parse(reportDate);
	        // A null or unparsable stored value throws, and the catch below turns that into false.
	        Date storedTime = simpleDateFormat.parse(Preferences.INSTANCE.getLastUpdate());
			
	        long[] result = new long[5];
	        Calendar cal = Calendar.getInstance();
	   
	        // The Calendar time zone does not change getTimeInMillis after setTime. Both instants
	        // therefore come straight from the parse, in the device's default zone.
	        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
	        cal.setTime(reportTime);
	        long f1Time = cal.getTimeInMillis();
	        cal.setTime(storedTime);
	        long f2Time = cal.getTimeInMillis();
	        long differenceInMs = Math.abs(f2Time - f1Time);
	        
			// Example: 90061001 ms splits into 1 d, 1 h, 1 min, 1 s and 1 ms.
			long d = differenceInMs / 86400000;
			differenceInMs %= 86400000;
			long h = differenceInMs / 3600000;
			differenceInMs %= 3600000;
			long m = differenceInMs / 60000;
			differenceInMs %= 60000;
			long s = differenceInMs / 1000;
			long ms = differenceInMs % 1000;
			
	        result[0] = d;
	        result[1] = h;
	        result[2] = m;
	        result[3] = s;
	        result[4] = ms;

	        System.out.printf("Days:         %3d\n", result[0]);
	        System.out.printf("Hours:        %3d\n", result[1]);
	        System.out.printf("Minutes:      %3d\n", result[2]);
	        System.out.printf("Seconds:      %3d\n", result[3]);
	        System.out.printf("Milliseconds: %3d\n", result[4]);
	        // Only the days component counts. A difference of 1 day and 30 s returns true,
	        // while 61 s returns false.
	        if (result[0]>= 1){
	        	return true;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * This method returns a circle shape given a bitmap
	 * 
	 * @param scaleBitmapImage
	 *            The bitmap to convert to circle shape
	 * @param width
	 *            The width of the image
	 * @param height
	 *            The height of the image
	 * @return The new converted bitmap image in circle shape, otherwise a
	 *         1-pixel bitmap
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage, int width, int height) {
		// A 1 x 1 placeholder is returned when drawing throws, for example on a zero width or
		// height.
		Bitmap targetBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

		try {
			targetBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(targetBitmap);
			Path path = new Path();
			// The radius is half the shorter side, so a non-square target gets a centred circle.
			// The whole source is stretched onto the target before the clip applies.
			path.addCircle(((float) width) / 2,
					((float) height) / 2,
					(Math.min(((float) width), ((float) height)) / 2),
					Path.Direction.CCW);

			canvas.clipPath(path);
			Bitmap sourceBitmap = scaleBitmapImage;
			canvas.drawBitmap(
					sourceBitmap,
					new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap
							.getHeight()), new Rect(0, 0, width,
							height), null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return targetBitmap;
	}

	/**
	 * This methods returns the hash MD5 for a string
	 * 
	 * @param s
	 *            the string to hash
	 * @return the string hashed, or an empty string if MD5 is not available
	 */
	public static String md5(String s) {

		try {

			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			// getBytes uses the platform default charset, so the hash of non-ASCII input depends
			// on it.
			digest.update(s.getBytes());
			byte[] digestBytes = digest.digest();

			int digestLen = digestBytes.length;
			StringBuilder sb = new StringBuilder(digestLen << 1);
			for (int i = 0; i < digestLen; i++) {
				// The 0xf0 mask drops sign extension, so each byte yields two hex digits. The 16
				// MD5 bytes give 32 characters.
				sb.append(Character.forDigit((digestBytes[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(digestBytes[i] & 0xf, 16));
			}
			return sb.toString().toUpperCase();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * This method is used to get measure type preference for this application,
	 * the default measure type is retrieved if the preference is not set yet!
	 * 
	 * @return The measure type preference for this application
	 */
	public static Constants.DISTANCE_UNITS_TYPE getMetricTypePreference(
			Context context) {
		Constants.DISTANCE_UNITS_TYPE metricType = (Constants.DISTANCE_UNITS_TYPE) ((BaseApplication) context
				.getApplicationContext())
				.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.METRIC_TYPE);
		// The default is stored on first read so later reads return the same value.
		if (metricType == null) {
			metricType = Constants.DEFAULT_METRICS_TYPE;
			((BaseApplication) context.getApplicationContext()).setParameter(
					BupaGroundMilesApp.PARAMETERS.METRIC_TYPE, metricType);
		}
		return metricType;
	}

	/**
	 * This method is used when you need to retrieve the long word for the
	 * measure type
	 * 
	 * @return
	 */
	public static String getUnitMetricName(Context context) {
		return getMetricTypePreference(context).equals(
				Constants.DISTANCE_UNITS_TYPE.KILOMETERS) ? context
				.getResources().getStringArray(R.array.kilometers_name)[1]
				: context.getResources().getStringArray(R.array.miles_name)[1];
	}

	/**
	 * This method is used when you need to retrieve the short string(one or two
	 * characters) for the measure type
	 * 
	 * @return
	 */
	public static String getUnitMetricShortName(Context context) {
		return getMetricTypePreference(context).equals(
				Constants.DISTANCE_UNITS_TYPE.KILOMETERS) ? context
				.getResources().getString(R.string.units_kilometers_shortname)
				: context.getResources().getString(
						R.string.units_miles_shortname);
	}

	/**
	 * This method returns the singular/plural form of a unit metric type, this
	 * word does NOT contain punctuation mark, example: "kilometer", "mile",
	 * etc.
	 * 
	 * @param cant
	 *            An integer used as index in the names array, zero and any
	 *            value greater than one are mapped to index one
	 * @return The localized name of the unit metric
	 */
	public static String getUnitMetricPlural(Context context, int cant) {
		// Every non-negative count reads index 1. Negative values pass through unchanged.
		cant = cant > 1 ? 1 : (cant == 0 ? 1 : cant);
		return getMetricTypePreference(context).equals(
				Constants.DISTANCE_UNITS_TYPE.KILOMETERS) ? context
				.getResources().getStringArray(R.array.kilometers_name)[cant]
				: context.getResources().getStringArray(R.array.miles_name)[cant];
	}

	/**
	 * Transforms a distance given in the unit selected in preferences to its
	 * step equivalence
	 * 
	 * @param distance
	 *            The distance to convert
	 * @param from
	 *            An attribute that determines the type of distance units of the
	 *            distance parameter
	 * @return The number of steps that represents the distance parameter in
	 *         the unit defined in the preferences
	 */
	public static int convertDistanceToSteps(Context ctx,
			double distance, Constants.DISTANCE_UNITS_TYPE from, User user) {
		double distanceEquivalence;
		// The switch is on the stored preference, not on from. user must be non-null here, as it
		// is dereferenced with no check.
		switch (Util.getMetricTypePreference(ctx)) {
		case METERS:
			distanceEquivalence = convertDistanceUnitsFromTo(
					user.getStep_size(), Constants.DISTANCE_UNITS_TYPE.METERS,
					Constants.DISTANCE_UNITS_TYPE.METERS);
			break;
		case MILES:
			distanceEquivalence = convertDistanceUnitsFromTo(
					user.getStep_size(), Constants.DISTANCE_UNITS_TYPE.METERS,
					Constants.DISTANCE_UNITS_TYPE.MILES);
			break;
		case KILOMETERS:
			distanceEquivalence = convertDistanceUnitsFromTo(
					user.getStep_size(), Constants.DISTANCE_UNITS_TYPE.METERS,
					Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
			break;
		default:
			Log.e(Util.class.getSimpleName(),
					"ERROR: Unit conversion not validated, from: " + from.name());
			throw new IllegalArgumentException("Not a valid unit conversion!!!");
		}
		// The distance is read as already being in the preference unit; from only appears in the
		// error log. Example: a 0.8 m step in KILOMETERS is 0.0008 km, so 2 km gives 2500 steps. A
		// zero step size gives Infinity, which the int cast clamps to Integer.MAX_VALUE.
		return (int) (distance / distanceEquivalence);
	}

	/**
	 * Transforms a number of steps to its equivalent distance in the given
	 * unit
	 * 
	 * @param ctx
	 *            The context from where this method is invoked
	 * @param steps
	 *            The number of steps to convert
	 * @param to
	 *            An attribute that determines the type of distance units to
	 *            transform the steps
	 * @return The equivalent distance that represents the steps parameter in
	 *         the specific unit defined by the value of Constants.DISTANCE_UNITS_TYPE
	 */
	public static double convertStepsToDistance(Context ctx,
			int steps, Constants.DISTANCE_UNITS_TYPE to) {
		User user = User.getActiveUser(ctx);
		// A 0.8 m step is used when there is no active user.
		double step_size = 0.8;
		if (user != null)
			step_size = user.getStep_size();

		double distanceEquivalence;
		switch (to) {
		case METERS:
			distanceEquivalence = convertDistanceUnitsFromTo(step_size,
					Constants.DISTANCE_UNITS_TYPE.METERS,
					Constants.DISTANCE_UNITS_TYPE.METERS);
			break;
		case MILES:
			distanceEquivalence = convertDistanceUnitsFromTo(step_size,
					Constants.DISTANCE_UNITS_TYPE.METERS,
					Constants.DISTANCE_UNITS_TYPE.MILES);
			break;
		case KILOMETERS:
			distanceEquivalence = convertDistanceUnitsFromTo(step_size,
					Constants.DISTANCE_UNITS_TYPE.METERS,
					Constants.DISTANCE_UNITS_TYPE.KILOMETERS);
			break;
		default:
			Log.e(Util.class.getSimpleName(),
					"ERROR: Unit conversion not validated, from: ");
			throw new IllegalArgumentException("Not a valid unit conversion!!!");
		}
		// Example: 1000 steps of 0.8 m in METERS gives 800.0.
		return (steps * distanceEquivalence);
	}

	/**
	 * Transform a distance given in the 'from' unit to the equivalent in 'to'
	 * units. Feet values are encoded as feet plus inches/100.
	 * 
	 * @param value
	 *            Value to transform
	 * @param from
	 *            An attribute that determines the type of distance units of the
	 *            distance parameter
	 * @param to
	 *            An attribute that determines the unit type to transform the
	 *            distance
	 * @return
	 */
	public static double convertDistanceUnitsFromTo(double value,
			Constants.DISTANCE_UNITS_TYPE from, Constants.DISTANCE_UNITS_TYPE to) {
		double result = value;
		// Equal units return the value unchanged, including FOOT to FOOT in its encoded form.
		if (!from.equals(to)) {
			double foot;
			double inches;
			switch (from) {
			case FOOT:
				switch (to) {
				case METERS:
					// Feet arrive encoded as feet plus inches/100. For example, 5.10 splits into 5
					// ft and 10 in, giving 5 * 0.3048 + 10 * 0.0254 = 1.778 m.
					foot = Math.round(value);
					inches = (value - foot) * 100;
					result = (foot * 0.3048) + (inches * 0.0254);
					break;
				default:
					Log.e(Util.class.getSimpleName(),
							"ERROR: Unit conversion not validated, from: "
									+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException(
							"Not a valid unit conversion!!!");
				}
				break;
			case CENTIMETERS:
				switch (to) {
				case METERS:
					result = (value / 100);
					break;
				default:
					Log.e(Util.class.getSimpleName(),
							"ERROR: Unit conversion not validated, from: "
									+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException(
							"Not a valid unit conversion!!!");
				}
				break;
			case METERS:
				switch (to) {
				case FOOT:
					// Worked example: 1.825 m / 0.3048 = 5.9875 ft, so foot = 5 and inches =
					// round(0.9875 * 12) = 12. The carry below turns that into 6 ft 0 in, giving
					// 6.00 rather than 5.12.
					double totalInFoot = (value / 0.3048);
					foot = (long) totalInFoot;
					inches = Math.round(((totalInFoot - foot) * 12.0));
					if (inches >= 12.0) {
						inches -= 12.0;
						foot++;
					}
					// Re-encodes the inches as hundredths, so 5 ft 10 in is returned as 5.10. That
					// value is not a decimal number of feet.
					inches /= 100.0;
					result = foot + inches;
					break;
				case CENTIMETERS:
					result = (value * 100);
					break;
				case MILES:
					// Miles per meter: 1000 m gives about 0.623 miles. The other miles branches
					// divide or multiply by this same factor.
					result = (value * 0.000623441192);
					break;
				case KILOMETERS:
					result = (value / 1000);
					break;
				default:
					Log.e(Util.class.getSimpleName(),
							"ERROR: Unit conversion not validated, from: "
									+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException(
							"Not a valid unit conversion!!!");
				}
				break;
			case MILES:
				switch (to) {
				case METERS:
					result = value / (0.000623441192);
					break;
				case KILOMETERS:
					result = value / (0.623441192);
					break;
				default:
					Log.e(Util.class.getSimpleName(),
							"ERROR: Unit conversion not validated, from: "
									+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException(
							"Not a valid unit conversion!!!");
				}
				break;
			case KILOMETERS:
				switch (to) {
				case METERS:
					result = value * 1000;
					break;
				case MILES:
					result = value * (0.623441192);

					break;
				default:
					Log.e(Util.class.getSimpleName(),
							"ERROR: Unit conversion not validated, from: "
									+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException(
							"Not a valid unit conversion!!!");
				}
				break;
			default:
				Log.e(Util.class.getSimpleName(),
						"ERROR: Unit conversion not validated, from: "
								+ from.name() + " to: " + to.name());
				throw new IllegalArgumentException(
						"Not a valid unit conversion!!!");
			}
		}
		return result;
	}

	/**
	 * Transform a weight given in the 'from' unit to the equivalent in 'to'
	 * units, using 1 KG = 2.20462262 Pounds
	 * 
	 * @param value
	 *            Value to transform
	 * @param from
	 *            An attribute that determines the type of weight units of the
	 *            value parameter
	 * @param to
	 *            An attribute that determines the type of weight units to
	 *            convert the value parameter
	 * @return The equivalent weight in the units specified by the to parameter
	 */
	public static double convertWeightUnitsFromTo(double value,
			Constants.WEIGHT_UNITS_TYPE from, Constants.WEIGHT_UNITS_TYPE to) {
		double result = value;
		if (!from.equals(to)) {
			switch (from) {
			case POUNDS:
				switch (to) {
				case GRAMS:
					// Grams per pound come from dividing by pounds per gram: 1 lb gives about
					// 453.6 g.
					result = value / 0.00220462262;
					break;
				default:
					Log.e(Util.class.getSimpleName(),
							"ERROR: Unit conversion not validated, from: "
									+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException(
							"Not a valid unit conversion!!!");
				}
				break;
			case KILOGRAMS:
				switch (to) {
				case GRAMS:
					result = value * 1000;
					break;
				default:
					Log.e(Util.class.getSimpleName(),
							"ERROR: Unit conversion not validated, from: "
									+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException(
							"Not a valid unit conversion!!!");
				}
				break;
			case GRAMS:
				switch (to) {
				case POUNDS:
					result = value * 0.00220462262;
					break;
				case KILOGRAMS:
					result = value / 1000;
					break;
				default:
					Log.e(Util.class.getSimpleName(),
							"ERROR: Unit conversion not validated, from: "
									+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException(
							"Not a valid unit conversion!!!");
				}
				break;
			default:
				Log.e(Util.class.getSimpleName(),
						"ERROR: Unit conversion not validated, from: "
								+ from.name() + " to: " + to.name());
				throw new IllegalArgumentException(
						"Not a valid unit conversion!!!");
			}
		}
		return result;
	}

	public static void setWindowBackground(Context ctx, Window window) {
		try {
			LayerDrawable layerDrawable = (LayerDrawable) ctx.getResources()
					.getDrawable(R.drawable.shadow_main_app);
			String userBackgroundUri = ((BaseApplication) ctx
					.getApplicationContext()).getStringParameter(
					BupaGroundMilesApp.PARAMETERS.USER_BACKGROUND_URI, "");
			Drawable replace = null;
			if (TextUtils.isEmpty(userBackgroundUri)) {
				replace = ctx.getResources().getDrawable(
						R.drawable.app_background);
			} else {
				try {
					// If createFromPath gives null, setGravity throws and the catch leaves replace
					// null.
					replace = Drawable.createFromPath(userBackgroundUri);
					((BitmapDrawable) replace).setGravity(Gravity.FILL);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			// Only the background layer of the shadow drawable is swapped, and the whole layer
			// list becomes the decor background.
			layerDrawable.setDrawableByLayerId(R.id.app_background, replace);
			if (window != null && window.getDecorView() != null)
				window.getDecorView().setBackgroundDrawable(layerDrawable);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// context must be a BaseActivity. Only the first row of the result is read.
		Cursor cursor = ((BaseActivity) context).managedQuery(contentUri, proj,
				null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public static String formatMiles(double miles) {
		return formatterMiles.format(miles);
	}

	public static String formatCalories(double calories) {
		return formatterCalories.format(calories);
	}

	public static String formatOneDecimalForced(double value) {
		return dFOneDigitOneDecimal.format(value);
	}

	public static String formatOneDecimalOptional(double value) {
		return dFOneDigitOneDecimalOpt.format(value);
	}

	public static String formatNoDecimals(double value) {
		return dFOneDigitNoDecimals.format(value);
	}

	public static String formatNoDecimals2Digits(double value) {
		return dFNoDecimals2Digits.format(value);
	}

	public static String formatOneDigit2Decimals(double value) {
		return dFOneDigit2Decimals.format(value);
	}

	public static String formatBackgroundImage(Context context,
			String pathToImage, int reqWidth, int reqHeight)
			throws IOException, NullPointerException {

		File imageFile = new File(pathToImage);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: it fills outWidth and outHeight without allocating pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new FileInputStream(imageFile), null,
				options);

		// Read the EXIF orientation to know how the image must be rotated

		ExifInterface exif = new ExifInterface(pathToImage);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				-1);

		int srcHeight, srcWidth, matrixDegree;
		Matrix matrix = new Matrix();

		if (orientation == ExifInterface.ORIENTATION_NORMAL) {
			matrixDegree = 0;
			srcHeight = options.outHeight;
			srcWidth = options.outWidth;
			

		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			matrixDegree = 90;
			matrix.postRotate(90);
			// For 90 and 270 degree orientations, width and height are swapped so the ratios are
			// computed on the image as it will be shown.
			srcHeight = options.outWidth;
			srcWidth = options.outHeight;
			

		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			matrixDegree = 180;
			matrix.postRotate(180);
			srcHeight = options.outHeight;
			srcWidth = options.outWidth;
			

		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			matrixDegree = 270;
			matrix.postRotate(270);
			srcHeight = options.outWidth;
			srcWidth = options.outHeight;
			
		}

		else {
			matrixDegree = 0;
			srcHeight = options.outHeight;
			srcWidth = options.outWidth;
			
		}

		// Choose a sample size and the amount to cut from the top/bottom or
		// from the sides so the image keeps the requested aspect ratio
		int sampleSize;
		int cutFromWidth = 0;
		int cutFromHeight = 0;
		// Even when the source already fits inside the request, it is still decoded at half size.
		if (srcHeight <= reqHeight && srcWidth <= reqWidth) {
			float heightRatio = (float) srcHeight / reqHeight;
			float widthRatio = (float) srcWidth / reqWidth;
			if (heightRatio < widthRatio) {
				sampleSize = 2;
				int currentHeight = srcHeight / sampleSize;
				cutFromWidth = (int) (srcWidth / sampleSize - currentHeight
						* ((float) reqWidth / reqHeight)) / 2;
			} else {
				sampleSize = 2;
				int currentHeight = srcHeight / sampleSize;
				int currentWidth = srcWidth / sampleSize;
				cutFromHeight = (int) (currentHeight - currentWidth
						* ((float) reqHeight / reqWidth)) / 2;
			}

		} else {
			Log.i("TEST", "TEST");
			// Worked example: a 4000 x 3000 source with a 1080 x 1920 request gives ratios 2
			// (height) and 4 (width), so sampleSize = 4. The sampled size is then 1000 x 750, and
			// cutFromWidth = (int)(1000 - 750 * 0.5625) / 2 = 289. That leaves 422 x 750, close to
			// the 9:16 request.
			int heightRatio = Math.round((float) srcHeight / reqHeight);
			int widthRatio = Math.round((float) srcWidth / reqWidth);
			if ((float) srcHeight / reqHeight < (float) srcWidth / reqWidth) {
				sampleSize = heightRatio * 2;
				int currentHeight;
				int currentWidth;
				// A ratio that rounds to 0 gives sampleSize 0. This guard keeps the division below
				// from dividing by zero.
				if (sampleSize != 0) {
					currentHeight = srcHeight / sampleSize;
					currentWidth = srcWidth / sampleSize;
				} else {
					currentHeight = srcHeight / 2;
					currentWidth = srcWidth / 2;
				}
				cutFromWidth = (int) (currentWidth - currentHeight
						* ((float) reqWidth / reqHeight)) / 2;
			} else {
				sampleSize = widthRatio * 2;
				int currentHeight;
				int currentWidth;
				if (sampleSize != 0) {
					currentHeight = srcHeight / sampleSize;
					currentWidth = srcWidth / sampleSize;
				} else {
					currentHeight = srcHeight / 2;
					currentWidth = srcWidth / 2;
				}
				cutFromHeight = (int) (currentHeight - currentWidth
						* ((float) reqHeight / reqWidth)) / 2;
			}

		}

		Log.e("TEST", "height:" + srcHeight + " Width:" + srcWidth
				+ "SampleSize:" + sampleSize + " cutFromTop:" + cutFromHeight
				+ " cutFromSides:" + cutFromWidth + "matrix:"
				+ matrixDegree);

		BitmapFactory.Options opt2 = new BitmapFactory.Options();
		opt2.inSampleSize = sampleSize;

		Bitmap imageResized = BitmapFactory.decodeStream(new FileInputStream(
				imageFile), null, opt2);
			
		// Crop and rotation happen in one createBitmap call. The cut offsets are in the sampled
		// bitmap's pixels and are removed from both opposite edges.
		imageResized = Bitmap.createBitmap(imageResized, cutFromWidth,
				cutFromHeight,
				imageResized.getWidth() - (cutFromWidth * 2),
				imageResized.getHeight() - (cutFromHeight * 2), matrix, false);

		// Now that we have the bitmap cropped, save it to the cache directory
		File mediaStorageDir = new File(context.getCacheDir(),
				BupaGroundMilesApp.class.getSimpleName());

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(MyBadgesDescriptionFragment.class.getSimpleName(),
						"failed to create directory");
			}
		}
		// The file name is fixed, so each call overwrites the previous background in the cache
		// directory.
		File pictureFile = new File(mediaStorageDir.getPath()
				+ File.separator + "backGround.jpg");

		Uri mSaveUri = Uri.fromFile(pictureFile);
		if (mSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = context.getContentResolver().openOutputStream(
						mSaveUri);
				if (outputStream != null) {
					imageResized.compress(Bitmap.CompressFormat.JPEG, 90,
							outputStream);
				}
				outputStream.close();
			} catch (IOException ex) {
				Log.e(MyBadgesDescriptionFragment.class.getSimpleName(),
						"Cannot open file: " + mSaveUri, ex);
			}
		} else {
			Log.e(MyBadgesDescriptionFragment.class.getSimpleName(),
					"not defined image url");
		}
		// The bitmap is recycled once it is written. Callers only get the path to the JPEG file.
		imageResized.recycle();

		return pictureFile.getAbsolutePath();

	}

	public static void setLanguage(Context context, String language) {
		// Locale.setDefault changes the default for the whole process, not just this context.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, null);
	}

	/**
	 * @param ctx
	 *            The context used to read
	 *            BupaGroundMilesApp.PARAMETERS.LANGUAGE_SELECTED
	 * @return The locale of the selected language, English if none is
	 *         selected
	 */
	public static Locale getSelectedLocale(Context ctx) {

		Constants.LANGUAGE_SELECTED currentLanguage = (Constants.LANGUAGE_SELECTED) ((BupaGroundMilesApp) ctx
				.getApplicationContext())
				.getSerializableParameter(BupaGroundMilesApp.PARAMETERS.LANGUAGE_SELECTED);
		// A missing selection falls back to English.
		currentLanguage = currentLanguage == null ? Constants.LANGUAGE_SELECTED.English
				: currentLanguage;
		String language;
		switch (currentLanguage) {
		case Espanhol:
			language = "es";
			break;
		case Polish:
			language = "pl";
			break;
		case Chinese:
			// This is "zh", the language-only Chinese locale.
			language = Locale.CHINESE.toString();
			break;
		default:
			language = Locale.ENGLISH.toString();
			break;
		}
		return new Locale(language);
	}

	/**
	 * Fetches the side bar info of the active user, stores it and broadcasts
	 * a side bar update
	 */
	public static void updateSideBar(Context context) {

		try {

			User user = User.getActiveUser(context);
			if (user != null) {
				JSONObject jData = new JSONObject();
				try {
					jData.put("userId", user.getId());

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONObject sideBar = new WSInit(context).getSideBarInfo(jData);
				SideBarInfo sBI = new SideBarInfo();
				// Code 0 stores the info and broadcasts, and code 3 removes it and broadcasts. Any
				// other code leaves the stored info untouched. optInt returns 0 for a missing key,
				// so a response without responseErrorCode is handled as success.
				if ((sideBar != null)
						&& (sideBar.optInt("responseErrorCode") == 0)) {
					try {
						sBI = SideBarInfo.createSideBarInfoFromJSON(sideBar);
						((BupaGroundMilesApp) context
								.getApplicationContext())
								.setParameter(
										BupaGroundMilesApp.PARAMETERS.SIDE_BAR_INFO,
										sBI);
						// Receivers must register for this exact action string.
						Intent updateIntent = new Intent("SIDE_BAR_UPDATE");
						context.sendBroadcast(updateIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if ((sideBar != null)
						&& (sideBar
								.optInt("responseErrorCode") == 3)) {
					((BupaGroundMilesApp) context
							.getApplicationContext())
							.removeParameter(
									BupaGroundMilesApp.PARAMETERS.SIDE_BAR_INFO);
					
					Intent updateIntent = new Intent("SIDE_BAR_UPDATE");
					context.sendBroadcast(updateIntent);

				}

			}

		} catch (Throwable t) {

		}
	}

	public static void setClickableText(final TextView textView, Spanned spanned) {
		if (spanned != null || TextUtils.isEmpty(spanned)) {
			textView.setText(spanned);

			textView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					TextView widget = (TextView) v;
					CharSequence text = widget.getText();

					if (text instanceof Spanned) {
						Spannable buffer = null;
						// The text is copied into a new Spannable on every touch so that Selection
						// can set a selection on it.
						if (text instanceof SpannedString) {
							SpannedString sp = (SpannedString) text;
							buffer = Spannable.Factory.getInstance()
									.newSpannable(
											sp.subSequence(0, sp.length()));
						} else {
							try {
								SpannableString sp = (SpannableString) text;
								buffer = Spannable.Factory.getInstance()
										.newSpannable(
												sp.subSequence(0, sp.length()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						int action = event.getAction();

						if (action == MotionEvent.ACTION_UP
								|| action == MotionEvent.ACTION_DOWN) {
							int x = (int) event.getX();
							int y = (int) event.getY();

							// Converts view coordinates to layout coordinates by removing padding
							// and adding the scroll offset, so the character offset under the
							// finger is found.
							x -= widget.getTotalPaddingLeft();
							y -= widget.getTotalPaddingTop();

							x += widget.getScrollX();
							y += widget.getScrollY();

							Layout layout = widget.getLayout();
							int line = layout.getLineForVertical(y);
							int off = layout.getOffsetForHorizontal(line, x);

							ClickableSpan[] link = buffer.getSpans(off, off,
									ClickableSpan.class);

							// On a link, DOWN only selects the span and UP opens its URL.
							// Returning true consumes both events; touches outside links return
							// false.
							if (link.length != 0) {
								if (action == MotionEvent.ACTION_UP) {
									try {
										Intent i = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(((URLSpan) link[0])
																.getURL()));
										textView.getContext().startActivity(i);
									} catch (ActivityNotFoundException activityNotFoundExe) {
										activityNotFoundExe.printStackTrace();
									}
								} else if (action == MotionEvent.ACTION_DOWN) {
									try {
										Selection.setSelection(buffer,
												buffer.getSpanStart(link[0]),
												buffer.getSpanEnd(link[0]));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								return true;
							}
						}
					}

					return false;
				}
			});
		}
	}

	public static boolean checkIfSideBarIsActive(Context context, int companyId) {
		boolean isActive = false;
		try {
			JSONObject jData = new JSONObject();
			jData.put("companyId", companyId);
			JSONObject sideBar = new WSInit(context)
					.getSideBarByCompany(jData);
			if ((sideBar != null)
					&& (sideBar.getInt("responseErrorCode") == 0)) {
				isActive = true;
			}
		} catch (Throwable t) {

		}
		return isActive;
	}
	
	public static String convertDoubleToBarString(double doubleValue) {
        // Values under 1000 are truncated, so 999.9 gives "999". Larger values are shown in
        // thousands, rounded, so 12345 gives "12K" and 1234567 gives "1,235K".
        if (doubleValue < 1000) {
            return String.valueOf((int) doubleValue);
        } else {
            return (String.valueOf(dF.format(doubleValue / 1000)) + "K");
        }
     }
}
