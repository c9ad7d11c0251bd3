/*
 * Collects usage records, each a type, numeric type id, date and action, into a JSON array and
 * wraps them with the device uuid and app id into the body that JSONStatSender posts.
 */
package ch.ixvevan.json;

import ch.ixvevan.global.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JStatObject {
	/**
	 * DownloaderData passes the ANDROID_ID; if it is null, the org.json put drops the key, so the
	 * body carries no "uuid".
	 */
	private String uuid;
	private JSONArray statArray;
	
	public JStatObject(String uuid) {
		this.uuid = uuid;
		this.statArray = new JSONArray();
	}
	
	public void addStat(String type, int idType, Date date, int action) {
		// Formats as "yyyy-MM-dd HH:mm:ss" with Western digits, in the device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("type", type);
			jObj.put("idType", idType);
			jObj.put("date", sdf.format(date));
			jObj.put("action", action);
			this.statArray.put(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * String dates are stored unchanged, with no check against the pattern the Date overload uses.
	 */
	public void addStat(String type, int idType, String date, int action) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("type", type);
			jObj.put("idType", idType);
			jObj.put("date", date);
			jObj.put("action", action);
			this.statArray.put(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject toJsonObject() {
		JSONObject jData = new JSONObject();
		try {
			jData.put("uuid", uuid);
			jData.put("app_id", Global.APP_ID);
			jData.put("data", statArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jData;
	}
	
	/**
	 * False for a fresh object, which DownloaderData uses to skip sending an empty body.
	 */
	public boolean hasStatistics() {
		if (statArray.length() == 0)
			return false;
		else
			return true;
	}
}
