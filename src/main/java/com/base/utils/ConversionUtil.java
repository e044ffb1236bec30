/*
 * Static helpers that convert distance and weight amounts between a fixed set of unit pairs, hash
 * text to an upper-case MD5 hex string, format numbers through shared DecimalFormat patterns,
 * switch the app locale and convert between dp and pixels. Both conversion methods follow one
 * pattern: equal units return the amount unchanged, a supported pair applies a factor from the
 * constants, and any other pair is logged and rejected with IllegalArgumentException. No member
 * keeps state beyond the constant formatters.
 */
package com.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * <h1>ConversionUtil</h1>
 * <p>Unit conversion, number formatting and display helpers.</p>
 */
public class ConversionUtil {

	public static final double FACTOR_POUND_KILOGRAMS = 0.45359237;
	public static final double FACTOR_INCHES_CENTIMETERS = 2.54;
	public static final double FACTOR_INCHES_METERS = 0.0254;
	public static final double FACTOR_FOOT_INCHES = 12;
	public static final double FACTOR_FOOT_METERS = 0.3048;

	/**
	 * Each of these factors is used in both directions, multiplied one way and divided the other,
	 * so one constant serves a pair of conversions.
	 */
	public static final double FACTOR_GRAMS_POUNDS = 0.00220462262;
	public static final double FACTOR_METERS_MILES = 0.000621371192;
	public static final double FACTOR_KILOMETERS_MILES = 0.621371192;

	/**
	 * Each formatter takes the default locale's grouping and decimal symbols when the class loads,
	 * so later locale changes do not reach them; '#' digits are dropped when zero while '0' digits
	 * are always printed, which is what tells the format methods below apart.
	 */
	private static final DecimalFormat formatterMiles = new DecimalFormat("###,###,###,###.#");
	private static final DecimalFormat dFOneDigitOneDecimal = new DecimalFormat("###,###,###,##0.0");
	private static final DecimalFormat dFOneDigitOneDecimalOpt = new DecimalFormat("###,###,###,##0.#");
	private static final DecimalFormat dFOneDigitNoDecimals = new DecimalFormat("###,###,###,##0");
	private static final DecimalFormat dFNoDecimals2Digits = new DecimalFormat("###,###,###,#00");
	private static final DecimalFormat dFOneDigit2Decimals = new DecimalFormat("###,###,###,##0.00");

	public enum WEIGHT_UNITS_TYPE {
		POUNDS, KILOGRAMS, GRAMS
	};

	public enum DISTANCE_UNITS_TYPE {
		FOOT, CENTIMETERS, METERS, MILES, KILOMETERS
	};

	/**
	 * Convert text pass to MD5 hash
	 * @param text the text to hash
	 * @return the upper-case hex string
	 */
	public static String md5(String text){
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.reset();
			// getBytes uses the platform default charset, so the same text can hash differently
			// where that default differs.
			md.update(text.getBytes());

			final byte messageDigest[] = md.digest();
			final int digestLength = messageDigest.length;
			// Two hex characters per digest byte, so the 16-byte MD5 digest yields 32 characters.
			final StringBuilder hexString = new StringBuilder(digestLength << 1);

			for(int i = 0; i < digestLength; i++){
				// Masking before the shift keeps the sign of a negative byte out of the nibble;
				// for byte 0xAB this appends 'a' then 'b', and Character.forDigit's lowercase is
				// raised by toUpperCase to give "AB".
				hexString.append (Character.forDigit((messageDigest[i] & 0xf0) >> 4, 16));
				hexString.append (Character.forDigit (messageDigest[i] & 0x0f, 16));
			}
			return hexString.toString ().toUpperCase();
		}catch(final NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable, so callers get an empty string instead of an
		// exception.
		return "";
	}

	public static double convertDistanceUnitsFromTo(double cantidad,
													DISTANCE_UNITS_TYPE from, DISTANCE_UNITS_TYPE to) {
		double total = cantidad;
		// Same units return the amount untouched; a null from throws NullPointerException on this
		// call.
		if (!from.equals(to))
			switch (from) {
				case FOOT:
					switch (to) {
						case METERS:
							// Feet input is read as feet.inches, the fractional part times 100
							// taken as inches: for 5.11, foot is 5 and inch is 11, so total is 5 *
							// 0.3048 + 11 * 0.0254 = 1.8034 m.
							double foot = Math.round(cantidad);
							double inch = (cantidad - foot) * 100;
							total = FACTOR_FOOT_METERS * foot + FACTOR_INCHES_METERS * inch;
							break;
						default:
							Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
							throw new IllegalArgumentException("Not a valid unit conversion!!!");
					}
					break;
				case CENTIMETERS:
					switch (to) {
						case METERS:
							total = cantidad / 100;
							break;
						default:
							Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
							throw new IllegalArgumentException("Not a valid unit conversion!!!");
					}
					break;
				case METERS:
					switch (to) {
						case CENTIMETERS:
							total = cantidad * 100;
							break;
						case MILES:
							total = cantidad * FACTOR_METERS_MILES;
							break;
						case KILOMETERS:
							total = cantidad / 1000;
							break;
						case FOOT:
							// The result uses the same feet.inches encoding: 1.8034 m is 5.9167
							// feet, whole part 5, inch round(0.9167 * 12) = 11, giving 5 + 0.11 =
							// 5.11.
							double fullFeet = cantidad / FACTOR_FOOT_METERS;
							double foot = (long) fullFeet;
							double inch = Math.round((fullFeet - foot) * FACTOR_FOOT_INCHES);
							// Rounding can reach a whole foot: 1.8285 m is 5.999 feet, inches
							// round to 12, so it carries to 6 feet 0 inches and returns 6.0.
							if (inch >= FACTOR_FOOT_INCHES) {
								inch -= FACTOR_FOOT_INCHES;
								foot++;
							}
							inch /= 100.0;
							total = foot + inch;
							break;
						default:
							Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
							throw new IllegalArgumentException("Not a valid unit conversion!!!");
					}
					break;
				case MILES:
					switch (to) {
						case METERS:
							// Dividing by the meters-to-miles factor reverses it; 1 mile gives
							// about 1609.34 m.
							total = cantidad / FACTOR_METERS_MILES;
							break;
						case KILOMETERS:
							// 1 mile divided by 0.621371192 gives about 1.609 km.
							total = cantidad / FACTOR_KILOMETERS_MILES;
							break;
						default:
							Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
							throw new IllegalArgumentException("Not a valid unit conversion!!!");
					}
					break;
				case KILOMETERS:
					switch (to) {
						case METERS:
							total = cantidad * 1000;
							break;
						case MILES:
							total = cantidad * FACTOR_KILOMETERS_MILES;
							break;
						default:
							Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
							throw new IllegalArgumentException("Not a valid unit conversion!!!");
					}
					break;
				// Reached for a from unit with no branch; each inner default likewise rejects any
				// pair not listed, such as CENTIMETERS to KILOMETERS.
				default:
					Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException("Not a valid unit conversion!!!");
			}

		return total;
	}

	public static double convertWeightUnitsFromTo(double cantidad,
												  WEIGHT_UNITS_TYPE from, WEIGHT_UNITS_TYPE to) {
		double total = cantidad;
		if (!from.equals(to))
			switch (from) {
				case POUNDS:
					switch (to) {
						case GRAMS:
							// 1 pound divided by 0.00220462262 gives about 453.59 g.
							total = cantidad / FACTOR_GRAMS_POUNDS;
							break;
						default:
							Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
							throw new IllegalArgumentException("Not a valid unit conversion!!!");
					}
					break;
				case KILOGRAMS:
					switch (to) {
						case GRAMS:
							total = cantidad * 1000;
							break;
						default:
							Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
							throw new IllegalArgumentException("Not a valid unit conversion!!!");
					}
					break;
				case GRAMS:
					switch (to) {
						case KILOGRAMS:
							total = cantidad / 1000;
							break;
						case POUNDS:
							total = cantidad * FACTOR_GRAMS_POUNDS;
							break;

						default:
							Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
							throw new IllegalArgumentException("Not a valid unit conversion!!!");
					}
					break;
				default:
					Log.e(ConversionUtil.class.getSimpleName(),"ERROR: Unit conversion not validated, from: "+ from.name() + " to: " + to.name());
					throw new IllegalArgumentException("Not a valid unit conversion!!!");
			}

		return total;
	}

	public static String formatMiles(double miles) {
		return formatterMiles.format(miles);
	}

	/**
	 * The forced variant keeps the trailing decimal (3 gives "3.0") while the optional one below
	 * drops it (3 gives "3").
	 */
	public static String formatOneDecimalForced(double number) {
		return dFOneDigitOneDecimal.format(number);
	}

	public static String formatOneDecimalOptional(double number) {
		return dFOneDigitOneDecimalOpt.format(number);
	}

	public static String formatNoDecimals(double number) {
		return dFOneDigitNoDecimals.format(number);
	}

	/**
	 * The two forced integer digits pad small values, so 5 becomes "05".
	 */
	public static String formatNoDecimals2Digits(double number) {
		return dFNoDecimals2Digits.format(number);
	}

	public static String formatOneDigit2Decimals(double number) {
		return dFOneDigit2Decimals.format(number);

	}

	/**
	 * Sets both the JVM default locale and the given context's resource configuration; the fresh
	 * Configuration carries only the locale, and the static formatters keep the symbols they were
	 * built with.
	 */
	public static void setLanguage(Context context, String language){
		final Locale locale = new Locale(language);
		Locale.setDefault(locale);
		final Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,null);
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi over 160 is the scale from the 160 dpi baseline; at 480 dpi, 10 dp gives 30
		// px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
}
