/*
 * Shows a modal dialog with one OK button. Its text comes from a String, or from a List whose
 * items are joined line by line, and is laid out through AppModel.fix_language with a Farsi font.
 * The class extends AlertDialog.Builder, but the dialog is actually built by a separate builder
 * made in the constructor.
 */
package com.sybevel.jad.employer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.util.Farsi;

import java.util.List;

public class AlertBox extends AlertDialog.Builder {
	Context cx;
	AlertDialog.Builder builder;
	private Typeface tf;

	public AlertBox(Context context) {
		super(context);
		cx = context;
		builder = new AlertDialog.Builder(context);
		tf = Farsi.GetFarsiFont(context);
	}

	/**
	 * Any msg other than a String or a List leaves the message empty.
	 */
	public void showAlertBox(Object msg) {
		builder.setMessage("");
		builder.setCancelable(false);
		builder.setPositiveButton(cx.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// The dialog has to be shown before findViewById can return its message view; the empty
		// setMessage above gives the dialog a message view to fill.
		final AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);

		String real_message = "";
		if (msg instanceof String) {
			real_message = (String) msg;
		}
		if (msg instanceof List<?>) {
			List<?> mylist = (List<?>) msg;
			// Each item gets a trailing newline, so a list of "a" and "b" becomes "a\nb\n".
			for (int i = 0; i < mylist.size(); i++) {
				real_message += mylist.get(i).toString() + "\n";
			}
		}
		AppModel.fix_language(messageText, real_message, tf);
	}
}
