package ch.ixvevan.ixvevan;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import ch.ixvevan.database.Contest;
import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.global.PreferenceConstant;
import ch.ixvevan.json.JSONDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user for a limited coupon (COUPON_ID), a limited offer (OFFER_ID) or a contest
 * (CONTEST_ID), with the CODE extra when the item needed one. The user's details are kept in the
 * preferences and prefilled next time. After a change to the database (number obtained, sold
 * out, contest signed up) the activity returns RESULT_OK to the detail screen.
 */
public class RegistrationActivity extends AppCompatActivity {

    private static final int TYPE_COUPON = 0;
    private static final int TYPE_OFFER = 1;
    private static final int TYPE_CONTEST = 2;

    private int type;
    private int itemID;
    private int soldoutValue;
    private String code;

    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText phone;
    private EditText address;
    private EditText zip;
    private EditText city;
    private EditText country;
    private EditText birthDate;
    private CheckBox privacyPolicy;

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        Button sendButton = (Button) findViewById(R.id.button_send_registration);

        if (extras.containsKey("COUPON_ID")) {
            type = TYPE_COUPON;
            itemID = extras.getInt("COUPON_ID");
            soldoutValue = extras.getInt("COUPON_SOLDOUT_VALUE");
            setTitle(extras.getString("COUPON_NAME"));
        } else if (extras.containsKey("OFFER_ID")) {
            type = TYPE_OFFER;
            itemID = extras.getInt("OFFER_ID");
            soldoutValue = extras.getInt("OFFER_SOLDOUT_VALUE");
            setTitle(extras.getString("OFFER_NAME"));
        } else {
            type = TYPE_CONTEST;
            itemID = extras.getInt("CONTEST_ID");
            setTitle(extras.getString("CONTEST_NAME"));
            sendButton.setText(R.string.sign_up);
        }
        // Null when the item needs no code.
        code = extras.getString("CODE");

        firstName = (EditText) findViewById(R.id.edit_first_name);
        lastName = (EditText) findViewById(R.id.edit_last_name);
        email = (EditText) findViewById(R.id.edit_email);
        phone = (EditText) findViewById(R.id.edit_phone);
        address = (EditText) findViewById(R.id.edit_address);
        zip = (EditText) findViewById(R.id.edit_zip);
        city = (EditText) findViewById(R.id.edit_city);
        country = (EditText) findViewById(R.id.edit_country);
        birthDate = (EditText) findViewById(R.id.edit_birth_date);
        privacyPolicy = (CheckBox) findViewById(R.id.checkbox_privacy_policy);

        // Only on first creation, so text typed before a rotation is not overwritten.
        if (savedInstanceState == null) {
            SharedPreferences pref = getSharedPreferences(Global.PREFERENCES_NAME, Context.MODE_PRIVATE);
            firstName.setText(pref.getString(PreferenceConstant.PREF_USER_FIRST_NAME, ""));
            lastName.setText(pref.getString(PreferenceConstant.PREF_USER_LAST_NAME, ""));
            email.setText(pref.getString(PreferenceConstant.PREF_USER_EMAIL, ""));
            phone.setText(pref.getString(PreferenceConstant.PREF_USER_PHONE, ""));
            address.setText(pref.getString(PreferenceConstant.PREF_USER_ADDRESS, ""));
            zip.setText(pref.getString(PreferenceConstant.PREF_USER_ZIP, ""));
            city.setText(pref.getString(PreferenceConstant.PREF_USER_CITY, ""));
            country.setText(pref.getString(PreferenceConstant.PREF_USER_COUNTRY, ""));
            birthDate.setText(pref.getString(PreferenceConstant.PREF_USER_BIRTH_DATE, ""));
            privacyPolicy.setChecked(pref.getBoolean(PreferenceConstant.PREF_PRIVACY_POLICY, false));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean boolRet;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                boolRet = true;
                break;
            default:
                boolRet = super.onOptionsItemSelected(item);
                break;
        }
        return boolRet;
    }

    private static String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Click handler of the send button (set in the layout). First name, last name, email and phone
     * are required, and so is the privacy policy consent; otherwise nothing is sent.
     */
    public void sendRegistration(View v) {
        if (textOf(firstName).isEmpty() || textOf(lastName).isEmpty()
                || textOf(email).isEmpty() || textOf(phone).isEmpty()) {
            Toast.makeText(this, R.string.registration_required_fields, Toast.LENGTH_LONG).show();
            return;
        }
        if (!privacyPolicy.isChecked()) {
            Toast.makeText(this, R.string.registration_privacy_policy_required, Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences.Editor editor = getSharedPreferences(Global.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PreferenceConstant.PREF_USER_FIRST_NAME, textOf(firstName));
        editor.putString(PreferenceConstant.PREF_USER_LAST_NAME, textOf(lastName));
        editor.putString(PreferenceConstant.PREF_USER_EMAIL, textOf(email));
        editor.putString(PreferenceConstant.PREF_USER_PHONE, textOf(phone));
        editor.putString(PreferenceConstant.PREF_USER_ADDRESS, textOf(address));
        editor.putString(PreferenceConstant.PREF_USER_ZIP, textOf(zip));
        editor.putString(PreferenceConstant.PREF_USER_CITY, textOf(city));
        editor.putString(PreferenceConstant.PREF_USER_COUNTRY, textOf(country));
        editor.putString(PreferenceConstant.PREF_USER_BIRTH_DATE, textOf(birthDate));
        editor.putBoolean(PreferenceConstant.PREF_PRIVACY_POLICY, true);
        editor.commit();

        try {
            JSONObject param = new JSONObject();
            param.put("id", itemID);
            if (code != null)
                param.put("code", code);
            // The same device identifier DownloaderData sends as uuid with the statistics.
            param.put("uuid", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            param.put("app_id", Global.APP_ID);
            // The server answers a redeem with the registrant's "name" and "surname" (read by
            // ScannerActivity), so first and last name are sent under those names.
            param.put("name", textOf(firstName));
            param.put("surname", textOf(lastName));
            param.put("email", textOf(email));
            param.put("phone", textOf(phone));
            param.put("address", textOf(address));
            param.put("zip", textOf(zip));
            param.put("city", textOf(city));
            param.put("country", textOf(country));
            param.put("birthdate", textOf(birthDate));

            String endpoint;
            if (type == TYPE_COUPON)
                endpoint = DomainServerUtility.WEB_SERVER_REQUEST_COUPON;
            else if (type == TYPE_OFFER)
                endpoint = DomainServerUtility.WEB_SERVER_REQUEST_OFFER;
            else
                endpoint = DomainServerUtility.WEB_SERVER_REGISTRATION_CONTEST;

            new RegistrationRequest(endpoint).execute(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores what a successful answer brings: the personal number, uid and QR image for coupons
     * and offers, one more registration for contests.
     */
    private void storeSuccess(JSONObject result) throws JSONException {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        if (type == TYPE_COUPON) {
            db.setPersonalCouponNumber(itemID, result.getInt("number"), result.getString("uid"),
                    result.getString("qrcode"));
        } else if (type == TYPE_OFFER) {
            db.setPersonalOfferNumber(itemID, result.getInt("number"), result.getString("uid"),
                    result.getString("qrcode"));
        } else {
            Contest contest = db.getContest(itemID);
            // Contests open to several registrations count them; the others are marked as used.
            if (contest.isMultipleRegistration())
                db.incrementContestRegistrationCount(itemID);
            else
                db.setContestUsed(itemID);
        }
    }

    /**
     * Sets the counter to the limit, so the detail screen shows the item as sold out.
     */
    private void storeSoldout() throws JSONException {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        if (type == TYPE_COUPON) {
            db.setLimitedCouponSoldout(itemID, soldoutValue);
        } else {
            JSONObject offer = new JSONObject();
            offer.put("offer_id", itemID);
            offer.put("limit_counter", soldoutValue);
            db.updateOffersLimitValues(new JSONArray().put(offer));
        }
    }

    private void showDialog(int title, int message, final boolean finishOnClose) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnClose)
                            RegistrationActivity.this.finish();
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    /**
     * Posts the registration to the endpoint and handles the answer on the UI thread. A null
     * answer means the request failed (offline, HTTP error or not JSON).
     */
    private class RegistrationRequest extends AsyncTask<JSONObject, Void, JSONObject> {

        private String endpoint;

        RegistrationRequest(String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RegistrationActivity.this);
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            return new JSONDownloader().getJSONFromPostUrl(endpoint, params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) pDialog.dismiss();

            if (result == null) {
                showDialog(R.string.no_internet_connection, R.string.no_internet_connection_description, false);
                return;
            }

            System.out.println("registration result: " + result.toString());
            String answer = result.optString("result");
            try {
                if (answer.equalsIgnoreCase("success")) {
                    storeSuccess(result);
                    setResult(RESULT_OK);
                    finish();
                } else if (type != TYPE_CONTEST && answer.equalsIgnoreCase("soldout")) {
                    storeSoldout();
                    // The item changed, so the detail screen reloads even if the user goes back.
                    setResult(RESULT_OK);
                    showDialog(R.string.sold_out, R.string.discount_limited_soldout, true);
                } else if (type == TYPE_CONTEST) {
                    // The contest refuses a second sign-up when it allows only one.
                    showDialog(R.string.already_registered, R.string.sorry_you_can_register_only_once, true);
                } else {
                    showDialog(R.string.unknown_error, R.string.unknown_error_description, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showDialog(R.string.unknown_error, R.string.unknown_error_description, false);
            }
        }
    }
}
