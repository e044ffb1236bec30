/*
 * Immutable set of four animation resource ids that BaseActivity.navigateTo passes to
 * setCustomAnimations in this order; the pop pair plays when the back-stack entry is popped.
 */
package com.base.utils;

/**
 * The animation resources of one fragment transaction, as FragmentTransaction.setCustomAnimations
 * takes them.
 */
public class FragmentCustomAnimation {

	private int enter;
	private int exit;
	private int popEnter;
	private int popExit;

	public FragmentCustomAnimation(int enter, int exit, int popEnter, int popExit) {
		this.enter = enter;
		this.exit = exit;
		this.popEnter = popEnter;
		this.popExit = popExit;
	}

	public int getEnter() {
		return enter;
	}

	public int getExit() {
		return exit;
	}

	public int getPopEnter() {
		return popEnter;
	}

	public int getPopExit() {
		return popExit;
	}
}
