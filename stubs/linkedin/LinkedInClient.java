// Stand-in for a LinkedIn API client. linkedin-j's own client (LinkedInApiClientFactory) cannot run
// here: its URLs are fixed to LinkedIn's servers and it needs a token from LinkedIn's sign-in,
// which is not rebuilt. This one reads the connections of LinkedIn's one member from the address
// the system property jad.linkedin.api.url names (the backend stand-in sets it) and builds them as
// linkedin-j's Person objects, as linkedin-j's getConnectionsForCurrentUser gives them.
package linkedin;

import com.google.code.linkedinapi.client.LinkedInApiClientException;
import com.google.code.linkedinapi.schema.Connections;
import com.google.code.linkedinapi.schema.Location;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.SchemaElementFactory;
import com.google.code.linkedinapi.schema.xpp.XppElementFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInClient {

	private final SchemaElementFactory<String> factory = new XppElementFactory();

	/** The member's connections: id, names, headline, picture URL and location, when given. */
	public Connections getConnectionsForCurrentUser() {
		String url = System.getProperty("jad.linkedin.api.url", "https://api.linkedin.com/v1/")
				+ "people/~/connections";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setRequestProperty("x-li-format", "json");
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new LinkedInApiClientException(read(conn.getErrorStream()));
				}
				JSONArray values = new JSONObject(read(conn.getInputStream())).optJSONArray("values");
				Connections connections = factory.createConnections();
				for (int i = 0; values != null && i < values.length(); i++) {
					connections.getPersonList().add(person(values.getJSONObject(i)));
				}
				return connections;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new LinkedInApiClientException(e);
		} catch (JSONException e) {
			throw new LinkedInApiClientException(e);
		}
	}

	private Person person(JSONObject json) {
		Person person = factory.createPerson();
		person.setId(json.optString("id", null));
		person.setFirstName(json.optString("firstName", null));
		person.setLastName(json.optString("lastName", null));
		person.setHeadline(json.optString("headline", null));
		person.setPictureUrl(json.optString("pictureUrl", null));
		if (json.optJSONObject("location") != null) {
			Location location = factory.createLocation();
			location.setName(json.optJSONObject("location").optString("name", null));
			person.setLocation(location);
		}
		return person;
	}

	private static String read(InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
