/*
 * Lets an implementer receive a movement state value as a string.
 */
package com.solrara.groundmiles.pedometer.service.interfaces;

public interface MovementStateListener {
	public void passValue(String value);
}
