/*
 * Represents a business unit parsed from the API and fetches the list of units together with
 * app-wide settings. fetchBusinessUnits pushes the settings into static setters on BaseActivity
 * and ScheduleFragment and returns the units keyed by id.
 */
package se.talmevia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.talmevia.network.api.JsonClient;
import se.talmevia.network.api.JsonMapper;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.activity.ScheduleFragment;

/**
 * Equality and hash code use id alone. name and appInfo are not part of them.
 */
public class BusinessUnit implements Serializable, JsonMapper, Identifiable {

	public String id;
	
	public String appInfo;
	
	public String name;
		
	public String bookingTerms;
	
	/**
	 * Builds the request URL and adds companyid unless BaseActivity reports "-1". It then reads
	 * the settings object and the unit list through the same client. If two units share an id, the
	 * map keeps the last one, because each put replaces the earlier value.
	 */
	public static Map fetchBusinessUnits(String baseUrl, String user, String password) throws NotFoundException {

        String url = String.format(
                "%s/api/ver2/businessunits.json?forapp=true", baseUrl);

        String companyId = BaseActivity.getCompanyId();
        if (!companyId.equals("-1")) {
            url += "&companyid=" + BaseActivity.getCompanyId();
        }
        
        JsonClient client = new JsonClient(url, user, password);
        // A missing or mistyped settings key ends this block. Setters already called keep their
        // new values, later ones are skipped, and the unit list is still fetched.
        try {
            JSONObject settings = client.fetchObject("settings");
            BaseActivity.setShowAvailableSlots(settings.getBoolean("showavailableslots"));
            ScheduleFragment.setShowResourceNamesRoom(settings.getBoolean("showresourcenameslokal"));
            ScheduleFragment.setShowResourceNamesPerson(settings.getBoolean("showresourcenamespersonal"));
        
        	BaseActivity.setBookableDays(settings.getInt("numberofdaysahead"));
        	BaseActivity.setShowTotalSlots(settings.getBoolean("showtotalslots"));
        } catch (JSONException e) {
        }
        List<BusinessUnit> list = client.fetchModelList(BusinessUnit.class, "businessunits");

        Map<String, BusinessUnit> map = new HashMap<String, BusinessUnit>();
        for (BusinessUnit bussiness : list) {
            map.put(bussiness.id, bussiness);
        }
        return map;

    }
	
	/**
	 * Reads only id and name, so appInfo and bookingTerms stay null.
	 */
	public static BusinessUnit parseJson(JSONObject obj) throws JSONException {
		BusinessUnit bu = new BusinessUnit();
		bu.id = obj.getString("id");
		bu.name = obj.getString("name");
		return bu;
	}

	@Override
	public final Object fromJson(JSONObject obj) throws JSONException {
		return parseJson(obj);
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || !(o instanceof BusinessUnit)) return false;

		BusinessUnit businessUnit = (BusinessUnit) o;
		if (id != null ? !id.equals(businessUnit.id) : businessUnit.id != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		return result;
	}

	@Override
	public String toString() {
		return name;
	}
}
