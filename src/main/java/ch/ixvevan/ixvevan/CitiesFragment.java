/*
 * Lists all cities from the database under first-letter headers, with a partner count for each
 * city. Tapping a city opens the venue list filtered by that city's id.
 */
package ch.ixvevan.ixvevan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.ixvevan.database.City;
import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.listview.adapter.CitiesAdapter;
import ch.ixvevan.listview.item.CitiesItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class CitiesFragment extends ListFragment {
	
	ArrayList<ILItem> items = new ArrayList<ILItem>();

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Rebuilt on each view creation, so recreating the view does not duplicate rows.
		items = new ArrayList<ILItem>();
		View rootView = inflater.inflate(R.layout.fragment_cities, container, false);
		
		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		
		List<City> cities = db.getAllCities();
		String sectionIndex = null;
		
		// Insert a section header whenever the first letter changes
		for ( City city : cities) {
			// The first city creates the first header, and the check below then sees the same
			// letter, so no second header is added.
			if (sectionIndex == null) {
				sectionIndex = city.getName().toUpperCase().substring(0, 1);
				items.add(new SectionItem(sectionIndex));
			}
			// A header is added on each change of upper-cased first letter, so Aarau, Basel, Bern,
			// Zug gives A, Aarau, B, Basel, Bern, Z, Zug; each letter appears once only if
			// getAllCities returns cities grouped by initial.
			if ( ! ( sectionIndex.equals(city.getName().toUpperCase().substring(0, 1)) ) ) {
				sectionIndex = city.getName().toUpperCase().substring(0, 1);
				items.add(new SectionItem(sectionIndex));
			}
			// The partner count and the localized word are joined into the row's subtitle text.
			items.add(new CitiesItem(city.getId(), city.getName() , city.getNumberOfPartners() + " " + getString(R.string.partners)));
		}
	    CitiesAdapter adapter = new CitiesAdapter(getActivity(),items);
		setListAdapter(adapter);
		return rootView;
	}
	
	@Override
	public void onListItemClick(ListView l, View v,int position, long id) {
        // Header rows share positions with cities in items, so they are skipped and the position
        // still matches the adapter.
        if(!items.get(position).isSection()){
            CitiesItem item = (CitiesItem) items.get(position);
    		Intent myIntent = new Intent(getActivity(), VenueList.class);
    		myIntent.putExtra("EXTRA_TITLE", item.title);
    		// Sent as CITY_ID, where the categories list sends CATEGORY_ID, so VenueList can tell
    		// which filter to apply from the extra's key.
    		myIntent.putExtra("CITY_ID", item.id);
    		getActivity().startActivity(myIntent);
        }

        super.onListItemClick(l, v, position, id);
    }
}
