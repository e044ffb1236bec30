/*
 * Shows a dialog with an optional title, an optional logo, a content text and an okay button that
 * closes it. newInstance puts the three values into the fragment's argument bundle. onCreateDialog
 * reads them back, inflates and fills the layout through initViews, wires the button through
 * initListeners, then builds and keeps the AlertDialog in mDialog, which the button's handler
 * dismisses.
 */
package com.solrara.groundmiles.heartage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;

public class HeartAgeProgressDialog extends DialogFragment {

    private static final String TITLE_ARG = "title";
    private static final String CONTENT_ARG = "content";
    private static final String LOGO_ARG = "logo";

    private String mTitle;
    private String mContent;
    private int mLogo;

    private TextView tVHeartAgeProgressDialogTitle;
    private TextView tVHeartAgeProgressDialogContent;

    private ImageView iVHeartAgeProgressDialogLogo;

    private Button bHeartAgeDialogOkay;

    public static String TAG = HeartAgeProgressDialog.class.getSimpleName();

    private LayoutInflater mInflater;
    private AlertDialog.Builder mBuilder;
    private Dialog mDialog;

    /**
     * Values travel in the argument bundle rather than in fields because the framework keeps a
     * fragment's arguments when it recreates it, so a recreated dialog shows the same text and
     * logo.
     */
    public static HeartAgeProgressDialog newInstance(String title, String content, int resLogo) {
        HeartAgeProgressDialog f = new HeartAgeProgressDialog();

        Bundle args = new Bundle();
        args.putString(TITLE_ARG, title);
        args.putString(CONTENT_ARG, content);
        args.putInt(LOGO_ARG, resLogo);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mInflater = getActivity().getLayoutInflater();
        mBuilder = new AlertDialog.Builder(getActivity());
        mTitle = getArguments().getString(TITLE_ARG);
        mContent = getArguments().getString(CONTENT_ARG);
        mLogo = getArguments().getInt(LOGO_ARG);

        // initViews has to run before initListeners, since it is what assigns bHeartAgeDialogOkay;
        // in the other order the listener would be set on a null button.
        mBuilder.setView(initViews());
        initListeners();

        mDialog = mBuilder.create();
        return mDialog;
    }

    private View initViews() {
        // No parent is passed because the AlertDialog builder places the view itself through
        // setView.
        View v = mInflater.inflate(R.layout.heart_age_progress_dialog, null);

        tVHeartAgeProgressDialogTitle = (TextView) v.findViewById(R.id.tVHeartAgeProgressDialogTitle);
        if(mTitle != null) {
            tVHeartAgeProgressDialogTitle.setText(mTitle);
        } else {
            tVHeartAgeProgressDialogTitle.setVisibility(View.GONE);
        }

        iVHeartAgeProgressDialogLogo = (ImageView) v.findViewById(R.id.iVHeartAgeProgressDialogLogo);
        // A value of 0 or below hides the image view, so a caller passes 0 to show no logo; any
        // positive value is used as a drawable resource id.
        if(mLogo > 0) {
            iVHeartAgeProgressDialogLogo.setImageResource(mLogo);
        } else {
            iVHeartAgeProgressDialogLogo.setVisibility(View.GONE);
        }

        tVHeartAgeProgressDialogContent = (TextView) v.findViewById(R.id.tVHeartAgeProgressDialogContent);
        tVHeartAgeProgressDialogContent.setText(mContent);

        bHeartAgeDialogOkay = (Button) v.findViewById(R.id.bHeartAgeDialogOkay);

        return v;
    }

    private void initListeners() {
        bHeartAgeDialogOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mDialog is assigned only after this listener is attached, but a click can only
                // come once the dialog is showing, by which time onCreateDialog has stored it.
                mDialog.dismiss();
            }
        });
    }
}
