/*
 * Posts one magazine reading statistics payload as JSON to the magazine-statistic endpoint and
 * returns the server's reply parsed as a JSON object, or null on any network, HTTP or parse
 * failure. The caller passes a single JSONObject with a "data" array of id/date/reader entries, as
 * JStatMagazineObject.toJsonObject builds. In dump mode a reply clears the stored magazine
 * statistics. Outside dump mode a failure saves the first entry to the database.
 */
package ch.ixvevan.json;

import android.os.AsyncTask;
import android.util.Log;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * JSONStatMagazineSender Class
 * 
 */
public class JSONStatMagazineSender extends AsyncTask<JSONObject, Void, JSONObject> {
	
	/**
	 * May be null outside dump mode; with dataDump true, a successful reply uses it without a null
	 * check, so it must be set.
	 */
	private DatabaseHelper db;
	private JSONObject statisticParam;
	/**
	 * True when the payload came from stored statistics: success deletes them, and failure leaves
	 * them in place instead of adding a copy.
	 */
	private boolean dbStatisticsDump;
	
	public JSONStatMagazineSender(DatabaseHelper db) {
		this.db = db;
		this.dbStatisticsDump = false;
	}
	
	public JSONStatMagazineSender(DatabaseHelper db, boolean dataDump) {
		this.db = db;
		this.dbStatisticsDump = dataDump;
	}
	
	/**
     * (non-Javadoc)
     * @see {@link android.os.AsyncTask#doInBackground(Params...)}
     *
     */
	@Override
	protected JSONObject doInBackground(JSONObject... params) {
        StringBuilder content = new StringBuilder();
        JSONObject response = null;
                
	    try {

	    	URL url = new URL(Global.HTTP_SERVER + DomainServerUtility.WEB_SERVER_VERSION
	    			+ DomainServerUtility.WEB_SERVER_READER_STATISTIC);
        	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        	// Only connecting is bounded at 20 seconds; reading the reply has no timeout set here.
        	urlConnection.setConnectTimeout(20*1000);  //wait 20 seconds -> Connection latency

        	// Only the first argument is sent, and it is kept for the failure path in
        	// onPostExecute.
        	statisticParam = params[0];
			StringEntity se = new StringEntity(params[0].toString());
			System.out.println(params[0].toString());

        	urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text/html");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-type", "application/json");
            
        	// before writing to postOutputStream we have to set doOutput to true
        	urlConnection.setDoOutput(true); 
        	
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            se.writeTo(wr);
            wr.flush();
            wr.close();
            
            // HttpURLConnection throws here for error statuses such as 404 or 500, so those end in
            // the catch and return null.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String line = null;
            while((line = bufferedReader.readLine()) != null){
                    content.append(line + "\n");
            }

            bufferedReader.close();

	    } catch(Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	    
	    try {
	        // An empty body or a top-level JSON array fails to parse and also yields null.
	        response = new JSONObject(content.toString());
	    } catch (JSONException e) {
	        //json is not in the indicated format 
	        Log.e("JSON Parser", "Error parsing data " + e.toString());
	        response = null;
	    }
	
	    return response;
	}

	/**
     * (non-Javadoc)
     * @see {@link android.os.AsyncTask#onProgressUpdate(Progress...)}
     * 
     */
    @Override
	protected void onProgressUpdate(Void... values) {
	}

	/**
     * (non-Javadoc)
     * @see {@link android.os.AsyncTask#onPostExecute(Result)}
     * 
     */
	@Override
	protected void onPostExecute(JSONObject result) {
		System.out.println("onPostExecute");
		if(result != null) {
			System.out.println("onPostExecute not null");
			
			System.out.println("statisics result: " + result.toString());
			
			// if have dumped data, then delete statistics form database
			if (dbStatisticsDump)
				db.removeAllStatisticMagazine();
		} else {
			System.out.println("onPostExecute null");

			// if database not null the task add the statistic to the database
			if (db != null && !dbStatisticsDump) {
				try {
					// add statistics to database
					JSONArray jArrStat = statisticParam.getJSONArray("data");
					// Only the first entry is saved; any further entries in the payload are
					// dropped.
					if (jArrStat != null && jArrStat.length() > 0) {
						JSONObject j = jArrStat.getJSONObject(0);
						// Stored as usage type "magazine", with the magazine id as the type id and
						// the reader value as the action.
						db.addStatisticUsage("magazine", j.getInt("id"), j.getString("date"), j.getInt("reader"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
