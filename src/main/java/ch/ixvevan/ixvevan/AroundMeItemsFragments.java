/*
 * Shows the list items the local database returns for the device's current position, and opens a
 * detail or venue screen when a row is tapped or long-pressed. The fragment registers itself as a
 * location listener in onCreate and again in onResume, and removes itself in onPause.
 * startLocationServices fills the shared coordinates and the two status flags. onCreateView reads
 * those flags to choose the empty-list text and then calls loadAroundMeItems, which every later
 * position fix runs again. The click and context-menu handlers index into the same items list that
 * the adapter was built from, so row positions match list positions.
 */
package ch.ixvevan.ixvevan;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.listview.adapter.CEOAdapter;
import ch.ixvevan.listview.item.ContestItem;
import ch.ixvevan.listview.item.CouponItem;
import ch.ixvevan.listview.item.EventItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.OfferItem;
import ch.ixvevan.listview.item.VenueItem;

import java.util.ArrayList;

public class AroundMeItemsFragments extends ListFragment implements
		LocationListener {
	/**
	 * Backing list for the adapter. loadAroundMeItems replaces it with a new list on each load,
	 * and the click and context-menu handlers read it by row position.
	 */
	ArrayList<ILItem> items = new ArrayList<ILItem>();
	Location location;
	/**
	 * Last known coordinates. A latitude of exactly 0.0 is what loadAroundMeItems treats as no fix
	 * yet, so the database is not queried.
	 */
	private double latitude = 0.0d;
	private double longitude = 0.0d;
	private LocationManager locationManager;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	/**
	 * locationDefined becomes true once any fix arrives, either a cached one or one from
	 * onLocationChanged, and is never set back to false. locationServiceEnabled is recomputed on
	 * each startLocationServices call and is true when GPS or network is enabled.
	 */
	private boolean locationDefined = false;
	private boolean locationServiceEnabled = false;

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 30;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is already attached here, so getActivity is available. Running this before
		// onCreateView sets the flags that the view uses to pick its empty text.
		startLocationServices();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_around_me_items_fragments, container, false);
		// Empty text choice: with no provider enabled it shows no_location, with a provider
		// enabled but no cached fix it shows acquiring_location, and otherwise the layout's own
		// text is kept.
		if (!locationServiceEnabled)
			((TextView) rootView.findViewById(android.R.id.empty))
					.setText(R.string.no_location);
		else if (!locationDefined)
			((TextView) rootView.findViewById(android.R.id.empty))
					.setText(R.string.acquiring_location);
		ListView lv = (ListView) rootView.findViewById(android.R.id.list);
		// Long-pressing a row opens the menu that onCreateContextMenu inflates.
		registerForContextMenu(lv);
		// Loads with whatever fix exists now. With none, an empty adapter is set and the empty
		// text shows until onLocationChanged reloads the list.
		loadAroundMeItems();
		return rootView;
	}

	/**
	 * Asks the network provider first and registers for GPS only when the network is off or has no
	 * cached fix. For example, with the network on and a cached fix, only network updates are
	 * requested. With the network on but no cache and GPS on, both are registered, and a cached
	 * GPS fix, if one exists, sets the coordinates.
	 */
	public void startLocationServices() {
		try {
			locationManager = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);

			// Getting GPS status
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// Getting network status
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isGPSEnabled || isNetworkEnabled) {
				locationServiceEnabled = true;
				// First get location from network
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

					// If locationManager is not null, then retrieve the
					// location from network
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							locationDefined = true;
						}
					}
				}
				// if GPS Enabled try to get the GPS location
				if (isGPSEnabled && (!isNetworkEnabled || location == null)) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							locationDefined = true;
						}
					}
				}
			} else {
				// Both GPS and Network not enabled
				locationServiceEnabled = false;
			}
		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is not granted,
			// is only printed. Fields keep whatever values they had when it was thrown.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers again because onPause removed this listener.
		startLocationServices();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes every update request held by this listener, for both providers.
		locationManager.removeUpdates(this);
	}

	public boolean isLocationDefined() {
		return locationDefined;
	}

	public boolean isLocationServiceEnabled() {
		return locationServiceEnabled;
	}

	/**
	 * Stores the new fix and rebuilds the list with a new adapter. Updates were requested from
	 * lifecycle callbacks without a Looper, so this runs on the main thread.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			System.out.println("Location changed");
			System.out.println(location);

			this.location = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			locationDefined = true;

			loadAroundMeItems();
		}

	}

	/**
	 * The provider callbacks do nothing, so a provider turned on or off while the fragment is
	 * shown does not change the flags until the next startLocationServices call.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Always starts from a new empty list. It queries only when a provider is enabled and latitude
	 * is non-zero. A null or empty result leaves the list empty.
	 */
	private void loadAroundMeItems() {

		items = new ArrayList<ILItem>();

		if (locationServiceEnabled && (latitude != 0.0)) {
			DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
			ArrayList<ILItem> nItems = db.getNearestItems(latitude, longitude);
			if (nItems != null && nItems.size() > 0)
				items.addAll(nItems);
		}

		// The adapter is set even for an empty list, so ListFragment shows the empty view.
		CEOAdapter adapter = new CEOAdapter(getActivity(), items);

		setListAdapter(adapter);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Inflates only for the list registered in onCreateView.
		if (v.getId() == android.R.id.list) {
			getActivity().getMenuInflater().inflate(
					R.menu.item_list_context_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the row index used to read items.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean handled = true;

		switch (item.getItemId()) {
		// Dispatches by exact class, so a subclass of these types would not match. A VenueItem or
		// any other type opens nothing, yet the selection still counts as handled.
		case R.id.action_detail:
		{
			ILItem listItem = items.get(info.position);
			if (listItem.getClass() == CouponItem.class) {
				CouponItem coupon = (CouponItem) listItem;
				openCouponDetail(coupon.idCoupon);
			} else if (listItem.getClass() == OfferItem.class) {
				OfferItem offer = (OfferItem) listItem;
				openOfferDetail(offer.idOffer);
			} else if (listItem.getClass() == EventItem.class) {
				EventItem event = (EventItem) listItem;
				openEventDetail(event.idEvent);
			} else if (listItem.getClass() == ContestItem.class) {
				ContestItem contest = (ContestItem) listItem;
				openContestDetail(contest.idContest);
			}
		}
			break;
		// Non-venue items pass an empty title, and only a VenueItem passes its own title.
		case R.id.action_venue:
		{
			ILItem listItem = items.get(info.position);
			if (listItem.getClass() == CouponItem.class) {
				CouponItem coupon = (CouponItem) listItem;
				openVenueProfile(coupon.idVenue, "");
			} else if (listItem.getClass() == OfferItem.class) {
				OfferItem offer = (OfferItem) listItem;
				openVenueProfile(offer.idVenue, "");
			} else if (listItem.getClass() == EventItem.class) {
				EventItem event = (EventItem) listItem;
				openVenueProfile(event.idVenue, "");
			} else if (listItem.getClass() == ContestItem.class) {
				ContestItem contest = (ContestItem) listItem;
				openVenueProfile(contest.idVenue, "");
			} else if (listItem.getClass() == VenueItem.class) {
				VenueItem venue = (VenueItem) items.get(info.position);
				openVenueProfile(venue.idVenue, venue.title);
			}
		}
			break;
		default: {
			// Menu ids other than these two go to the superclass, which decides the return value.
			handled = super.onContextItemSelected(item);
		}
		}
		return handled;
	}

	private void openEventDetail(int event_id) {
		Intent myIntent = new Intent(getActivity(),
				EventDetailActivity.class);
		myIntent.putExtra("EVENT_ID", event_id);
		startActivity(myIntent);
	}

	private void openContestDetail(int contest_id) {
		Intent myIntent = new Intent(getActivity(),
				ContestDetailActivity.class);
		myIntent.putExtra("CONTEST_ID", contest_id);
		startActivity(myIntent);
	}
	
	private void openCouponDetail(int coupon_id) {
		Intent myIntent = new Intent(getActivity(),
				CouponDetailActivity.class);
		myIntent.putExtra("COUPON_ID", coupon_id);
		// The only detail screen started for a result. Request code 1 comes back to this
		// fragment's onActivityResult.
		startActivityForResult(myIntent, 1);
	}

	private void openOfferDetail(int offer_id) {
		Intent myIntent = new Intent(getActivity(),
				OfferDetailActivity.class);
		myIntent.putExtra("OFFER_ID", offer_id);
		startActivity(myIntent);
	}

	private void openVenueProfile(int venue_id, String title) {
		Intent myIntent = new Intent(getActivity(),
				VenueProfile.class);
		myIntent.putExtra("EXTRA_TITLE", title);
		myIntent.putExtra("VENUE_ID", venue_id);
		startActivity(myIntent);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Section rows are ignored. Only the four detail types open a screen, so tapping a
		// VenueItem row opens nothing. The superclass is called in every case.
		if (!items.get(position).isSection()) {
			ILItem item = items.get(position);
			if (item.getClass() == CouponItem.class) {
				CouponItem coupon = (CouponItem) item;
				openCouponDetail(coupon.idCoupon);
			} else if (item.getClass() == OfferItem.class) {
				OfferItem offer = (OfferItem) item;
				openOfferDetail(offer.idOffer);
			} else if (item.getClass() == EventItem.class) {
				EventItem event = (EventItem) item;
				openEventDetail(event.idEvent);
			} else if (item.getClass() == ContestItem.class) {
				ContestItem contest = (ContestItem) item;
				openContestDetail(contest.idContest);
			}
		}
		super.onListItemClick(l, v, position, id);
	}

}
