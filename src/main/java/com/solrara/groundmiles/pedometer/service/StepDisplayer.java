/*
 * Keeps the running step total and passes events to its listeners in the order they were added.
 * Listeners are never removed.
 */
package com.solrara.groundmiles.pedometer.service;

import com.solrara.groundmiles.pedometer.service.interfaces.StepListener;

import java.util.ArrayList;

/**
 * Counts the steps StepDetector reports and tells every registered listener. Only a detected step
 * fires stepsChanged; setSteps and reloadSettings only re-send the current values through
 * passValue.
 */
public class StepDisplayer implements StepListener {

	private int mCount = 0;
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	/**
	 * Starts counting from the given total without notifying anyone.
	 */
	public void setSteps(int steps) {
		mCount = steps;
	}

	public void reloadSettings() {
		passValue();
	}

	@Override
	public void onStep() {
		// The total goes up before anyone is told, so after setSteps(100) the first detected step
		// reports 101.
		mCount++;
		for (Listener listener : mListeners) {
			listener.stepsChanged(mCount);
		}
	}

	@Override
	public void passValue() {
		for (Listener listener : mListeners) {
			listener.passValue();
		}
	}

	public void addListener(Listener l) {
		mListeners.add(l);
	}

	public interface Listener {
		public void stepsChanged(int value);
		public void passValue();
	}

}
