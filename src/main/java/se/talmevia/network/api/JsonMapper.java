/*
 * JsonClient builds implementations via no-argument constructors, then fills them with fromJson.
 */
package se.talmevia.network.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonMapper {

	public Object fromJson(JSONObject json) throws JSONException;

}
