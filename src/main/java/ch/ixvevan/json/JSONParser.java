package ch.ixvevan.json;

import android.content.Context;

import ch.ixvevan.database.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * JSONParser Class to parse the JSON response that got from the web
 * 
 */
public class JSONParser {

	private Context context;
	
    public JSONParser(Context context) {
    	this.context = context;
    }
    
    /**
     * Update database with the JSON response
     * @param jObj JSON object
     */
    public void updateDB(JSONObject jObj) {
    	DatabaseHelper db = DatabaseHelper.getInstance(context);
    	
    	try {
			db.insertOrUpdateCountries(jObj.getJSONArray("country")); // get data
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

    	try {
			db.insertOrUpdateCities(jObj.getJSONArray("city")); // get data
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			db.insertOrUpdateVenues(jObj.getJSONArray("venues")); // get data
		} catch (JSONException e1) {
			e1.printStackTrace();
		} // venues

		try {
			db.insertOrUpdateCoupons(jObj.getJSONArray("coupons")); // get data
		} catch (JSONException e) {
			e.printStackTrace();
		} // coupons

		try {
			// Runs after coupons are inserted, so limits from this response can apply to coupons
			// added by it.
			db.updateCouponsLimitValues(jObj.getJSONArray("limitedCoupons")); // get data
		} catch (JSONException e) {
			e.printStackTrace();
		} // coupons limit
		
		try {
			db.insertOrUpdateOffers(jObj.getJSONArray("offers")); // get data
		} catch (JSONException e) {
			e.printStackTrace();
		} // offers

		try {
			db.updateOffersLimitValues(jObj.getJSONArray("limitedOffers")); // get data
		} catch (JSONException e) {
			e.printStackTrace();
		} // offers limit
		
		try {
			db.insertOrUpdateEvents(jObj.getJSONArray("events")); // get data
		} catch (JSONException e) {
			e.printStackTrace();
		} // events
		
		try {
			db.insertOrUpdateContests(jObj.getJSONArray("contests")); // get data
		} catch (JSONException e) {
			e.printStackTrace();
		} // contests
		
		try {
			db.insertOrUpdateMagazines(jObj.getJSONArray("magazines")); // get data
		} catch (JSONException e) {
			e.printStackTrace();
		} // magazines
		
		try {
			// Deletions run after all inserts, so an id both sent and deleted in one response ends
			// up removed.
			db.removeCoupons(jObj.getJSONArray("deletedCoupons"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			db.removeEvents(jObj.getJSONArray("deletedEvents"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			db.removeOffers(jObj.getJSONArray("deletedOffers"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			db.removeContests(jObj.getJSONArray("deletedContests"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			db.removeMagazines(jObj.getJSONArray("deletedMagazines"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
