/*
 * Feeds the rows of a challenge list dialog from a JSON response. The dialog type passed to the
 * constructor picks the row array, the row layout and the fields shown. The constructor extracts
 * the array once, and getCount reports its length. getView inflates a row, caches its text views
 * in a holder tag, then fills them from the JSON object at that position. Distances arrive in
 * meters and are converted to the user's preferred unit before display.
 */
package com.solrara.groundmiles.mygroups.challenges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeDialogAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts as an empty array, so if the constructor cannot read the response, getCount returns 0
     * and the list shows no rows.
     */
    private JSONArray data = new JSONArray();
    /**
     * Set only in the constructor, so a recycled row always carries the layout and holder fields
     * that the binding switch expects.
     */
    private ChallengeDialog.CHALLENGE_DIALOG_TYPE type;
    private Context context;

    /**
     * Tagged on each inflated row so recycled rows skip findViewById; amount stays null for the
     * default layout, and data holds the JSON object last bound to the row.
     */
    public class ChallengeDialogHolder {

        public JSONObject data;
        public TextView name;
        public TextView amount;
    }

    public ChallengeDialogAdapter(Context context, JSONObject data, ChallengeDialog.CHALLENGE_DIALOG_TYPE type) {

        //Get a ref to the type of the dialog
        this.type = type;
        this.context = context;

        //Init the inflater
        mInflater = LayoutInflater.from(context);

        //Init the data object
        switch (type) {
            // Both challenge list types read their rows from the challenges key; a missing key
            // leaves data as the empty array.
            case GROUND_MILES_CHALLENGE:
            case NORMAL_CHALLENGE:
                try {
                    this.data = data.getJSONArray("challenges");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Other types check responseErrorCode first: 0 takes the data array, any other
                // code yields no rows, and a missing field lands in the catch with data still
                // empty.
                try {
                    int responseErrorCode = data.getInt("responseErrorCode");
                    if (responseErrorCode == 0) {
                        this.data = data.getJSONArray("data");
                    } else {
                        this.data = new JSONArray();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }


    }

    @Override
    public int getCount() {

        return this.data.length();

    }

    @Override
    public Object getItem(int position) {

        return null;
        
    }

    @Override
    public long getItemId(int position) {

        return 0;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChallengeDialogHolder holder = new ChallengeDialogHolder();
        // Only a new row is inflated and tagged; a recycled convertView reuses the holder found in
        // its tag.
        if (convertView == null) {

            holder = new ChallengeDialogHolder();

            switch (type) {
                case GROUND_MILES_CHALLENGE:
                    convertView = mInflater.inflate(R.layout.challenge_ground_item, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tVDescriptionChallengeItem);
                    holder.amount = (TextView) convertView.findViewById(R.id.tVDescriptionChallengeNumber);
                    break;
                case NORMAL_CHALLENGE:
                    convertView = mInflater.inflate(R.layout.challenge_normal_item, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tVDescriptionChallengeItem);
                    holder.amount = (TextView) convertView.findViewById(R.id.tVDescriptionChallengeNumber);
                    break;
                default:
                    convertView = mInflater.inflate(R.layout.challenge_new_item, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tVNewChallengeItem);
                    break;
            }

            //Set the holder ref to the convert view
            convertView.setTag(holder);

        } else {
            holder = (ChallengeDialogHolder) convertView.getTag();
        }

        //Set the data to holder
        try {
            switch (type) {
                case GROUND_MILES_CHALLENGE:

                    holder.name.setText(data.getJSONObject(position).getString("challenge_name"));

                    //Format distance
                    double distance = Double.parseDouble(data.getJSONObject(position).getString("challenge_total_distance"));
                    String amount = Util.formatOneDecimalOptional(Util.convertDistanceUnitsFromTo(distance,
                            Constants.DISTANCE_UNITS_TYPE.METERS,
                            Util.getMetricTypePreference(context)));
                    amount += Util.getUnitMetricShortName(context);
                    holder.amount.setText(amount);

                    holder.data = data.getJSONObject(position);
                    break;

                case NORMAL_CHALLENGE:
                    //Set distance
                    distance = Double.parseDouble(data.getJSONObject(position).getString("challenge_total_distance"));
                    String formatedDistance = Util.formatOneDecimalOptional(Util
                            .convertDistanceUnitsFromTo(distance, Constants.DISTANCE_UNITS_TYPE.METERS, Util.getMetricTypePreference(context)));
                    formatedDistance += " " + Util.getUnitMetricPlural(context, 4).toLowerCase();


                    //Set calories
                    double calories = Double.parseDouble(data.getJSONObject(position).getString("challenge_total_calories"));
                    String formatedCalories = Util.formatOneDecimalOptional(calories);

                    holder.name.setText(formatedDistance);
                    holder.amount.setText(String.format(context.getString(R.string.challenge_dialog_calories), formatedCalories));
                    holder.data = data.getJSONObject(position);
                    break;
                default:
                    holder.name.setText(data.getJSONObject(position).getString("name"));
                    holder.data = data.getJSONObject(position);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;

    }
}
