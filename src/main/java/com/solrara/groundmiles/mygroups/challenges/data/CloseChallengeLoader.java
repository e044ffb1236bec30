/*
 * Runs the close-challenge web request for one group and user off the main thread and delivers the
 * parsed JSON response, or null when the request fails.
 */
package com.solrara.groundmiles.mygroups.challenges.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class CloseChallengeLoader extends AsyncTaskLoader<JSONObject> {

    private String groupID;
    private String userID;

    public CloseChallengeLoader(Context context, Bundle extras) {

        super(context);

        //Init the properties
        this.groupID = extras.getString("groupId");
        this.userID = extras.getString("userId");

    }

    @Override
    public JSONObject loadInBackground() {

        JSONObject response = null;
        try {
            response = new WSChallenge(getContext()).closeChallenge(groupID, userID);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return response;

    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Forces a new load on every start, so each start sends the close request again instead of
        // reusing an earlier response.
        forceLoad();

    }
}
