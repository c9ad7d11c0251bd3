/*
 * Turns a camera scan of a QR code into either a detail screen for the item the code names or a
 * redeem request to a server. onCreate puts a ZXingScannerView that decodes only QR codes where
 * the scanner_view element sits, prepares a sound pool and reads the device pair code. onResume
 * and onPause start and stop the camera. Each scan reaches handleResult, which decrypts and parses
 * the text on a worker thread, checks the "qt" and "qv" fields, and then calls one of the
 * open*Detail methods or, through requestValidationToServer, the ValidateQrcodeRequest task that
 * posts to the server and shows its verdict. Most outcome dialogs register the handler again and
 * restart the camera when closed, and finish reports RESULT_OK only after a detail screen was
 * opened.
 */
package ch.ixvevan.qrcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.global.PreferenceConstant;
import ch.ixvevan.sound.ISoundPoolLoaded;
import ch.ixvevan.sound.SoundPoolManager;
import ch.ixvevan.ixvevan.ContestDetailActivity;
import ch.ixvevan.ixvevan.CouponDetailActivity;
import ch.ixvevan.ixvevan.EventDetailActivity;
import ch.ixvevan.ixvevan.OfferDetailActivity;
import ch.ixvevan.ixvevan.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the scanner view's result handler in onResume and again by most outcome dialogs,
 * so handleResult is where every decoded code enters this class.
 */
public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Shared between the two ends of ValidateQrcodeRequest: onPreExecute creates and shows it, and
     * onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Created in onCreate and inserted into the layout; every camera start, camera stop and
     * handler registration in this class goes through it.
     */
    private ZXingScannerView mScannerView;
    private TextView textView;
    /**
     * Read once from preferences in onCreate and empty when none is stored; a non-empty value
     * enables redeem codes and is sent as the request "token". A pair code stored later is not
     * seen until the activity is created again.
     */
    private String currentPairCode;
    /**
     * Set to true by every open*Detail method; finish reads it to decide whether to report
     * RESULT_OK to the caller.
     */
    private boolean needUpdatePreviousActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the full-screen flags are applied before setContentView,
        // because window features can no longer be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Built in code rather than inflated, so it can take the place of the scanner_view element
        // below.
        mScannerView = new ZXingScannerView(this);

        // Restricting the decoder to QR_CODE keeps other barcode types from being decoded.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(formats);

        View tempView = findViewById(R.id.scanner_view);
        ViewGroup parent = (ViewGroup) tempView.getParent();

        // The scanner view takes the old view's index and layout params, so it sits where
        // activity_scanner places scanner_view and follows the same size rules.
        int index = parent.indexOfChild(tempView);
        parent.removeView(tempView);
        parent.addView(mScannerView, index, tempView.getLayoutParams());
        textView = (TextView) findViewById(R.id.scanner_text_result);

        // The instance is created here and released in onDestroy; its only sound is the click
        // played when a code is accepted.
        SoundPoolManager.createInstance();
        List<Integer> sounds = new ArrayList<Integer>();
        sounds.add(R.raw.tom_click);
        SoundPoolManager.getInstance().setSounds(sounds);

        // A failure while loading the sounds is only logged and does not stop the activity from
        // starting.
        try {
            SoundPoolManager.getInstance().initializeSoundPool(this, new ISoundPoolLoaded() {
                @Override
                public void onSuccess() {
                    Log.v("Scanner Sound", "Ready to play sound");
                }
            });
        }
        catch (Exception e) {
            Log.v("Scanner Sound", e.toString());
            e.printStackTrace();
        }

        // Starts false on every creation, so a fresh scanner reports no result until a detail
        // screen is opened.
        needUpdatePreviousActivity = false;
        SoundPoolManager.getInstance().setPlaySound(true);

        // The "" default means a missing pair code gives an empty string rather than null, which
        // the redeem branch tests with isEmpty.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Global.PREFERENCES_NAME, Context.MODE_PRIVATE);
        currentPairCode = prefs.getString(PreferenceConstant.PREF_DEVICE_PAIR_CODE, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scanner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The action-bar home item behaves like the back key; every other item is left to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler and camera are set up on each resume, pairing with stopCamera in onPause, so
        // coming back from a detail screen or another app resumes scanning with the prompt text
        // restored.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        textView.setText(R.string.place_barcode_to_scan);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera here frees it while the activity is not in the foreground, for
        // example while a detail screen opened by a scan is shown.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with SoundPoolManager.createInstance in onCreate.
        SoundPoolManager.getInstance().release();
    }

    @Override
    public void handleResult(Result rawResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText("Processing... Please wait");
            }
        });

        // A 200 ms vibration confirms that a code was read before any decoding starts.
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
        // This raw scanned text is not used directly: the worker thread passes it to
        // Decrypts.decryptPbkdf2 and parses the returned text as JSON.
        final String barCodeContent = rawResult.getText();
        Log.v("Scanner", barCodeContent); // Prints scan results
        Log.v("Scanner", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        // Decryption and JSON parsing run off the UI thread. Any exception they throw, including
        // one for a missing "type" or "edata" key or a malformed date, lands in the catch below
        // and shows the not-valid dialog.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String decryptedText = Decrypts.decryptPbkdf2(barCodeContent, "QR_DECRYPTION_KEY_PLACEHOLDER");

                    // An empty decrypted string is handled like a thrown exception: it shows the
                    // same not-valid dialog.
                    if (decryptedText.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Creating alert Dialog with one Button
                                new AlertDialog.Builder(ScannerActivity.this)
                                        .setTitle(R.string.not_valid)
                                        .setMessage(R.string.qrcode_not_valid)
                                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Closing the dialog registers the handler again and
                                                // restarts the camera, so the next code can be
                                                // scanned.
                                                mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                                mScannerView.startCamera();
                                                textView.setText(R.string.place_barcode_to_scan);
                                            }
                                        })
                                        .setIcon(R.drawable.ic_launcher)
                                        .show();
                            }
                        });
                    }
                    else {
                        // Declared final so that the UI-thread runnable in the redeem branch can
                        // pass it to requestValidationToServer.
                        final JSONObject obj = new JSONObject(decryptedText);

                        // Both "qt" and "qv" must be present. Without either one, the code is
                        // reported as not supported rather than not valid.
                        if (obj.has("qt") && obj.has("qv")) {
                            // The promotion type accepts versions 1 and 2, and the redeem type
                            // below accepts only version 1. Any other combination of "qt" and "qv"
                            // falls through to the not-supported dialog.
                            if (obj.getInt("qt") == QRCodeConstant.QRCODE_VALUE_TYPE_PROMOTION && (obj.getInt("qv") == QRCodeConstant.QRCODE_VALUE_VERSION_2 || obj.getInt("qv") == QRCodeConstant.QRCODE_VALUE_VERSION_1)) {
                                // "edata" is parsed as yyyy-MM-dd, which gives midnight at the
                                // start of that day in the device time zone.
                                SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                String dateString = obj.getString("edata");
                                Date expirationDate = formatterDate.parse(dateString);

                                // Because the parsed date is midnight, a code whose "edata" is
                                // today's date counts as expired once the day has begun; only a
                                // later date passes.
                                if (expirationDate.before(new Date())) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Creating alert Dialog with one Button
                                            new AlertDialog.Builder(ScannerActivity.this)
                                                    .setTitle(R.string.expired)
                                                    .setMessage(R.string.qrcode_expired)
                                                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                                            mScannerView.startCamera();
                                                            textView.setText(R.string.place_barcode_to_scan);
                                                        }
                                                    })
                                                    .setIcon(R.drawable.ic_launcher)
                                                    .show();
                                        }
                                    });
                                } else {
                                    // The click sound and the status text signal an accepted code
                                    // before the detail screen opens.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            SoundPoolManager.getInstance().playSound(R.raw.tom_click);
                                            textView.setText("Valid QRCode... please wait!");
                                        }
                                    });

                                    //VALID QRCODE !
                                    String itemType = obj.getString("type");

                                    if (itemType.equalsIgnoreCase("contest")) {
                                        // "code" and "cc" are optional: code stays null and
                                        // codeComplete stays false when they are absent, and
                                        // openContestDetail adds the CODE extras only for a
                                        // non-null code.
                                        String code = null;
                                        if (obj.has("code"))
                                            code = obj.getString("code");

                                        boolean codeComplete = false;
                                        if (obj.has("cc"))
                                            codeComplete = obj.getBoolean("cc");

                                        // "id" may be a single integer or an array. An array with
                                        // one element is unwrapped to the single-id screen, so [7]
                                        // sends CONTEST_ID 7, while [7, 9] becomes CONTEST_IDS {7,
                                        // 9}. An id of any other type opens nothing.
                                        Object idValue = obj.get("id");
                                        if (idValue instanceof Integer) {
                                            openContestDetail((int) idValue, code, codeComplete);
                                        }
                                        else if (idValue instanceof JSONArray) {
                                            JSONArray idArray = (JSONArray) idValue;
                                            if (idArray.length() == 1) {
                                                openContestDetail(idArray.getInt(0), code, codeComplete);
                                            }
                                            else {
                                                openContestDetail(idArray, code, codeComplete);
                                            }
                                        }
                                    }
                                    else if (itemType.equalsIgnoreCase("coupon")) {
                                        // Same optional "code" and "cc" handling as the contest
                                        // branch, leading to the coupon screen.
                                        String code = null;
                                        if (obj.has("code"))
                                            code = obj.getString("code");

                                        boolean codeComplete = false;
                                        if (obj.has("cc"))
                                            codeComplete = obj.getBoolean("cc");

                                        // Same id rules as for contests: [5] gives COUPON_ID 5,
                                        // and [5, 6] gives COUPON_IDS {5, 6}.
                                        Object idValue = obj.get("id");
                                        if (idValue instanceof Integer) {
                                            openCouponDetail((int) idValue, code, codeComplete);
                                        }
                                        else if (idValue instanceof JSONArray) {
                                            JSONArray idArray = (JSONArray) idValue;
                                            if (idArray.length() == 1) {
                                                openCouponDetail(idArray.getInt(0), code, codeComplete);
                                            }
                                            else {
                                                openCouponDetail(idArray, code, codeComplete);
                                            }
                                        }
                                    }
                                    else if (itemType.equalsIgnoreCase("offer")) {
                                        // Offers follow the contest pattern: optional "code" and
                                        // "cc", then a single id or an id array for
                                        // OfferDetailActivity.
                                        String code = null;
                                        if (obj.has("code"))
                                            code = obj.getString("code");

                                        boolean codeComplete = false;
                                        if (obj.has("cc"))
                                            codeComplete = obj.getBoolean("cc");

                                        Object idValue = obj.get("id");
                                        if (idValue instanceof Integer) {
                                            openOfferDetail((int) idValue, code, codeComplete);
                                        }
                                        else if (idValue instanceof JSONArray) {
                                            JSONArray idArray = (JSONArray) idValue;
                                            if (idArray.length() == 1) {
                                                openOfferDetail(idArray.getInt(0), code, codeComplete);
                                            }
                                            else {
                                                openOfferDetail(idArray, code, codeComplete);
                                            }
                                        }
                                    }
                                    else if (itemType.equalsIgnoreCase("event")) {
                                        // multiple ids allowed for event
                                        Object idValue = obj.get("id");
                                        // Events carry no "code" or "cc"; only the id, single or
                                        // array, is passed on.
                                        if (idValue instanceof Integer) {
                                            openEventDetail((int) idValue);
                                        }
                                        else if (idValue instanceof JSONArray) {
                                            JSONArray idArray = (JSONArray) idValue;
                                            if (idArray.length() == 1) {
                                                openEventDetail(idArray.getInt(0));
                                            }
                                            else {
                                                openEventDetail(idArray);
                                            }
                                        }
                                    } else {
                                        // An unknown "type" only changes the status text. No
                                        // dialog is shown, and the handler is registered again at
                                        // once.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                textView.setText("Unexpected problem with the QRCode");
                                            }
                                        });
                                        mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                        mScannerView.startCamera();
                                        return;
                                    }

                                }
                            }
                            else if (obj.getInt("qt") == QRCodeConstant.QRCODE_VALUE_TYPE_REDEEM && obj.getInt("qv") == QRCodeConstant.QRCODE_VALUE_VERSION_1) {
                                // We support qrcode of type 2 (redeem) if the application is paired to a device
                                if (!currentPairCode.isEmpty()) {
                                    // The redeem request is started from the UI thread, where the
                                    // AsyncTask is executed and where requestValidationToServer
                                    // may show its error dialog.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            SoundPoolManager.getInstance().playSound(R.raw.tom_click);
                                            textView.setText("Please wait!");
                                            requestValidationToServer(obj);
                                        }
                                    });
                                }
                                else {
                                    // Without a pair code, a redeem code is reported as not
                                    // supported, just like an unknown "qt" or "qv".
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Creating alert Dialog with one Button
                                            new AlertDialog.Builder(ScannerActivity.this)
                                                    .setTitle(R.string.not_supported)
                                                    .setMessage(R.string.qrcode_not_supported)
                                                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                                            mScannerView.startCamera();
                                                            textView.setText(R.string.place_barcode_to_scan);
                                                        }
                                                    })
                                                    .setIcon(R.drawable.ic_launcher)
                                                    .show();
                                        }
                                    });
                                }
                            }
                            else {
                                // Reached for any "qt" and "qv" pair other than promotion with
                                // version 1 or 2, or redeem with version 1.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Creating alert Dialog with one Button
                                        new AlertDialog.Builder(ScannerActivity.this)
                                                .setTitle(R.string.not_supported)
                                                .setMessage(R.string.qrcode_not_supported)
                                                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                                        mScannerView.startCamera();
                                                        textView.setText(R.string.place_barcode_to_scan);
                                                    }
                                                })
                                                .setIcon(R.drawable.ic_launcher)
                                                .show();
                                    }
                                });
                            }


                        }
                        else {
                            // qt or qv not found, invalid or not supported qrcode
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Creating alert Dialog with one Button
                                    new AlertDialog.Builder(ScannerActivity.this)
                                            .setTitle(R.string.not_supported)
                                            .setMessage(R.string.qrcode_not_supported)
                                            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                                    mScannerView.startCamera();
                                                    textView.setText(R.string.place_barcode_to_scan);
                                                }
                                            })
                                            .setIcon(R.drawable.ic_launcher)
                                            .show();
                                }
                            });
                        }


                    }

                    // Logged only on paths that did not return early; the catch and the
                    // unknown-type branch return before reaching it.
                    Log.v("Scanner", decryptedText);

                } catch (final Exception e) {

                    // Every exception from decryption, JSON access or date parsing shows the same
                    // not-valid dialog as an empty decryption result.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Creating alert Dialog with one Button
                            new AlertDialog.Builder(ScannerActivity.this)
                                    .setTitle(R.string.not_valid)
                                    .setMessage(R.string.qrcode_not_valid)
                                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                            mScannerView.startCamera();
                                            textView.setText(R.string.place_barcode_to_scan);
                                        }
                                    })
                                    .setIcon(R.drawable.ic_launcher)
                                    .show();
                        }
                    });

                    e.printStackTrace();
                    return;
                }
            }
        }).start();
    }

    /**
     * Builds the redeem request body from the scanned code's "id", "type" and "uid", plus the
     * stored pair code as "token", and hands it to ValidateQrcodeRequest. Its caller posts it to
     * the UI thread, so it can show a dialog directly.
     */
    private void requestValidationToServer(JSONObject jsonQrcodeObject) {
        try {
            JSONObject jsonObject = new JSONObject();
            // getInt needs a single numeric id here; an array id throws and leads to the
            // unknown-error dialog.
            jsonObject.put("id", jsonQrcodeObject.getInt("id"));
            jsonObject.put("type", jsonQrcodeObject.getString("type"));
            jsonObject.put("uid", jsonQrcodeObject.getString("uid"));
            jsonObject.put("token", currentPairCode);

            // The task's own callbacks show the progress dialog and the result dialogs; execute is
            // called here on the UI thread.
            new ValidateQrcodeRequest().execute(jsonObject); // call async task
        }
        catch (Exception e1) {
            // Creating alert Dialog with one Button
            new AlertDialog.Builder(this)
                    .setTitle(R.string.unknown_error)
                    .setMessage(R.string.unknown_error_description)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // This button does not register the scan handler again, unlike the dialogs
                        // in handleResult.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        }
    }

    /**
     * Opens the event screen for one id. Every open*Detail method sets needUpdatePreviousActivity
     * and uses request code 1.
     */
    private void openEventDetail(int event_id) {
        Intent myIntent = new Intent(this, EventDetailActivity.class);
        myIntent.putExtra("EVENT_ID", event_id);
        needUpdatePreviousActivity = true;
        this.startActivityForResult(myIntent, 1);
    }

    /**
     * Copies the JSONArray into an int[], because an intent extra cannot hold a JSONArray. optInt
     * turns entries that are not numbers into 0, so [3, "x"] becomes {3, 0}.
     */
    private void openEventDetail(JSONArray eventIds) {
        Intent myIntent = new Intent(this, EventDetailActivity.class);
        int[] ids = new int[eventIds.length()];

        for (int i = 0; i < eventIds.length(); i++)
            ids[i] = eventIds.optInt(i);

        myIntent.putExtra("EVENT_IDS", ids);
        needUpdatePreviousActivity = true;
        this.startActivityForResult(myIntent, 1);
    }

    /**
     * The id goes in CONTEST_ID. CODE and CODE_COMPLETE are added together and only when a code
     * was scanned, so codeComplete is never sent on its own.
     */
    private void openContestDetail(int contest_id, String code, boolean codeComplete) {
        Intent myIntent = new Intent(this, ContestDetailActivity.class);
        myIntent.putExtra("CONTEST_ID", contest_id);
        if (code != null) {
            myIntent.putExtra("CODE", code);
            myIntent.putExtra("CODE_COMPLETE", codeComplete);
        }
        needUpdatePreviousActivity = true;
        this.startActivityForResult(myIntent, 1);
    }

    /**
     * Array form of openContestDetail: the ids go in CONTEST_IDS with the same conditional CODE
     * extras, and an empty array gives an empty int[].
     */
    private void openContestDetail(JSONArray contestIds, String code, boolean codeComplete) {
        Intent myIntent = new Intent(this, ContestDetailActivity.class);
        int[] ids = new int[contestIds.length()];

        for (int i = 0; i < contestIds.length(); i++)
            ids[i] = contestIds.optInt(i);

        myIntent.putExtra("CONTEST_IDS", ids);
        if (code != null) {
            myIntent.putExtra("CODE", code);
            myIntent.putExtra("CODE_COMPLETE", codeComplete);
        }
        needUpdatePreviousActivity = true;
        this.startActivityForResult(myIntent, 1);
    }

    /**
     * Coupon counterpart using COUPON_IDS; entries that are not numbers become 0 through optInt.
     */
    private void openCouponDetail(JSONArray couponIds, String code, boolean codeComplete) {
        Intent myIntent = new Intent(this, CouponDetailActivity.class);
        int[] ids = new int[couponIds.length()];

        for (int i = 0; i < couponIds.length(); i++)
            ids[i] = couponIds.optInt(i);

        myIntent.putExtra("COUPON_IDS", ids);
        if (code != null) {
            myIntent.putExtra("CODE", code);
            myIntent.putExtra("CODE_COMPLETE", codeComplete);
        }
        needUpdatePreviousActivity = true;
        this.startActivityForResult(myIntent, 1);
    }

    /**
     * A single coupon id goes in COUPON_ID, with CODE and CODE_COMPLETE only for a non-null code.
     */
    private void openCouponDetail(int coupon_id, String code, boolean codeComplete) {
        Intent myIntent = new Intent(this, CouponDetailActivity.class);
        myIntent.putExtra("COUPON_ID", coupon_id);
        if (code != null) {
            myIntent.putExtra("CODE", code);
            myIntent.putExtra("CODE_COMPLETE", codeComplete);
        }
        needUpdatePreviousActivity = true;
        this.startActivityForResult(myIntent, 1);
    }

    /**
     * A single offer id goes in OFFER_ID, with the same conditional code extras.
     */
    private void openOfferDetail(int offer_id, String code, boolean codeComplete) {
        Intent myIntent = new Intent(this, OfferDetailActivity.class);
        myIntent.putExtra("OFFER_ID", offer_id);
        if (code != null) {
            myIntent.putExtra("CODE", code);
            myIntent.putExtra("CODE_COMPLETE", codeComplete);
        }
        needUpdatePreviousActivity = true;
        this.startActivityForResult(myIntent, 1);
    }

    /**
     * An offer id array goes in OFFER_IDS, built like the other array variants.
     */
    private void openOfferDetail(JSONArray offerIds, String code, boolean codeComplete) {
        Intent myIntent = new Intent(this, OfferDetailActivity.class);
        int[] ids = new int[offerIds.length()];

        for (int i = 0; i < offerIds.length(); i++)
            ids[i] = offerIds.optInt(i);

        myIntent.putExtra("OFFER_IDS", ids);
        if (code != null) {
            myIntent.putExtra("CODE", code);
            myIntent.putExtra("CODE_COMPLETE", codeComplete);
        }
        needUpdatePreviousActivity = true;
        this.startActivityForResult(myIntent, 1);   // return activity with fetch result enabled
    }

    /**
     * Reports RESULT_OK with an empty intent only after a detail screen was opened from a scan.
     * Otherwise no result is set, and the caller receives the default canceled result.
     */
    @Override
    public void finish() {
        // data to pass back to the previous activity
        if (needUpdatePreviousActivity)
        {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }

    /**
     * Sends the redeem request built by requestValidationToServer. onPreExecute blocks the screen
     * with a progress dialog, doInBackground posts the JSON and parses the reply, and
     * onPostExecute maps the reply's "result" to a dialog.
     */
    private class ValidateQrcodeRequest extends AsyncTask<JSONObject, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ScannerActivity.this);
            pDialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the user cannot act until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * True only when an active network exists and reports itself both available and connected.
         * With no active network, getActiveNetworkInfo returns null and the request is skipped.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {

            // Stays null when offline, on any connection or read error, and when the reply is not
            // JSON; onPostExecute treats all three cases the same.
            JSONObject jObj = null;

            if (isOnline()) {

                StringBuilder content = new StringBuilder();
                URL url;
                try {
                    // The endpoint is the server base address followed by the version and redeem
                    // path segments.
                    url = new URL(Global.HTTP_SERVER + DomainServerUtility.WEB_SERVER_VERSION + DomainServerUtility.WEB_SERVER_REDEEM);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // 20000 ms, so a server that cannot be reached gives up after about 20
                    // seconds.
                    urlConnection.setConnectTimeout(20000);

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");


                    urlConnection.setDoOutput(true);

                    OutputStream os = urlConnection.getOutputStream();
                    // The body is the JSON text of the four request fields, encoded as UTF-8.
                    os.write(params[0].toString().getBytes(Charset.forName("UTF8")));

                    // getInputStream throws for HTTP status 400 and above; the catch below turns
                    // that into a null result.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;

                    // The lines are joined with newlines, which JSON parsing ignores as
                    // whitespace.
                    while((line = bufferedReader.readLine()) != null) {
                        content.append(line + "\n");
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Error we don't manage it
                    return null;
                }

                // try parse the string to a JSON object
                try {
                    System.out.println("result = " + content.toString());
                    // A reply that is not a JSON object is logged and leaves jObj null.
                    jObj = new JSONObject(content.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }

            }

            return jObj;
        }

        @Override
        protected void onProgressUpdate(Void... arg0) {

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any result dialog is shown.
            if (pDialog.isShowing()) pDialog.dismiss();

            // A null result covers no network, a connection failure and an unparsable reply. This
            // dialog's button does not register the scan handler again.
            if (result == null) {
                // Creating alert Dialog with one Button
                new AlertDialog.Builder(ScannerActivity.this)
                        .setTitle(R.string.no_internet_connection)
                        .setMessage(R.string.no_internet_connection_descriptio_coupon_limited)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .show();
            }
            else {
                // The reply's "result" string, compared ignoring case, selects success, used,
                // invalidstore or expired; any other value shows the not-valid dialog.
                if (result.has("result")) {
                    try {
                        if (result.get("result").toString().equalsIgnoreCase("success")) {

                            // Creating alert Dialog with one Button
                            String alertMessage = getString(R.string.valid_discount_description);
                            // The message joins the description, the "title" value and the "name"
                            // and "surname" values with blank lines. A missing key throws and ends
                            // in the unknown-error dialog.
                            alertMessage += "\n\n";
                            alertMessage += result.get("title").toString();
                            alertMessage += "\n\n";
                            alertMessage += result.get("name").toString() + " " + result.get("surname").toString();

                            new AlertDialog.Builder(ScannerActivity.this)
                                    .setTitle(R.string.valid_discount)
                                    .setMessage(alertMessage)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The handler and camera come back only when this
                                            // dialog is closed.
                                            mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                            mScannerView.startCamera();
                                        }
                                    })
                                    .setIcon(R.drawable.ic_launcher)
                                    .show();
                        }
                        else if (result.get("result").toString().equalsIgnoreCase("used")) {

                            // Creating alert Dialog with one Button
                            String alertMessage = getString(R.string.already_used_description);
                            // Laid out like the success message, but shown under the already-used
                            // title.
                            alertMessage += "\n\n";
                            alertMessage += result.get("title").toString();
                            alertMessage += "\n\n";
                            alertMessage += result.get("name").toString() + " " + result.get("surname").toString();

                            new AlertDialog.Builder(ScannerActivity.this)
                                    .setTitle(R.string.already_used)
                                    .setMessage(alertMessage)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                            mScannerView.startCamera();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                        else if (result.get("result").toString().equalsIgnoreCase("invalidstore")) {

                            // Creating alert Dialog with one Button
                            new AlertDialog.Builder(ScannerActivity.this)
                                    .setTitle(R.string.invalid_store)
                                    .setMessage(R.string.invalid_store_description)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                            mScannerView.startCamera();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                        else if (result.get("result").toString().equalsIgnoreCase("expired")) {
                            // Creating alert Dialog with one Button
                            new AlertDialog.Builder(ScannerActivity.this)
                                    .setTitle(R.string.discount_expired)
                                    .setMessage(R.string.discount_expired_description)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                            mScannerView.startCamera();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                        else {
                            // Any unrecognised "result" value, such as an empty string, ends here.
                            new AlertDialog.Builder(ScannerActivity.this)
                                    .setTitle(R.string.not_valid)
                                    .setMessage(R.string.not_valid_description)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                            mScannerView.startCamera();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }



                    } catch (JSONException e) {
                        // Raised when a success or used reply lacks "title", "name" or "surname".
                        // Unlike the no-"result" case below, this dialog's button restarts
                        // scanning.
                        e.printStackTrace();
                        // Creating alert Dialog with one Button
                        new AlertDialog.Builder(ScannerActivity.this)
                                .setTitle(R.string.unknown_error)
                                .setMessage(R.string.unknown_error_description)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
                                        mScannerView.startCamera();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }

                }
                else {
                    // A reply without a "result" key shows the unknown-error dialog, whose button
                    // does not register the scan handler again.
                    new AlertDialog.Builder(ScannerActivity.this)
                            .setTitle(R.string.unknown_error)
                            .setMessage(R.string.unknown_error_description)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }



            }
        }
    }
}
