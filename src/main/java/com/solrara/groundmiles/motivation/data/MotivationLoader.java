/*
 * Builds, off the main thread, one JSON object that pairs day-specific user activity data with
 * global totals, both fetched through WSActivityData using the same info object.
 */
package com.solrara.groundmiles.motivation.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.myactivity.data.WSActivityData;

import org.json.JSONException;
import org.json.JSONObject;

public class MotivationLoader extends AsyncTaskLoader<JSONObject> {


    private Context context;
    private JSONObject info;


    public MotivationLoader(Context context, JSONObject info) {
        super(context);
        this.context = context;
        this.info = info;
    }



    @Override
    public JSONObject loadInBackground() {
        JSONObject object = new JSONObject();
        try {

            object.put("user_data",new WSActivityData(context).getSpecificDayActivityUserData(info));
            // If this call throws, user_data is already set, so the result holds only that key.
            object.put("global_totals",new WSActivityData(context).getGlobalTotals(info));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException n) {
            n.printStackTrace();
        }
        // Errors are only printed, so the result may be empty or partial but is never null.
        return object;
    }

   @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Forces a fresh load every time the loader starts, without reusing an earlier result.
        forceLoad();
    }




}
