// Stand-in for a Twitter client that posts a status. Twitter's sign-in is not rebuilt: statuses are
// posted for Twitter's one account here, at the address the system property jad.twitter.api.url
// names (the backend stand-in sets it to the Twitter API it stands in for).
package twitter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterClient {

	/** Posts the status; a refusal throws with Twitter's message (e.g. a missing status). */
	public void updateStatus(String status) throws IOException {
		String url = System.getProperty("jad.twitter.api.url", "https://api.twitter.com/1.1/")
				+ "statuses/update.json";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("status=" + URLEncoder.encode(status == null ? "" : status, "UTF-8"))
						.getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				String body = read(conn.getErrorStream());
				try {
					body = new JSONObject(body).getJSONArray("errors").getJSONObject(0).getString("message");
				} catch (JSONException e) {
				}
				throw new IOException(body);
			}
			read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
