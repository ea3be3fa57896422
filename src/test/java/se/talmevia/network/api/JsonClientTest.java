/*
 * Checks JsonClient against the booking server. A missing path and a closed port both raise
 * NotFoundException, and the exception's client records 404 for the first and 0 for the second,
 * where no reply came. A 401 reply's body is still returned, and keys missing from the JSON give
 * an empty array or list rather than an error.
 */
package se.talmevia.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import se.talmevia.AppTestBase;
import se.talmevia.medley.R;

public class JsonClientTest extends AppTestBase {

	private String url(String path) {
		return app.getString(R.string.url).replaceAll("/$", "") + path;
	}

	@Test
	public void notFoundAndAnUnreachableHostBecomeNotFoundException() {
		// Port 1 on the loopback address takes no connection, so no status is ever read.
		for (String url : new String[] {url("/api/ver2/nothing.json"), "http://127.0.0.1:1/api/ver2/persons.json"}) {
			try {
				new JsonClient(url, "alex", "secret").fetchBody();
				fail(url);
			} catch (NotFoundException e) {
				assertEquals(url.contains("nothing") ? 404 : 0, e.client.responseCode);
			}
		}
	}

	@Test
	public void anErrorBodyIsReadAndAMissingPathGivesAnEmptyArray() throws Exception {
		JsonClient client = new JsonClient(url("/api/ver2/persons.json"), "alex", "wrong");
		assertEquals("{\"errors\":[{\"code\":\"1004\"}]}", client.fetchBody());
		assertEquals(401, client.responseCode);
		assertEquals("1004", client.fetchArray("errors").getJSONObject(0).getString("code"));
		// An absent key, even a two-level path such as activities → activity, yields an empty
		// result.
		assertEquals(0, client.fetchArray("persons").length());
		assertEquals(0, client.fetchArray("activities", "activity").length());
		assertEquals(0, client.fetchModelList(se.talmevia.model.Message.class, "messages").size());
	}
}
