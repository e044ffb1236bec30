/*
 * Callback contract for step events: a no-argument value pass and onStep.
 */
package com.solrara.groundmiles.pedometer.service.interfaces;

public interface StepListener {
	public void passValue();
	public void onStep();
}
