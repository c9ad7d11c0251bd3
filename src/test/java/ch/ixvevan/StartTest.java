/*
 * Checks with Robolectric that every screen opens. One test stops the backend, then starts
 * MainActivity and expects it to open on the best deals section. It clicks each drawer menu item
 * and checks which fragment fills frame_container and that its view exists. It then follows the
 * scanner item into ScannerActivity. The other test builds RegistrationActivity from coupon extras
 * and also builds PairDeviceActivity.
 */
package ch.ixvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ch.ixvevan.ixvevan.AroundMeItemsFragments;
import ch.ixvevan.ixvevan.AroundMeStoreFragment;
import ch.ixvevan.ixvevan.CategoriesFragment;
import ch.ixvevan.ixvevan.CitiesFragment;
import ch.ixvevan.ixvevan.FavoritesFragment;
import ch.ixvevan.ixvevan.FeaturedFragment;
import ch.ixvevan.ixvevan.HelpSupportFragment;
import ch.ixvevan.ixvevan.MagazinesFragment;
import ch.ixvevan.ixvevan.MainActivity;
import ch.ixvevan.ixvevan.R;
import ch.ixvevan.ixvevan.RegistrationActivity;
import ch.ixvevan.qrcode.PairDeviceActivity;
import ch.ixvevan.qrcode.ScannerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	/** With no backend the start-up sync fails, and every section still opens. */
	@Test
	public void startsWithoutBackendAndOpensEverySection() {
		// The backend is stopped before startMain, so the screens below are checked with whatever
		// the failed start-up sync left.
		backend.stop();
		MainActivity main = startMain();
		assertEquals(main.getString(R.string.section_best_deals), main.getTitle().toString());
		assertTrue(section(main) instanceof FeaturedFragment);

		// menu and shown are parallel arrays: entry i of one goes with entry i of the other. A new
		// menu item needs an entry at the same position in both. Five sections show
		// FeaturedFragment, and favourites and wallet share FavoritesFragment.
		int[] menu = { R.id.action_all_offers, R.id.action_just_created, R.id.action_contests,
				R.id.action_this_week, R.id.action_events, R.id.action_items_around_me,
				R.id.action_venues_around_me, R.id.action_categories, R.id.action_cities,
				R.id.action_favorite_venues, R.id.action_wallet, R.id.action_magazines,
				R.id.action_help_support };
		Class<?>[] shown = { FeaturedFragment.class, FeaturedFragment.class, FeaturedFragment.class,
				FeaturedFragment.class, FeaturedFragment.class, AroundMeItemsFragments.class,
				AroundMeStoreFragment.class, CategoriesFragment.class, CitiesFragment.class,
				FavoritesFragment.class, FavoritesFragment.class, MagazinesFragment.class,
				HelpSupportFragment.class };
		for (int i = 0; i < menu.length; i++) {
			shadowOf(main).clickMenuItem(menu[i]);
			// Lets the work queued by the click run, so section() sees the swapped fragment rather
			// than the previous one.
			idle();
			assertEquals(shown[i], section(main).getClass());
			// A non-null view shows the fragment got through onCreateView, not just that it was
			// added.
			assertNotNull(section(main).getView());
		}

		// The scanner item swaps no fragment but starts an activity. Its recorded intent is
		// replayed to build ScannerActivity with the same extras.
		shadowOf(main).clickMenuItem(R.id.action_scanner);
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
		assertOpens(Robolectric.buildActivity(ScannerActivity.class, scan).setup().get());
	}

	@Test
	public void registrationAndPairingScreensOpen() {
		// The extras as RegistrationActivity reads them. The title check below expects COUPON_NAME
		// to become the activity title.
		Intent register = new Intent(app, RegistrationActivity.class)
				.putExtra("COUPON_ID", 2).putExtra("COUPON_NAME", "Free drink").putExtra("COUPON_SOLDOUT_VALUE", 5);
		Activity form = Robolectric.buildActivity(RegistrationActivity.class, register).setup().get();
		assertOpens(form);
		assertEquals("Free drink", form.getTitle().toString());
		assertOpens(Robolectric.buildActivity(PairDeviceActivity.class).setup().get());
	}

	/**
	 * The fragment currently in frame_container, or null if none has been added.
	 */
	private static Fragment section(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * Pending work runs first, so an activity that finishes itself or hides its window during
	 * start-up fails here.
	 */
	private static void assertOpens(Activity activity) {
		idle();
		assertTrue(!activity.isFinishing() && activity.getWindow().getDecorView().isShown());
	}
}
