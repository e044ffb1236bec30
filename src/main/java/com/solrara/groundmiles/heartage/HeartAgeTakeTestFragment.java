/*
 * Runs the first page of the heart age test: age, gender, ethnic group and smoking status.
 * onCreate puts a fresh HeartAgeObject into the application's shared parameters. The two pickers
 * open a ListViewDialog and write the chosen label into a text view, and the ethnic group position
 * is also kept in EthnicGroupIndex. Pressing the form button runs isForm1Full, which highlights
 * each field as valid or invalid; only when all four pass is the stored HeartAgeObject read back,
 * filled, stored again, and NavDrawerActivity asked to move to the second page. The picker labels
 * and the index are carried through onSaveInstanceState and onViewCreated.
 */
package com.solrara.groundmiles.heartage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.settings.utils.ListViewDialog;
import com.solrara.groundmiles.util.LoadingDialog;

import java.text.SimpleDateFormat;

public class HeartAgeTakeTestFragment extends SherlockFragment {

    private LoadingDialog loadingDialog;

    private boolean isOk;

    /**
     * Position picked in the displayed ethnic group list. On submit the same position indexes
     * heart_age_etchnic_group_list_eng, so the two arrays must list groups in the same order. It
     * starts at 0 and is restored with 0 as the default.
     */
    private int EthnicGroupIndex;

    private final String ETHNIC_GROUP = "ethnicGroup";
    private final String SMOKED_FIELD = "smokeField";
    private final String ETHNIC_GROUP_INDEX = "ethnicGroupIndex";

    SimpleDateFormat formaterForAPI = new SimpleDateFormat("yyyy-MM-dd");

    private TextView tVHeartAgeAgeValidation;
    private TextView tVHeartAgeGroupValidation;
    private TextView tVHeartAgeSmokeValidation;
    private TextView tVHeartAgeGenderValidation;

    private RadioGroup rGHeartAgeSwitch;

    private EditText eTHeartAgeAge;

    private RadioButton rBHeartAgeGenderMale;

    private TextView tVHeartAgeEthnicGroup;
    private TextView tVHeartAgeSmoke;

    private Button bHeartAgeForm1;

    /****
     *
     * Factory method
     * @return a new fragment instance
     */
    public static HeartAgeTakeTestFragment newInstance(String title) {
        HeartAgeTakeTestFragment f = new HeartAgeTakeTestFragment();
        return f;
    }

    /*****
     *
     *  Lifecycle methods
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any answers already stored under HEART_AGE_OBJECT are replaced by an empty object
        // whenever this fragment is created. The submit handler later reads this object back, so
        // it must be in place before the button is pressed.
        if(getActivity() != null) {
            ((BupaGroundMilesApp)getActivity().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE_OBJECT, new HeartAgeObject());
        }
        setHasOptionsMenu(true);
        // initVars needs the activity for the LoadingDialog, so it runs here, once the fragment is
        // attached.
        initVars();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The two picker labels and the chosen ethnic group index are saved. A TextView does not
        // keep its text across recreation by default.
        outState.putString(ETHNIC_GROUP, tVHeartAgeEthnicGroup.getText().toString());
        outState.putInt(ETHNIC_GROUP_INDEX, EthnicGroupIndex);
        outState.putString(SMOKED_FIELD, tVHeartAgeSmoke.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated follows onCreateView, so the text views assigned by initViews already
        // exist here. Putting the labels back matters for validation too, since isForm1Full treats
        // an empty label as nothing picked.
        if(savedInstanceState != null) {
            tVHeartAgeEthnicGroup.setText(savedInstanceState.getString(ETHNIC_GROUP));
            EthnicGroupIndex = savedInstanceState.getInt(ETHNIC_GROUP_INDEX, 0);
            tVHeartAgeSmoke.setText(savedInstanceState.getString(SMOKED_FIELD));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The create_join_group item stays in the menu but its action view is made invisible and
        // ignores taps; INVISIBLE rather than GONE keeps the space it takes up.
        inflater.inflate(R.menu.menu_fake_to_center, menu);

        MenuItem item = menu.findItem(R.id.create_join_group);

        View view = item.getActionView();
        view.setClickable(false);
        view.setVisibility(View.INVISIBLE);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initVars() {
        isOk = false;
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setDismissable(false);
        EthnicGroupIndex=0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.heart_age_form1, container, false);

        // Views are looked up before the listeners are set, because every listener reads the
        // fields initViews assigns.
        initViews(v);
        initListeners();

        return v;
    }

    private void initViews(View v) {
        tVHeartAgeAgeValidation = (TextView) v.findViewById(R.id.tVHeartAgeAgeValidation);
        tVHeartAgeGroupValidation = (TextView) v.findViewById(R.id.tVHeartAgeGroupValidation);
        tVHeartAgeSmokeValidation = (TextView) v.findViewById(R.id.tVHeartAgeSmokeValidation);
        tVHeartAgeGenderValidation = (TextView) v.findViewById(R.id.tVHeartAgeGenderValidation);

        rGHeartAgeSwitch = (RadioGroup) v.findViewById(R.id.rGHeartAgeSwitch);

        eTHeartAgeAge = (EditText) v.findViewById(R.id.eTHeartAgeAge);

        rBHeartAgeGenderMale = (RadioButton) v.findViewById(R.id.rBHeartAgeGenderMale);

        tVHeartAgeEthnicGroup = (TextView) v.findViewById(R.id.tVHeartAgeEthnicGroup);
        tVHeartAgeSmoke = (TextView) v.findViewById(R.id.tVHeartAgeSmoke);

        bHeartAgeForm1 = (Button) v.findViewById(R.id.bHeartAgeForm1);
    }

    private void initListeners() {

        tVHeartAgeEthnicGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String[] ethnicGroupList = getResources().getStringArray(R.array.heart_age_etchnic_group_list);


                ListViewDialog dialog = new ListViewDialog(getActivity(), ethnicGroupList);
                dialog.show();

                dialog.setOnItemSelectedListener(new ListViewDialog.OnItemSelected() {

                    @Override
                    public void onItemSelected(int position, String label) {
                        // Only the position is needed later; the label just shows the choice and
                        // marks the field as filled.
                        EthnicGroupIndex=position;
                        tVHeartAgeEthnicGroup.setText(label);
                    }
                });

            }

        });

        tVHeartAgeSmoke.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String[] smokeList = getResources().getStringArray(R.array.heart_age_smoke_list);

                ListViewDialog dialog = new ListViewDialog(getActivity(), smokeList);
                dialog.show();

                dialog.setOnItemSelectedListener(new ListViewDialog.OnItemSelected() {

                    @Override
                    public void onItemSelected(int position, String label) {
                        // No index is kept for smoking; on submit the label text itself is
                        // compared with two string resources.
                        tVHeartAgeSmoke.setText(label);
                    }
                });

            }

        });

        bHeartAgeForm1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // When validation fails nothing is saved and there is no navigation;
                    // isForm1Full has already highlighted the failing fields.
                    if(isForm1Full()) {
                        if(getActivity() != null) {
                            HeartAgeObject hAO = (HeartAgeObject) ((BupaGroundMilesApp) getActivity().getApplicationContext()).getSerializableParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE_OBJECT);
                            hAO.setPersonAge(eTHeartAgeAge.getText().toString());
                            // Any checked button other than the male one gives "F"; validation has
                            // already required that some button in the group is checked.
                            hAO.setPersonGender(rBHeartAgeGenderMale.isChecked()?"M":"F");
                            // The value stored is the entry at the picked position in the _eng
                            // array, not the label on screen; picking position 2, for example,
                            // stores the third entry of heart_age_etchnic_group_list_eng.
                            hAO.setPersonEthnicity(getResources().getStringArray(R.array.heart_age_etchnic_group_list_eng)[EthnicGroupIndex]);
                            String smokeValue = tVHeartAgeSmoke.getText().toString();
                            // Matching ignores case. The current-smoker label gives smoker true
                            // and stopped-in-last-year false, the gave-up-in-the-last-year label
                            // gives false and true, and any other label falls through to both
                            // false.
                            if(smokeValue.equalsIgnoreCase(getString(R.string.heart_age_current_smoke))) {
                                hAO.setPersonIsSmoker(true);
                                hAO.setSmokingStoppedInLastYear(false);
                            } else if(smokeValue.equalsIgnoreCase(getString(R.string.heart_age_give_ap_smoke_last_year))) {
                                hAO.setPersonIsSmoker(false);
                                hAO.setSmokingStoppedInLastYear(true);
                            } else {
                                hAO.setPersonIsSmoker(false);
                                hAO.setSmokingStoppedInLastYear(false);
                            }
                            ((BupaGroundMilesApp)getActivity().getApplicationContext()).setParameter(BupaGroundMilesApp.PARAMETERS.HEART_AGE_OBJECT, hAO);
                            ((NavDrawerActivity) getActivity()).goToHeartAgeFragment2();
                        }
                    }

            }
        });
    }

    /**
     * Validate the Form 1

     * @return boolean (true if valid)
     */
    private boolean isForm1Full() {
        boolean isOk = true;

        boolean part1;
        boolean part2;
        boolean part3;
        boolean part4;

        // An empty field is read as age 0, which then fails the range test below.
        int age = !eTHeartAgeAge.getText().toString().equals("") ? Integer.parseInt(eTHeartAgeAge.getText().toString()) : 0;
        // Both bounds are exclusive, so 21 to 74 pass: 20 gives 20 > 20 false and is rejected, and
        // 75 gives 75 < 75 false and is rejected.
        boolean isInAge = ((age > 20 && age < 75) ? true: false);

        // The non-short-circuit | evaluates both sides; since empty input already gives age 0 and
        // fails the range test, the isEmpty check gives the same outcome as the range check.
        if(!isInAge | TextUtils.isEmpty(eTHeartAgeAge.getText())) {
            validateForm(R.id.eTHeartAgeAge, true);
            part1 = false;
        } else {
            validateForm(R.id.eTHeartAgeAge, false);
            part1 = true;
        }

        // RadioGroup returns -1 when no button is checked, which is the only case treated as
        // missing.
        switch(rGHeartAgeSwitch.getCheckedRadioButtonId()) {
            case -1:
                validateForm(R.id.rGHeartAgeSwitch, true);
                part2 = false;
                break;
            default:
                validateForm(R.id.rGHeartAgeSwitch, false);
                part2 = true;
                break;
        }

        // The label stays empty until a choice is made in the picker or restored from saved state.
        if(TextUtils.isEmpty(tVHeartAgeEthnicGroup.getText())) {
            validateForm(R.id.tVHeartAgeEthnicGroup, true);
            part3 = false;
        } else {
            validateForm(R.id.tVHeartAgeEthnicGroup, false);
            part3 = true;
        }

        if(TextUtils.isEmpty(tVHeartAgeSmoke.getText())) {
            validateForm(R.id.tVHeartAgeSmoke, true);
            part4 = false;
        } else {
            validateForm(R.id.tVHeartAgeSmoke, false);
            part4 = true;
        }

        // All four checks run every time rather than stopping at the first failure, so every
        // field's highlight is refreshed in one press.
        isOk = (part1 && part2 && part3 && part4 ? true : false);

        return isOk;

    }

    /**
     * Passing true marks the field with id as invalid, with an error background and its message
     * shown; false restores the normal look. The age message is set to GONE, which gives up its
     * space, while the other three use INVISIBLE, which keeps it.
     */
    private void validateForm(int id, boolean flag) {
        switch(id) {
            case R.id.eTHeartAgeAge:
                if(flag) {
                    eTHeartAgeAge.setBackgroundResource(R.drawable.heart_age_age_invalid_bg);
                    tVHeartAgeAgeValidation.setVisibility(View.VISIBLE);
                } else {
                    eTHeartAgeAge.setBackgroundResource(R.drawable.heart_age_age_bg);
                    tVHeartAgeAgeValidation.setVisibility(View.GONE);
                }
                break;
            case R.id.rGHeartAgeSwitch:
                if(flag) {
                    rGHeartAgeSwitch.setBackgroundResource(R.drawable.heart_age_rg_shape);
                    tVHeartAgeGenderValidation.setVisibility(View.VISIBLE);
                } else {
                    rGHeartAgeSwitch.setBackgroundResource(android.R.color.transparent);
                    tVHeartAgeGenderValidation.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tVHeartAgeEthnicGroup:
                if(flag) {
                    tVHeartAgeEthnicGroup.setBackgroundResource(R.drawable.heart_age_spinner_invalid_bg);
                    tVHeartAgeGroupValidation.setVisibility(View.VISIBLE);
                } else {
                    tVHeartAgeEthnicGroup.setBackgroundResource(R.drawable.heart_age_spinner_bg);
                    tVHeartAgeGroupValidation.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tVHeartAgeSmoke:
                if(flag) {
                    tVHeartAgeSmoke.setBackgroundResource(R.drawable.heart_age_spinner_invalid_bg);
                    tVHeartAgeSmokeValidation.setVisibility(View.VISIBLE);
                } else {
                    tVHeartAgeSmoke.setBackgroundResource(R.drawable.heart_age_spinner_bg);
                    tVHeartAgeSmokeValidation.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }


}
