/*
 * Shared unit-conversion factors, user defaults, Facebook permission lists and enums used across
 * the app. All fields are static and final, but the two lists are mutable, so their contents can
 * still change at run time.
 */
package com.solrara.groundmiles.constants;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Grams to pounds: the 80000 g default weight gives 80000 × 0.00220462262 ≈ 176.4 lb.
     */
    public static final double FACTOR_GRAMS_POUNDS = 0.00220462262;

    public static final double FACTOR_POUND_KILOGRAMS = 0.45359237;

    public static final double FACTOR_INCHES_METERS = 0.0254;
    public static final double FACTOR_FOOT_INCHES = 12;
    public static final double FACTOR_INCHES_CENTIMETERS = 2.54;
    public static final double FACTOR_FOOT_METERS = 0.3048;

    /**
     * Multiply kilometers by this to get miles; FACTOR_METERS_MILES is the same factor divided by
     * 1000, e.g. 1609 m × 0.000623441192 ≈ 1.0 mile.
     */
    public static final double FACTOR_KILOMETERS_MILES = 0.623441192;
    public static final double FACTOR_METERS_MILES = 0.000623441192;


    public static final double DEFAULT_DAILY_GOAL = 3218;
    public static final double BADGE_EARLY_BIRD_GOAL = 3000;
    public static final double USER_DEFAULT_HEIGHT = 1.8;//Meters (5.9ft)
    public static final double USER_DEFAULT_WEIGHT = 80000;//80kg expressed in grams
    public static final int USER_DEFAULT_DOB_DAY_OF_MONTH = 1;
    public static final int USER_DEFAULT_DOB_MONTH = 0;//Jan
    public static final int USER_DEFAULT_DOB_YEAR = 1980;

    public static final int BEEP_STEP_COUNT = 1000;

    /**
     * Double-brace initialization makes each list an anonymous ArrayList subclass; final fixes
     * only the reference, so add or remove calls still change the shared list.
     */
    public static final List<String> FACEBOOK_READ_PERMISSIONS = new ArrayList<String>(){{
        add("basic_info");
        add("email");
        add("user_birthday");
    }};

    public static final List<String> FACEBOOK_WRITE_PERMISSIONS = new ArrayList<String>(){{
        add("publish_actions");
        add("email");
        add("user_birthday");
    }};

    /**
     * With the running factor below, a running step is 0.8 × 1.5 = 1.2 in the same unit.
     */
    public static final double DEFAULT_STEP_SIZE = 0.8D;
    public static final double DEFAULT_RUN_STEP_SIZE_FACTOR = 1.5D;//step length multiplier when running
    public static final int CHANGE_BACKGROUND_REQUEST_CODE = 100;

    public enum LANGUAGE_SELECTED{
        English,
        Espanhol,
        Polish,
        Chinese
    }

    public enum DISTANCE_UNITS_TYPE{
        FOOT,
        CENTIMETERS,
        METERS,
        MILES,
        KILOMETERS
    }

    public enum WEIGHT_UNITS_TYPE{
        POUNDS,
        KILOGRAMS,
        GRAMS
    }

    public static final DISTANCE_UNITS_TYPE DEFAULT_METRICS_TYPE = DISTANCE_UNITS_TYPE.MILES;

    public static final boolean IS_CORPORATIVE = true;

    public static final double HEALTH_MOTIVATION_TRESHOLD = 1.07;


}
