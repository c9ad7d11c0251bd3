/*
 * Shows one offer read from the local database, downloading data first when the offer is not
 * stored yet, and drives the steps for obtaining a limited offer. onCreate resolves the offer from
 * a single id or from a list of candidate ids, then either renders it or starts DownloaderData,
 * whose callback repeats the lookup. Offers that need a code are checked through JSONCodeChecker,
 * and an accepted code or a direct request opens RegistrationActivity; a successful result from it
 * reloads and re-renders the offer. First view, a download or a registration set
 * needUpdatePreviousActivity, and finish then returns RESULT_OK to the caller.
 */
package ch.ixvevan.ixvevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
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

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.database.Offer;
import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.json.CodeAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderData;
import ch.ixvevan.json.JSONCodeChecker;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class OfferDetailActivity extends AppCompatActivity implements DownloaderAsyncTaskCompleteListener,
        CodeAsyncTaskCompleteListener {

    /**
     * Offer being shown; null until a database lookup succeeds, and replaced after a download or a
     * registration.
     */
    private Offer offer;
    /**
     * Id used for database lookups; it is -1 when the intent gave none and no candidate id has
     * been matched yet.
     */
    private int offerID;
    private ShareActionProvider mShareActionProvider;
    private Menu menu;
    /**
     * Marks that the caller should reload; finish turns it into a RESULT_OK result.
     */
    private boolean needUpdatePreviousActivity;
    /**
     * Code passed in the intent for automatic registration; automaticRegistration clears it when
     * no registration should follow.
     */
    private String code;
    /**
     * Decides whether the passed code is validated at once or first shown to the user for editing.
     */
    private boolean codeComplete;
    /**
     * Candidate offer ids; when no single id was given, the first one found in the database
     * becomes the shown offer.
     */
    private int[] offerIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.needUpdatePreviousActivity = false;

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        Bundle extras = this.getIntent().getExtras();

        this.offerIds = extras.getIntArray("OFFER_IDS");
        this.offerID = extras.getInt("OFFER_ID", -1);
        this.offer = db.getOffer(this.offerID);
        this.code = extras.getString("CODE", null);
        this.codeComplete = extras.getBoolean("CODE_COMPLETE");
        this.setTitle("");

        // Without a single id, scans the candidates in order and keeps the first one stored; for
        // example ids {7, 9} with only 9 stored select 9.
        if (this.offerID == -1 && this.offerIds != null) {
            for (int oid : this.offerIds) {
                this.offer = db.getOffer(oid);
                if (this.offer != null) {
                    this.offerID = oid;
                    break;
                }
            }
        }

        // A missing offer starts a download and rendering moves to onDownloaderTaskComplete; the
        // flag is set here, so finish reports RESULT_OK even if the download fails.
        if (this.offer == null) {
            new DownloaderData(this, this).execute();
            this.needUpdatePreviousActivity = true;
        } else {
            this.updateView();
            this.automaticRegistration();
        }
    }

    /**
     * Acts only on offers that need a code. With a passed code and a personal number of 0, a
     * complete code is validated directly and a partial one is shown prefilled in the input
     * dialog; otherwise the passed code and its flag are cleared.
     */
    private void automaticRegistration() {
        if (this.offer.isCodeRequired()) {
            if (this.code != null && this.offer.getPersonalONumber() == 0) {
                if (this.codeComplete) {
                    this.validateCode(this.code);
                } else  {
                    this.displayAlertToInsertCode(this.code);
                }
            } else {
                this.code = null;
                this.codeComplete = false;
            }
        }
    }

    /**
     * Fills each view the layout provides, skipping any that are absent; the limited-offer state
     * is set first, then the common details.
     */
    private void updateView() {
        ImageView imageDetail = (ImageView) findViewById(R.id.image_offer_detail);
        TextView title = (TextView) findViewById(R.id.text_title);
        TextView expDate = (TextView) findViewById(R.id.text_expire_date);
        TextView price = (TextView) findViewById(R.id.text_price);
        TextView discPrice = (TextView) findViewById(R.id.text_disc_price);
        TextView description = (TextView) findViewById(R.id.text_description);
        TextView locationDescription = (TextView) findViewById(R.id.text_location_description);
        ImageView imageQrcode = (ImageView) findViewById(R.id.image_qrcode);
        TextView limited = (TextView) findViewById(R.id.text_offer_limited);
        Button buttonUseDiscount = (Button) findViewById(R.id.button_use_discount);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        NumberFormat nf;

        // The currency code picks the formatting locale: USD, GBP and EUR use US, UK and German
        // formats, and any other code falls back to Swiss formatting; createShareIntent repeats
        // the same choice.
        if (offer.getCurrency().equals("USD")) {
            nf = NumberFormat.getCurrencyInstance(Locale.US);
        } else if (offer.getCurrency().equals("GBP")) {
            nf = NumberFormat.getCurrencyInstance(Locale.UK);
        } else if (offer.getCurrency().equals("EUR")) {
            nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        } else {
            nf = NumberFormat.getCurrencyInstance(new Locale("", "CH"));
        }

        // With a limit of 0 this whole block is skipped, leaving the QR image, the limit text and
        // the button as the layout defines them.
        if (this.offer.getLimit() != 0) {
            // A non-zero personal number marks the offer as obtained: the QR code shows when one
            // is stored, and the text shows the obtained note, else the uid, else the personal
            // number itself.
            if (this.offer.getPersonalONumber() != 0) {
                if (imageQrcode != null) {
                    if (this.offer.getQrcode() != null && !this.offer.getQrcode().isEmpty()) {
                        // The QR code is kept as Base64 text and is decoded into a bitmap here.
                        byte[] decodedString = Base64.decode(this.offer.getQrcode(), Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imageQrcode.setImageBitmap(decodedByte);
                        imageQrcode.setVisibility(View.VISIBLE);
                    } else {
                        imageQrcode.setVisibility(View.GONE);
                    }
                }

                if (limited != null) {
                    if (this.offer.getQrcode() != null && !this.offer.getQrcode().isEmpty()) {
                        limited.setText(getString(R.string.discount_limited_obtained));
                    } else if (this.offer.getUid() != null && !this.offer.getUid().isEmpty()) {
                        limited.setText(getString(R.string.discount_limited_obtained_code) + " " + this.offer.getUid());
                    } else {
                        limited.setText(getString(R.string.discount_limited_obtained_code) + " " + this.offer.getPersonalONumber());
                    }
                }

                buttonUseDiscount.setVisibility(View.GONE);
            } else {
                // Counts as sold out once the counter reaches the limit.
                if (this.offer.getLimit() <= this.offer.getLimitCounter()) {
                    if (limited != null) {
                        limited.setText(R.string.discount_limited_soldout);
                    }
                    buttonUseDiscount.setVisibility(View.GONE);
                    imageQrcode.setVisibility(View.GONE);
                } else {
                    if (limited != null) {
                        Locale currentLocale = getResources().getConfiguration().locale;
                        // Remaining count is the limit minus the counter, formatted for the device
                        // locale; for example limit 50 and counter 47 show 3 available and keep
                        // the request button visible.
                        int offersLeft = this.offer.getLimit() - this.offer.getLimitCounter();
                        limited.setText(getString(R.string.discount_limited) + ", " + getString(R.string.only) + " " +  NumberFormat.getNumberInstance(currentLocale).format(offersLeft) + " " + getString(R.string.available));
                    }
                    buttonUseDiscount.setVisibility(View.VISIBLE);
                    imageQrcode.setVisibility(View.GONE);
                    buttonUseDiscount.setText(R.string.request);
                }
            }
        }

        if (imageDetail != null) {
            // Image URL is built from the server base, the offer's user id and its image name
            // through the shared format string; createShareIntent builds the same URL.
            String url = String.format(DomainServerUtility.OFFER_IMAGE_FORMAT, Global.HTTP_SERVER, this.offer.getIdUser(), this.offer.getImageURL());
            Picasso.with(this).load(url).placeholder(R.drawable.placeholder_detail).into(imageDetail);
        }

        if (title != null) {
            title.setText(this.offer.getName());
        }

        if (description != null) {
            description.setText(this.offer.getDescription());
        }

        if (locationDescription != null) {
            locationDescription.setText(this.offer.getLocationDescription());
        }

        if (expDate != null) {
            expDate.setText(getString(R.string.until) + " " + sdf.format(this.offer.getExpireDate()));
        }

        if (price != null) {
            price.setText(nf.format(this.offer.getPrice()));
            // The original price is struck through, and it is hidden when it equals the discounted
            // price, so only one price shows.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (this.offer.getPrice() == this.offer.getDiscPrice()) {
                price.setVisibility(View.GONE);
            } else {
                price.setVisibility(View.VISIBLE);
            }
        }

        if (discPrice != null) {
            discPrice.setText(nf.format(this.offer.getDiscPrice()));
        }
        // The menu may not exist yet on the first render; onCreateOptionsMenu calls
        // updateMenuIcons itself when it runs later.
        if (this.menu != null) {
            this.updateMenuIcons();
        }

        if (!this.offer.isViewed()) {
            // Notify that the item is viewed by the user
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            // Marking the offer viewed changes stored data, so the caller is flagged to reload
            // through finish.
            db.setOfferViewed(this.offerID);
            this.needUpdatePreviousActivity = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.offer_detail, menu);
        // Store the menu to allow icons change
        this.menu = menu;

        this.updateMenuIcons();

        return true;
    }


    /**
     * Up navigation calls onBackPressed, so finish still runs and reports any pending reload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.action_position:
                this.openMap();
                break;
            case R.id.action_venue_profile:
                this.openVenueProfile();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Builds a geo URI that centres on the offer and searches the same coordinates; for example
     * 46.5 and 6.6 give geo:46.5,6.6?q=46.5%2C6.6, with the comma encoded by Uri.encode.
     */
    private void openMap() {
        String uriBegin = "geo:" + this.offer.getLatitude() + "," + this.offer.getLongitude();
        String query = this.offer.getLatitude() + "," + this.offer.getLongitude();
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery;
        Uri uri = Uri.parse(uriString);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(mapIntent);
    }

    /**
     * Passes the venue name as the title, along with the venue id.
     */
    private void openVenueProfile() {
        Intent myIntent = new Intent(this, VenueProfile.class);
        myIntent.putExtra("EXTRA_TITLE", this.offer.getVenueName());
        myIntent.putExtra("VENUE_ID", this.offer.getIdVenue());
        startActivity(myIntent);
    }

    /**
     * Disables the position, venue and share items while no offer is loaded, since each needs
     * offer data; once the offer is loaded it enables them and attaches a fresh share intent.
     */
    private void updateMenuIcons() {
        if (this.menu != null) {
            MenuItem positionMenuItem = this.menu.findItem(R.id.action_position);
            MenuItem venueMenuItem = this.menu.findItem(R.id.action_venue_profile);
            MenuItem shareMenuItem = this.menu.findItem(R.id.menu_share);
            if (this.offer == null) {
                venueMenuItem.setEnabled(false);
                shareMenuItem.setEnabled(false);
                positionMenuItem.setEnabled(false);
            } else {
                venueMenuItem.setEnabled(true);
                shareMenuItem.setEnabled(true);
                positionMenuItem.setEnabled(true);
                this.mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
                this.setShareIntent(this.createShareIntent());
            }
        }
    }

    /**
     * The provider stays null until updateMenuIcons fetches it, and calls made before that are
     * ignored.
     */
    private void setShareIntent(Intent shareIntent) {
        if (this.mShareActionProvider != null) {
            this.mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Shares the offer image URL as a stream, plus text with the venue, the offer name, the
     * discounted and original prices and the expiry date in short format.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        Uri imageUrl = Uri.parse(String.format(DomainServerUtility.OFFER_IMAGE_FORMAT, Global.HTTP_SERVER, this.offer.getIdUser(), this.offer.getImageURL()));
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

        NumberFormat nf;

        if (this.offer.getCurrency().equals("USD")) {
            nf = NumberFormat.getCurrencyInstance(Locale.US);
        } else if (this.offer.getCurrency().equals("GBP")) {
            nf = NumberFormat.getCurrencyInstance(Locale.UK);
        } else if (this.offer.getCurrency().equals("EUR")) {
            nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        } else {
            nf = NumberFormat.getCurrencyInstance(new Locale("", "CH"));
        }

        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUrl);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_name_offer) + this.offer.getVenueName() + " " + this.offer.getName() + getString(R.string.share_offer_at) + nf.format(this.offer.getDiscPrice()) + getString(R.string.share_offer_instead) + nf.format(this.offer.getPrice()) + getString(R.string.share_until) + dateFormat.format(this.offer.getExpireDate()));
        return shareIntent;
    }

    /**
     * Lowercases the code before checking it, as the dialog asks for lowercase letters and digits
     * only; the checker reports back through onCodeTaskComplete.
     */
    private void validateCode(String codeString) {
        new JSONCodeChecker(this, this, codeString.toLowerCase(), "Offer", this.offer.getIdOffer()).execute();
    }

    /**
     * Lets the user edit a code prefilled with partialCode, which is empty when called from
     * openDiscountActivity; OK sends the text to validateCode and Cancel only closes the dialog.
     */
    private void displayAlertToInsertCode(String partialCode) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.code_required);
        builder.setMessage(getString(R.string.code_required_description_coupon) + ". " + getString(R.string.only_lowecase_and_number));

        final EditText input = new EditText(this);
        input.setText(partialCode);
        builder.setView(input);

        // Add the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                String codeString = input.getText().toString();
                OfferDetailActivity.this.validateCode(codeString);
                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        // Opens the keyboard together with the dialog so the code field can be typed into at once.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    @SuppressWarnings("UnusedParameters")
    public void openDiscountActivity(View v) {
        if (this.offer.getLimit() != 0) {
            if (!this.offer.isCodeRequired()) {
                Intent myIntent = new Intent(this, RegistrationActivity.class);
                myIntent.putExtra("OFFER_ID", this.offer.getIdOffer());
                myIntent.putExtra("OFFER_NAME", this.offer.getName());
                myIntent.putExtra("OFFER_SOLDOUT_VALUE", this.offer.getLimit());
                // Request code 1 sends the registration result to onActivityResult below.
                startActivityForResult(myIntent, 1);
            } else {
                this.displayAlertToInsertCode("");
            }
        }
    }

    @Override
    public void onCodeTaskComplete(int result, String code) {
        // Result 0 is the only case handled: the checked code goes on to RegistrationActivity, and
        // any other result leaves the screen as it is.
        if (result == 0) { // Code ok
            Intent myIntent = new Intent(this, RegistrationActivity.class);
            myIntent.putExtra("OFFER_ID", this.offer.getIdOffer());
            myIntent.putExtra("OFFER_NAME", this.offer.getName());
            myIntent.putExtra("OFFER_SOLDOUT_VALUE", this.offer.getLimit());
            myIntent.putExtra("CODE", code);
            startActivityForResult(myIntent, 1);
        }
    }

    /**
     * After a successful registration the offer is reloaded from the database so updateView shows
     * the new state, and the caller is flagged to reload; the toast shows only once a personal
     * number is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        // See which child activity is calling us back.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                DatabaseHelper db = DatabaseHelper.getInstance(this);
                this.offer = db.getOffer(this.offerID);
                this.needUpdatePreviousActivity = true;
                this.updateView();
                if (this.offer.getPersonalONumber() != 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.registration_completed) + ", " + getString(R.string.discount_limited_obtained), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sets RESULT_OK only when flagged; otherwise the caller gets the default canceled result and
     * skips its reload.
     */
    @Override
    public void finish() {
        // Prepare data intent
        if (this.needUpdatePreviousActivity) {
            Intent returnIntent = new Intent();
            this.setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }

    /**
     * Repeats the onCreate lookup, candidate scan included, after the download. If the offer is
     * still not stored, a result of -1 shows the no-connection dialog and any other result shows
     * the unavailable dialog, and both close the screen through Back.
     */
    @Override
    public void onDownloaderTaskComplete(int result) {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        this.offer = db.getOffer(this.offerID);
        if (this.offerID == -1 && this.offerIds != null) {
            for (int oid : this.offerIds) {
                this.offer = db.getOffer(oid);
                if (this.offer != null) {
                    this.offerID = oid;
                    break;
                }
            }
        }

        if (this.offer == null) {
            if (result == -1) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.no_internet_connection)
                        .setMessage(R.string.no_internet_connection_description)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                OfferDetailActivity.this.onBackPressed();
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
                                OfferDetailActivity.this.onBackPressed();
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .show();
            }
        } else {
            // Runs the rendering and the automatic registration that onCreate put off until the
            // offer was stored.
            this.updateView();
            this.automaticRegistration();
        }
    }
}
