package com.sybevel.jad.screens;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;

import java.util.ArrayList;
import java.util.Collections;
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

	/** The menu on screen, if any; only one is shown at a time. */
	private static Dialog menu;

	/**
	 * Shows the non-empty items in key order. An item with an empty text is left out, so the
	 * positions shown can differ from the keys; the listener always gets the picked item's key.
	 * The item shown at cancelBtnIndex is drawn as the cancel button. Picking an item closes the
	 * menu before the listener runs.
	 */
	public static void show(Activity activity, int cancelBtnIndex,
			HashMap<Integer, String> menuItems,
			final OnMenuItemSelectedListener listener) {
		hide();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_menu);
		LinearLayout table = (LinearLayout) dialog.findViewById(R.id.custom_menu_table);
		LayoutInflater inflater = LayoutInflater.from(activity);

		ArrayList<Integer> keys = new ArrayList<Integer>(menuItems.keySet());
		Collections.sort(keys);
		int position = 0;
		for (final Integer key : keys) {
			String text = menuItems.get(key);
			if (text == null || text.length() == 0) {
				continue;
			}
			View item = inflater.inflate(R.layout.custom_menu_item, table, false);
			TextView caption = (TextView) item.findViewById(R.id.custom_menu_item_caption);
			AppModel.fix_language(caption, text, null);
			if (position == cancelBtnIndex) {
				caption.setBackgroundResource(R.drawable.cancelbutton);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (menu == dialog) {
						menu = null;
					}
					listener.MenuItemSelectedEvent(key);
				}
			});
			table.addView(item);
			position++;
		}
		menu = dialog;
		dialog.show();
	}

	public static void hide() {
		if (menu != null) {
			if (menu.isShowing()) {
				menu.dismiss();
			}
			menu = null;
		}
	}
}
