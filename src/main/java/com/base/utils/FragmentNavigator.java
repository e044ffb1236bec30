/*
 * Holds the options for one fragment navigation, set through chained setters that each return this
 * and read back through matching getters. The class only stores values and performs no navigation
 * itself.
 */
package com.base.utils;

public class FragmentNavigator {
	/**
	 * Sentinel meaning no move amount was given; amountToMove starts at this value.
	 */
	private final int AMOUNT_UNDEFINED = -1;
	
	private String tag;
	private NAVIGATION_TYPE navigationType;
	private FragmentCustomAnimation fragmentCustomAnimation;
	private boolean noHistory; // Entonces no me deja volver al anterior
	private int amountToMove = AMOUNT_UNDEFINED;
	/**
	 * Defaults: adding to the back stack is on unless turned off, noHistory and allowingStateLoss
	 * start false, and tag, navigationType and the animation start null.
	 */
	private boolean addingToStack = true;
	private boolean allowingStateLoss;
	
	public FragmentNavigator setNoHistoryForCurrent(boolean noHistory) {
		this.noHistory = noHistory;
		return this;
	}
	
	public FragmentNavigator setAddingToStack(boolean adding){
		this.addingToStack = adding;
		return this;
	}
	
	public FragmentNavigator setFragmentCustomAnimation(FragmentCustomAnimation fragmentCustomAnimation) {
		this.fragmentCustomAnimation = fragmentCustomAnimation;
		return this;
	}
	
	public FragmentNavigator setTag(String tag) {
		this.tag = tag;
		return this;
	}
	
	public FragmentNavigator setNavigationType(NAVIGATION_TYPE navigationType) {
		this.navigationType = navigationType;
		return this;
	}
	
	public FragmentNavigator setAmountToMove(int amountToMove) {
		this.amountToMove = amountToMove;
		return this;
	}
	
	public FragmentNavigator setAllowingStateLoss(boolean allowingStateLoss) {
		this.allowingStateLoss = allowingStateLoss;
		return this;
	}
	
	public String getTag() {
		return tag;
	}
	
	public FragmentCustomAnimation getFragmentCustomAnimation() {
		return fragmentCustomAnimation;
	}
	
	public boolean isNoHistoryForCurrent() {
		return noHistory;
	}
	
	public NAVIGATION_TYPE getNavigationType() {
		return navigationType;
	}
	
	public int getAmountToMove() {
		return amountToMove;
	}
	
	public boolean isAddingToStack() {
		return addingToStack;
	}
	
	public boolean isAllowingStateLoss() {
		return allowingStateLoss;
	}
	
	/**
	 * Three navigation kinds; navigationType stays null until one is set.
	 */
	public static enum NAVIGATION_TYPE {
		CLEARING_STACK,
		TO_BOTTOM,
		FROM_BOTTOM
	}
}
