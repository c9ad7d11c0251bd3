/*
 * Shows one event from the local database, with map, venue and share actions in the menu. onCreate
 * takes the event from EVENT_ID or from the first stored id in EVENT_IDS; if none is stored, it
 * runs DownloaderData, and onDownloaderTaskComplete repeats the lookup. updateView fills the
 * layout, refreshes the menu once it exists and marks the event viewed. finish returns RESULT_OK
 * when the download ran or the viewed flag was set, so the caller can refresh.
 */
package ch.ixvevan.ixvevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.database.Event;
import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.json.DownloaderAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderData;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventDetailActivity extends AppCompatActivity implements DownloaderAsyncTaskCompleteListener {

    /**
     * Event on screen; it is null while the download runs, and updateMenuIcons disables the items
     * in that case.
     */
    private Event event;
    /**
     * Id of the shown event, -1 when the intent had none; it is replaced by the first stored entry
     * of eventIds and used to mark the event viewed.
     */
    private int eventID;
    private int[] eventIds;
    private Menu menu;
    private ShareActionProvider mShareActionProvider;
    /**
     * Set by a download or by the first view, so that finish returns RESULT_OK.
     */
    private boolean needUpdatePreviousActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        needUpdatePreviousActivity = false;

        DatabaseHelper db = DatabaseHelper.getInstance(this);

        Bundle extras = getIntent().getExtras();
        eventID = extras.getInt("EVENT_ID", -1);
        eventIds = extras.getIntArray("EVENT_IDS");

        // The lookup with the -1 default runs first; the loop tries EVENT_IDS in order only when
        // no EVENT_ID was given. For example, {4, 5} with only 5 stored picks 5.
        event = db.getEvent(eventID);

        setTitle("");    // set the text

        if (eventID == -1 && eventIds != null) {
            for (int eid : eventIds) {
                event = db.getEvent(eid);
                if (event != null) {
                    eventID = eid;
                    break;
                }
            }
        }

        // Nothing is stored, so data is downloaded and the work continues in
        // onDownloaderTaskComplete; the caller is told to refresh because the data was reloaded.
        if (event == null) {
            new DownloaderData(this, this).execute();
            needUpdatePreviousActivity = true;
        } else {
            updateView();
        }

    }

    /**
     * Writes the event into each view the layout provides, skipping any view that is absent; the
     * date uses yyyy-MM-dd HH:mm:ss in the default locale.
     */
    private void updateView() {
        ImageView imageDetail = (ImageView) findViewById(R.id.image_event_detail);
        TextView title = (TextView) findViewById(R.id.text_title_event);
        TextView date = (TextView) findViewById(R.id.text_date_event);
        TextView eventDescription = (TextView) findViewById(R.id.text_event_description);
        TextView specialGuestDescription = (TextView) findViewById(R.id.text_special_guest_description);
        TextView webSite = (TextView) findViewById(R.id.text_web_site);
        TextView locationDescription = (TextView) findViewById(R.id.text_location_description);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        if (imageDetail != null) {
            // The image address comes from the event format string with the server base, the
            // owner's user id and the image file name; the placeholder shows until Picasso has
            // loaded it.
            String url = String.format(DomainServerUtility.EVENT_IMAGE_FORMAT, Global.HTTP_SERVER, event.getIdUser(), event.getImageURL());
            Picasso.with(this).load(url).placeholder(R.drawable.placeholder_detail).into(imageDetail);
        }

        if (title != null) {
            title.setText(event.getName());
        }

        if (date != null) {
            date.setText(sdf.format(event.getDate()));
        }

        if (locationDescription != null) {
            locationDescription.setText(event.getLocationDescription());
        }

        if (eventDescription != null) {
            eventDescription.setText(event.getDescription());
        }

        if (specialGuestDescription != null) {
            specialGuestDescription.setText(event.getSpecialGuest());
        }

        if (webSite != null) {
            webSite.setText(event.getWebSite());
        }

        // The menu may not exist yet on the call from onCreate; onCreateOptionsMenu refreshes the
        // items itself later.
        if (menu != null) {
            updateMenuIcons();
        }

        // The viewed flag is stored only on the first visit, and the caller is then asked to
        // refresh.
        if (!event.isViewed()) {
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            db.setEventViewed(eventID);
            needUpdatePreviousActivity = true;
        }
    }

    /**
     * Stores the menu for updateView and sets the items from the current event, disabling them
     * while it is still null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event_detail, menu);
        // Return true to display menu
        this.menu = menu;
        updateMenuIcons();
        return true;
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
     * Home goes through onBackPressed to finish and its result; items this screen does not handle
     * go to the superclass.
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
     * Builds a geo URI for the event's coordinates with the same pair as an encoded query, e.g.
     * geo:46.5,6.6?q=46.5%2C6.6.
     */
    private void openMap() {
        String uriBegin = "geo:" + event.getLatitude() + "," + event.getLongitude();
        String query = event.getLatitude() + "," + event.getLongitude();
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery;
        Uri uri = Uri.parse(uriString);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(mapIntent);
    }

    /**
     * The three items are enabled only once an event is loaded; the share provider then gets a new
     * intent built from that event.
     */
    private void updateMenuIcons() {
        if (menu != null) {
            MenuItem positionMenuItem = menu.findItem(R.id.action_position);
            MenuItem venueMenuItem = menu.findItem(R.id.action_venue_profile);
            MenuItem shareMenuItem = menu.findItem(R.id.menu_share);

            if (event == null) {
                venueMenuItem.setEnabled(false);
                shareMenuItem.setEnabled(false);
                positionMenuItem.setEnabled(false);
            } else {
                venueMenuItem.setEnabled(true);
                shareMenuItem.setEnabled(true);
                positionMenuItem.setEnabled(true);
                mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
                setShareIntent(createShareIntent());
            }
        }
    }

    /**
     * Opens VenueProfile with the venue name as its title and the venue id.
     */
    private void openVenueProfile() {
        Intent myIntent = new Intent(EventDetailActivity.this, VenueProfile.class);
        myIntent.putExtra("EXTRA_TITLE", event.getVenueName());
        myIntent.putExtra("VENUE_ID", event.getIdVenue());
        startActivity(myIntent);
    }

    /**
     * The share text joins the venue, the formatted date and the event name around two string
     * resources; the image address goes along as EXTRA_STREAM.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        Uri imageUrl = Uri.parse(String.format(DomainServerUtility.EVENT_IMAGE_FORMAT, Global.HTTP_SERVER, event.getIdUser(), event.getImageURL()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUrl);
        String shareText = getString(R.string.share_name_event) + event.getVenueName() + " " + sdf.format(event.getDate()) + getString(R.string.share_event_present) + event.getName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * A result is set only when something changed; otherwise the caller keeps the default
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


    /**
     * Repeats the lookup from onCreate after the download. If the event is still missing, -1 is
     * the no-connection case and any other value means the event is gone; Close leaves the screen.
     * Otherwise the venue name becomes the title before the view is filled.
     */
    @Override
    public void onDownloaderTaskComplete(int result) {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        event = db.getEvent(eventID);

        if (eventID == -1 && eventIds != null) {
            for (int eid : eventIds) {
                event = db.getEvent(eid);
                if (event != null) {
                    eventID = eid;
                    break;
                }
            }
        }

        if (event == null) {
            if (result == -1) { //no connection
                new AlertDialog.Builder(this)
                        .setTitle(R.string.no_internet_connection)
                        .setMessage(R.string.no_internet_connection_description)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EventDetailActivity.this.onBackPressed();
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
                                EventDetailActivity.this.onBackPressed();
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .show();
            }
        } else {
            setTitle(event.getVenueName());
            updateView();

        }
    }
}
