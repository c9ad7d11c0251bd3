/*
 * Tests the sync that fills the local database from the backend. startMain runs the first, full
 * sync. sync() runs a later one through DownloaderData and records the status it reports. Later
 * syncs receive only what the backend logged as changed since the last update. Local expiry still
 * runs when the download fails. A version 1 database file is upgraded when db() first opens it.
 */
package ch.ixvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import ch.ixvevan.database.Coupon;
import ch.ixvevan.database.Offer;
import ch.ixvevan.global.Global;
import ch.ixvevan.ixvevan.MainActivity;
import ch.ixvevan.ixvevan.R;
import ch.ixvevan.json.DownloaderData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The sync job: DownloaderData → JSONDownloader → JSONParser → DatabaseHelper, against the stand-in. */
public class SyncTest extends AppTestBase {

	/**
	 * One entry per sync() call, in call order. Each test gets a new instance, so the list starts
	 * empty.
	 */
	private final List<Integer> statuses = new ArrayList<>();

	/** Runs a later sync as the app does, recording the status it reports. */
	private void sync(MainActivity main) {
		// statuses::add is the status callback. idle() then lets the job finish before the caller
		// asserts.
		new DownloaderData(main, statuses::add).execute();
		idle();
	}

	private long count(String table) {
		return DatabaseUtils.queryNumEntries(db().getReadableDatabase(), table);
	}

	/**
	 * Switches the drawer section, then reads the rows of the list it shows.
	 */
	private static List<String> shown(MainActivity main, int menuItem) {
		shadowOf(main).clickMenuItem(menuItem);
		idle();
		return rows((ListView) main.findViewById(android.R.id.list));
	}

	@Test
	public void firstSyncFillsTheLists() {
		MainActivity main = startMain();

		// Only the first three best-deals rows are compared; "only 5" is the coupon's limit shown
		// before any are taken.
		assertEquals(Arrays.asList(
				"10% off dinner | Expires in 14 days",
				"Free drink | only 5, Expires in 7 days",
				"Win a dinner | Sign up | Expires in 20 days"),
				rows((ListView) main.findViewById(android.R.id.list)).subList(0, 3));
		assertTrue(shown(main, R.id.action_all_offers).toString().contains("Leather bag | only 7, Expires in 30 days"));
		assertTrue(shown(main, R.id.action_cities).toString().contains("Locarno"));
	}

	@Test
	public void everySentRowAndFieldIsStored() {
		startMain();

		// A field named otherwise than insertOrUpdate* reads drops its whole row.
		String[] tables = {"country", "city", "venue", "coupon", "offer", "event", "contest", "magazine"};
		// Parallel to tables: the row count expected for each after the first sync.
		long[] expected = {1, 2, 4, 4, 3, 2, 3, 1};
		for (int i = 0; i < tables.length; i++)
			assertEquals(tables[i], expected[i], count(tables[i]));
		Coupon spa = db().getCoupon(3);
		assertEquals(3, spa.getLimit());
		assertEquals(1, spa.getLimitCounter());
		assertTrue(spa.isCodeRequired());
		assertEquals("Riva Spa", spa.getLocationDescription());
		assertEquals(46.168, spa.getLatitude(), 1e-9);
		// Without a location of its own an item takes its venue's.
		assertEquals("Lakeside Bistro", db().getCoupon(1).getLocationDescription());
		Offer room = db().getOffer(3);
		assertEquals(300.0, room.getPrice(), 1e-9);
		assertEquals(240.0, room.getDiscPrice(), 1e-9);
		assertEquals(4, room.getLimit());
		assertEquals("The Lake Trio", db().getEvent(1).getSpecialGuest());
		assertEquals("A year of lunches", db().getContest(3).getPrize());
		assertEquals("https://reader.example/magazines/1", db().getMagazineLinkWithID(1));
	}

	@Test
	public void laterSyncAppliesOnlyWhatChanged() {
		// Deleted locally only. Its absence after the sync shows the sync sent changes, not
		// everything again.
		MainActivity main = startMain();
		// Gone locally: a sync that sent everything again would bring it back.
		db().getWritableDatabase().delete("contest", "contest_id = 2", null);

		backend.delete("coupon", 1);
		backend.delete("offer", 1);
		backend.delete("event", 2);
		backend.delete("contest", 1);
		backend.delete("magazine", 1);
		backend.delete("venue", 4);
		backend.setLimitCounter("coupon", 2, 5);
		backend.setLimitCounter("offer", 3, 1);
		backend.expire("coupon", 3);
		sync(main);

		// The single sync reported 0.
		assertEquals(Arrays.asList(0), statuses);
		assertNull(db().getCoupon(1));
		// Coupon 3 was expired on the backend, so the changed row removes it.
		assertNull(db().getCoupon(3));
		assertNull(db().getOffer(1));
		assertNull(db().getEvent(2));
		assertNull(db().getContest(1));
		assertNull(db().getContest(2));
		assertNull(db().getVenue(4));
		// The only magazine was deleted, leaving the table empty.
		assertEquals(0, count("magazine"));
		assertNotNull(db().getEvent(1));
		assertNotNull(db().getContest(3));
		assertEquals(5, db().getCoupon(2).getLimitCounter());
		assertEquals(1, db().getOffer(3).getLimitCounter());
		// Coupon 4 had no change logged, so its counter keeps the first sync's value.
		assertEquals(2, db().getCoupon(4).getLimitCounter());
		// Offer 2 isn't deleted on the backend; it goes with venue 4, which was disabled.
		assertNull(db().getOffer(2)); // at the disabled venue
		List<String> bestDeals = shown(main, R.id.action_best_deals);
		assertEquals(3, bestDeals.size());
		// The counter set to 5 reaches the coupon's limit of 5, so it shows as sold out.
		assertEquals("Free drink | Sold out, Expires in 7 days", bestDeals.get(0));
		assertTrue(bestDeals.get(2).startsWith("Weekend room | only 3, Expires in 12 days"));
	}

	@Test
	public void aVersionOneDatabaseIsUpgraded() {
		// Creates the file as version 1 with bare id-only tables before db() opens it, so that
		// open takes the upgrade path.
		SQLiteDatabase old = app.openOrCreateDatabase("ixvevan.db", Context.MODE_PRIVATE, null);
		for (String table : new String[] {"event", "coupon", "offer"})
			old.execSQL("CREATE TABLE " + table + " (" + table + "_id INTEGER PRIMARY KEY)");
		old.setVersion(1);
		old.close();
		// This insert succeeds only if the upgrade added name and uid. queryNumEntries on magazine
		// fails if that table was not created.
		db().getWritableDatabase().execSQL("INSERT INTO coupon (coupon_id, name, uid) VALUES (1, 'Free drink', 'C1')");
		assertEquals(1, count("coupon"));
		assertEquals(0, count("magazine"));
	}

	@Test
	public void failedSyncsKeepTheDataAndTheLastUpdate() {
		MainActivity main = startMain();
		backend.delete("coupon", 2);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network: the sync downloads nothing and reports -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Expires coupon 3 locally, which the offline sync must still remove.
		db().getWritableDatabase().execSQL("UPDATE coupon SET date = '2000-01-01 00:00:00' WHERE coupon_id = 3");

		sync(main);
		// Offline: nothing downloaded, but expired items go all the same.
		assertEquals(Arrays.asList(-1), statuses);
		assertNotNull(db().getCoupon(2));
		assertNull(db().getCoupon(3));
		// Four coupons less the expired one. Coupon 2, deleted on the backend, is still here.
		assertEquals(3, count("coupon"));
		assertEquals(3, count("offer"));

		// Online but the server fails: the data stays, and the change is still fetched later.
		shadowOf(cm).setActiveNetworkInfo(network);
		// The extra path segment means the server answers with an error instead of the index.
		Global.HTTP_SERVER = backend.url() + "/down";
		sync(main);
		assertNotNull(db().getCoupon(2));
		Global.HTTP_SERVER = backend.url();
		sync(main);
		// The run against the failing path reported 0. Coupon 2 goes only on the next good sync,
		// so the failed run did not move the last-update point past that deletion.
		assertEquals(Arrays.asList(-1, 0, 0), statuses);
		assertNull(db().getCoupon(2));
	}
}
