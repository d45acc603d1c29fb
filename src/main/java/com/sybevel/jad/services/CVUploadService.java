package com.sybevel.jad.services;

import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.sybevel.jad.screens.MyCVs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a local file as a CV for the MyCVs screen that starts it. The file goes as a form POST
 * to /cv/upload/ (its name, and its bytes in Base64) through BaytServiceManager's shared client, so
 * the signed-in session goes with it. On success MyCVs' intent gets "CV_UPLOADED", and going back
 * from the folder browser reloads the list.
 */
public class CVUploadService extends AsyncTask<MyCVs, Void, Integer> {

	private String filePath;
	private MyCVs myCVs;
	private String errorMessage = "";

	public CVUploadService(String filePath) {
		this.filePath = filePath;
	}

	/** Returns the HTTP status, or 0 when the file could not be read or the server not reached. */
	@Override
	protected Integer doInBackground(MyCVs... params) {
		myCVs = params[0];
		File file = new File(filePath);
		try {
			byte[] content = readFile(file);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("cv_file_name", file.getName()));
			values.add(new BasicNameValuePair("cv_file", Base64.encodeToString(content, Base64.NO_WRAP)));

			BaytServiceManager service = new BaytServiceManager();
			HttpPost post = new HttpPost(service.prepareURL("/cv/upload/"));
			post.addHeader("X-Forwarded-Proto", "https");
			post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
			HttpResponse response = service.getClient().execute(post);
			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			if (status != 200) {
				try {
					errorMessage = new JSONObject(body).getString("errorMessage");
				} catch (JSONException e) {
					errorMessage = "Error code: " + status;
				}
			}
			return status;
		} catch (IOException e) {
			errorMessage = e.getMessage() == null ? file.getName() : e.getMessage();
			return 0;
		}
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] content = new byte[(int) file.length()];
			int read = 0;
			while (read < content.length) {
				int n = in.read(content, read, content.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return content;
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(Integer status) {
		if (status == 200) {
			int uploaded = myCVs.getIntent().getIntExtra("CV_UPLOADED", 0);
			myCVs.getIntent().putExtra("CV_UPLOADED", uploaded + 1);
			Toast.makeText(myCVs.getBaseContext(), "Your CV has been uploaded.", Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(myCVs.getBaseContext(), "Couldn't upload the CV. " + errorMessage,
					Toast.LENGTH_LONG).show();
		}
	}
}
