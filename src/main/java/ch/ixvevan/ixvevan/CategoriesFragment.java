/*
 * Builds the category list from three parallel resource arrays (icons, names, ids) and
 * per-category venue counts from the database. Tapping a row opens the venue list filtered by that
 * category's id.
 */
package ch.ixvevan.ixvevan;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.listview.adapter.CategoriesAdapter;
import ch.ixvevan.listview.item.CategoriesItem;
import ch.ixvevan.listview.item.ILItem;

import java.util.ArrayList;
import java.util.Hashtable;

public class CategoriesFragment extends ListFragment {
	
	ArrayList<ILItem> items = new ArrayList<ILItem>();

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Rebuilt on each view creation, so recreating the view does not duplicate rows.
		items = new ArrayList<ILItem>();
		View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
		
		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		
		// Venue count per category key; a key that is absent shows as 0 partners.
		Hashtable<Integer, Integer> nPartners = db.getNumberOfVenueForCategories();
		
		TypedArray icons = getResources().obtainTypedArray(R.array.categories_icons);
	    String[] names = getResources().getStringArray(R.array.categories_items);
	    int[] ids = getResources().getIntArray(R.array.categories_id);
	    int nP;
	    // Starts at 1, so index 0 of each array never becomes a row; names and icons must be at
	    // least as long as ids.
	    for ( int i=1; i<ids.length; i++) {
	    	nP = 0;
	    	// The count is looked up by array index i, not by ids[i]; with ids = {0, 5, 7}, the
	    	// second row shows the count stored under key 1.
	    	if ( nPartners.containsKey(i) ) {
	    		nP = nPartners.get(i);
	    	}
		    // A missing icon entry yields -1 as its resource id.
		    items.add(new CategoriesItem(names[i], nP + " " + getString(R.string.partners), ids[i], icons.getResourceId(i, -1)));
	    }
	    CategoriesAdapter adapter = new CategoriesAdapter(getActivity(),items);
		setListAdapter(adapter);
		// Recycled only after every icon id has been read in the loop.
		icons.recycle();
		return rootView;
	}
	
	@Override
	public void onListItemClick(ListView l, View v,int position, long id) {
        if(!items.get(position).isSection()){
            CategoriesItem item = (CategoriesItem) items.get(position);
    		Intent myIntent = new Intent(getActivity(), VenueList.class);
    		myIntent.putExtra("EXTRA_TITLE", item.title);
    		// Passes ids[i] from the resource array as CATEGORY_ID, alongside the title.
    		myIntent.putExtra("CATEGORY_ID", item.id);
    		getActivity().startActivity(myIntent);
        }

        super.onListItemClick(l, v, position, id);
    }
}
