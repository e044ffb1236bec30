/*
 * Shows a full-screen challenge picker and, from it, starts a challenge for a group on the server.
 * In NEW_CHALLENGE mode it lists challenge kinds and cannot be cancelled. Picking a row dismisses
 * it and opens a second instance in GROUND_MILES_CHALLENGE or NORMAL_CHALLENGE mode, built from
 * that row's JSON. In those modes a row tap runs CreateChallengeLoader on the host activity's
 * loader manager and, on success, dismisses the dialog and asks the activity to refresh the
 * group's miles screen. The other public methods adjust a message view, its link handling, an
 * image and a button inside the same dialog layout.
 */
package com.solrara.groundmiles.mygroups.challenges;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrara.groundmiles.R;
import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.main.InitActivity;
import com.solrara.groundmiles.model.Group;
import com.solrara.groundmiles.model.Member;
import com.solrara.groundmiles.mygroups.challenges.data.CreateChallengeLoader;
import com.solrara.groundmiles.navdrawer.NavDrawerActivity;
import com.solrara.groundmiles.util.MessageDialog;
import com.solrara.groundmiles.webview.WebViewInformationFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeDialog {

   private Dialog dialog;
   private TextView tVDialogChallengeTitle;
   private ListView lVDialogChallenge;
   private String groupID;
   private String userID;
   /**
    * The group and member list are kept so the follow-up dialog and the refresh after creation
    * receive the same values.
    */
   private Group currentGroup;
   private ArrayList<Member> currentGroupMembers;
   /**
    * The mode picks both the dialog's title and what a row tap does. It is also handed to
    * ChallengeDialogAdapter for building rows.
    */
   public enum CHALLENGE_DIALOG_TYPE {
      NEW_CHALLENGE,
      GROUND_MILES_CHALLENGE,
      NORMAL_CHALLENGE
   }

   /**
    * Row taps cast context to NavDrawerActivity and its application to the app's application
    * class. allChallenges goes to the adapter, and in the two challenge modes it must also carry a
    * "name" string used as the title.
    */
   public ChallengeDialog(final Context context, JSONObject allChallenges, final CHALLENGE_DIALOG_TYPE type, final ArrayList<Member> groupMembers
                                                  , final String groupId, final String userId, final Group group) {
      groupID = groupId;
      userID = userId;
      currentGroup=group;
      currentGroupMembers=groupMembers;

      dialog = new Dialog(context, R.style.CustomDialogTheme);
      dialog.setContentView(R.layout.challenges_dialog);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
      // The dialog starts not cancelable; the two challenge modes switch this on below.
      dialog.setCancelable(false);
      tVDialogChallengeTitle = (TextView) dialog.findViewById(R.id.tVDialogChallengeTitle);
      lVDialogChallenge = (ListView) dialog.findViewById(R.id.lVDialogChallenge);

      ChallengeDialogAdapter adapter = new ChallengeDialogAdapter(context, allChallenges, type);

      switch (type) {
         case NEW_CHALLENGE:
            tVDialogChallengeTitle.setText(R.string.challenge_start);
            lVDialogChallenge.setAdapter(adapter);
            lVDialogChallenge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  // Each row view carries a holder whose data is that row's JSON, which becomes
                  // the next dialog's allChallenges.
                  ChallengeDialogAdapter.ChallengeDialogHolder holder = (ChallengeDialogAdapter.ChallengeDialogHolder) view.getTag();
                  ChallengeDialog cD = null;
                  // This dialog closes before the next one opens, so only one picker is on screen
                  // at a time.
                  dialog.dismiss();
                  // Row 0 is always treated as the group-miles challenge; for example, a tap on
                  // row 2 opens a NORMAL_CHALLENGE dialog.
                  if (position == 0) { // Group miles challenge selected
                     cD = new ChallengeDialog(context, holder.data, CHALLENGE_DIALOG_TYPE.GROUND_MILES_CHALLENGE, currentGroupMembers, groupID, userID,currentGroup);
                     cD.show();

                  } else { // Normal challenge selected
                     cD = new ChallengeDialog(context, holder.data, CHALLENGE_DIALOG_TYPE.NORMAL_CHALLENGE, currentGroupMembers, groupID, userID,group);
                     cD.show();
                  }
               }
            });
            break;
         case GROUND_MILES_CHALLENGE:
         case NORMAL_CHALLENGE:
            dialog.setCancelable(true);
            try {
               // If "name" is missing, only the stack trace is printed and the title stays as laid
               // out.
               tVDialogChallengeTitle.setText(allChallenges.getString("name")); // Set challenge name
            } catch (JSONException e) {
               e.printStackTrace();
            }
            lVDialogChallenge.setAdapter(adapter);
            lVDialogChallenge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  final ChallengeDialogAdapter.ChallengeDialogHolder holder = (ChallengeDialogAdapter.ChallengeDialogHolder) view.getTag();
                  // Without connectivity no request is made, and the shared message dialog reports
                  // it while the picker stays open.
                  if (((BupaGroundMilesApp) context.getApplicationContext()).isConnectedToInternet()) {
                     ((NavDrawerActivity) context).showLoadingDialog();
                     Bundle args = new Bundle();
                     args.putString("groupId", groupID);
                     args.putString("userId", userID);
                     try {
                        // If challenge_id is missing, the stack trace is printed and the request
                        // still goes out without that argument.
                        args.putString("challengeId", holder.data.getString("challenge_id"));
                     } catch (JSONException e) {
                        e.printStackTrace();
                     }
                     // Id 0 of the activity's loaders is its new-badges loader, which the answer's
                     // badge broadcast restarts.
                     ((NavDrawerActivity) context).getSupportLoaderManager().restartLoader(1, args, new LoaderManager.LoaderCallbacks<JSONObject>() {
                        @Override
                        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
                           // restartLoader replaces any earlier loader under id 1, so each tap
                           // builds a fresh CreateChallengeLoader with the current args.
                           return new CreateChallengeLoader(context, args);
                        }

                        @Override
                        public void onLoadFinished(Loader<JSONObject> loader, JSONObject response) {
                           ((NavDrawerActivity) context).getSupportLoaderManager().destroyLoader(loader.getId());
                           // The loader was destroyed just above, so its result is not delivered
                           // again. error starts at 1, so a null response is reported as a failure
                           // and only an explicit responseErrorCode of 0 counts as success.
                           int error = 1;
                           try {
                              if(response != null) { // Check for possible errors
                                 error = response.getInt("responseErrorCode");
                              }
                              if(error == 0){
                                 // With no member list or at most one member, the forced refresh
                                 // runs and also receives the tapped row's holder; otherwise the
                                 // normal refresh runs.
                                 if((currentGroupMembers == null)|| (currentGroupMembers.size()<=1))
                                    {
                                    if (dialog != null) {
                                       try {
                                          // A failing dismiss is printed and ignored, and the
                                          // forced refresh below still runs.
                                          dialog.dismiss();
                                       }catch(Exception e){
                                          e.printStackTrace();
                                       }
                                    }
                                    ((NavDrawerActivity) context).forceRefreshMyGroupMyMilesFragment(currentGroup, false,holder);
                                 }else{
                                    if (dialog != null) {
                                       try {
                                          // Here the refresh sits inside the same try, so an
                                          // exception from dismiss skips it.
                                          dialog.dismiss();
                                          ((NavDrawerActivity) context).refreshMyGroupMyMilesFragment(currentGroup, false);
                                       }catch(Exception e){
                                          e.printStackTrace();
                                       }
                                    }
                                 }
                              }else{
                                 // On a non-zero code the picker stays open for another try, and
                                 // only the loading dialog is closed.
                                 MessageDialog mD = new MessageDialog(context);
                                 mD.setMessage(context.getString(R.string.error_message_creating_challenge));
                                 mD.show();
                                 ((NavDrawerActivity) context).dismissLoadingDialog();
                              }
                           } catch (JSONException e) {
                              // getInt throws when responseErrorCode is absent or not a number,
                              // and that case is reported the same way as a server error.
                              MessageDialog mD = new MessageDialog(context);
                              mD.setMessage(context.getString(R.string.error_message_creating_challenge));
                              mD.show();
                              e.printStackTrace();
                              ((NavDrawerActivity) context).dismissLoadingDialog();
                           }
                        }

                        @Override
                        public void onLoaderReset(Loader<JSONObject> loader) {

                        }
                     });
                  } else {
                     MessageDialog msgDialog = ((NavDrawerActivity) context).getMessageDialog();
                     msgDialog.setMessage(context.getString(R.string.no_internet));
                     msgDialog.show();
                  }
               }
            });
            break;
      }
   }

   public void show() {
      if (dialog != null) {
         dialog.show();
      }
   }

   public void dismiss() {
      if (dialog != null) {
         dialog.dismiss();
      }
   }

   /**
    * Overrides the cancelable flag the constructor chose for the current mode.
    */
   public void setDismissable(boolean dismissable) {
      if (dialog != null) {
         dialog.setCancelable(dismissable);
      }
   }

   /**
    * This writes to tVChallengeTitle, a different view from the tVDialogChallengeTitle set in the
    * constructor.
    */
   public void setMessage(String text) {
      if (dialog != null) {
         TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
         if (text != null || TextUtils.isEmpty(text)) {
            msg.setText(text);
         }
      }
   }

   /**
    * Shows spanned text whose links open inside the app. The touch listener finds the span under
    * the finger and, on release, opens its URL in a WebViewInformationFragment titled with title
    * on whichever host activity type context is.
    */
   public void setClickableMessage(Spanned spanned, final String title, final Context context){
      if(dialog != null){
         TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
         if(spanned != null || TextUtils.isEmpty(spanned)){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msg.getLayoutParams();
            // Height becomes wrap-content so the whole linked text is shown rather than the
            // laid-out fixed height.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            msg.setLayoutParams(lp);
            msg.setText(spanned);
            msg.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                  TextView widget = (TextView) v;
                  Object text = widget.getText();
                  if (text instanceof Spanned) {
                     Spannable buffer = null;
                     // The displayed text is copied into a new Spannable so its spans can be
                     // queried and a selection set on the copy.
                     if (text instanceof SpannedString) {
                        SpannedString buffer0 = (SpannedString) text;
                        buffer = Spannable.Factory.getInstance().newSpannable(buffer0.subSequence(0, buffer0.length()));
                     } else {
                        try {
                           SpannableString buffer0 = (SpannableString) text;
                           buffer = Spannable.Factory.getInstance().newSpannable(buffer0.subSequence(0, buffer0.length()));
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                     int action = event.getAction();

                     if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                        // Touch coordinates are shifted into layout space. For example, x 120 with
                        // 20 px of total left padding and no scroll gives 100, and the layout then
                        // maps line and horizontal position to a character offset.
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();

                        x += widget.getScrollX();
                        y += widget.getScrollY();

                        Layout layout = widget.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);

                        // Querying the empty range off..off returns the spans that cover that
                        // character.
                        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                        if (link.length != 0) {
                           // Only release navigates; press just selects the span's range. The
                           // first span found is cast to URLSpan for its address.
                           if (action == MotionEvent.ACTION_UP) {
                              // Both branches do the same work on different activity classes. Any
                              // other context consumes the touch without navigating or dismissing.
                              if (context instanceof InitActivity) {
                                 Bundle args = new Bundle();
                                 args.putString("url", ((URLSpan) link[0]).getURL());
                                 WebViewInformationFragment wVF = new WebViewInformationFragment();
                                 wVF.setArguments(args);
                                 ((InitActivity) context).navigateLowLevelContentFragment(wVF, title, WebViewInformationFragment.class.getSimpleName());
                                 ChallengeDialog.this.dismiss();
                              } else if (context instanceof NavDrawerActivity) {
                                 Bundle args = new Bundle();
                                 args.putString("url", ((URLSpan) link[0]).getURL());
                                 WebViewInformationFragment wVF = new WebViewInformationFragment();
                                 wVF.setArguments(args);
                                 ((NavDrawerActivity) context).navigateLowLevelContentFragment(wVF, title, WebViewInformationFragment.class.getSimpleName());
                                 ChallengeDialog.this.dismiss();
                              }
                           } else if (action == MotionEvent.ACTION_DOWN) {
                              try {
                                 Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                              } catch (Exception e) {
                                 e.printStackTrace();
                              }
                           }
                           // Consuming the press over a link keeps the following release coming to
                           // this listener. Touches elsewhere return false and fall through to the
                           // view's normal handling.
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
    * This also relabels the okay button: continue while the image is visible, okay otherwise.
    */
   public void setImageVisible(int visibility) {
      if (dialog != null) {
         ImageView iVMessage = (ImageView) dialog.findViewById(R.id.iVMessage);
         iVMessage.setVisibility(visibility);

         Button msg = (Button) dialog.findViewById(R.id.bGMessageDialogOkay);
         if (visibility == View.VISIBLE) {
            msg.setText(R.string.dialog_continue);
         } else {
            msg.setText(R.string.dialog_okay);
         }
      }
   }

   /**
    * The dialog is assigned in the constructor, so this never returns null.
    */
   public Dialog getDialog() {
      return dialog;
   }

   /**
    * The value is truncated to whole pixels and written to all four margins of the message view's
    * current layout params object.
    */
   public void setTextMargin(float dimension) {
      if (dialog != null) {
         TextView msg = (TextView) dialog.findViewById(R.id.tVChallengeTitle);
         LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msg.getLayoutParams();
         lp.leftMargin = (int) dimension;
         lp.topMargin = (int) dimension;
         lp.rightMargin = (int) dimension;
         lp.bottomMargin = (int) dimension;
      }
   }
}
