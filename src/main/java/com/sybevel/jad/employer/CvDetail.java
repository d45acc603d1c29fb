/*
 * Fetches one CV's HTML from the server and shows it in a WebView. The user can also email the CV
 * or open a folder picker to copy it. onCreate reads cvid and icode, and cvDetailFunc posts the
 * request under code 124. onRequestSuccess loads the HTML and installs a WebViewClient that sends
 * mailto and tel links to the system and fetches other links under code 134. The share dialog
 * posts under code 125, and each code picks a branch in both callbacks.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CvDetail extends Activity implements IHttpRequester, View.OnClickListener {
	private WebView cvDetailView;
	String cv_id, icode;
	Button btn_share, btnCopyCv;
	ImageView btnback, backtoHomeBtn;
	private String request_url = "";
	/**
	 * Kept as a field so the button listeners, created before the dialog exists, can dismiss it.
	 */
	private AlertDialog sendEmailDialog; 
	String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("CV Detail");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.cv_detail);
		} else {
			setContentView(R.layout.ar_cv_detail);
		}
		btn_share = (Button) findViewById(R.id.btn_share);
		btnCopyCv = (Button) findViewById(R.id.btnCv);
		cvDetailView = (WebView) findViewById(R.id.cvDetail_view);

		btnback = (ImageView) findViewById(R.id.btnback);
		backtoHomeBtn = (ImageView) findViewById(R.id.backtoHomeBtn);

		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		backtoHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), Home.class);
				startActivity(in);
			}
		});

		cv_id = getIntent().getExtras().getString("cvid");
		icode = getIntent().getExtras().getString("icode");
		cvDetailFunc();

		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmailPopup();
			}
		});

		btnCopyCv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copy flow continues in FolderList, which receives only the CV id.
				Intent in = new Intent(getApplicationContext(), FolderList.class);
				in.putExtra("cvid", cv_id);
				startActivity(in);
			}
		});
	}

	private void cvDetailFunc() {

		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("cv_id", cv_id);
		postValues.put("icode", icode);

		// An icode of "0" sends no request and only shows a toast.
		if (icode.equals("0")) {
			Toast.makeText(getApplicationContext(), "icode=0", Toast.LENGTH_LONG).show();
		} else {
			// The id and icode are sent both in the URL and in the POST body.
			request_url = "/cv/view/" + cv_id + "/?icode=" + icode;
			BaytServiceManager task = new BaytServiceManager();
			task.progressMsg = "Cv Detail...";
			task.execute(request_url, 124, this, "POST", postValues);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		JSONObject obj, obj2;
		JSONArray json_arr;
		JSONObject obj_new;
		String cvHTML2;
		switch (request_code) {
		case 124:
			Log.d("key: ", "CV Detail " + json);
			try {
				obj = new JSONObject(json);
				json_arr = obj.getJSONArray("viewCV");
				obj_new = json_arr.getJSONObject(0);
				String cvID = obj_new.getString("cvID");
				String cvHTML = obj_new.getString("cvHTML");
				String imagebaseurl = "https://cdn.service.example";
				// Each occurrence of src=" gets the image base address prepended, so a path
				// "/img/a.png" becomes the base followed by "/img/a.png".
				String newHtmlString = cvHTML.replace("src=\"", "src=\"" + imagebaseurl);
				String header = "<!DOCTYPE html><html><head></head><body style=\"text-align:left\">";

				cvDetailView.loadDataWithBaseURL(null, header + newHtmlString + "</body>", "text/html; charset=UTF-8", "UTF-8", null);

				// The client is installed after the page is loaded, and again on every 124
				// response, each time replacing the previous one.
				cvDetailView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.d("ImiTAG", url);

						String[] arry = url.split(":");
						String email = arry[1];

						if (url.startsWith("mailto")) {
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("message/rfc822");
							i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
							try {
								startActivity(Intent.createChooser(i, "Send mail..."));
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(CvDetail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
							}
						} else if ((url.startsWith("tel"))) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} else {
							// Any other link is fetched through the service with GET under code
							// 134, and its response replaces the WebView content in
							// onRequestSuccess.
							BaytServiceManager task = new BaytServiceManager();
							task.progressMsg = "wait...";
							task.execute(url, 134, CvDetail.this, "GET", null);
						}
						// Returning true stops the WebView from navigating to any link itself.
						return true;
					}
				});
			} catch (JSONException e) {
			}
			break;

		case 134:
			Log.d("key: ", "CV Link  " + json);
			try {
				obj2 = new JSONObject(json);
				json_arr = obj2.getJSONArray("viewCV");
				obj_new = json_arr.getJSONObject(0);
				String cvID = obj_new.getString("cvID");
				cvHTML2 = obj_new.getString("cvHTML");
				String header = "<!DOCTYPE html><html><head></head><body style=\"text-align:left\">";
				// A null MIME type makes WebView fall back to text/html.
				cvDetailView.loadDataWithBaseURL(null, header + cvHTML2 + "</body>", null, "utf-8", null);
			} catch (JSONException e) {
			}
			// continues into the share result handling below

		case 125:
			// Reached both for a share response and, through fall-through, after every 134
			// response. In the second case the same JSON is searched for share_cv, and if that key
			// is missing the JSONException is caught and no toast appears.
			Log.d("key: ", "CV Email " + json);
			try {
				obj = new JSONObject(json);
				json_arr = obj.getJSONArray("share_cv");
				obj_new = json_arr.getJSONObject(0);
				String status = obj_new.getString("status");
				String message = obj_new.getString("message");
				Toast.makeText(getApplicationContext(), Html.fromHtml(message).toString(), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		// Each failure is only logged by request code, and the screen keeps whatever it last
		// showed.
		switch (request_code) {
		case 124:
			Log.d("key: ", "CV Detail Fail");
			break;

		case 125:
			Log.d("key: ", "CV Email Error");
			break;

		case 134:
			Log.d("key: ", "CV Link Error");
			break;
		default:
			break;
		}
	}

	private void showEmailPopup() {
		String enterEmail = getResources().getString(R.string.enter_email);
		String send = getResources().getString(R.string.send);
		String cancel = getResources().getString(R.string.cancel);

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(Farsi.Convert(getString(R.string.cvMenu_emailCv)));
		helpBuilder.setMessage(enterEmail);
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setText("");
		helpBuilder.setView(input);

		helpBuilder.setCancelable(false);
		// This listener is empty because the real handler is attached to the button after show().
		// A builder listener would close the dialog on any click, even with invalid input.
		helpBuilder.setPositiveButton(send, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		helpBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendEmailDialog.dismiss();
			}
		});

		sendEmailDialog = helpBuilder.create();
		sendEmailDialog.show();

		// getButton returns the button only once the dialog has been shown, so this has to follow
		// show().
		Button btnOkay = sendEmailDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btnOkay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean wantToCloseDialog = false;
				Map<String, String> postValues = new HashMap<String, String>();
				String tmp = input.getText().toString().trim();
				postValues.put("cvid", cv_id);
				postValues.put("email", tmp);
				postValues.put("icode", icode);

				for (Map.Entry<String, String> values : postValues.entrySet()) {
					Log.d("mydebug", "Key: " + values.getKey() + " Value: " + values.getValue());
				}

				// Empty input or an address that does not match sets an error on the field and
				// leaves the dialog open. Only a valid address sends the request under code 125
				// and dismisses the dialog.
				if (tmp.length() == 0) {
					input.setError("Require");
				} else if (!tmp.matches(EMAIL_PATTERN)) {
					input.setError("Email not valid");
				} else {
					BaytServiceManager task = new BaytServiceManager();
					task.progressMsg = "Cv Email...";
					task.execute("/emp/cv/share/", 125, CvDetail.this, "POST", postValues);
					wantToCloseDialog = true;
				}
				if (wantToCloseDialog)
					sendEmailDialog.dismiss();
			}
		});

	}
}
