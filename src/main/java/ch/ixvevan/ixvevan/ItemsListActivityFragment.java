/*
 * Shows the items stored for one venue as a list, loaded from the database by the venue id given
 * to newInstance, and routes taps and context-menu choices to detail or venue screens. The items
 * list is shared state: the adapter displays it and the click handlers index it by position, so
 * both must be replaced together, as updateData does. Detail screens are started with request code
 * 1. When one of them finishes with RESULT_OK, the list is reloaded from the database and pushed
 * into the existing adapter. Item types are matched by exact class, so an item of any other class
 * does nothing when chosen.
 */
package ch.ixvevan.ixvevan;

import android.app.Activity;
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
import ch.ixvevan.listview.item.ContestItem;
import ch.ixvevan.listview.item.CouponItem;
import ch.ixvevan.listview.item.EventItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.OfferItem;
import ch.ixvevan.listview.item.VenueItem;

import java.util.ArrayList;

public class ItemsListActivityFragment extends ListFragment {

    /**
     * Venue whose items are shown; set from the "id" argument in onCreateView and reused by
     * loadItems on every reload.
     */
    private int venueID;
    /**
     * Rows backing the adapter, section rows included; positions reported by the list view index
     * straight into this list.
     */
    private ArrayList<ILItem> items = new ArrayList<>();

    /**
     * Stores the venue id in the arguments bundle so it survives fragment recreation; onCreateView
     * reads it back with a default of 0.
     */
    public static ItemsListActivityFragment newInstance(int id) {
        ItemsListActivityFragment fragment = new ItemsListActivityFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public ItemsListActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itemslist_list, container, false);
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        venueID = getArguments().getInt("id", 0);
        items = db.getItemsWithVenueID(venueID);

        ListView lv = (ListView)view.findViewById(android.R.id.list);
        // Registering the list is what makes a long press call onCreateContextMenu below; without
        // it the detail and venue actions never appear.
        registerForContextMenu(lv);
        // Create the adapter that holds the data for the ListView
        CEOAdapter adapter = new CEOAdapter(this.getActivity(), items);

        // Assign the adapter to the ListView
        setListAdapter(adapter);
        return view;
    }

    private void loadItems() {
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        this.items = db.getItemsWithVenueID(venueID);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // Section header rows are skipped so only real items open a screen; the super call still
        // runs for every tap.
        if (!items.get(position).isSection()) {
            ILItem item = items.get(position);

            // getClass equality matches the exact class only, so a subclass of these item types
            // would match no branch and open nothing.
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

    /**
     * Inflates the item menu only for the list view registered in onCreateView, leaving other
     * views to the superclass.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId()==android.R.id.list) {
            getActivity().getMenuInflater().inflate(R.menu.item_list_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The long-pressed row's position picks the item, and both actions repeat the type
        // dispatch used by onListItemClick.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_detail:
                ILItem listItem = this.items.get(info.position);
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
                break;
            // Every item type supplies its venue id, but only a VenueItem supplies a title; the
            // other types pass an empty title.
            case R.id.action_venue:
                listItem = this.items.get(info.position);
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
                    VenueItem venue = (VenueItem) this.items.get(info.position);
                    openVenueProfile(venue.idVenue, venue.title);
                }
                break;
            // Unknown menu ids go to the superclass, which reports whether it handled them.
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Each detail opener uses request code 1, which onActivityResult checks before deciding to
     * reload the list.
     */
    private void openEventDetail(int event_id) {
        Intent myIntent = new Intent(getActivity(), EventDetailActivity.class);
        myIntent.putExtra("EVENT_ID", event_id);
        startActivityForResult(myIntent, 1);
    }

    private void openContestDetail(int contest_id) {
        Intent myIntent = new Intent(getActivity(), ContestDetailActivity.class);
        myIntent.putExtra("CONTEST_ID", contest_id);
        startActivityForResult(myIntent, 1);
    }

    private void openCouponDetail(int coupon_id) {
        Intent myIntent = new Intent(getActivity(), CouponDetailActivity.class);
        myIntent.putExtra("COUPON_ID", coupon_id);
        startActivityForResult(myIntent, 1);
    }

    private void openOfferDetail(int offer_id) {
        Intent myIntent = new Intent(getActivity(), OfferDetailActivity.class);
        myIntent.putExtra("OFFER_ID", offer_id);
        startActivityForResult(myIntent, 1);
    }

    /**
     * Started without a result, so coming back from the venue profile never triggers a reload.
     */
    private void openVenueProfile(int venue_id, String title) {
        Intent myIntent = new Intent(getActivity(), VenueProfile.class);
        myIntent.putExtra("EXTRA_TITLE", title);
        myIntent.putExtra("VENUE_ID", venue_id);
        startActivity(myIntent);
    }

    /**
     * Re-reads the items from the database and hands the new list to the existing adapter, keeping
     * the adapter rows and the click positions in step.
     */
    private void updateData() {
        CEOAdapter adapter = (CEOAdapter) getListAdapter();
        this.loadItems();
        adapter.reloadItems(this.items);
    }

    /**
     * Reloads only when a screen started with code 1 returns RESULT_OK; OfferDetailActivity sets
     * that result in finish once it has flagged a change, and any other result leaves the list as
     * it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        // See which child activity is calling us back.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                updateData();
                System.out.println("Result Ok!");
            }
        }
    }
}
