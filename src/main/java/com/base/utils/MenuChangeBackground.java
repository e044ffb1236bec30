/*
 * Installs a LayoutInflater factory on an activity so that every options-menu item view of the
 * platform's internal IconMenuItemView type is built here by reflection and then recolored. The
 * factory loads that class once and looks up its (Context, AttributeSet) constructor once. It
 * caches both in static fields that every later call and activity shares. Any view it does not
 * handle, or fails to build, gets null, so the inflater falls back to creating that view itself.
 */
package com.base.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.BaseActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 
 * @Description Clase encargada de cambiar el color de fondo del action Menu del action bar.
 * 
 */
public class MenuChangeBackground {

	static Class IconMenuItemView_class = null;
	static final Class[] standard_inflater_constructor_signature = {
			Context.class, AttributeSet.class };
	static Constructor IconMenuItemView_constructor = null;

	/**
	 * @param backGroundColor
	 *            Color a cambiar. Buscar en la ruta: * Proyecto -> res -> values
	 *            -> colors y elegir uno. Se sugiere agregar un color mas claro
	 *            que el fondo del action bar para que contraste.
	 * @param textColor
	 *            Color del texto.
	 * @param kogiActivity
	 */
	public static void addOptionsMenuHackerInflaterFactory(
			final int backGroundColor, final int textColor,
			final BaseActivity kogiActivity) {
		final LayoutInflater infl = kogiActivity.getLayoutInflater();

		// LayoutInflater accepts only one factory per inflater, so calling this on an inflater
		// that already has one fails with IllegalStateException.
		infl.setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {

				if (!name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView"))
					return null;

				if (IconMenuItemView_class == null) {
					try {
						IconMenuItemView_class = kogiActivity.getClassLoader()
								.loadClass(name);
					} catch (ClassNotFoundException e) {
						return null;
					}
				}

				if (IconMenuItemView_class == null)
					return null;

				if (IconMenuItemView_constructor == null) {
					try {
						IconMenuItemView_constructor = IconMenuItemView_class
								.getConstructor(standard_inflater_constructor_signature);
					} catch (SecurityException e) {
						return null;
					} catch (NoSuchMethodException e) {
						return null;
					}
				}

				if (IconMenuItemView_constructor == null)
					return null;

				final View btn_favorite = null;
				try {
					final Object[] args = new Object[] { context,
							attrs };
					final View v = (View) IconMenuItemView_constructor
							.newInstance(args);
					if (v == null)
						return null;
					// The colors are applied in a task posted to the inflating thread's looper, so
					// they are set after the current inflation pass returns.
					new Handler().post(new Runnable() {
						public void run() {
							v.setBackgroundColor(backGroundColor);
							try {
								// Items that are not TextViews keep their text color; only their
								// background changes.
								TextView tv = (TextView) v;
								tv.setTextColor(textColor);
							} catch (ClassCastException e) {
							}

						}
					});
					return v;
				} catch (IllegalArgumentException e) {
				} catch (InstantiationException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
				// Reached only when construction throws; btn_favorite is always null, so the
				// inflater builds the view itself.
				return btn_favorite;

			}
		});
	}

}
