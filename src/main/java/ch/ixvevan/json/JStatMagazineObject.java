/*
 * Collects magazine reading records as JSON objects in insertion order and wraps them into the
 * request body for the magazine statistics sender: a fixed "os" value, the app id, and the records
 * under "data".
 */
package ch.ixvevan.json;

import ch.ixvevan.global.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JStatMagazineObject {
	private JSONArray statArray;
	
	public JStatMagazineObject() {
		this.statArray = new JSONArray();
	}
	
	public void addStat(int id, Date date, int reader) {
		// Formats as "yyyy-MM-dd HH:mm:ss" with Western digits, in the device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("id", id);
			jObj.put("date", sdf.format(date));
			jObj.put("reader", reader);
			this.statArray.put(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the date string as given, without checking it against the pattern the Date overload
	 * uses.
	 */
	public void addStat(int id, String date, int reader) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("id", id);
			jObj.put("date", date);
			jObj.put("reader", reader);
			this.statArray.put(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject toJsonObject() {
		JSONObject jData = new JSONObject();
		try {
			jData.put("os", 2);
			jData.put("app_id", Global.APP_ID);
			jData.put("data", statArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jData;
	}
	
	/**
	 * True once any addStat call has added a record.
	 */
	public boolean hasStatistics() {
		if (statArray.length() == 0)
			return false;
		else
			return true;
	}
}
