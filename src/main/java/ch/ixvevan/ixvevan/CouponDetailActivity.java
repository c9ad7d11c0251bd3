/*
 * Shows one coupon read from the local database and lets the user obtain it. onCreate takes the
 * coupon from the COUPON_ID extra or, failing that, from the first id in COUPON_IDS that the
 * database knows; if none is stored, a DownloaderData task refreshes the data and
 * onDownloaderTaskComplete repeats the lookup. Once a coupon is present, updateView fills the
 * layout and menu, and automaticRegistration may start a code check through JSONCodeChecker. A
 * successful check in onCodeTaskComplete opens RegistrationActivity with request code 1, and
 * onActivityResult reloads the coupon afterwards. finish returns RESULT_OK whenever
 * needUpdatePreviousActivity was set along the way.
 */
package ch.ixvevan.ixvevan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.ixvevan.database.Coupon;
import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.json.CodeAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderData;
import ch.ixvevan.json.JSONCodeChecker;

import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CouponDetailActivity extends AppCompatActivity implements DownloaderAsyncTaskCompleteListener, CodeAsyncTaskCompleteListener {

    /**
     * Coupon on screen; it is null while the download runs, and updateMenuIcons disables the menu
     * items in that case.
     */
    private Coupon coupon;
    /**
     * Database id of the shown coupon, -1 when the intent carried none; it is replaced by the
     * first stored entry of couponIds and later used to reload the coupon and mark it viewed.
     */
    private int couponID;
    /**
     * Candidate ids, tried in order only when COUPON_ID is absent.
     */
    private int[] couponIds;

    /**
     * Options menu, kept once onCreateOptionsMenu runs so that updateView can refresh its items;
     * null before that.
     */
    private Menu menu;

    private ShareActionProvider mShareActionProvider;
    private ProgressDialog pDialog;

    /**
     * Set when the database was refreshed or changed here (download, viewed flag, registration),
     * so that finish reports RESULT_OK to the caller.
     */
    private boolean needUpdatePreviousActivity;

    /**
     * Code handed in through the CODE extra; automaticRegistration clears it when it should not be
     * used.
     */
    private String code;
    /**
     * True when code is the whole code and can be checked at once; false when the user must finish
     * typing it in the dialog.
     */
    private boolean codeComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needUpdatePreviousActivity = false;
        setContentView(R.layout.activity_coupon_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DatabaseHelper db = DatabaseHelper.getInstance(this);

        Bundle extras = getIntent().getExtras();
        setTitle("");    // set the text

        // The lookup with the -1 default runs first; if no COUPON_ID was given and COUPON_IDS is
        // present, the loop below tries each candidate. For example, COUPON_IDS {7, 9} with only 9
        // stored leaves couponID at 9.
        couponID = extras.getInt("COUPON_ID", -1);
        coupon = db.getCoupon(couponID);
        code = extras.getString("CODE", null);
        codeComplete = extras.getBoolean("CODE_COMPLETE");
        couponIds = extras.getIntArray("COUPON_IDS");

        if (couponID == -1 && couponIds != null) {
            for (int cid : couponIds) {
                coupon = db.getCoupon(cid);
                if (coupon != null) {
                    couponID = cid;
                    break;
                }
            }
        }

        // No coupon is stored locally, so data is downloaded and the work continues in
        // onDownloaderTaskComplete; the flag makes the caller refresh because the database may
        // have changed.
        if (coupon == null) {
            new DownloaderData(this, this).execute();
            needUpdatePreviousActivity = true;
        } else {
            // updateView runs before automaticRegistration, so the screen is filled before any
            // code dialog or check starts.
            updateView();
            automaticRegistration();
        }
    }

    /**
     * Acts only for coupons that need a code. If the intent brought a code and no personal number
     * is stored yet, a complete code goes straight to validation and a partial one is offered in
     * the input dialog for the user to finish. In every other case the intent code is dropped, so
     * later calls cannot reuse it.
     */
    private void automaticRegistration() {
        if (coupon.isCodeRequired()) {
            if (code != null && coupon.getPersonalCNumber() == 0) {
                if (codeComplete)
                    validateCode(code);
                else
                    displayAlertToInsertCode(code);
            }
            else {
                code = null;
                codeComplete = false;
            }
        }
    }

    /**
     * Copies the coupon into every view the layout provides, checking each optional view for null
     * first. It also refreshes the menu and, on the first visit, stores the viewed flag.
     */
    private void updateView() {
        ImageView imageDetail = (ImageView) findViewById(R.id.image_coupon_detail);
        TextView title = (TextView) findViewById(R.id.text_title_coupon);
        TextView venueName = (TextView) findViewById(R.id.text_title_venue);
        TextView expDate = (TextView) findViewById(R.id.text_expire_date);
        TextView detail = (TextView) findViewById(R.id.text_detail);
        TextView limited = (TextView) findViewById(R.id.text_coupon_limited);
        TextView locationDescription = (TextView) findViewById(R.id.text_location_description);
        Button buttonUseDiscount = (Button) findViewById(R.id.button_use_discount);
        ImageView imageQrcode = (ImageView) findViewById(R.id.image_qrcode);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // A limit of 0 skips this whole block, leaving the quantity views as the layout defines
        // them. A non-zero personalCNumber means the user already holds the coupon: the QR image
        // is shown when a Base64 string is stored, the obtained text is set, and the request
        // button is hidden.
        if (coupon.getLimit() != 0) { //check quantity
            if (coupon.getPersonalCNumber() != 0) {
                if (imageQrcode != null) {
                    if (coupon.getQrcode() != null && !coupon.getQrcode().isEmpty()) {
                        // qrcode holds a Base64-encoded image; it is decoded to bytes, then to a
                        // Bitmap.
                        byte[] decodedString = Base64.decode(coupon.getQrcode(), Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imageQrcode.setImageBitmap(decodedByte);
                        imageQrcode.setVisibility(View.VISIBLE);
                    }
                    else
                        imageQrcode.setVisibility(View.GONE);
                }
                if (limited != null) {
                    if (coupon.getQrcode() != null && !coupon.getQrcode().isEmpty())
                        limited.setText(getString(R.string.discount_limited_obtained));
                    else {
                        // Without a QR image, the obtained text ends with the uid when one is
                        // present, otherwise with the personal number.
                        if (coupon.getUid() != null && !coupon.getUid().isEmpty())
                            limited.setText(getString(R.string.discount_limited_obtained_code) + " " + coupon.getUid());
                        else
                            limited.setText(getString(R.string.discount_limited_obtained_code) + " " + coupon.getPersonalCNumber());
                    }
                }

                buttonUseDiscount.setVisibility(View.GONE);
            } else {
                // A counter at or over the limit is treated as sold out.
                if (coupon.getLimit() <= coupon.getLimitCounter()) { //is soldout
                    if (limited != null)
                        limited.setText(R.string.discount_limited_soldout);

                    buttonUseDiscount.setVisibility(View.GONE);
                    imageQrcode.setVisibility(View.GONE);
                } else { //display number of available discount
                    if (limited != null) {
                        Locale currentLocale = getResources().getConfiguration().locale;
                        // Remaining count, formatted for the current locale; a limit of 50 and a
                        // counter of 12 give 38.
                        int couponLeft = (coupon.getLimit() - coupon.getLimitCounter());
                        limited.setText(getString(R.string.discount_limited) + ", " + getString(R.string.only) + " " + NumberFormat.getNumberInstance(currentLocale).format(couponLeft) + " " + getString(R.string.available));
                    }
                    buttonUseDiscount.setVisibility(View.VISIBLE);
                    imageQrcode.setVisibility(View.GONE);
                    buttonUseDiscount.setText(R.string.request);
                }
            }
        }

        if (title != null) {
            if (coupon.getName() != null && !coupon.getName().isEmpty()) {
                title.setText(coupon.getName());
            } else {
                title.setVisibility(View.GONE);
            }
        }

        if (imageDetail != null) {
            // The image address comes from the format string filled with the server base, the
            // owner's user id and the image file name; Picasso shows a placeholder until it loads.
            String url = String.format(DomainServerUtility.COUPON_IMAGE_FORMAT, Global.HTTP_SERVER, coupon.getIdUser(), coupon.getImageURL());
            Picasso.with(this).load(url).placeholder(R.drawable.placeholder_detail).into(imageDetail);
        }

        if (venueName != null) {
            venueName.setText(coupon.getVenueName());
        }

        if (detail != null)
            detail.setText(coupon.getDescription());

        if (expDate != null) {
            expDate.setText(getString(R.string.until) + " " + sdf.format(coupon.getExpireDate()));
        }

        if (locationDescription != null) {
            locationDescription.setText(coupon.getLocationDescription());
        }

        // The menu may not exist yet on the first call from onCreate; in that case
        // onCreateOptionsMenu refreshes the items itself.
        if (menu != null) {
            updateMenuIcons();
        }

        // The viewed flag is stored only once, and the caller is asked to refresh when this screen
        // finishes.
        if (!coupon.isViewed()) {
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            db.setCouponViewed(couponID);
            needUpdatePreviousActivity = true;
        }
    }

    /**
     * Keeps the menu for later updateView calls; if the coupon is still loading, updateMenuIcons
     * disables the items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.coupon_detail, menu);
        // Return true to display menu
        this.menu = menu;
        updateMenuIcons();
        return true;
    }

    /**
     * Home goes through onBackPressed, which leads to finish and its result; position and venue
     * open the map or the venue screen, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.action_position:
                openMap();
                break;
            case R.id.action_venue_profile:
                openVenueProfile();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Builds a geo URI for the coupon's coordinates and repeats the same pair as the query, e.g.
     * geo:46.5,6.6?q=46.5%2C6.6, where Uri.encode turns the comma into %2C.
     */
    private void openMap() {
        String uriBegin = "geo:" + coupon.getLatitude() + "," + coupon.getLongitude();
        String query = coupon.getLatitude() + "," + coupon.getLongitude();
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery;
        Uri uri = Uri.parse(uriString);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(mapIntent);
    }


    /**
     * Opens VenueProfile with the venue name as its title and the venue id.
     */
    private void openVenueProfile() {
        Intent myIntent = new Intent(CouponDetailActivity.this, VenueProfile.class);
        myIntent.putExtra("EXTRA_TITLE", coupon.getVenueName());
        myIntent.putExtra("VENUE_ID", coupon.getIdVenue());
        startActivity(myIntent);

    }

    /**
     * The three items are enabled only when a coupon is loaded; then the share provider is fetched
     * and given a new share intent, so the shared content follows the coupon on screen.
     */
    private void updateMenuIcons() {
        if (menu != null) {
            MenuItem positionMenuItem = menu.findItem(R.id.action_position);
            MenuItem venueMenuItem = menu.findItem(R.id.action_venue_profile);
            MenuItem shareMenuItem = menu.findItem(R.id.menu_share);

            if (coupon == null) {
                positionMenuItem.setEnabled(false);
                venueMenuItem.setEnabled(false);
                shareMenuItem.setEnabled(false);
            } else {
                venueMenuItem.setEnabled(true);
                positionMenuItem.setEnabled(true);
                shareMenuItem.setEnabled(true);
                mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
                setShareIntent(createShareIntent());
            }
        }
    }

    /**
     * Does nothing until updateMenuIcons has obtained the provider.
     */
    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Shares the coupon image address as EXTRA_STREAM, together with a text made of the venue, the
     * coupon name and the expiry time.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        Uri imageUrl = Uri.parse(String.format(DomainServerUtility.COUPON_IMAGE_FORMAT, Global.HTTP_SERVER, coupon.getIdUser(), coupon.getImageURL()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUrl);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_name_coupon) + coupon.getVenueName() + ": " + coupon.getName() + getString(R.string.share_until) + sdf.format(coupon.getExpireDate()));

        return shareIntent;
    }

    /**
     * Sends the lowercased code, the type Coupon and the coupon id to JSONCodeChecker; the answer
     * arrives asynchronously in onCodeTaskComplete.
     */
    private void validateCode(String codeString) {

        JSONCodeChecker async = new JSONCodeChecker(this, this, codeString.toLowerCase(), "Coupon", coupon.getIdCoupon());
        async.execute();
    }

    /**
     * Asks for the code in a dialog prefilled with partialCode, which is empty when it is opened
     * from the request action. OK passes the typed text to validateCode; Cancel only closes the
     * dialog.
     */
    private void displayAlertToInsertCode(String partialCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.code_required);
        builder.setMessage(getString(R.string.code_required_description_coupon) + ". " + getString(R.string.only_lowecase_and_number));

        final EditText input = new EditText(this);

        input.setText(partialCode);
        builder.setView(input);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String codeString = input.getText().toString();
                validateCode(codeString);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog d = builder.create();
        // Shows the soft keyboard together with the dialog, so typing can start at once.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();

    }


    /**
     * Request action, effective only with a non-zero limit. A coupon that needs no code goes
     * straight to RegistrationActivity under request code 1; one that needs a code first asks for
     * it, and registration starts only after the check succeeds.
     */
    public void openDiscountActivity(View v) {
        if (coupon.getLimit() != 0) { //check quantity
            if (!coupon.isCodeRequired()) {
                Intent myIntent = new Intent(CouponDetailActivity.this, RegistrationActivity.class);
                myIntent.putExtra("COUPON_ID", coupon.getIdCoupon());
                myIntent.putExtra("COUPON_NAME", coupon.getName());
                myIntent.putExtra("COUPON_SOLDOUT_VALUE", coupon.getLimit());
                startActivityForResult(myIntent, 1);
            } else
                displayAlertToInsertCode("");
        }
    }

    /**
     * A result is set only when something changed; otherwise the caller receives the default
     * RESULT_CANCELED.
     */
    @Override
    public void finish() {
        // Prepare data intent
        if (needUpdatePreviousActivity) {
            Intent returnIntent = new Intent();

            // Activity finished ok, return the data
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        System.out.println("onActivityResult");

        // Request code 1 is the registration started in openDiscountActivity or
        // onCodeTaskComplete. On success the coupon is reloaded so the obtained state and QR code
        // appear, and the toast is shown only if a personal number is now stored.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                DatabaseHelper db = DatabaseHelper.getInstance(this);
                coupon = db.getCoupon(couponID);
                needUpdatePreviousActivity = true;
                updateView();

                if (coupon.getPersonalCNumber() != 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.registration_completed) + ", " + getString(R.string.discount_limited_obtained), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Runs when the download ends and repeats the lookup from onCreate against the refreshed
     * database. If the coupon is still missing, a result of -1 means there was no connection and
     * any other value means the coupon no longer exists; both dialogs leave the screen on Close.
     */
    @Override
    public void onDownloaderTaskComplete(int result) {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        coupon = db.getCoupon(couponID);

        if (couponID == -1 && couponIds != null) {
            for (int cid : couponIds) {
                coupon = db.getCoupon(cid);
                if (coupon != null) {
                    couponID = cid;
                    break;
                }
            }
        }

        if (coupon == null) {

            if (result == -1) { //no connection
                new AlertDialog.Builder(this)
                        .setTitle(R.string.no_internet_connection)
                        .setMessage(R.string.no_internet_connection_description)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CouponDetailActivity.this.onBackPressed();
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.not_available)
                        .setMessage(R.string.item_no_longer_available)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CouponDetailActivity.this.onBackPressed();
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .show();

            }

        } else {
            updateView();
            automaticRegistration();
        }
    }

    /**
     * A result of 0 means the code was accepted, and the code is passed on to
     * RegistrationActivity; any other result does nothing here.
     */
    @Override
    public void onCodeTaskComplete(int result, String code) {
        if (result == 0) {

            Intent myIntent = new Intent(CouponDetailActivity.this, RegistrationActivity.class);
            myIntent.putExtra("COUPON_ID", coupon.getIdCoupon());

            myIntent.putExtra("COUPON_SOLDOUT_VALUE", coupon.getLimit());
            myIntent.putExtra("COUPON_NAME", coupon.getName());

            myIntent.putExtra("CODE", code);
            startActivityForResult(myIntent, 1);
        }
    }
}
