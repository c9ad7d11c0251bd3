/*
 * Shows the venues nearest the device's position in a list and keeps that list current as location
 * fixes arrive. startLocationServices checks which providers are on, registers this fragment for
 * updates (network first, GPS only as a fallback) and seeds latitude and longitude from the last
 * known location. onCreate and onResume call it, and onPause unregisters. Each fix goes through
 * onLocationChanged, which stores the coordinates and calls loadAroundMeVenue to rebuild items
 * from the database and set a new adapter. Row taps and context-menu choices index the same items
 * list to open a venue's items screen or profile.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.listview.adapter.CEOAdapter;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.VenueItem;

import java.util.ArrayList;

public class AroundMeStoreFragment extends ListFragment implements LocationListener  {
	
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 30; // 30 seconds
    
	/**
	 * Replaced with a new list on every reload, and click and context-menu positions index into
	 * it, so it must stay the list behind the current adapter.
	 */
	ArrayList<ILItem> items = new ArrayList<ILItem>();

    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    /**
     * Most recent fix, either the last known location or one delivered to onLocationChanged.
     */
    Location location; // location
    private double latitude = 0; // latitude
    private double longitude = 0; // longitude
    private LocationManager locationManager;
    /**
     * Set once any fix has filled latitude and longitude, and never cleared; onCreateView uses it
     * to pick the empty-list text.
     */
    private boolean locationDefined = false;
    /**
     * True when GPS or network was enabled at the last call to startLocationServices; when false,
     * loadAroundMeVenue leaves the list empty.
     */
    private boolean locationServiceEnabled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startLocationServices();
	}
	
	public void startLocationServices() {
		// Any exception is printed and swallowed, so the flags keep whatever values were set
		// before it was thrown.
		try {
			locationManager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            
            // With neither provider on, no updates are requested and the view will show the
            // no-location text.
            if (!isGPSEnabled && !isNetworkEnabled) {
            	locationServiceEnabled = false;
            } else {
            	locationServiceEnabled = true;
	            if (isNetworkEnabled) {
	                // Updates come at most every 30 seconds and only after 10 m of movement, and
	                // are delivered to onLocationChanged.
	                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
	                        MIN_TIME_BW_UPDATES,
	                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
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
	         // If GPS enabled, get latitude/longitude using GPS Services
	            if (isGPSEnabled) {
	                // GPS is registered only when network is off or network had no cached fix, so
	                // with both on and a cached network fix only network updates arrive.
	                if (!isNetworkEnabled || location == null) {
	                    locationManager.requestLocationUpdates(
	                    		LocationManager.GPS_PROVIDER,
	                    		MIN_TIME_BW_UPDATES,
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
	            }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the provider state again and registers again, so providers switched on or off
		// while paused are picked up.
		startLocationServices();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops callbacks to this listener while the fragment is not in front.
		locationManager.removeUpdates(this);
	}

	public boolean isLocationDefined() {
		return locationDefined;
	}

	public boolean isLocationServiceEnabled() {
		return locationServiceEnabled;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each non-null fix rebuilds the list from the database, so the list refreshes at most as
		// often as the update interval and distance allow.
		if ( location != null ) {
			System.out.println("Location changed");
			System.out.println(location);
			this.location = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			locationDefined = true;
			loadAroundMeVenue();
		}
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate(R.layout.fragment_around_me_store, container, false);
		// No provider on gives no_location, a provider on but no fix yet gives acquiring_location,
		// and a known fix keeps the layout's own empty text.
		if ( !locationServiceEnabled ) {
			TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
			emptyText.setText(R.string.no_location);
		} else if ( !locationDefined ) {
			TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
			emptyText.setText(R.string.acquiring_location);
		}
		
		ListView lv = (ListView) rootView.findViewById(android.R.id.list);
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		

		// Loads at once so a cached last-known fix fills the list before any update arrives.
		loadAroundMeVenue();
		return rootView;
	}
	
	private void loadAroundMeVenue() {
		items = new ArrayList<ILItem>();
		// A latitude of exactly 0 counts as no position, so the list stays empty until a fix
		// arrives; longitude is not checked.
		if ( locationServiceEnabled && latitude != 0 ) {
			DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
			ArrayList<VenueItem> nItems = db.getNearestVenues(latitude, longitude);
			// A null or empty result leaves items empty, but the adapter is still replaced, so
			// rows from an earlier position disappear.
			if ( nItems != null && nItems.size() > 0 ) {
				items.addAll(nItems);
			}
		}
		CEOAdapter adapter = new CEOAdapter(getActivity(),items);
		setListAdapter(adapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the venue list gets this menu.
		if (v.getId()==android.R.id.list) {
	    	MenuInflater inflater = getActivity().getMenuInflater();
	    	inflater.inflate(R.menu.venue_list_context_menu, menu);
	  	} 
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean status = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
	    switch (item.getItemId()) {
	    	case R.id.action_items:
	    		// info.position indexes items directly; the cast holds because this fragment only
	    		// ever adds VenueItems, with no section rows.
	    		VenueItem itemVenue = (VenueItem) items.get(info.position);
        		openItemsActivity(itemVenue.idVenue, itemVenue.title);
	    		break;
	    	case R.id.action_venue:
        		VenueItem itemVenue2 = (VenueItem) items.get(info.position);
        		openVenueProfile(itemVenue2.idVenue, itemVenue2.title);
	    		break;
	    	default:
	    		// Menu ids not handled here go to the default handling, whose result is returned.
	    		status = super.onContextItemSelected(item);
	    }
	   		return status;
	}
	
	private void openItemsActivity(int venueID, String title) {
		Intent myIntent = new Intent(getActivity(), ItemsListActivity.class);
		// Both target screens receive the same two extras, the title and the venue id.
		myIntent.putExtra("EXTRA_TITLE", title);
		myIntent.putExtra("VENUE_ID", venueID);
		startActivity(myIntent);
	}
	
	private void openVenueProfile(int venueID, String title) {
		Intent myIntent = new Intent(getActivity(), VenueProfile.class);
		myIntent.putExtra("EXTRA_TITLE", title);
		myIntent.putExtra("VENUE_ID", venueID);
		startActivity(myIntent);
	}
	
	public void onListItemClick(ListView l, View v,int position, long id) {
        // Section rows are ignored; a tap on a venue does the same as the context menu's
        // action_items.
        if(!items.get(position).isSection()){
            VenueItem item = (VenueItem) items.get(position);
    		openItemsActivity(item.idVenue, item.title);
        }

        super.onListItemClick(l, v, position, id);
    }
}
