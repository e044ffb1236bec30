// Stand-in part of the vendored library MemorizingTrustManager: the decision screen that puts an unknown server certificate to the user.
package com.solrara.groundmiles.util.mtm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a certificate's subject and SHA-256 fingerprint with accept always / accept once / reject,
 * and hands the answer to the thread that waits in ask. Leaving the screen without an answer
 * rejects.
 */
public class MemorizingActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	static final int DECISION_REJECT = 0;
	static final int DECISION_ONCE = 1;
	static final int DECISION_ALWAYS = 2;

	private static final String EXTRA_ID = "mtm.id";
	private static final String EXTRA_SUBJECT = "mtm.subject";
	private static final String EXTRA_FINGERPRINT = "mtm.fingerprint";

	/** The waiting questions by id; each holds its answer, -1 until given. */
	private static final Map<Integer, int[]> questions = new HashMap<Integer, int[]>();
	private static int nextId;

	/**
	 * Opens the decision screen from the main thread and waits, on the calling thread, for the
	 * user's answer.
	 */
	static int ask(final Context context, String subject, String fingerprint) {
		int[] answer = { -1 };
		int id;
		synchronized (questions) {
			id = nextId++;
			questions.put(id, answer);
		}
		final Intent intent = new Intent(context, MemorizingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(EXTRA_ID, id).putExtra(EXTRA_SUBJECT, subject).putExtra(EXTRA_FINGERPRINT, fingerprint);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
		synchronized (answer) {
			while (answer[0] < 0) {
				try {
					answer.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					answer[0] = DECISION_REJECT;
				}
			}
		}
		synchronized (questions) {
			questions.remove(id);
		}
		return answer[0];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle("Unknown certificate")
				.setMessage("The chat server's certificate is not trusted yet.\n\n" + getIntent().getStringExtra(EXTRA_SUBJECT)
						+ "\n\nSHA-256: " + getIntent().getStringExtra(EXTRA_FINGERPRINT))
				.setPositiveButton("Accept always", this).setNeutralButton("Accept once", this).setNegativeButton("Reject", this)
				.setOnCancelListener(this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		answer(which == DialogInterface.BUTTON_POSITIVE ? DECISION_ALWAYS
				: which == DialogInterface.BUTTON_NEUTRAL ? DECISION_ONCE : DECISION_REJECT);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		answer(DECISION_REJECT);
	}

	private void answer(int decision) {
		int[] answer;
		synchronized (questions) {
			answer = questions.get(getIntent().getIntExtra(EXTRA_ID, -1));
		}
		if (answer != null) {
			synchronized (answer) {
				answer[0] = decision;
				answer.notifyAll();
			}
		}
		finish();
	}
}
