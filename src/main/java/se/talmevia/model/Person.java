/*
 * Logs a user in through the persons endpoint and records the person id and booking-terms flag in
 * BaseActivity. acceptBookingTerms later reads that id to build its URL, so it needs a successful
 * login first.
 */
package se.talmevia.model;

import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.talmevia.network.api.JsonClient;
import se.talmevia.network.api.JsonMapper;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.BaseActivity;
import se.talmevia.util.HttpMethod;

public class Person implements JsonMapper {

    public BusinessUnit businessUnit;

    private Integer personId;

    private String firstName;

    private Boolean acceptedBookingTerms = true;

    public static Person login(String baseUrl, String user, String password) throws NotFoundException {
        return Person.authenticate(baseUrl, user, password);
    }
    
    /**
     * Sends PUT with acceptedbookingterms=true for the person id held by BaseActivity; Locale.US
     * keeps the %d digits in ASCII.
     */
    public static void acceptBookingTerms(String user, String password) throws NotFoundException {
    	String url = String.format(Locale.US, "%s/api/ver2/persons/%d.json?acceptedbookingterms=true", BaseActivity.getApiUrl(), Integer.valueOf(BaseActivity.getPersonId()));
    	JsonClient client = new JsonClient(url, HttpMethod.PUT, user, password);
		client.fetchBody();
    }

    /**
     * Returns the first person in the response and stores its id and terms flag. It returns null
     * when the list is empty or when any error other than NotFoundException occurs.
     * NotFoundException is rethrown to the caller rather than logged.
     */
    private static Person authenticate(String baseUrl, String user, String password) throws NotFoundException {
        String url = String.format(
                Locale.US, "%s/api/ver2/persons.json", baseUrl);
        List<Person> persons;
        try {
            JsonClient client = new JsonClient(url, user, password);
            persons = client.fetchModelList(Person.class, "persons");
            if (persons.size() > 0) {
                Person person = persons.get(0);
                BaseActivity.setPersonId(person.personId);
                BaseActivity.setAcceptedBookingTerms(person.acceptedBookingTerms);
                return person;
            }
		} catch (NotFoundException e) {
			throw e;
        } catch (Exception e) {
            Log.i("brpdebug", "Could not authenticate user", e);
        }
        return null;
    }

    /**
     * id and firstname are required. acceptedBookingTerms stays true when its key is missing, and
     * businessUnit stays null when the nested object, its id or its name is missing.
     */
    private static Person parseJson(JSONObject obj) throws JSONException {
        Person person = new Person();
        person.personId = obj.getInt("id");
        person.firstName = obj.getString("firstname");
        try {
        	person.acceptedBookingTerms = obj.getBoolean("acceptedbookingterms");
        } catch (Exception ignored) {
        }
        try {
            BusinessUnit businessUnit = new BusinessUnit();
            JSONObject businessUnitObj = obj.getJSONObject("businessunit");
            businessUnit.id = businessUnitObj.getString("id");
            businessUnit.name = businessUnitObj.getString("name");
            person.businessUnit = businessUnit;
        } catch (Exception ignored) {
        }
        return person;
    }

    @Override
    public final Object fromJson(JSONObject obj) throws JSONException {
        return parseJson(obj);
    }

}
