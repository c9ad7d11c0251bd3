/*
 * Drives the app end to end under Robolectric. Each test starts MainActivity, whose start-up sync
 * has filled the database from the backend set up in AppTestBase. It then opens lists through menu
 * items, taps and long-presses rows, and checks both the rows shown and the intents they start.
 * The private helpers at the bottom turn a ListView into row texts or titles, perform a click and
 * return the next started intent, and start that intent's screen so nested lists can be checked in
 * turn. Expected titles, counts and distances all follow from the backend's fixed data.
 */
package ch.ixvevan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ch.ixvevan.ixvevan.*;
import ch.ixvevan.qrcode.PairDeviceActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowsingTest extends AppTestBase {

	/**
	 * Checks the order and contents of each featured list. Then it checks how the best-deals list
	 * opens coupons, venues and events, and that only a RESULT_OK answer from a detail screen
	 * reloads the list.
	 */
	@Test
	public void featuredListsShowTheirItemsOpenDetailsAndReloadOnResultOk() throws Exception {
		MainActivity main = startMain();
		assertEquals(asList("Weekend room", "Cocktail night", "Leather bag", "Dessert on us", "Free drink", "Spa discount", "10% off dinner"),
				titles(show(main, R.id.action_all_offers)));
		assertEquals(12, titles(show(main, R.id.action_just_created)).size());
		// Contests and events appear under date headers. day(n) formats the date n days from
		// today, so these checks hold on whatever day the test runs.
		assertEquals(asList(day(15), "Golden ticket", day(20), "Win a dinner", day(30), "Lucky draw"), titles(show(main, R.id.action_contests)));
		assertEquals(asList(day(2), "Jazz evening", day(5), "Lake festival"), titles(show(main, R.id.action_events)));
		// This week ends on its last second (exclusive): what falls in it depends on the weekday.
		Calendar cal = Calendar.getInstance();
		// Counts the days after today before the week ends. With Monday as the first day and today
		// a Wednesday, DAY_OF_WEEK is 4 and the first day is 2, so (4 - 2 + 7) % 7 = 2 and
		// daysLeft = 6 - 2 = 4. The + 7 keeps the remainder non-negative when today's number is
		// below the first day's.
		int daysLeft = 6 - (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		List<String> week = new ArrayList<>();
		// Each dated item is expected only when its offset fits in the days left. With 4 days
		// left, today's item and the day-2 item are listed, but the day-5 item is not.
		if (daysLeft > 0) week.addAll(asList(day(0), "Dessert on us"));
		if (daysLeft >= 2) week.addAll(asList(day(2), "Jazz evening"));
		if (daysLeft >= 5) week.addAll(asList(day(5), "Lake festival"));
		assertEquals(week, titles(show(main, R.id.action_this_week)));

		ListView deals = show(main, R.id.action_best_deals);
		assertEquals(asList("10% off dinner", "Free drink", "Win a dinner", "Jazz evening", "Cocktail night", "Weekend room"), titles(deals));
		// Rows count from the top of the list; tapping row 0, 10% off dinner, opens coupon 1.
		Intent detail = tap(main, deals, 0);
		assertIntent(detail, CouponDetailActivity.class, "COUPON_ID", 1);
		// In the long-press menu, entry 1 opens the item's venue and entry 0 opens the item's own
		// detail, here event 1 on row 3.
		assertIntent(contextMenu(main, deals, 2, 1), VenueProfile.class, "VENUE_ID", 2);
		assertIntent(contextMenu(main, deals, 3, 0), EventDetailActivity.class, "EVENT_ID", 1);

		// The detail screen marks the coupon viewed and answers RESULT_OK: only that reloads.
		Activity coupon = start(detail);
		// The result code and intent exist only once the detail screen finishes; they are replayed
		// to main below.
		coupon.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());
		// A cancelled answer must not reload the list, so the first title keeps its unviewed black
		// colour.
		shadowOf(main).receiveResult(detail, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(Color.BLACK, titleColor(deals, 0));
		// A second tap gives main a fresh request to answer. receiveResult then replays the detail
		// screen's RESULT_OK and result intent, and the reload turns the viewed coupon gray.
		detail = tap(main, deals, 0);
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, shadowOf(coupon).getResultIntent());
		idle();
		assertEquals(Color.GRAY, titleColor(deals, 0));
	}

	/**
	 * Lists stores and items by distance from the last known network fix, checks what their rows
	 * open, and checks that a new fix rebuilds the list.
	 */
	@Test
	public void aroundMeListsNearbyItemsAndStoresByDistance() throws Exception {
		MainActivity main = startMain();
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(46.0050, 8.9520)); // Piazza Bar
		ListView stores = show(main, R.id.action_venues_around_me);
		// Distances are measured from the fix: under a kilometre they show in metres, and farther
		// ones in kilometres.
		assertEquals(asList("Piazza Bar | 3 items, distance 0 m", "Lakeside Bistro | 4 items, distance 160 m",
				"Riva Hotel | 3 items, distance 21.75 km", "Old Town Shop | 2 items, distance 22 km"), rows(stores));
		// Row 1 is Lakeside Bistro, venue 1; tapping a store opens its item list.
		assertIntent(tap(main, stores, 1), ItemsListActivity.class, "VENUE_ID", 1);
		assertIntent(contextMenu(main, stores, 0, 1), VenueProfile.class, "VENUE_ID", 2);

		ListView items = show(main, R.id.action_items_around_me);
		// Only the three nearest titles are fixed here, while all 12 items are listed.
		assertEquals(asList("Free drink", "Cocktail night", "Win a dinner"), titles(items).subList(0, 3));
		assertEquals(12, items.getAdapter().getCount());
		assertIntent(tap(main, items, 1), OfferDetailActivity.class, "OFFER_ID", 1);
		assertIntent(contextMenu(main, items, 2, 1), VenueProfile.class, "VENUE_ID", 2);
		// A new fix (at Riva Hotel in Locarno) rebuilds the list around it.
		shadowOf(lm).simulateLocation(fix(46.1670, 8.7943));
		// Lets the location callback and the rebuild run before the list is read again.
		idle();
		assertEquals(asList("Weekend room", "Spa discount"), titles(list(main)).subList(0, 2));
	}

	/**
	 * Checks the empty text of both around-me lists in each case where there is no location, and
	 * when every store is too far away.
	 */
	@Test
	public void aroundMeTellsWhenThereIsNoLocationOrNothingNear() throws Exception {
		MainActivity main = startMain();
		LocationManager lm = app.getSystemService(LocationManager.class);
		// No provider has a fix yet, so the list waits with the acquiring text; once both
		// providers are disabled, it reports that there is no location.
		assertEmpty(main, R.id.action_items_around_me, android.R.id.empty, R.string.acquiring_location);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEmpty(main, R.id.action_items_around_me, android.R.id.empty, R.string.no_location);
		assertEmpty(main, R.id.action_venues_around_me, android.R.id.empty, R.string.no_location);
		// More than 30 km away (Zurich): nothing is listed.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(47.3769, 8.5417));
		assertEmpty(main, R.id.action_venues_around_me, android.R.id.empty, R.string.empty_item);
		assertEmpty(main, R.id.action_items_around_me, android.R.id.empty, R.string.empty_item);
	}

	/**
	 * After a pause and resume, each around-me list must follow new GPS fixes again, so its first
	 * row changes from the venue near the first fix to the one near the second.
	 */
	@Test
	public void aroundMeFollowsGpsAgainAfterAPause() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		MainActivity main = controller.get();
		LocationManager lm = app.getSystemService(LocationManager.class);
		// With the network provider off, only the simulated GPS fixes drive the lists.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		int[] menus = {R.id.action_venues_around_me, R.id.action_items_around_me};
		// For each list in menus, the first title expected near Piazza Bar and then near Riva
		// Hotel.
		String[][] nearest = {{"Piazza Bar", "Riva Hotel"}, {"Free drink", "Weekend room"}};
		for (int i = 0; i < menus.length; i++) {
			show(main, menus[i]);
			shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 46.0050, 8.9520));
			idle();
			assertEquals(nearest[i][0], titles(list(main)).get(0));
			controller.pause().resume();
			shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 46.1670, 8.7943));
			idle();
			assertEquals(nearest[i][1], titles(list(main)).get(0));
		}
	}

	/**
	 * Detaching and attaching a list's fragment rebuilds its view; the rows must match those shown
	 * before, with none repeated.
	 */
	@Test
	public void listsShowTheirRowsOnceWhenTheirViewIsMadeAgain() throws Exception {
		MainActivity main = startMain();
		FragmentManager fragments = main.getSupportFragmentManager();
		for (int menu : new int[] {R.id.action_categories, R.id.action_cities, R.id.action_help_support}) {
			List<String> shown = rows(show(main, menu));
			Fragment fragment = fragments.findFragmentById(R.id.frame_container);
			fragments.beginTransaction().detach(fragment).commitNow();
			fragments.beginTransaction().attach(fragment).commitNow();
			assertEquals(shown, rows(list(main)));
		}
	}

	/**
	 * Follows categories and cities down to venues, their items and item details, checking the
	 * rows and intents at each level.
	 */
	@Test
	public void categoriesAndCitiesLeadToVenuesItemsAndDetails() throws Exception {
		MainActivity main = startMain();
		ListView categories = show(main, R.id.action_categories);
		// Every category is listed with its partner count, including those with 0 partners.
		assertEquals(asList("Restaurants | 1 partners", "Bars | 1 partners", "Clubs | 0 partners", "Shopping | 1 partners",
				"Hotels | 1 partners", "Beaches | 0 partners", "Culture | 0 partners"), rows(categories));
		Activity venues = start(tap(main, categories, 0));
		assertEquals("Restaurants", venues.getTitle().toString());
		// Venues of a category are grouped under city headers, which is why the venue sits at row
		// 1.
		assertEquals(asList("Lugano", "Lakeside Bistro | 4 items"), rows(list(venues)));

		Activity items = start(tap(venues, list(venues), 1));
		assertEquals("Lakeside Bistro", items.getTitle().toString());
		assertEquals(asList("10% off dinner", "Dessert on us", "Jazz evening", "Golden ticket"), titles(list(items)));
		assertIntent(tap(items, list(items), 1), CouponDetailActivity.class, "COUPON_ID", 4);
		assertIntent(tap(items, list(items), 3), ContestDetailActivity.class, "CONTEST_ID", 3);
		assertIntent(contextMenu(items, list(items), 2, 0), EventDetailActivity.class, "EVENT_ID", 1);
		assertIntent(contextMenu(items, list(items), 2, 1), VenueProfile.class, "VENUE_ID", 1);

		ListView cities = show(main, R.id.action_cities);
		// Cities are grouped under their initial letter, so Locarno sits at row 1 below the
		// header.
		assertEquals(asList("L", "Locarno | 2 partners", "Lugano | 2 partners"), rows(cities));
		Activity locarno = start(tap(main, cities, 1));
		assertEquals(asList("Shopping", "Old Town Shop | 2 items", "Hotels", "Riva Hotel | 3 items"), rows(list(locarno)));
		// Row 3 is Riva Hotel, venue 3, and row 1 is Old Town Shop, venue 4.
		assertIntent(contextMenu(locarno, list(locarno), 3, 0), ItemsListActivity.class, "VENUE_ID", 3);
		assertIntent(contextMenu(locarno, list(locarno), 1, 1), VenueProfile.class, "VENUE_ID", 4);
		// Opened with no category or city, the list is empty.
		assertEquals(0, list(start(new Intent(app, VenueList.class))).getAdapter().getCount());
	}

	/**
	 * Checks what each venue profile row starts, and that the favourite menu item toggles the
	 * icon, the database flag and the favourites list together.
	 */
	@Test
	public void venueProfileRowsStartTheirIntentsAndFavouriteToggles() throws Exception {
		MainActivity main = startMain();
		Activity locarno = start(tap(main, show(main, R.id.action_cities), 1));
		// Row 3 of the Locarno list is Riva Hotel; menu entry 1 opens its profile.
		Activity profile = start(contextMenu(locarno, list(locarno), 3, 1));
		ListView rows = (ListView) profile.findViewById(R.id.list_venue_info);
		// Rows alternate a label and its value, so the value rows tapped below sit at the odd
		// positions 1 to 13.
		assertEquals(asList("Phone", "+41910000003", "Email", "hotel@venue.example", "Facebook", "rivahotel", "Twitter", "twitter.com/rivahotel",
				"Website", "hotel.venue.example", "Address", "Lungolago 10\n6600 Locarno\nSwitzerland", "Description", "Rooms and spa on the lakefront."),
				rows(rows));
		assertEquals("tel:+41910000003", data(profile, rows, 1));
		Intent mail = tap(profile, rows, 3);
		// The email row wraps the mail intent in a chooser, so the address is read from the
		// wrapped intent.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals("hotel@venue.example", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("fb://profile/100000000000003", data(profile, rows, 5));
		assertEquals("twitter://user?screen_name=rivahotel", data(profile, rows, 7));
		assertEquals("http://hotel.venue.example", tap(profile, rows, 9).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("geo:46.167,8.7943?q=46.167%2C8.7943", data(profile, rows, 11));
		assertNull(tap(profile, rows, 13));

		assertEquals(R.drawable.ic_favorite_no, favouriteIcon(profile));
		assertEmpty(main, R.id.action_favorite_venues, R.id.empty_favorite, R.string.no_favorite_venues);
		// Each click flips the favourite state; the second click below undoes the first.
		shadowOf(profile).clickMenuItem(R.id.action_favorite);
		assertEquals(R.drawable.ic_favorites, favouriteIcon(profile));
		assertEquals(app.getString(R.string.store_added_favorite), ShadowToast.getTextOfLatestToast());
		assertTrue(db().getVenue(3).isFavorite());
		ListView favourites = show(main, R.id.action_favorite_venues);
		assertEquals(asList("Riva Hotel | 3 items"), rows(favourites));
		assertIntent(tap(main, favourites, 0), ItemsListActivity.class, "VENUE_ID", 3);
		shadowOf(profile).clickMenuItem(R.id.action_favorite);
		assertEquals(R.drawable.ic_favorite_no, favouriteIcon(profile));
		assertFalse(db().getVenue(3).isFavorite());
		assertEmpty(main, R.id.action_favorite_venues, R.id.empty_favorite, R.string.no_favorite_venues);
	}

	/**
	 * Checks the wallet's empty text, then obtains a coupon through the registration form and
	 * checks that it is listed.
	 */
	@Test
	public void walletShowsObtainedItemsOrItsEmptyText() throws Exception {
		MainActivity main = startMain();
		assertEmpty(main, R.id.action_wallet, R.id.empty_favorite, R.string.no_item_wallet);
		// Obtain the limited "Free drink" through its detail and registration screens.
		Activity coupon = start(tap(main, show(main, R.id.action_best_deals), 1));
		coupon.findViewById(R.id.button_use_discount).performClick();
		Activity form = start(shadowOf(coupon).getNextStartedActivity());
		int[] fields = {R.id.edit_first_name, R.id.edit_last_name, R.id.edit_email, R.id.edit_phone};
		for (int id : fields)
			((TextView) form.findViewById(id)).setText("Ann");
		form.findViewById(R.id.checkbox_privacy_policy).performClick();
		form.findViewById(R.id.button_send_registration).performClick();
		// Runs the queued registration work so the form's state and the wallet can be checked.
		idle();
		assertTrue(form.isFinishing());
		ListView wallet = show(main, R.id.action_wallet);
		assertEquals(asList("Free drink"), titles(wallet));
		assertFalse(main.findViewById(R.id.empty_favorite).isShown());
		assertIntent(tap(main, wallet, 0), CouponDetailActivity.class, "COUPON_ID", 2);
	}

	/**
	 * Checks that a magazine row opens the reader with the magazine's id, and that the reader
	 * loads its URL.
	 */
	@Test
	public void magazinesOpenInTheReader() throws Exception {
		MainActivity main = startMain();
		ListView magazines = show(main, R.id.action_magazines);
		assertEquals(asList("City Guide Summer"), titles(magazines));
		Intent read = tap(main, magazines, 0);
		assertEquals(1, read.getIntExtra("MAGAZINE_ID", -1));
		Activity reader = start(read);
		assertEquals("https://reader.example/magazines/1",
				shadowOf((WebView) reader.findViewById(R.id.magazine_web_view)).getLastLoadedUrl());
	}

	/**
	 * Checks the intents of the help rows, first with every started intent recorded and then with
	 * only the two web pages resolvable.
	 */
	@Test
	public void helpAndSupportRowsStartTheirIntents() throws Exception {
		MainActivity main = startMain();
		ListView help = show(main, R.id.action_help_support);
		String[] subjects = {"Feedback", "Bug Android", "Feature Android", "Become a partner request"};
		// Rows 1 to 4 are mail rows; each starts a chooser wrapping a mail to the support address
		// with its own subject.
		for (int row = 1; row <= 4; row++) {
			Intent mail = tap(main, help, row).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(subjects[row - 1], mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("support@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		}
		// Row 6 shares the app's store page link, which ends with this app's package name.
		assertTrue(tap(main, help, 6).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
		assertEquals("http://www.shop.example", data(main, help, 8));
		assertEquals("twitter://user?id=1234567890", data(main, help, 9));
		assertEquals("fb://profile/100000000000000", data(main, help, 10));
		assertEquals(PairDeviceActivity.class.getName(), tap(main, help, 12).getComponent().getClassName());
		assertNull(tap(main, help, 11));

		// Without the apps (only a browser), the social rows open the web pages and mail says so.
		shadowOf(app).checkActivities(true);
		String[] pages = {"https://twitter.com/exampleapp", "https://www.facebook.com/exampleapp/100000000000000"};
		for (String url : pages)
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
		assertEquals(pages[0], data(main, help, 9));
		assertEquals(pages[1], data(main, help, 10));
		assertNull(tap(main, help, 1));
		assertEquals(app.getString(R.string.no_email_clients), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks a menu item of main, lets its requests finish and returns the list that main now
	 * shows.
	 */
	private static ListView show(MainActivity main, int menuId) {
		shadowOf(main).clickMenuItem(menuId);
		idle();
		return list(main);
	}

	private static String data(Activity activity, ListView list, int position) {
		return tap(activity, list, position).getDataString();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Builds the screen named by the intent's component with that intent, runs it to resumed and
	 * lets its requests finish.
	 */
	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Returns the intent the click started, or null when it started none.
	 */
	private static Intent tap(Activity activity, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent contextMenu(Activity activity, ListView list, int position, int index) {
		// position counts from the start of the adapter, while getChildAt counts visible children,
		// so the first visible position is subtracted.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		idle();
		// The long press is expected to show the item's menu as an AlertDialog; index picks an
		// entry in its list.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(index);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertIntent(Intent intent, Class<?> screen, String extra, int id) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getIntExtra(extra, -1));
	}

	/**
	 * Takes the first text of each row, which for a header row is its only text.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (String row : rows(list))
			titles.add(row.split(" \\| ")[0]);
		return titles;
	}

	private static int titleColor(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_entry_title)).getCurrentTextColor();
	}

	/**
	 * Returns the medium-length date n days from today in the default locale, as the dated headers
	 * are expected to show it.
	 */
	private static String day(int fromToday) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, fromToday);
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
	}

	private static Location fix(double latitude, double longitude) {
		return fix(LocationManager.NETWORK_PROVIDER, latitude, longitude);
	}

	private static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Shows the list for menuId and checks that it is empty while the view viewId is visible with
	 * the given string.
	 */
	private void assertEmpty(MainActivity main, int menuId, int viewId, int text) {
		assertEquals(0, show(main, menuId).getAdapter().getCount());
		TextView empty = (TextView) main.findViewById(viewId);
		assertTrue(empty.isShown());
		assertEquals(app.getString(text), empty.getText().toString());
	}

	private static int favouriteIcon(Activity profile) {
		Menu menu = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();
		// The resource id the icon was created from tells which favourite drawable is shown.
		return shadowOf(menu.findItem(R.id.action_favorite).getIcon()).getCreatedFromResId();
	}
}
