package ch.ixvevan.json;

import android.util.Log;

import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * JSONDownloader Class, posts a JSON object to an endpoint of the server and reads its JSON answer
 * 
 */
public class JSONDownloader {

	/**
	 * Blocking: call it off the UI thread.
	 * 
	 * @param endpoint name of the endpoint, appended to the server and its version path
	 * @param param JSON object sent as the request body
	 * @return the answer, or null on any failure (network, HTTP error status, answer not a JSON
	 *         object)
	 */
	public JSONObject getJSONFromPostUrl(String endpoint, JSONObject param) {
		StringBuilder content = new StringBuilder();

		try {
			URL url = new URL(Global.HTTP_SERVER + DomainServerUtility.WEB_SERVER_VERSION + endpoint);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(20*1000);  //wait 20 seconds -> Connection latency

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-type", "application/json");

			// before writing to postOutputStream we have to set doOutput to true
			urlConnection.setDoOutput(true);

			OutputStream os = urlConnection.getOutputStream();
			os.write(param.toString().getBytes(Charset.forName("UTF8")));
			os.close();

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charset.forName("UTF8")));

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
			return new JSONObject(content.toString());
		} catch (JSONException e) {
			//json is not in the indicated format
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			return null;
		}
	}
}
