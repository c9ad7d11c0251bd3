/*
 * Lets the user enter a partner's pairing code and trade it with the server for a device token.
 * pairDevice checks the code and builds the JSON request. PairingRequest posts the request off the
 * UI thread behind a modal progress dialog. On success its onPostExecute stores the token in the
 * app's private preferences and closes the screen; otherwise it shows an error dialog. The
 * progress dialog field is shared between the task's two UI-thread callbacks.
 */
package ch.ixvevan.qrcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.global.PreferenceConstant;
import ch.ixvevan.ixvevan.R;
import ch.ixvevan.json.JSONDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs this device with a partner: the partner's pairing code is sent to the server, and the
 * token it answers is kept under PREF_DEVICE_PAIR_CODE. ScannerActivity sends that token with
 * redeem requests and refuses redeem codes while it is empty.
 */
public class PairDeviceActivity extends AppCompatActivity {

    private EditText pairCode;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it cannot be cancelled, so the user
     * waits for the answer.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_device);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.pair_device);

        pairCode = (EditText) findViewById(R.id.edit_pair_code);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts as the back key and leaves the screen without pairing.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Click handler of the pair button (set in the layout). An empty code is refused without a
     * request.
     */
    public void pairDevice(View v) {
        // Surrounding blanks are trimmed, so a code made only of spaces counts as empty.
        String code = pairCode.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(this, R.string.pairing_code_empty, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("code", code);
            // The same device identifier DownloaderData sends as uuid with the statistics.
            param.put("uuid", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            param.put("app_id", Global.APP_ID);

            // doInBackground runs off the UI thread. The pre- and post-execute callbacks run on it
            // and show the outcome.
            new PairingRequest().execute(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Title and message are string resource ids; the close button only dismisses the dialog.
     */
    private void showDialog(int title, int message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    /**
     * Posts the pairing code. A null answer means the request failed (offline, HTTP error or not
     * JSON).
     */
    private class PairingRequest extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each request, and the field always holds the latest one.
            pDialog = new ProgressDialog(PairDeviceActivity.this);
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // params[0] is the object built in pairDevice. The call blocks until the server
            // answers, the 20-second connect timeout passes or the request fails.
            return new JSONDownloader().getJSONFromPostUrl(DomainServerUtility.WEB_SERVER_PAIRING, params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) pDialog.dismiss();

            // Any failure gives a null answer and shows the no-internet dialog, whatever the
            // failure was: offline, an HTTP error or a body that is not JSON.
            if (result == null) {
                showDialog(R.string.no_internet_connection, R.string.no_internet_connection_description);
                return;
            }

            System.out.println("pairing result: " + result.toString());
            String token = result.optString("token");
            // Pairing succeeds only when result equals "success" in any letter case and the token
            // is not empty. For example, {"result":"SUCCESS","token":"t1"} is stored, while
            // {"result":"success"} is refused, because optString gives "" for the missing token.
            if (result.optString("result").equalsIgnoreCase("success") && !token.isEmpty()) {
                SharedPreferences.Editor editor = getSharedPreferences(Global.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
                editor.putString(PreferenceConstant.PREF_DEVICE_PAIR_CODE, token);
                // commit writes synchronously, so the token is saved before the screen finishes.
                editor.commit();

                Toast.makeText(getApplicationContext(), R.string.pairing_completed, Toast.LENGTH_LONG).show();
                // The screen closes only on success; after a refusal it stays open so the user can
                // enter another code.
                finish();
            } else {
                showDialog(R.string.not_valid, R.string.pairing_refused);
            }
        }
    }
}
