package com.solrara.groundmiles;

public final class Manifest {
    /**
     * Custom permission names, prefixed with the package name.
     */
    public static final class permission {
        // Signature level: only apps signed like this one may send to the receivers registered
        // with it.
        public static final String BROADCAST="com.solrara.groundmiles.permission.BROADCAST";
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String C2D_MESSAGE="com.solrara.groundmiles.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.solrara.groundmiles.permission.MAPS_RECEIVE";
    }
}
