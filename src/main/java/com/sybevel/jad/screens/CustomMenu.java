package com.sybevel.jad.screens;

import android.app.Activity;

import java.util.HashMap;

/**
 * Pop-up menu of text items shown over a screen (MyCVs' CV actions). Items are keyed by the value
 * reported to the listener; cancelBtnIndex is the position of the cancel item.
 */
public class CustomMenu {

	/** Receives the key of the picked menu item. */
	public interface OnMenuItemSelectedListener {
		void MenuItemSelectedEvent(Integer selection);
	}

	public static void show(Activity activity, int cancelBtnIndex,
			HashMap<Integer, String> menuItems,
			OnMenuItemSelectedListener listener) {
	}

	public static void hide() {
	}
}
