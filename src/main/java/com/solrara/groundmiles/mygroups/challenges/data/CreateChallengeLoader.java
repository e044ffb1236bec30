/*
 * Runs the create-challenge request for a group, user and challenge off the main thread. It keeps
 * the delivered response in the loader, so restarting the loader replays it instead of posting
 * again.
 */
package com.solrara.groundmiles.mygroups.challenges.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class CreateChallengeLoader extends AsyncTaskLoader<JSONObject> {

    private String groupID;
    private String userID;
    private String challengeID;
    private JSONObject result;
    private boolean hasResult;

    public CreateChallengeLoader(Context context, Bundle extras) {

        super(context);

        //Init the properties
        this.groupID = extras.getString("groupId");
        this.userID = extras.getString("userId");
        // Bundle keys missing from extras give null IDs, which are passed to the request
        // unchanged.
        this.challengeID = extras.getString("challengeId");

    }

    @Override
    public JSONObject loadInBackground() {

        JSONObject response = null;
        try {
            response = new WSChallenge(getContext()).createChallenge(groupID, userID, challengeID);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return response;

    }

    @Override
    public void deliverResult(JSONObject data) {
        result = data;
        // Set even when data is null, so a failed request is kept and replayed just like a
        // successful one.
        hasResult = true;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // The create request is sent once; later starts deliver the kept result.
        if (hasResult) {
            deliverResult(result);
        } else {
            forceLoad();
        }

    }
}
