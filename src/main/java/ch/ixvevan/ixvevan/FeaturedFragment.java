/*
 * Shows one featured list picked by the "index" argument, 0 to 5, each backed by its own database
 * query, and adds a long-press context menu to its rows. Indices 3, 4 and 5 are sorted by date and
 * regrouped under day header rows; index 4 is also limited to the current week, whose bounds
 * getDatesForWeek computes. Taps and the detail menu entry open detail screens with request code
 * 1. When one of those returns RESULT_OK, updateData reruns the query and hands the new list to
 * the existing adapter. The items field is the shared state: adapter rows, click positions and
 * menu positions all index into it.
 */
package ch.ixvevan.ixvevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.listview.adapter.CEOAdapter;
import ch.ixvevan.listview.item.ContestItem;
import ch.ixvevan.listview.item.CouponItem;
import ch.ixvevan.listview.item.EmptyItem;
import ch.ixvevan.listview.item.EventItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.OfferItem;
import ch.ixvevan.listview.item.SectionItem;
import ch.ixvevan.listview.item.VenueItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class FeaturedFragment extends ListFragment
{

    /**
     * Rows currently shown. For the date-based types this list includes SectionItem headers, so
     * positions still match the adapter's rows.
     */
    ArrayList<ILItem> items = new ArrayList<ILItem>();
    /**
     * Selects the query in loadItemsForTypeOfFeatured, from 0 to 5. Any other value loads nothing,
     * and the list stays as it was.
     */
    private int typeOfFeatured;

    /**
     * Keeps the index in the arguments bundle, so it survives the system recreating the fragment.
     */
    public static FeaturedFragment newInstance(int index) {

        FeaturedFragment f = new FeaturedFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_featured, container, false);
        this.typeOfFeatured = getArguments().getInt("index", 0);

        // Items must be loaded before the adapter is built from them below.
        loadItemsForTypeOfFeatured();

        ListView lv = (ListView) rootView.findViewById(android.R.id.list);
        // Enables the long-press menu that onCreateContextMenu builds for this list.
        registerForContextMenu(lv);
        CEOAdapter adapter = new CEOAdapter(this.getActivity(), items);
        this.setListAdapter(adapter);

        return rootView;
    }

    /**
     * Returns two dates. The first is midnight on the first day of the week containing date, using
     * the default locale's first weekday. The second is 23:59:59 six days later. Together they
     * form the range passed to getItemsWithDatesBoundary.
     */
    private List<Date> getDatesForWeek(Date date)
    {
        List<Date> listDates = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        // Set the calendar to the first day of the current week for database requests
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
        // The difference is negative when the current weekday's number is below the first
        // weekday's. For example, with Monday first (2) and a Sunday (1), -1 becomes 6, which
        // steps back to the Monday. A Thursday (5) simply gives 3.
        if (dayOfWeek < 0)
            dayOfWeek += 7;
        cal.add(Calendar.DAY_OF_MONTH, -dayOfWeek);

        System.out.println("Start: " + cal.getTime());

        listDates.add(cal.getTime());

        //Set the calendar to the last moment of the week


        cal.add(Calendar.DAY_OF_MONTH, 6);
        // Adding 6 days, 23 hours, 59 minutes and 59 seconds to the midnight start lands on the
        // last second of the seventh day.
        cal.add(Calendar.HOUR_OF_DAY, 23);
        cal.add(Calendar.MINUTE, 59);
        cal.add(Calendar.SECOND, 59);
        System.out.println("End: " + cal.getTime());
        listDates.add(cal.getTime());


        return listDates;
    }

    /**
     * Sorts items in place by each one's own date: the end date for coupons and offers, and the
     * date for contests and events. A pair in which either item is of any other type compares as
     * equal (0).
     */
    private void orderItemsForDate()
    {
        Collections.sort(this.items, new Comparator<ILItem>()
        {

            public int compare(ILItem ilItem, ILItem ilItem2)
            {

                Date date1 = null;
                Date date2 = null;
                int toReturn = 0;

                if (ilItem instanceof CouponItem)
                    date1 = ((CouponItem) ilItem).endDate;
                else if (ilItem instanceof ContestItem)
                    date1 = ((ContestItem) ilItem).date;
                else if (ilItem instanceof EventItem)
                    date1 = ((EventItem) ilItem).date;
                else if (ilItem instanceof OfferItem)
                    date1 = ((OfferItem) ilItem).endDate;
                else
                    return toReturn;


                if (ilItem2 instanceof CouponItem)
                    date2 = ((CouponItem) ilItem2).endDate;
                else if (ilItem2 instanceof ContestItem)
                    date2 = ((ContestItem) ilItem2).date;
                else if (ilItem2 instanceof EventItem)
                    date2 = ((EventItem) ilItem2).date;
                else if (ilItem2 instanceof OfferItem)
                    date2 = ((OfferItem) ilItem2).endDate;
                else
                    return toReturn;

                // Both dates are dereferenced here, so every dated item reaching the sort needs a
                // non-null date.
                toReturn = date1.compareTo(date2);
                return toReturn;

            }
        });
    }

    /**
     * Sorts the list, then rebuilds it as day groups: a SectionItem header showing the day in the
     * default locale's medium date format, followed by that day's items. Times are cut to midnight
     * before comparing, so items on the same day share one header. For example, two items on one
     * day and one on the next give header, item, item, header, item. Rows of any other type are
     * skipped and do not appear in the new list.
     */
    private void divideItemsInDateSection()
    {
        this.orderItemsForDate();

        ArrayList<ILItem> tempItem = new ArrayList<ILItem>();

        DateFormat dFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                Locale.getDefault());
        Date currentItemDate = null;
        // Day of the header currently open; it stays null until the first dated item.
        Date currentSectionDate = null;

        Calendar cal = Calendar.getInstance();

        for (ILItem item : items)
        {
            currentItemDate = null;

            if (item instanceof CouponItem)
                currentItemDate = ((CouponItem) item).endDate;
            else if (item instanceof ContestItem)
                currentItemDate = ((ContestItem) item).date;
            else if (item instanceof EventItem)
                currentItemDate = ((EventItem) item).date;
            else if (item instanceof OfferItem)
                currentItemDate = ((OfferItem) item).endDate;
            else
                continue;

            // Delete the time from a date.
            cal.setTime(currentItemDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            cal.clear(Calendar.MILLISECOND);
            // setTime resets the shared calendar on each pass, so no field carries over from the
            // previous item.
            currentItemDate = cal.getTime();

            // The first dated item always opens a section. After that, a header is added only when
            // the day changes, which groups correctly because the list was sorted just before.
            if (currentSectionDate == null) {

                currentSectionDate = currentItemDate;
                tempItem.add(new SectionItem(dFormat.format(currentSectionDate)));
                tempItem.add(item);

            }
            else
            {

                if (currentSectionDate.equals(currentItemDate))
                    tempItem.add(item);
                else
                {

                    currentSectionDate = currentItemDate;
                    tempItem.add(new SectionItem(dFormat.format(currentSectionDate)));
                    tempItem.add(item);
                }
            }
        }

        // The new list replaces the old one, so the caller must still build or reload the adapter.
        this.items = tempItem;
    }

    /**
     * Runs the query for typeOfFeatured and, for types 3 to 5, regroups the result by day.
     */
    private void loadItemsForTypeOfFeatured()
    {
        DatabaseHelper db = DatabaseHelper.getInstance(this.getActivity());

        if (this.typeOfFeatured == 0)
            this.items = db.getItemsBestDeals();
        else if (this.typeOfFeatured == 1)
            this.items = db.getAllOffers();
        else if (this.typeOfFeatured == 2)
            this.items = db.getItemsJustCreated();
        else if (this.typeOfFeatured == 3)
        {
            this.items = db.getAllContests();
            this.divideItemsInDateSection();
        }
        else if (this.typeOfFeatured == 4)
        {
            //Get a date range.
            List<Date> thisWeek = this.getDatesForWeek(new Date());

            // The start and end of the current week bound the query.
            this.items = db.getItemsWithDatesBoundary(thisWeek.get(0), thisWeek.get(1));
            this.divideItemsInDateSection();

        }
        else if (this.typeOfFeatured == 5)
        {
            this.items = db.getAllEvents();
            this.divideItemsInDateSection();
        }
    }

    /**
     * Reuses the adapter set in onCreateView, so this must run only after that. The adapter
     * receives the freshly loaded list instead of being replaced.
     */
    private void updateData()
    {
        CEOAdapter adapter = (CEOAdapter)this.getListAdapter();
        this.loadItemsForTypeOfFeatured();
        adapter.reloadItems(this.items);
    }

    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Section headers ignore taps. Dated rows open their detail screen, and venue rows open
        // their item list.
        if (!this.items.get(position).isSection())
        {
            ILItem item = this.items.get(position);
            if (item.getClass() == CouponItem.class)
            {
                CouponItem coupon = (CouponItem)item;
                this.openCouponDetail(coupon.idCoupon);
            }
            else if (item.getClass() == OfferItem.class)
            {
                OfferItem offer = (OfferItem)item;
                this.openOfferDetail(offer.idOffer);
            }
            else if (item.getClass() == EventItem.class)
            {
                EventItem event = (EventItem)item;
                this.openEventDetail(event.idEvent);
            }
            else if (item.getClass() == ContestItem.class)
            {
                ContestItem contest = (ContestItem)item;
                this.openContestDetail(contest.idContest);
            }
            else if (item.getClass() == VenueItem.class)
            {
                VenueItem venue = (VenueItem)this.items.get(position);
                this.openItemsActivity(venue.idVenue, venue.title);
            }

        }
        // Called for every row, headers included.
        super.onListItemClick(l, v, position, id);
    }


    //########### CONTEXT MENU ##########

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the fragment's list gets a menu. Venue rows get the venue menu, EmptyItem rows get
        // none, and every other row gets the item menu.
        if (v.getId()==android.R.id.list)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;

            if (this.items.get(position).getClass() == VenueItem.class)
            {
                MenuInflater inflater = this.getActivity().getMenuInflater();
                inflater.inflate(R.menu.venue_list_context_menu, menu);
            }
            else if (this.items.get(position).getClass() != EmptyItem.class)
            {
                MenuInflater inflater = this.getActivity().getMenuInflater();
                inflater.inflate(R.menu.item_list_context_menu, menu);
            }
        }
    }

    /**
     * Acts on the long-pressed row at info.position. Detail opens the item's detail screen, venue
     * opens the owning venue's profile, and items opens a venue's item list. Handled entries
     * return true, and any other entry is passed to the superclass, whose result is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId()) {

            case R.id.action_detail:

                // Only the four dated item types open a detail screen; any other row type leaves
                // this case without doing anything.
                ILItem item2 = items.get(info.position);
                if (item2.getClass() == CouponItem.class)
                {
                    CouponItem coupon = (CouponItem)item2;
                    this.openCouponDetail(coupon.idCoupon);
                }
                else if (item2.getClass() == OfferItem.class)
                {
                    OfferItem offer = (OfferItem)item2;
                    this.openOfferDetail(offer.idOffer);
                }
                else if (item2.getClass() == EventItem.class)
                {
                    EventItem event = (EventItem)item2;
                    this.openEventDetail(event.idEvent);
                }
                else if (item2.getClass() == ContestItem.class)
                {
                    ContestItem contest = (ContestItem)item2;
                    this.openContestDetail(contest.idContest);
                }

                break;

            case R.id.action_venue:

                ILItem item1 = items.get(info.position);
                if (item1.getClass() == CouponItem.class)
                {
                    CouponItem coupon = (CouponItem)item1;
                    // Dated items carry only the venue id, so their profile opens with an empty
                    // title; venue rows pass their own title.
                    this.openVenueProfile(coupon.idVenue, "");
                }
                else if (item1.getClass() == OfferItem.class)
                {
                    OfferItem offer = (OfferItem)item1;
                    this.openVenueProfile(offer.idVenue, "");
                }
                else if (item1.getClass() == EventItem.class)
                {
                    EventItem event = (EventItem)item1;
                    this.openVenueProfile(event.idVenue, "");
                }
                else if (item1.getClass() == ContestItem.class)
                {
                    ContestItem contest = (ContestItem)item1;
                    this.openVenueProfile(contest.idVenue, "");
                }
                else if (item1.getClass() == VenueItem.class)
                {
                    VenueItem venue = (VenueItem)this.items.get(info.position);
                    this.openVenueProfile(venue.idVenue, venue.title);
                }

                break;

            case R.id.action_items:

                VenueItem itemVenue = (VenueItem)this.items.get(info.position);
                this.openItemsActivity(itemVenue.idVenue, itemVenue.title);

                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }


    //########## END CONTEXT MENU #######

    private void openEventDetail(int event_id)
    {

        Intent myIntent = new Intent(this.getActivity(), EventDetailActivity.class);
        myIntent.putExtra("EVENT_ID", event_id);
        // Request code 1 makes the return from this screen reach onActivityResult, which can
        // reload the list. All four detail openers use this same code.
        this.startActivityForResult(myIntent, 1);
    }

    private void openContestDetail(int contest_id)
    {

        Intent myIntent = new Intent(this.getActivity(), ContestDetailActivity.class);
        myIntent.putExtra("CONTEST_ID", contest_id);
        this.startActivityForResult(myIntent, 1);
    }

    private void openCouponDetail(int coupon_id)
    {

        Intent myIntent = new Intent(this.getActivity(), CouponDetailActivity.class);
        myIntent.putExtra("COUPON_ID", coupon_id);
        this.startActivityForResult(myIntent, 1);
    }

    private void openOfferDetail(int offer_id)
    {

        Intent myIntent = new Intent(this.getActivity(), OfferDetailActivity.class);
        myIntent.putExtra("OFFER_ID", offer_id);
        this.startActivityForResult(myIntent, 1);
    }

    private void openItemsActivity(int venue_id, String title)
    {

        Intent myIntent = new Intent(this.getActivity(), ItemsListActivity.class);
        myIntent.putExtra("EXTRA_TITLE", title);
        myIntent.putExtra("VENUE_ID", venue_id);
        // Started without a result, so returning from the venue's item list never reloads this
        // list.
        startActivity(myIntent);
    }

    private void openVenueProfile(int venue_id, String title)
    {

        Intent myIntent = new Intent(this.getActivity(), VenueProfile.class);
        myIntent.putExtra("EXTRA_TITLE", title);
        myIntent.putExtra("VENUE_ID", venue_id);
        startActivity(myIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        System.out.println("onActivityResult");
        // Only request code 1, the one used by the detail openers, is handled.
        if (requestCode == 1)
        {
            // Only RESULT_OK reloads the list; a cancel or any other code leaves it as it is.
            if(resultCode == Activity.RESULT_OK)
            {
                this.updateData();
                System.out.println("Result Ok!");
            }
        }
    }
}
