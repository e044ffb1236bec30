/*
 * Web service command for the create-challenge endpoint that parses the response body into a JSON
 * object and stores it in the inherited result map under TAG.
 */
package com.solrara.groundmiles.mygroups.challenges.data;

import android.content.Context;
import android.util.Log;

import com.base.webservices.RestClient;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.data.BupaWSCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandCreateChallenge extends BupaWSCommand {

    public CommandCreateChallenge(Context context) {
        super(context);
    }

    @Override
    public void setUrl(JSONObject jParams) throws JSONException {

        //Set the url
        this.url = this.getContext().getString(R.string.api_url_groups_create_new_challenge, this.getContext().getString(R.string.base_url)).replace(" ", "%20");

    }

    @Override
    protected void doParse(RestClient client) {

        //Set the parent parse
        super.doParse(client);

        //Get result
        String response = client.getResponse();

        //Parse to json object
        try {
            // Runs after the parent parse; an unparsable body leaves no entry under TAG and is
            // only logged.
            JSONObject responseJSON = new JSONObject(response);
            resultMap.put(TAG, responseJSON);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Exception on creating json response");
        }

    }

}
