package com.solrara.groundmiles.util;

import android.content.Context;

import com.solrara.groundmiles.R;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

	public static final SimpleDateFormat standarDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final SimpleDateFormat facebookDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
	public static final SimpleDateFormat userBirthdayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
	private static SimpleDateFormat feedDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	
	/**
	 * Gets a date for today in yyyy-MM-dd mysql format
	 * @return 	Date in format yyyy-MM-dd
	 */
	public static String getTodaysDate() {
		return standarDateFormat.format(new Date(System.currentTimeMillis()));
	}
	
	public static long getFeedTime(String date) throws ParseException{
		return feedDateFormat.parse(date).getTime();
	}
	
	/**
	 * Get the name of the day. Today, Yesterday or the date in the localized day format.
	 * @param ctx	COntext for internationalization
	 * @param date 	Date to format. Should be yyyy-MM-dd. 
	 * @return		The name or the date
	 */
	public static String getDayName(Context ctx, String date) {
		String result = "";
		Calendar toCompare = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		try {
			toCompare.setTime(standarDateFormat.parse(date));
			// Formatting then parsing today's date drops the time of day, so it compares equal to
			// a parsed yyyy-MM-dd date at midnight.
			today.setTime(standarDateFormat.parse(standarDateFormat.format(new Date(System.currentTimeMillis()))));
			
			if (toCompare.equals(today))
				result = ctx.getString(R.string.day_today);
			else { //Is not today
				// Moves today back one day to test for yesterday.
				today.add(Calendar.DAY_OF_YEAR,-1);
				if (toCompare.equals(today)) //Yesterday
					result = ctx.getString(R.string.day_yesterday);
				else { //Not yesterday or today
					SimpleDateFormat showFormat = new SimpleDateFormat(ctx.getString(R.string.day_date_format),Util.getSelectedLocale(ctx));
					result = showFormat.format(standarDateFormat.parse(date));
				}
			}
			
		} catch (ParseException e) {
			// On a malformed date the error is only printed and an empty string is returned.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Get the name of the week. This week, last week or "Week of" followed by the localized week date.
	 * @param ctx	Context for internationalization
	 * @param date	Date to format. Should be yyyy-MM-dd.
	 * @return		The name or the date
	 */
	public static String getWeekName(Context ctx, String date) {
		String result = "";
		Calendar toCompare = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		try {
			toCompare.setTime(standarDateFormat.parse(date));
			today.setTime(standarDateFormat.parse(standarDateFormat.format(new Date(System.currentTimeMillis()))));
			
			if (isSameWeek(toCompare, today)) //Is today's week
				result = ctx.getString(R.string.this_week);
			else { //NOt today's week
				// Stepping back 7 days lands in the previous week whatever the weekday.
				today.add(Calendar.DAY_OF_YEAR,-7);
				if (isSameWeek(toCompare, today)) //Last week
					result = ctx.getString(R.string.last_week);
				else { //Older than last week
					SimpleDateFormat showFormat = new SimpleDateFormat(ctx.getString(R.string.week_date_format),Util.getSelectedLocale(ctx));
					result = ctx.getString(R.string.week_of, showFormat.format(standarDateFormat.parse(date)));
				}
			}
			
		} catch (ParseException e) {
			// On a malformed date the error is only printed and an empty string is returned.
			e.printStackTrace();
		}
		return result;
	}
	
	private static boolean isSameWeek(Calendar a, Calendar b) {
		Calendar startA = (Calendar) a.clone();
		startA.add(Calendar.DAY_OF_YEAR, -((startA.get(Calendar.DAY_OF_WEEK) - startA.getFirstDayOfWeek() + 7) % 7));
		Calendar startB = (Calendar) b.clone();
		startB.add(Calendar.DAY_OF_YEAR, -((startB.get(Calendar.DAY_OF_WEEK) - startB.getFirstDayOfWeek() + 7) % 7));
		return startA.get(Calendar.YEAR) == startB.get(Calendar.YEAR)
				&& startA.get(Calendar.DAY_OF_YEAR) == startB.get(Calendar.DAY_OF_YEAR);
	}
	
	public static String getUserBirthday(Context ctx, long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return DateUtils.userBirthdayFormat.format(c.getTime());
	}
	
	public static Calendar getUserBirthday(Context ctx,String date) throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(DateUtils.userBirthdayFormat.parse(date).getTime());
		return c;
	}
	
	/**
	 * Checks if a date is within the same week as today
	 * @param weekStart Date to compare in format yyyy-MM-dd
	 * @return True if the week is the same. False if it is not.
	 * @throws ParseException for malformed weekStart
	 */
	public static boolean isTheSameWeek(String weekStart) throws ParseException {
		Calendar today = Calendar.getInstance();
		// Round-trips through yyyy-MM-dd so today is taken at midnight, like weekStart.
		today.setTime(standarDateFormat.parse(getTodaysDate()));
		today.set(Calendar.HOUR,0);
		today.set(Calendar.MINUTE,0);
		today.set(Calendar.MILLISECOND,0);
		
		Calendar requestedData = Calendar.getInstance();
		requestedData.setTime(standarDateFormat.parse(weekStart));
		requestedData.set(Calendar.HOUR,0);
		requestedData.set(Calendar.MINUTE,0);
		requestedData.set(Calendar.MILLISECOND,0);
		requestedData.add(Calendar.DAY_OF_YEAR,7); //so we can check it's before today.
		return requestedData.after(today);
	}
}
