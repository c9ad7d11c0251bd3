/*
 * Covers usage statistics and push notifications. The statistics tests record a favourite click
 * and a magazine read, and expect them posted to the backend at once. Pointing Global.HTTP_SERVER
 * at a closed port makes the posts fail; the rows then wait in the local stats table until a later
 * startMain sends them. push() delivers a GCM broadcast, runs GcmIntentService's handler on a
 * thread and returns the posted notification. tap() fires that notification and returns the
 * activities it started. Global.HTTP_SERVER is a static that these tests change midway.
 */
package ch.ixvevan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import ch.ixvevan.gcm.GcmIntentService;
import ch.ixvevan.global.Global;
import ch.ixvevan.ixvevan.*;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** Usage statistics (sent at once, else kept for the next sync) and push notifications. */
public class StatsAndPushTest extends AppTestBase {

	/**
	 * The first favourite click records action 1 and the second action 2. The first pair goes out
	 * at once; the second pair is kept while offline and sent by the next start.
	 */
	@Test
	public void favouriteAndMagazineReadAreSentAtOnceOrByTheNextSync() throws Exception {
		MainActivity main = startMain();
		VenueProfile profile = venueOfFirstBestDeal(main);
		shadowOf(profile).clickMenuItem(R.id.action_favorite);
		idle();
		readFirstMagazine(main);
		assertStat(backend.statistics().get(0), "uuid", "device-1", "type", "venue", "idType", 1, "action", 1);
		assertStat(backend.magazineStatistics().get(0), "os", 2, "app_id", 2, "id", 1, "reader", 2);
		// An empty result means nothing was queued, because both posts succeeded.
		assertEquals("", stored());

		// From here every post fails. The two new actions land in the stats table, and the backend
		// still has only its first statistics request.
		Global.HTTP_SERVER = closedServer();
		shadowOf(profile).clickMenuItem(R.id.action_favorite);
		idle();
		readFirstMagazine(main);
		assertEquals("venue 1 2, magazine 1 2", stored());
		assertEquals(1, backend.statistics().size());

		// Restoring the real URL before startMain lets the start-up sync flush the queue.
		// Afterwards the table is empty again, and exactly one entry went in the venue request.
		Global.HTTP_SERVER = backend.url();
		startMain();
		assertStat(backend.statistics().get(1), "uuid", "device-1", "type", "venue", "idType", 1, "action", 2);
		assertStat(backend.magazineStatistics().get(1), "os", 2, "id", 1, "reader", 2);
		assertEquals(1, backend.statistics().get(1).getJSONArray("data").length());
		assertEquals("", stored());
	}

	/**
	 * Offline from the first click, so the queued venue action is 1. The two starts that follow
	 * must leave exactly one row per action, neither sending nor duplicating them.
	 */
	@Test
	public void statisticsKeptWhileTheBackendIsDownAndTheFavouriteStillHolds() throws Exception {
		MainActivity main = startMain();
		Global.HTTP_SERVER = closedServer();
		shadowOf(venueOfFirstBestDeal(main)).clickMenuItem(R.id.action_favorite);
		idle();
		readFirstMagazine(main);
		startMain();
		main = startMain();
		assertEquals("venue 1 1, magazine 1 2", stored());
		assertTrue(backend.statistics().isEmpty() && backend.magazineStatistics().isEmpty());
		shadowOf(main).clickMenuItem(R.id.action_favorite_venues);
		idle();
		// The favourites list is read from local state, so the venue shows although the server
		// never heard of the click.
		assertTrue(rows((ListView) main.findViewById(android.R.id.list)).get(0).startsWith("Lakeside Bistro"));
	}

	@Test
	public void pushOfEachKindOpensItsItemOverMainActivity() throws Exception {
		startMain();
		// Columns: push type, item id, expected title, activity opened, id extra, text expected on
		// that screen. For the magazine the last column is null, and the check is the URL its
		// WebView loaded instead.
		Object[][] kinds = {{"coupon", 2, "New coupon", CouponDetailActivity.class, "COUPON_ID", "Free drink"},
				{"offer", 3, "New offer", OfferDetailActivity.class, "OFFER_ID", "Weekend room"},
				{"event", 1, "New event", EventDetailActivity.class, "EVENT_ID", "Jazz evening"},
				{"contest", 1, "New contest", ContestDetailActivity.class, "CONTEST_ID", "Win a dinner"},
				{"magazine", 1, "New magazine", WebViewMagazineReader.class, "MAGAZINE_ID", null}};
		for (Object[] kind : kinds) {
			Notification n = push("{\"type\":\"" + kind[0] + "\",\"id\":" + kind[1] + ",\"message\":\"Look at it\"}", "1234");
			assertEquals(kind[2], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("Look at it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			List<Intent> opened = tap(n);
			// Two intents: MainActivity first, as tap() checks, then the item's own activity
			// carrying the pushed id.
			assertEquals(2, opened.size());
			assertEquals(((Class<?>) kind[3]).getName(), opened.get(1).getComponent().getClassName());
			assertEquals(kind[1], opened.get(1).getIntExtra((String) kind[4], -1));
			// The recorded intent is replayed, so the item screen loads by the id it was given.
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) kind[3], opened.get(1)).setup().get();
			idle();
			if (kind[5] != null)
				assertFalse(kind[0] + " screen", findText(screen, (String) kind[5]).isEmpty());
			else
				assertEquals("https://reader.example/magazines/1",
						shadowOf((WebView) screen.findViewById(R.id.magazine_web_view)).getLastLoadedUrl());
		}
	}

	@Test
	public void pushWithoutAKnownItemOpensOnlyMainActivityAndIidPostsNothing() throws Exception {
		startMain();
		// A message that isn't JSON still gives a notification, with the default title and text.
		// Tapping it opens only MainActivity.
		Notification n = push("not json", "1234");
		assertEquals("IxveVan Notification", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New notification", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, tap(n).size());
		// "venue" is not among the handled kinds, so only MainActivity opens.
		assertEquals(1, tap(push("{\"type\":\"venue\",\"id\":1,\"message\":\"x\"}", "1234")).size());
		// A known kind without message text keeps its title, default text and item.
		n = push("{\"type\":\"COUPON\",\"id\":1}", null);
		assertEquals("New coupon", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New notification", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(2, tap(n).size());
		// A message from google.com/iid posts no notification, so push() returns null.
		assertNull(push("{\"type\":\"coupon\",\"id\":1,\"message\":\"x\"}", "google.com/iid"));
		// Two pushes of one kind before a tap: the notification opens the newer item.
		push("{\"type\":\"coupon\",\"id\":1,\"message\":\"x\"}", "1234");
		n = push("{\"type\":\"coupon\",\"id\":2,\"message\":\"x\"}", "1234");
		assertEquals(2, tap(n).get(1).getIntExtra("COUPON_ID", -1));
	}

	// ---- statistics

	private VenueProfile venueOfFirstBestDeal(MainActivity main) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		assertTrue(list.getChildAt(0).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView entries = menu.getListView();
		entries.performItemClick(entries.getChildAt(1), 1, 1);
		idle();
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(VenueProfile.class, started).setup().get();
	}

	/**
	 * Opens the magazines section and clicks row 0. Building the reader from the started intent
	 * runs its start-up, so whatever it records on opening has happened by the return.
	 */
	private void readFirstMagazine(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_magazines);
		idle();
		shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(0);
		Robolectric.buildActivity(WebViewMagazineReader.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();
	}

	/** The rows of the stats table as "type id action", joined by ", ". */
	private String stored() {
		// An empty table gives "". Each row is typed as, for example, "venue 1 2".
		List<String> rows = new ArrayList<>();
		try (Cursor c = db().getReadableDatabase().rawQuery("SELECT type, type_id, action FROM stats", null)) {
			while (c.moveToNext())
				rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
		}
		return String.join(", ", rows);
	}

	/** Checks the request's own fields and its first data entry's, dated within the last minute. */
	private static void assertStat(JSONObject request, Object... fields) throws Exception {
		JSONObject entry = request.getJSONArray("data").getJSONObject(0);
		for (int i = 0; i < fields.length; i += 2) {
			String key = (String) fields[i];
			assertEquals(key, fields[i + 1].toString(), (request.has(key) ? request : entry).get(key).toString());
		}
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(entry.getString("date")).getTime();
		assertTrue(entry.getString("date"), Math.abs(System.currentTimeMillis() - at) < 60000);
	}

	/**
	 * Binding port 0 takes a free port, and the socket closes on return. The URL then points where
	 * nothing listens, so connections are refused.
	 */
	private static String closedServer() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	// ---- push

	/** Delivers a GCM message as the system does and runs the service it starts; the notification or null. */
	private Notification push(String message, String from) throws Exception {
		// Clearing earlier notifications lets the size check and lookup below see only this push's
		// result.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("ch.ixvevan.ixvevan")
				.putExtra("message", message);
		if (from != null)
			gcm.putExtra("from", from);
		app.sendBroadcast(gcm);
		idle();
		// The broadcast is expected to start GcmIntentService, and that intent is taken from the
		// shadow's record.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
		// onHandleIntent is not called by create(), so it is invoked by reflection with the same
		// intent.
		Method handle = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		// A one-slot array carries any throwable out of the lambda, to be rethrown as a test
		// failure.
		Throwable[] failure = new Throwable[1];
		// IntentService runs it on a worker thread; its stand-in work sleeps 5 x 5 s, each woken at once.
		Thread worker = new Thread(() -> {
			try {
				handle.invoke(service, started);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		worker.start();
		// Polls for up to 10 s. Each time the worker is in a timed wait it is interrupted, so
		// every sleep ends at once. join(1) keeps the loop from spinning.
		long end = System.currentTimeMillis() + 10000;
		while (worker.isAlive() && System.currentTimeMillis() < end) {
			if (worker.getState() == Thread.State.TIMED_WAITING)
				worker.interrupt();
			worker.join(1);
		}
		assertFalse("still working", worker.isAlive());
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		// The handler must have released its wake lock by the time it returns.
		assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(manager).size() <= 1);
		// Null when nothing was posted under NOTIFICATION_ID.
		return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	/** Taps the notification: the activities it starts, MainActivity first, told not to sync. */
	private List<Intent> tap(Notification n) throws Exception {
		// Sends the content intent as a tap would. The activities it starts are then taken from
		// the shadow one by one.
		n.contentIntent.send();
		List<Intent> opened = new ArrayList<>();
		// Each taken intent goes to index 0, which reverses the order the shadow hands them out.
		// The MainActivity-first check relies on that.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			opened.add(0, i);
		assertEquals(MainActivity.class.getName(), opened.get(0).getComponent().getClassName());
		// The default true means a missing UPDATE_DB extra fails too.
		assertFalse(opened.get(0).getBooleanExtra("UPDATE_DB", true));
		return opened;
	}

	/**
	 * Views whose text contains the given text, matched without regard to case; empty if there are
	 * none.
	 */
	private static List<View> findText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}
}
