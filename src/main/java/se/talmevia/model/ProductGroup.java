/*
 * Product group model built from JSON. fetchProductGroups asks the server's grouping endpoint for
 * the list with the given credentials, and JsonClient maps each element through fromJson. The
 * results are then indexed by id. getId fulfils Identifiable, so lists of groups can be joined by
 * CommonUtils.joinIds, and toString shows the name.
 */
package se.talmevia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import se.talmevia.network.api.JsonClient;
import se.talmevia.network.api.JsonMapper;
import se.talmevia.network.api.NotFoundException;

public class ProductGroup implements Serializable, JsonMapper, Identifiable {

	String productGroupId;
	public String name;

	/**
	 * Hämta produktgruppdata från servern
	 * 
	 * @return Produktgrupper per id
	 */
	public static Map<String, ProductGroup> fetchProductGroups(
			String url, String username, String password) throws NotFoundException {

		String jsonurl = String.format(
				"%s/api/ver2/productgroups.json?forgrouping=true", url);
		JsonClient jsonclient = new JsonClient(jsonurl, username, password);
		List<ProductGroup> list = jsonclient.fetchModelList(ProductGroup.class,
				"productgroups");
		Map<String, ProductGroup> productGroupMap = new HashMap<String, ProductGroup>(
				list.size());
		for (ProductGroup pg : list) {
			// If two groups share an id, the later one replaces the earlier in the map.
			productGroupMap.put(pg.productGroupId, pg);
		}
		return productGroupMap;
	}

	@Override
	public final Object fromJson(JSONObject json) {
		try {
			ProductGroup pg = new ProductGroup();
			pg.productGroupId = json.getString("id");
			pg.name = json.getString("name");
			return pg;
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}

	@Override
	public final String getId() {
		return productGroupId;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Throws the throwable unchanged, even a checked JSONException. The cast to T is erased, and
	 * the declared return type lets callers write "throw rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T {
		throw (T) t;
	}
}
