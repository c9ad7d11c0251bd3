/*
 * Shows one venue's profile, loaded from the local database by the id in the launching intent: a
 * logo fetched from the server, the name, and a list in which each section header is followed by a
 * detail row. Each detail row carries a numeric type, and the click listener uses it to choose an
 * action: dial, email, open the Facebook or Twitter app, share the website or open a map. Each of
 * these actions also logs an analytics event. The favorite menu action toggles the flag in the
 * database and in memory, sends a stat record, then redraws the icon through the menu kept by
 * onCreateOptionsMenu.
 */
package ch.ixvevan.ixvevan;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.database.Venue;
import ch.ixvevan.global.Global;
import ch.ixvevan.json.JSONStatSender;
import ch.ixvevan.json.JStatObject;
import ch.ixvevan.listview.adapter.VenueProfileAdapter;
import ch.ixvevan.listview.adapter.VenueProfileItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.SectionItem;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VenueProfile extends ActionBarActivity {

	/**
	 * Set once in onCreate and read by the click listener, the favorite toggle and the icon
	 * update.
	 */
	private Venue venue;
	/**
	 * Null until onCreateOptionsMenu runs; updateMenuIcons dereferences it, so icons can only be
	 * refreshed after the menu exists.
	 */
	private Menu menu;
	ListView listView;

	/**
	 * The same list is given to the adapter and read by the click listener, so a clicked position
	 * indexes the row shown.
	 */
	ArrayList<ILItem> items = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_profile);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		DatabaseHelper db = DatabaseHelper.getInstance(this);

		// The id defaults to -1 when the extra is absent; getExtras() itself is dereferenced, so
		// the intent must carry extras.
		venue = db.getVenue(getIntent().getExtras().getInt("VENUE_ID", -1));

		setTitle(venue.getName());

		ImageView imageLogo = (ImageView) findViewById(R.id.image_venue);

		TextView venueTitle = (TextView) findViewById(R.id.text_title_venue);

		listView = (ListView) findViewById(R.id.list_venue_info);

		if (imageLogo != null) {
			// The icon path is built from the venue owner's user id and the icon file name under
			// the 150x150 folder; the placeholder shows until the download completes.
			Picasso.with(this)
					.load(Global.HTTP_SERVER + "/uploads/" + venue.getUserID() + "/venue/150x150/" + venue.getIconURL())
					.placeholder(R.drawable.placeholdericon)
					.into(imageLogo);
		}

		if (venueTitle != null) {
			venueTitle.setText(venue.getName());
		}

		// Chargement des numeros de telephone
		if (!venue.getPhone().isEmpty()) {
			// Each optional block adds a header and a row only when the field is non-empty, so
			// headers never appear without content.
			items.add(new SectionItem(getString(R.string.phone)));
			// The second argument is the row type that the click switch dispatches on: 0 phone, 1
			// email, 2 Facebook, 3 Twitter, 4 website, 5 address, 7 description.
			items.add(new VenueProfileItem(venue.getPhone(), 0));
		}

		// Chargement des emails
		if (!venue.getEmail().isEmpty()) {
			items.add(new SectionItem(getString(R.string.email)));
			items.add(new VenueProfileItem(venue.getEmail(), 1));
		}

		// Chargement du Facebook
		if (!venue.getFacebook().isEmpty()) {
			items.add(new SectionItem(getString(R.string.facebook)));

			String arrayFacebook[] = venue.getFacebook().split("/");
			// Shows the second-to-last slash-separated part when the split yields at least three
			// parts, e.g. "a/b/c" gives ["a","b","c"], 3 - 2 = 1 > 0, so "b" is shown; a value
			// without slashes gives length 1 and is shown as is. String.split drops trailing empty
			// parts, so a trailing slash does not count as a part.
			if ((arrayFacebook.length - 2) > 0) {
				items.add(new VenueProfileItem(arrayFacebook[arrayFacebook.length - 2], 2));
			} else {//Non valide
				items.add(new VenueProfileItem(venue.getFacebook(), 2));
			}
		}

		// Chargement du Twitter
		if (!venue.getTwitter().isEmpty()) {
			items.add(new SectionItem(getString(R.string.twitter)));

			String arrayTwitter[] = venue.getTwitter().split("/");
			if ((arrayTwitter.length - 2) > 0) {
				// Same rule as Facebook, with "@" prepended, so "a/b/c" is shown as "@b".
				items.add(new VenueProfileItem("@" + arrayTwitter[arrayTwitter.length - 2], 3));
			} else {//Non valide
				items.add(new VenueProfileItem(venue.getTwitter(), 3));
			}
		}

		// Chargement du site INTERNET
		if (!venue.getWebsite().isEmpty()) {
			items.add(new SectionItem(getString(R.string.website)));
			items.add(new VenueProfileItem(venue.getWebsite(), 4));
		}

		// Chargement de la rue
		items.add(new SectionItem(getString(R.string.address)));
		items.add(new VenueProfileItem(venue.getCompleteAddress(), 5));

		// Chargement description
		if (!venue.getDescription().isEmpty()) {
			items.add(new SectionItem(getString(R.string.description)));
			// Type 7 matches no case in the click switch, so tapping the description does nothing.
			items.add(new VenueProfileItem(venue.getDescription(), 7));
		}

		VenueProfileAdapter adapter = new VenueProfileAdapter(this,items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Section headers are skipped so only detail rows trigger actions.
				if (!items.get(position).isSection()) {

					ILItem iitem = items.get(position);

					// Exact class comparison, so only rows whose class is exactly VenueProfileItem
					// are handled.
					if (iitem.getClass() == VenueProfileItem.class) {

						VenueProfileItem item = (VenueProfileItem) iitem;

						Map<String, String> articleParams = new HashMap<>();

						switch (item.type) {
							case 0: {
								// Spaces are removed before building the tel: URI, so "022 123 45
								// 67" becomes "tel:0221234567".
								String uri = "tel:" + venue.getPhone().replace(" ", "");
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
								startActivity(intent);

								articleParams.put("Venue_ID", Integer.toString(venue.getIdVenue()));
								articleParams.put("Venue_Name", venue.getName());

								FlurryAgent.logEvent("Call_Venue", articleParams, true);
							}
							break;

							case 1: {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("message/rfc822");
								intent.putExtra(Intent.EXTRA_EMAIL, new String[]{venue.getEmail()});
								intent.putExtra(Intent.EXTRA_SUBJECT, "Info request app IxveVan");
								try {
									// The chooser lets the user pick a mail app; when none can
									// handle the intent, a toast is shown instead of failing.
									startActivity(Intent.createChooser(intent, "Send mail..."));
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(VenueProfile.this, getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
								}

								articleParams.put("Venue_ID", Integer.toString(venue.getIdVenue()));
								articleParams.put("Venue_Name", venue.getName());

								FlurryAgent.logEvent("E-Mail_Venue", articleParams, true);

							}
							break;
							case 2: {
								try {
									String arrayFacebook[] = venue.getFacebook().split("/");
									if (arrayFacebook.length > 0) {
										// Uses the last slash-separated part as the profile id for
										// the Facebook app URI; an array can only be empty when
										// the value consists of slashes alone, and then the raw
										// value is opened instead.
										Intent faceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + arrayFacebook[arrayFacebook.length - 1]));
										startActivity(faceIntent);
									} else {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(venue.getFacebook())));
									}
								} catch (Exception e) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(venue.getFacebook())));
								}

								articleParams.put("Venue_ID", Integer.toString(venue.getIdVenue()));
								articleParams.put("Venue_Name", venue.getName());
								articleParams.put("Facebook", venue.getFacebook());

								FlurryAgent.logEvent("Facebook_Venue", articleParams, true);
							}
							break;
							case 3: {
								try {
									String[] arrayTwitter = venue.getTwitter().split("/");
									if (arrayTwitter.length > 0) {
										// Same approach as Facebook: the last part becomes the
										// screen_name of the Twitter app URI, with the raw value
										// as fallback.
										Intent twittIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + arrayTwitter[arrayTwitter.length - 1]));
										startActivity(twittIntent);
									} else {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(venue.getTwitter())));
									}
								} catch (Exception e) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(venue.getTwitter())));
								}

								articleParams.put("Venue_ID", Integer.toString(venue.getIdVenue()));
								articleParams.put("Venue_Name", venue.getName());
								articleParams.put("Twitter", venue.getTwitter());

								FlurryAgent.logEvent("Twitter_Venue", articleParams, true);
							}
							break;

							case 4: {
								Intent webIntent = new Intent();
								webIntent.setAction(Intent.ACTION_SEND);
								webIntent.putExtra(Intent.EXTRA_TEXT, "http://" + venue.getWebsite());
								webIntent.setType("text/plain");
								startActivity(webIntent);

								articleParams.put("Venue_ID", Integer.toString(venue.getIdVenue()));
								articleParams.put("Venue_Name", venue.getName());
								articleParams.put("Website", venue.getWebsite());

								FlurryAgent.logEvent("Website_Venue", articleParams, true);
							}
							break;

							case 5: {
								// The coordinates are used both as the geo: target and as the
								// encoded query, e.g. 46.2 and 6.1 give
								// "geo:46.2,6.1?q=46.2%2C6.1", which asks the map app to place a
								// marker there.
								String strUri = "geo:" + venue.getLatitude() + "," + venue.getLongitude();
								String destinationLocation = venue.getLatitude() + "," + venue.getLongitude();
								String encodedQuery = Uri.encode(destinationLocation);
								strUri = strUri + "?q=" + encodedQuery;

								Uri gmmIntentUri = Uri.parse(strUri);
								Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
								startActivity(mapIntent);

								articleParams.put("Venue_ID", Integer.toString(venue.getIdVenue()));
								articleParams.put("Venue_Name", venue.getName());

								FlurryAgent.logEvent("Route_Venue", articleParams, true);
							}
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.venue_profile, menu);
		// Keeping the menu lets updateMenuIcons find the favorite item later, when the flag is
		// toggled.
		this.menu = menu;
		// Sets the initial icon from the venue's stored favorite state.
		updateMenuIcons();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean boolRet;

		switch (item.getItemId()) {
			//Bouton retour
			case android.R.id.home:
				onBackPressed();
				boolRet = true;
				break;

			// Toggles the favorite and consumes the click.
			case R.id.action_favorite:
				addOrRemoveFavoriteVenue();
				boolRet = true;

				break;

			default:
				boolRet = super.onOptionsItemSelected(item);
				break;
		}

		return boolRet;
	}

	@SuppressLint("DefaultLocale")
	private void addOrRemoveFavoriteVenue() {

		DatabaseHelper db = DatabaseHelper.getInstance(this);

		// Both branches follow the same order: write the database, update the in-memory flag, send
		// a stat, log an event, show a toast; the flag must change before updateMenuIcons reads
		// it.
		if(venue.isFavorite()) {

			db.addOrRemoveFavoriteVenue(venue.getIdVenue(),false);
			venue.setFavorite(false);

			// The device's ANDROID_ID identifies the sender in the stat record.
			String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

			JStatObject obj = new JStatObject(android_id);
			// The stat category is the lower-cased runtime class name of the venue object, for
			// example "venue" for a plain Venue; code 2 marks a removal and code 1 in the other
			// branch marks an addition.
			obj.addStat(venue.getClass().getSimpleName().toLowerCase(), venue.getIdVenue(), new Date(), 2);
			// The record is handed to JSONStatSender along with the database helper.
			new JSONStatSender(db).execute(obj.toJsonObject());


			Map<String, String> articleParams = new HashMap<>();

			articleParams.put("Venue_ID", Integer.toString(venue.getIdVenue()));
			articleParams.put("Venue_Name", venue.getName());

			FlurryAgent.logEvent("Venue_Removed_Favorites", articleParams, true);



			Toast.makeText(getApplicationContext(), getString(R.string.store_removed_favorite), Toast.LENGTH_LONG).show();

		} else {

			db.addOrRemoveFavoriteVenue(venue.getIdVenue(),true);
			venue.setFavorite(true);


			String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

			JStatObject obj = new JStatObject(android_id);
			obj.addStat(venue.getClass().getSimpleName().toLowerCase(), venue.getIdVenue(), new Date(), 1);
			new JSONStatSender(db).execute(obj.toJsonObject());


			Map<String, String> articleParams = new HashMap<>();

			articleParams.put("Venue_ID", Integer.toString(venue.getIdVenue()));
			articleParams.put("Venue_Name", venue.getName());

			FlurryAgent.logEvent("Venue_Added_Favorites", articleParams, true);

			Toast.makeText(getApplicationContext(), getString(R.string.store_added_favorite), Toast.LENGTH_LONG).show();
		}

		// Redraws the icon from the flag that was just changed.
		updateMenuIcons();
	}

	private void updateMenuIcons() {
		// Assumes the inflated menu contains action_favorite.
		MenuItem favoriteMenuItem = menu.findItem(R.id.action_favorite);
		if(venue.isFavorite()) {
			favoriteMenuItem.setIcon(R.drawable.ic_favorites);
		} else {
			favoriteMenuItem.setIcon(R.drawable.ic_favorite_no);
		}
	}

}
