/*
 * Builds and controls a full-screen, non-cancelable dialog that shows a place's name above its
 * address lines, with a Continue button that dismisses it. The constructor creates the Dialog, and
 * every other method checks it for null before acting on it. The setters find views by id to
 * change a message text, that text's margins, an image's visibility and a button's label.
 * setClickableMessage adds a touch listener that maps a touch to a character offset. When a link
 * is released under it, the listener opens the link's URL in a WebViewInformationFragment through
 * the hosting InitActivity or NavDrawerActivity, then dismisses the dialog.
 */
package com.solrara.groundmiles.myactivity.walsall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.webview.WebViewInformationFragment;

public class WalSallDialog
{
    /**
     * Created once in the constructor and not replaced anywhere here; each method still checks it
     * for null before using it.
     */
    private Dialog dialog;

    public WalSallDialog(final Context context, String name, String address1, String address2, String postCode)
    {
        dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.walsall_dialog);

        dialog.getWindow().setGravity(Gravity.CENTER);

        //hack to resize the dialog to full screen
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Back press and outside touches do not close it, so the Continue button or dismiss()
        // close it unless setDismissable(true) is called later.
        dialog.setCancelable(false);

        /* Dialog Title */
        TextView tVWalSallTitle = (TextView) dialog.findViewById(R.id.tVWalSallTitle);
        TextView tVWalSallDescription = (TextView) dialog.findViewById(R.id.tVWalSallDescription);
        tVWalSallTitle.setText(name);
        // Each address part goes on its own line; a null part is appended as the text "null" by
        // Java string concatenation.
        tVWalSallDescription.setText(address1 + "\n" + address2 + "\n" + postCode);
        Button bWalSallContinue = (Button) dialog.findViewById(R.id.bWalSallContinue);
        bWalSallContinue.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }


    /**
     * Show this dialog
     */
    public void show()
    {

        if (dialog != null)
            dialog.show();
    }

    /**
     * Hides the dialog
     */
    public void dismiss()
    {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Set whether this dialog is cancelable or not.
     *
     * @param isDismissable
     */
    public void setDismissable(boolean isDismissable)
    {

        // This only affects cancelling by back press or outside touch; the Continue button
        // dismisses either way.
        if (dialog != null)
            dialog.setCancelable(isDismissable);
    }

    /**
     * Set message of this dialog
     *
     * @param message Text to be displayed
     */
    public void setMessage(String message)
    {
        if (dialog != null)
        {
            TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
            if (message != null || TextUtils.isEmpty(message))
                msg.setText(message);
        }
    }

    /**
     * Set message of this dialog
     *
     * @param message Text to be displayed
     */
    public void setClickableMessage(final Spanned message, final String title, final Context context)
    {
        if (dialog != null)
        {
            TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
            if (message != null || TextUtils.isEmpty(message))
            {
                // The height is set to WRAP_CONTENT so the view grows to fit the whole message;
                // the cast requires the view's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msg.getLayoutParams();
                params.height = LayoutParams.WRAP_CONTENT;
                msg.setLayoutParams(params);
                msg.setText(message);
                // Links are handled by touch: the event is mapped to a character offset, and a
                // ClickableSpan at that offset decides whether the touch is consumed.
                msg.setOnTouchListener(new OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        TextView widget = (TextView) v;
                        Object text = widget.getText();
                        if (text instanceof Spanned)
                        {
                            Spannable buffer = null; 

                            // The shown text is copied into a Spannable, which is used to look up
                            // the spans under the touch and to set a selection; SpannedString and
                            // SpannableString are copied the same way, and other Spanned types
                            // fail the cast, which prints the error.
                            if (text instanceof SpannedString)
                            {
                                SpannedString tmp = (SpannedString) text;
                                buffer = Spannable.Factory.getInstance().newSpannable(tmp.subSequence(0, tmp.length()));
                            }
                            else
                            {
                                try
                                {
                                    SpannableString tmp = (SpannableString) text;
                                    buffer = Spannable.Factory.getInstance().newSpannable(tmp.subSequence(0, tmp.length()));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }

                            int action = event.getAction();

                            // Only press and release are acted on; move and cancel events fall
                            // through to return false.
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
                            {
                                int x = (int) event.getX();
                                int y = (int) event.getY();

                                // View coordinates become text-layout coordinates: padding is
                                // taken off and scroll is added, e.g. a touch at x=50 with 10 px
                                // left padding and no scroll gives x=40.
                                x -= widget.getTotalPaddingLeft();
                                y -= widget.getTotalPaddingTop();

                                x += widget.getScrollX();
                                y += widget.getScrollY();

                                Layout layout = widget.getLayout();
                                // The layout finds the line at that height, then the character
                                // offset closest to x on that line.
                                int line = layout.getLineForVertical(y);
                                int off = layout.getOffsetForHorizontal(line, x);

                                // These are the spans that cover the offset; an empty array means
                                // the touch is not on a link.
                                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                                if (link.length != 0)
                                {
                                    // On release, the first span's URL goes to a
                                    // WebViewInformationFragment through whichever of the two host
                                    // activities the context is, and then the dialog closes; with
                                    // any other context nothing opens.
                                    if (action == MotionEvent.ACTION_UP)
                                    {
                                        if (context instanceof InitActivity)
                                        {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", ((URLSpan) link[0]).getURL());

                                            WebViewInformationFragment wVF = new WebViewInformationFragment();
                                            wVF.setArguments(bundle);
                                            ((InitActivity) context).navigateLowLevelContentFragment(wVF, title, WebViewInformationFragment.class.getSimpleName());
                                            dismiss();
                                        }
                                        else if (context instanceof NavDrawerActivity)
                                        {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", ((URLSpan) link[0]).getURL());

                                            WebViewInformationFragment wVF = new WebViewInformationFragment();
                                            wVF.setArguments(bundle);
                                            ((NavDrawerActivity) context).navigateLowLevelContentFragment(wVF, title, WebViewInformationFragment.class.getSimpleName());
                                            dismiss();
                                        }
                                    }
                                    else if (action == MotionEvent.ACTION_DOWN)
                                    {
                                        // On press the link's character range is selected in the
                                        // copied buffer; any error is printed and ignored.
                                        try
                                        {
                                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The touch is consumed whenever a link lies under a press or
                                    // release, even if the context matched neither activity;
                                    // otherwise false lets the TextView handle it as usual.
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * isVisible is a View visibility constant; VISIBLE also sets the okay button's label to
     * continue, and any other value sets it to okay.
     */
    public void setImageVisible(int isVisible)
    {
        if (dialog != null)
        {
            ImageView iVMessage = (ImageView) dialog.findViewById(R.id.iVMessage);
            iVMessage.setVisibility(isVisible);
            Button msg = (Button) dialog.findViewById(R.id.bGMessageDialogOkay);

            if (isVisible == View.VISIBLE)
                msg.setText(R.string.dialog_continue);
            else
                msg.setText(R.string.dialog_okay);
        }
    }
    
    /**
     * Gives callers the underlying Dialog for anything these wrapper methods do not cover.
     */
    public Dialog getDialog()
    {
        return dialog;
    }
    
    public void setTextMargin(float margin)
    {
        if (dialog != null)
        {
            TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msg.getLayoutParams();
            // The float is truncated to int for all four margins, e.g. 12.7 becomes 12; the params
            // object is changed in place.
            params.leftMargin = (int)margin;
            params.topMargin = (int)margin;
            params.rightMargin = (int)margin;
            params.bottomMargin = (int)margin;
        }
    }
}
