package se.talmevia.network.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.talmevia.ui.BaseActivity;
import se.talmevia.util.Base64Encoder;
import se.talmevia.util.CommonUtils;
import se.talmevia.util.HttpMethod;

/**
 * Download and parse json from url.
 * You can either get the whole body as json, or a specific json fragment.
 * 
 * Convenience methods for creating models from JSON
 *
 */
public final class JsonClient {

	private final URL url;
	private HttpMethod method;
	private final String username;
	private final String password;
	private String responseBody;
	public int responseCode;

	public JsonClient(String url, String username, String password) {
		this(url, HttpMethod.GET, username, password);
	}

	public JsonClient(String url, HttpMethod method, String username, String password) {
		try {
			// The API key is always appended, with "&" if the url already has a query. For example
			// "...?licenceid=5" becomes "...?licenceid=5&apikey=<key>".
			url = url + (url.contains("?") ? "&" : "?") + "apikey="+BaseActivity.getApiKey();
			this.url = new URL(url);
			this.method = method;
			this.username = username;
			this.password = password;
		} catch (MalformedURLException e) {
			Log.e("appdebug", "could not init json base parser", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fetch the json body, or return null.
	 * A successfully read body is cached per instance.
	 * @throws NotFoundException if the server answers 404 or cannot be reached
	 */
	public final String fetchBody() throws NotFoundException {

		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			// A cached body is returned without a new request, so once a body is read this
			// instance never hits the network again.
			if(responseBody != null) {
				return responseBody;
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method.name());

			String combos = username + ":" + password;
			conn.setRequestProperty("Authorization",
					"Basic " + Base64Encoder.encode(combos.getBytes()));
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			// getResponseCode sends the request. If connecting throws first, responseCode keeps
			// its previous value, 0 on a fresh instance.
			this.responseCode = conn.getResponseCode();
			// Only 404 becomes NotFoundException. Other non-200 codes read the error stream, and
			// that body is returned and cached too.
			if (responseCode == 200) {
				is = conn.getInputStream();
			} else if(responseCode == 204) {
				is = null;
			} else if(responseCode == 404) {
				throw new NotFoundException(this);
			} else {
				is = conn.getErrorStream();
			} 

			// A 204 leaves the body as an empty string, not null.
			StringBuilder builder = new StringBuilder();
			if(is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line = null;
				while((line = br.readLine()) != null) {
					// readLine drops line breaks, so the body is joined into a single line.
					builder.append(line);
				}
			}
			responseBody = builder.toString();

			return responseBody;
		} catch(NotFoundException e) {
			// Caught first so the generic Exception handler below cannot swallow it.
			throw e;
		} catch (UnknownHostException e) {
			throw new NotFoundException(this);
		} catch (SocketException e) {
			throw new NotFoundException(this);
		} catch (InterruptedIOException e) {
			// Timeouts (5 s connect, 20 s read) end here. Null is returned and nothing is cached,
			// so a later call retries.
			return null;
		} catch (Exception e) {
			Log.e("appdebug", "could not start parsing", e);
			return null;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Return the JSONObject at specified {@code path}.
	 * Path is a relative path from the root element of the json document.
	 */
	public final JSONObject fetchObject(String... path) throws NotFoundException, JSONException {
		String responseBody = fetchBody();
		JSONObject result = new JSONObject(responseBody);
		for(String p : path) {
			result = result.getJSONObject(p);
		}
		return result;
	}

	/**
	 * Creates a new model instance of given class.  The model is populated at the specified path.
	 * @param path the path to the json object
	 */
	public final <T extends JsonMapper> T fetchModel(Class<T> clazz, String... path) throws NotFoundException {
		T model = null;
		try {
			JSONObject json = fetchObject(path);
			// The class needs a no-argument constructor. Any failure other than NotFoundException
			// yields null.
			model = (T) clazz.newInstance().fromJson(json);
		} catch (NotFoundException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * Creates a list of new model instances of given class.  The model list is populated at the specified path.
	 * @param path the path to the json array
	 */
	public final <T extends JsonMapper> List<T> fetchModelList(Class<T> clazz, String... path) throws NotFoundException {
		List<T> result = null;
		try {
			result = new ArrayList<T>();
			JSONArray json = fetchArray(path);
			for(int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				T model = (T) clazz.newInstance().fromJson(item);
				result.add(model);
			}
		} catch (NotFoundException e) {
			throw e;
		} catch(Exception e) {
			// Any read or mapping failure gives an empty list, so this never returns null.
			Log.d("appdebug", "No JSON-list at "+CommonUtils.join(Arrays.asList(path),","));
			result = new ArrayList<T>();
		}
		return result;
	}

	/**
	 * Get a json array at path, assuming the entire body is json.
	 * If there is nothing at the specified path, an empty array is returned and tbe method does not throw.
	 * If body is not json at the specified path, the method throws
	 * @throws JSONException if the specified path does not match json
	 */
	public final JSONArray fetchArray(String... path) throws NotFoundException, JSONException {
		String responseBody = fetchBody();
		JSONObject result = new JSONObject(responseBody);
		// Every key but the last must name an object. A missing or null key at any level gives an
		// empty array. path must hold at least one key.
		for(int i = 0; i < path.length-1; i++) {
			if(result.isNull(path[i])) {
				return new JSONArray();
			}
			result = result.getJSONObject(path[i]);
		}

		if(result.isNull(path[path.length-1])) {
			return new JSONArray();
		} else {
			return result.getJSONArray(path[path.length-1]);
		}
	}

}
