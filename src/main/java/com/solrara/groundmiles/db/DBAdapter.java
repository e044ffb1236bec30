/*
 * Static helpers over the ActivityProgress table, with one row per day keyed by its date string.
 * Most methods load every row and sort them newest first with ActivityProgressDateComparator
 * before scanning, and the latest-day check in getAllDaysActivityProgress relies on that order. A
 * row for today is created on demand with the active user's current daily goal.
 * addActivityProgressDay refuses a second row for a date that is already stored.
 */
package com.solrara.groundmiles.db;

import android.content.Context;
import android.util.Log;

import com.solrara.groundmiles.model.ActivityProgress;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.util.DateUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DBAdapter {

    /**
     * Dates are matched as strings, ignoring case. If no row matches, the row dated today is
     * returned, created first if missing, whatever date was asked for.
     */
    public static ActivityProgress getActivityFromDay(DBSQLiteHelper dbHelper, Context ctx, String date) throws SQLException, ParseException, NullPointerException {
        ActivityProgress result = null;
        List<ActivityProgress> daysProgress = dbHelper.getActivityProgressDao().queryForAll();
        Collections.sort(daysProgress, new ActivityProgressDateComparator());

        if (daysProgress.size() > 0) {
            for (int i = 0; i < daysProgress.size(); i++) {
                if (date.equalsIgnoreCase(daysProgress.get(i).getDate())) {
                    return daysProgress.get(i);
                }
            }
        }

        // Second pass: when the requested date has no row, today's row stands in for it.
        for (ActivityProgress day : daysProgress) {
            if (DateUtils.getTodaysDate().equalsIgnoreCase(day.getDate())) {
                return day;
            }
        }

        // Reached only when neither the requested date nor today has a row; the new row starts at
        // the active user's daily goal and is stored before it is returned.
        result = new ActivityProgress(DateUtils.getTodaysDate(), User.getActiveUser(ctx).getCurrent_daily_goal_raw(ctx));
        addActivityProgressDay(dbHelper, result);
        Log.e("DBAdapter", "getActivityFromDay Added day to DB day: " + result.getJsonObjectData().toString() + " was searching for: " + date);
        return result;
    }

    public static void addActivityProgressDay(DBSQLiteHelper dbHelper, ActivityProgress activityProgress) throws SQLException {
        // Duplicates are found by comparing date strings ignoring case; if any stored row matches,
        // nothing is written.
        boolean isNew = true;
        List<ActivityProgress> daysProgress = dbHelper.getActivityProgressDao().queryForAll();
        Collections.sort(daysProgress, new ActivityProgressDateComparator());

        if (daysProgress.size() > 0) {
            for (int i = 0; i < daysProgress.size(); i++) {
                if (activityProgress.getDate().equalsIgnoreCase(daysProgress.get(i).getDate())) {
                    isNew = false;
                }
            }
        }

        // Only new dates are inserted; an existing day is never overwritten here, which is what
        // updateCurrentDayActivityProgress is for.
        if (isNew) {
            Dao<ActivityProgress, Long> activityProgressDao = dbHelper.getActivityProgressDao();
            activityProgressDao.create(activityProgress);
        }
    }

    public static void updateCurrentDayActivityProgress(DBSQLiteHelper dbHelper, ActivityProgress activityProgress) throws SQLException {
        // ORMLite updates by id, so the object must be one loaded from the table, such as the
        // result of getActivityFromDay.
        dbHelper.getActivityProgressDao().update(activityProgress);
    }

    /**
     * Deletes every stored day whose parsed date differs from today's, keeping only rows dated
     * today.
     */
    public static void clearCacheProgress(DBSQLiteHelper dbHelper) throws SQLException, ParseException {
        List<ActivityProgress> daysProgress = dbHelper.getActivityProgressDao().queryForAll();
        Collections.sort(daysProgress, new ActivityProgressDateComparator());
        DeleteBuilder<ActivityProgress, Long> db = dbHelper.getActivityProgressDao().deleteBuilder();
        if (daysProgress.size() > 0) {

            for (int i = 0; i < daysProgress.size(); i++) {
                Calendar today = Calendar.getInstance();
                // Today is parsed back from its formatted string, so both calendars are built the
                // same way and compare equal with equals on the same date.
                today.setTime(DateUtils.standarDateFormat.parse(DateUtils.getTodaysDate()));
                Calendar currentDay = Calendar.getInstance();
                currentDay.setTime(DateUtils.standarDateFormat.parse(daysProgress.get(i).getDate()));
                if (!today.equals(currentDay)) {
                    Log.e("DBAdapter", "Delete cached day:" + daysProgress.get(i).getDate() + " with steps = " + daysProgress.get(i).getStep_current_progress());
                    // Each row is deleted by its id, one delete statement per row.
                    db.where().eq("id", daysProgress.get(i).getId());
                    db.delete();
                }
            }


        }

    }

    public static JSONArray getAllDaysActivityProgress(DBSQLiteHelper dbHelper, Context ctx) throws SQLException, JSONException, ParseException, NullPointerException {
        JSONArray result = new JSONArray();

        List<ActivityProgress> daysProgress = dbHelper.getActivityProgressDao().queryForAll();
        Collections.sort(daysProgress, new ActivityProgressDateComparator());
        ActivityProgress calculateDay;
        // With no rows at all, today's row is created and becomes the only entry.
        if (daysProgress.size() < 1) {
            calculateDay = new ActivityProgress(DateUtils.getTodaysDate(), User.getActiveUser(ctx).getCurrent_daily_goal_raw(ctx));
            addActivityProgressDay(dbHelper, calculateDay);
            Log.e("DBAdapter", "getAllDaysActivityProgress Added day to DB day: " + calculateDay.getJsonObjectData().toString());
            result.put(calculateDay.getJsonObjectData());
        } else {

            // Calculate gap between today and last calculated day from DB
            Calendar today = Calendar.getInstance();
            today.setTime(DateUtils.standarDateFormat.parse(DateUtils.getTodaysDate()));
            Calendar progressDate = Calendar.getInstance();
            // Index 0 is the newest stored day because of the descending sort.
            progressDate.setTime(DateUtils.standarDateFormat.parse(daysProgress.get(0).getDate()));

            // If the newest stored day is before today, today's row is created and put first; e.g.
            // with yesterday newest, the result is today, yesterday, then older days. The list
            // fetched above does not contain the new row, so the loop below does not add it again.
            if (today.after(progressDate)) {
                calculateDay = new ActivityProgress(DateUtils.standarDateFormat.format(today.getTime()), User.getActiveUser(ctx).getCurrent_daily_goal_raw(ctx));
                Log.e("DBAdapter", "getAllDaysActivityProgress Added day after: " + today.toString() + "," + progressDate.toString() + " day: " + calculateDay.getJsonObjectData().toString());
                addActivityProgressDay(dbHelper, calculateDay);
                result.put(calculateDay.getJsonObjectData());
            }
            for (int i = 0; i < daysProgress.size(); i++) {
                // Only days up to and including today are returned
                progressDate.setTime(DateUtils.standarDateFormat.parse(daysProgress.get(i).getDate()));
                if (progressDate.before(today) || progressDate.equals(today)) {
                    result.put(daysProgress.get(i).getJsonObjectData());
                }

            }

        }
        return result;


    }

    /**
     * deletes all records from table db
     */
    public static void clearAllData(DBSQLiteHelper dbHelper) {
        try {
            DeleteBuilder<ActivityProgress, Long> db = dbHelper.getActivityProgressDao().deleteBuilder();
            List<ActivityProgress> daysProgress = dbHelper.getActivityProgressDao().queryForAll();

            if (daysProgress.size() > 0) {

                // Rows are removed one id at a time; a SQLException ends the loop and is only
                // printed, so rows after the failing one remain.
                for (int i = 0; i < daysProgress.size(); i++) {

                    db.where().eq("id", daysProgress.get(i).getId());
                    db.delete();
                }


            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Orders days newest first by their parsed date (rhs is compared to lhs). If either date fails
     * to parse, the pair counts as equal, so such rows have no defined position.
     */
    public static class ActivityProgressDateComparator implements Comparator<ActivityProgress> {

        @Override
        public int compare(ActivityProgress lhs, ActivityProgress rhs) {
            Calendar lhsDate = Calendar.getInstance();
            Calendar rhsDate = Calendar.getInstance();
            try {
                lhsDate.setTime(DateUtils.standarDateFormat.parse(lhs.getDate()));
                rhsDate.setTime(DateUtils.standarDateFormat.parse(rhs.getDate()));
                return rhsDate.compareTo(lhsDate); //Sort Descendent
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }

        }
    }
}
