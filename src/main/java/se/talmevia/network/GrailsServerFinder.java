/*
 * Returns the licence's grailsServer setting, fetched as a settings array with basic
 * authentication, with trailing slashes stripped.
 */
package se.talmevia.network;

import org.json.JSONArray;
import org.json.JSONObject;

import se.talmevia.network.api.JsonClient;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.util.CommonUtils;

public final class GrailsServerFinder {
	
	public static String fetchGrailsServer(String licenseId, String username, String password) throws NotFoundException {
		String result = null;
		try {
			JsonClient client = new JsonClient("https://prod.booking.example/BookingWorld/api/installationInfo?licenceid="+licenseId, username, password);
			JSONArray settings = client.fetchArray("settings");
			for(int i = 0; i < settings.length(); i++) {
				JSONObject setting = settings.getJSONObject(i);
				// Scanning continues after a match, so the last grailsServer entry wins, and no
				// match leaves null.
				if("grailsServer".equals(setting.getString("name"))) {
					result = CommonUtils.stripTrailingSlashes(setting.getString("value"));
				}
			}
		} catch(NotFoundException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, including a malformed settings array, is only logged, and null is
			// returned.
			e.printStackTrace();
		}
		return result;
	}
	
}
