/*
 * Builds and runs the two challenge web service calls as form-encoded POST requests and returns
 * their parsed JSON result. Both methods follow the same sequence: create the command, set its
 * URL, method, form parameters, headers and cache flag, execute it, then read the result right
 * after execute returns. The loaders call these methods from their background load.
 */
package com.solrara.groundmiles.mygroups.challenges.data;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WSChallenge {

    private Context context = null;

    public WSChallenge(Context context) {

        this.context = context;

    }

    /* API MANAGERS */

    public JSONObject createChallenge(String groupID, String userID, String challengeID) {
        // Form fields use the Challenge[...] naming. Any exception, including a failed cast of the
        // result, ends in a null return, which the loader delivers as is.
        CommandCreateChallenge comm = new CommandCreateChallenge(this.context);
        try {

            comm.setUrl(null);
            comm.setHttpRequestMethod("POST");
            comm.setParameter("Challenge[group_id]", groupID);
            comm.setParameter("Challenge[challenge_id]", challengeID);
            comm.setParameter("Challenge[user_id]", userID);
            // The content type is appended to the command's existing header list rather than
            // replacing it.
            ArrayList<NameValuePair> headers = comm.getHeaders();
            headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
            comm.setHeaders(headers);
            comm.setAutoUpdateCacheEnabled(false);
            comm.execute();
            return (JSONObject) comm.getResult();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Same flow as createChallenge without a challenge ID; a null return means the request, the
     * parsing or the cast failed.
     */
    public JSONObject closeChallenge(String groupID, String userID) {
        CommandCloseChallenge comm = new CommandCloseChallenge(this.context);
        try {

            comm.setUrl(null);
            comm.setHttpRequestMethod("POST");
            comm.setParameter("Challenge[group_id]", groupID);
            comm.setParameter("Challenge[user_id]", userID);
            ArrayList<NameValuePair> headers = comm.getHeaders();
            headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
            comm.setHeaders(headers);
            comm.setAutoUpdateCacheEnabled(false);
            comm.execute();
            return (JSONObject) comm.getResult();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
