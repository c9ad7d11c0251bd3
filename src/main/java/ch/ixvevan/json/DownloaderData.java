/*
 * Runs the sync step behind a blocking progress dialog. In the background it posts the last update
 * time and app id to the index endpoint, passes a non-null JSON reply to JSONParser to update the
 * database, then stores the request time as the new update time. Expired items are purged from the
 * database whether or not the device was online. Back on the UI thread, if the device is still
 * online it sends queued usage and magazine statistics in dump mode and reports 0 to the listener,
 * otherwise -1.
 */
package ch.ixvevan.json;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.global.PreferenceConstant;
import ch.ixvevan.ixvevan.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * DownloaderData class
 * 
 */
public class DownloaderData extends AsyncTask<Void, Void, Void> {

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task is
	 * executed.
	 */
	private ProgressDialog pDialog;
	/**
	 * Must be non-null, since onPostExecute calls it exactly once.
	 */
	private DownloaderAsyncTaskCompleteListener callback;
	private Context context;

	/**
	 * Constructor
	 *
	 */
	public DownloaderData(Context context, DownloaderAsyncTaskCompleteListener cb) {
		this.context = context;
		this.callback = cb;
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
		pDialog.setMessage(context.getString(R.string.downloading));
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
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
        // When there is no active network, getActiveNetworkInfo yields null, so this returns false
        // instead of failing.
        return ni != null && ni.isAvailable() && ni.isConnected(); 
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see {@link android.os.AsyncTask#doInBackground(Params...)}
	 * 
	 */
	@Override
	protected Void doInBackground(Void... args) {
		
		// if online then update the database
		if(isOnline()) {
			JSONDownloader httpAccess = new JSONDownloader();
			SharedPreferences pref = context.getApplicationContext().getSharedPreferences(Global.PREFERENCES_NAME, Context.MODE_PRIVATE);
			// Taken before the request, so the stored update time is the moment the request
			// started, not the moment parsing ended.
			Date date = new Date();

			JSONObject param = new JSONObject();
		    JSONObject jsonObject;
			try {
				// Sends 0 when no update time has been stored yet.
				param.put("lastupdate", pref.getLong(PreferenceConstant.PREF_LAST_DB_UPDATE_DATA_DATE, 0));
				param.put("app_id", Global.APP_ID);
			    jsonObject = httpAccess.getJSONFromPostUrl(DomainServerUtility.WEB_SERVER_INDEX, param);
				
				// download data from server
				if (jsonObject != null) {
					JSONParser jParser = new JSONParser(context.getApplicationContext());
	                jParser.updateDB(jsonObject);
	
					// save a new version 
					SharedPreferences.Editor editor = pref.edit();
					// Saved only after updateDB returns; a null reply or a JSON error leaves the
					// old time, so the next run asks from the same point.
					editor.putLong(PreferenceConstant.PREF_LAST_DB_UPDATE_DATA_DATE, date.getTime());
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// remove expired items from the database
		DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
		db.removeExpiredItems();

		return null;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see {@link android.os.AsyncTask#onPostExecute(Result)}
	 * 
	 */
	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		
		// Dismiss the progressdialog after retrieving data
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
			
		// Connectivity is checked again here, so the status reflects the network at finish, and 0
		// is reported even when the reply was null.
		if(isOnline()) {
			// if online then send statistics to server
			DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
			
			String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
			// The device's ANDROID_ID becomes the uuid of the usage payload.
			JStatObject usageStats = db.getAllStatisticUsage(android_id);
			if (usageStats.hasStatistics()) {
				// send statistics data to server
				new JSONStatSender(db, true).execute(usageStats.toJsonObject());
				System.out.println("send dump statistics data");
			} else
				System.out.println("no dump statistics data");
				
			// send statistic about magazine read
			JStatMagazineObject magazineStats = db.getAllStatisticMagazine();
			if (magazineStats.hasStatistics()) {
				// send statistics data to server
					new JSONStatMagazineSender(db, true).execute(magazineStats.toJsonObject());
				System.out.println("send dump statistics magazine");
			} else
				System.out.println("no dump statistics magazine");
			
			callback.onDownloaderTaskComplete(0);
		} else {	
			callback.onDownloaderTaskComplete(-1);
		}
	}
}
