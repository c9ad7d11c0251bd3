/*
 * Builds a list of venue rows and header rows from the database, chosen by the type and id passed
 * to newInstance, and shows them through CEOAdapter. A plain click and the context menu both map a
 * list position back to the same items field. They then start ItemsListActivity or VenueProfile
 * with the venue's id and title as extras.
 */
package ch.ixvevan.ixvevan;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.listview.adapter.CEOAdapter;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.VenueItem;

import java.util.ArrayList;

/**
 * Venues of one category (type 0, grouped by city) or of one city (type 1, grouped by category).
 * A tap opens the venue's items; the context menu opens its items or its profile.
 */
public class VenueListFragment extends ListFragment {

    /**
     * Read from the arguments in onCreateView; any type other than 0 selects the city query.
     */
    private int type;
    private int id;
    /**
     * Holds header rows and VenueItem rows in the order the adapter shows them, so a list position
     * indexes it directly.
     */
    private ArrayList<ILItem> items = new ArrayList<>();

    /**
     * The type and id are stored in the arguments so they survive fragment recreation.
     */
    public static VenueListFragment newInstance(int type, int id) {
        VenueListFragment fragment = new VenueListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the values
     * come only through the arguments set by newInstance.
     */
    public VenueListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itemslist_list, container, false);
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        // Missing arguments fall back to type 0 and id 0, which selects the category query.
        type = getArguments().getInt("type", 0);
        id = getArguments().getInt("id", 0);

        if (type == 0)
            items = db.getVenuesForCategory(id);
        else
            items = db.getVenuesForCity(id);

        ListView lv = (ListView) view.findViewById(android.R.id.list);
        // Registering the list makes a long press on a row call onCreateContextMenu below.
        registerForContextMenu(lv);
        CEOAdapter adapter = new CEOAdapter(this.getActivity(), items);
        setListAdapter(adapter);
        return view;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // Section rows (category or city headers) ignore clicks.
        if (!items.get(position).isSection()) {
            VenueItem venue = (VenueItem) items.get(position);
            openItemsActivity(venue.idVenue, venue.title);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == android.R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Only venue rows get the menu; headers get none.
            if (items.get(info.position).getClass() == VenueItem.class) {
                getActivity().getMenuInflater().inflate(R.menu.venue_list_context_menu, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row, the same index onCreateContextMenu checked before
        // inflating the menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_items:
                VenueItem itemVenue = (VenueItem) items.get(info.position);
                openItemsActivity(itemVenue.idVenue, itemVenue.title);
                break;
            case R.id.action_venue:
                VenueItem itemVenue2 = (VenueItem) items.get(info.position);
                openVenueProfile(itemVenue2.idVenue, itemVenue2.title);
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Both helpers send the same two extras. ItemsListActivity uses EXTRA_TITLE as its title and
     * passes VENUE_ID to the fragment that builds its list.
     */
    private void openItemsActivity(int venueID, String title) {
        Intent myIntent = new Intent(getActivity(), ItemsListActivity.class);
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
}
