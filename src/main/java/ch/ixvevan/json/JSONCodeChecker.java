package ch.ixvevan.json;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.ixvevan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * JSONCodeChecker Class, asks the server whether a code belongs to an item
 * 
 */
public class JSONCodeChecker extends AsyncTask<Void, Void, JSONObject> {

	private ProgressDialog pDialog;
	private Context context;
	private CodeAsyncTaskCompleteListener callback;
	private String code;
	private String type;
	private int id;

	/**
	 * @param type "Coupon", "Offer" or "Contest"
	 * @param id id of the item the code is for
	 */
	public JSONCodeChecker(Context context, CodeAsyncTaskCompleteListener cb, String code, String type, int id) {
		this.context = context;
		this.callback = cb;
		this.code = code;
		this.type = type;
		this.id = id;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see {@link android.os.AsyncTask#onPreExecute()}
	 * 
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(context.getString(R.string.please_wait));
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Check if the phone is online
	 * 
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isAvailable() && ni.isConnected();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see {@link android.os.AsyncTask#doInBackground(Params...)}
	 * 
	 */
	@Override
	protected JSONObject doInBackground(Void... args) {
		// Offline, a server failure and an answer that is not JSON all give null.
		if (!isOnline())
			return null;

		JSONObject param = new JSONObject();
		try {
			param.put("code", code);
			param.put("type", type);
			param.put("id", id);
			param.put("app_id", Global.APP_ID);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return new JSONDownloader().getJSONFromPostUrl(DomainServerUtility.WEB_SERVER_CODE_CHECK, param);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see {@link android.os.AsyncTask#onPostExecute(Result)}
	 * 
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}

		// Status 0 is an accepted code, -1 no answer from the server, 1 a refused code.
		if (result == null) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.no_internet_connection)
					.setMessage(R.string.no_internet_connection_description)
					.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setIcon(R.drawable.ic_launcher)
					.show();
			callback.onCodeTaskComplete(-1, code);
		} else if (result.optString("result").equalsIgnoreCase("success")) {
			callback.onCodeTaskComplete(0, code);
		} else {
			new AlertDialog.Builder(context)
					.setTitle(R.string.not_valid)
					.setMessage(R.string.not_valid_description)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setIcon(R.drawable.ic_launcher)
					.show();
			callback.onCodeTaskComplete(1, code);
		}
	}
}
