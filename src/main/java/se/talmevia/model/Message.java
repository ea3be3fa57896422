/*
 * Fetches messages of one type for a business unit in the device language and maps each JSON
 * object to its body text.
 */
package se.talmevia.model;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.talmevia.network.api.JsonClient;
import se.talmevia.network.api.JsonMapper;
import se.talmevia.network.api.NotFoundException;

public class Message implements JsonMapper {

    public String body;

    /**
     * language takes the ISO code from the default locale, such as "sv" for a Swedish locale.
     */
    public static List<Message> fetchMessages(String baseUrl, String type, String businessUnitId, String user, String password) throws NotFoundException {
        String url = String.format(
                "%s/api/ver2/messages.json?type=%s&businessunitid=%s&language=%s",
                baseUrl, type, businessUnitId, Locale.getDefault().getLanguage());
        JsonClient client = new JsonClient(url, user, password);
        return client.fetchModelList(Message.class, "messages");
    }

    /**
     * Returns a new Message; body is required, so a missing key throws.
     */
    @Override
	public final Object fromJson(JSONObject obj) throws JSONException {
		Message message = new Message();
    	message.body = obj.getString("body");
    	return message;
	}

}
