package com.sybevel.jad.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.util.Farsi;

/**
 * Base of the seeker screens that share the title bar (action_bar / ar_action_bar). The bar is
 * inflated in onCreate, so screen_title can be set before setContentView, and it is put above
 * whatever content the subclass sets, each time it sets one.
 */
public class CustomActivity extends Activity {

	protected TextView screen_title;
	protected Typeface tf;
	/** Set by subclasses before super.onCreate: 2 shows the Home button in the title bar. */
	protected int depthLevel = 1;
	private View titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tf = Farsi.GetFarsiFont(this);
		titleBar = getLayoutInflater().inflate(AppModel.getAppModel().isLanguageEnglish()
				? R.layout.action_bar : R.layout.ar_action_bar, null);
		screen_title = (TextView) titleBar.findViewById(R.id.act_title);
		titleBar.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onclickbackBtn(v);
			}
		});
		View homeBtn = titleBar.findViewById(R.id.HomeBtn);
		homeBtn.setVisibility(depthLevel >= 2 ? View.VISIBLE : View.GONE);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(CustomActivity.this, Home.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, new LinearLayout(this), false));
	}

	/** The title bar on top, the content below it. */
	@Override
	public void setContentView(View view) {
		if (titleBar.getParent() != null)
			((ViewGroup) titleBar.getParent()).removeView(titleBar);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(titleBar);
		page.addView(view);
		super.setContentView(page);
	}

	public void onclickbackBtn(View v) {
		finish();
	}
}
