/*
 * Shows one of two favourite lists read from the local database, chosen by the "index" argument: 1
 * loads the item favourites through getItemsFavorites and any other value loads the venue
 * favourites. onCreateView reads the argument and finds the empty-state text before loadFavorites
 * runs. onResume calls loadFavorites again, so the list reflects changes made on other screens. A
 * tap looks up the same list the adapter was built from and opens the matching detail or venue
 * screen.
 */
package ch.ixvevan.ixvevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FavoritesFragment extends ListFragment
{
    /**
     * Rows shown by the adapter. Click positions index straight into this list, so loadFavorites
     * replaces it together with the adapter.
     */
    ArrayList<ILItem> items = new ArrayList<ILItem>();
    private TextView noItemsText;
    /**
     * Value of the "index" argument: 1 selects the item favourites, and anything else selects
     * venues.
     */
    private int typeOfFavorite;

    /**
     * Stores the index in the arguments bundle rather than a constructor field, so the value
     * survives when the system recreates the fragment.
     */
    public static FavoritesFragment newInstance(int index) {

        FavoritesFragment f = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        // Defaults to 0, the venue list, when no index was stored.
        this.typeOfFavorite = getArguments().getInt("index", 0);
        // Must be found before loadFavorites runs, because that method toggles its visibility. The
        // layout's own text stays for venues and is replaced only for type 1.
        this.noItemsText = (TextView)rootView.findViewById(R.id.empty_favorite);
        if (this.typeOfFavorite == 1)
            this.noItemsText.setText(R.string.no_item_wallet);

        loadFavorites();

        return rootView;
    }

    public void loadFavorites()
    {
        DatabaseHelper db = DatabaseHelper.getInstance(this.getActivity());
        if (this.typeOfFavorite == 1)
            this.items = db.getItemsFavorites();
        else //type favorites = favorite venues
            this.items = db.getVenueFavorites();

        // An empty result shows the placeholder text but still sets an adapter, so old rows are
        // cleared instead of lingering.
        if (items.size() == 0)
        {
            items = new ArrayList<ILItem>();
            this.noItemsText.setVisibility(View.VISIBLE);
        }
        else
            this.noItemsText.setVisibility(View.GONE);

        CEOAdapter adapter = new CEOAdapter(this.getActivity(), items);
        this.setListAdapter(adapter);
    }

    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Section header rows open nothing; only real items start a screen.
        if (!this.items.get(position).isSection())
        {
            ILItem item = this.items.get(position);
            // Compares exact classes, so a subclass of one of these item types would match no
            // branch and open nothing.
            if (item.getClass() == CouponItem.class)
            {
                CouponItem coupon = (CouponItem)item;
                Intent myIntent = new Intent(this.getActivity(), CouponDetailActivity.class);
                myIntent.putExtra("EXTRA_TITLE", coupon.name);
                myIntent.putExtra("COUPON_ID", coupon.idCoupon);
                this.getActivity().startActivity(myIntent);
            }
            else if (item.getClass() == OfferItem.class)
            {
                OfferItem offer = (OfferItem)item;
                Intent myIntent = new Intent(this.getActivity(), OfferDetailActivity.class);
                myIntent.putExtra("EXTRA_TITLE", offer.title);
                myIntent.putExtra("OFFER_ID", offer.idOffer);
                this.getActivity().startActivity(myIntent);
            }
            else if (item.getClass() == EventItem.class)
            {
                EventItem event = (EventItem)item;
                Intent myIntent = new Intent(this.getActivity(), EventDetailActivity.class);
                myIntent.putExtra("EXTRA_TITLE", event.title);
                myIntent.putExtra("EVENT_ID", event.idEvent);
                this.getActivity().startActivity(myIntent);
            }
            else if (item.getClass() == ContestItem.class)
            {
                ContestItem contest = (ContestItem)item;
                Intent myIntent = new Intent(this.getActivity(), ContestDetailActivity.class);
                myIntent.putExtra("EXTRA_TITLE", contest.title);
                myIntent.putExtra("CONTEST_ID", contest.idContest);
                this.getActivity().startActivity(myIntent);
            }
            else if (item.getClass() == VenueItem.class)
            {
                // Venue rows open the venue's own item list instead of a detail screen.
                VenueItem venue = (VenueItem)this.items.get(position);
                Intent myIntent = new Intent(getActivity(), ItemsListActivity.class);
                myIntent.putExtra("EXTRA_TITLE", venue.title);
                myIntent.putExtra("VENUE_ID", venue.idVenue);
                startActivity(myIntent);
            }

        }
        super.onListItemClick(l, v, position, id);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // This also runs right after onCreateView on first display, so the database is read twice
        // then. Later resumes pick up favourites added or removed elsewhere.
        this.loadFavorites();
    }
}
