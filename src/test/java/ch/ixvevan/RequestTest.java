/*
 * Drives the coupon, offer, event and contest detail screens under Robolectric, from a row of the
 * main list through the registration form and back, and checks what each screen shows, shares and
 * stores. The open helper keeps the main activity and the intent it last started in fields, so
 * backToListAndWallet can hand a detail screen's result back to that same caller. A request always
 * runs in one order: tap the screen's button, answer the code dialog if the item asks for a code,
 * build the form from the intent the screen started, fill it, send it, then deliver the form's
 * result to the detail screen. Refusals and failures are read from the latest alert dialog's title
 * or the latest toast text.
 */
package ch.ixvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.ixvevan.database.Offer;
import ch.ixvevan.ixvevan.ContestDetailActivity;
import ch.ixvevan.ixvevan.CouponDetailActivity;
import ch.ixvevan.ixvevan.EventDetailActivity;
import ch.ixvevan.ixvevan.MainActivity;
import ch.ixvevan.ixvevan.OfferDetailActivity;
import ch.ixvevan.ixvevan.R;
import ch.ixvevan.ixvevan.RegistrationActivity;
import ch.ixvevan.ixvevan.VenueProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RequestTest extends AppTestBase {
	/**
	 * Started on the first call to open and reused, so a second open in the same test goes back
	 * through the same list.
	 */
	private MainActivity main;
	/**
	 * Intent of the screen the last open started; backToListAndWallet returns the detail's result
	 * against it, and a test can build a second screen from it.
	 */
	private Intent started;

	/** A mail app to share with, installed before any screen opens. */
	@Before
	public void installMailApp() {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail.example";
		mail.activityInfo.name = "mail.example.Send";
		// Gives ACTION_SEND with any type one handler, so the toolbar's share submenu has an
		// entry; share() takes its item 0.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
	}

	/** Shows the section, taps the row starting with the text, builds the screen it starts. */
	private <T extends Activity> T open(int section, String row, Class<T> type) {
		if (main == null)
			main = startMain();
		shadowOf(main).clickMenuItem(section);
		idle();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		int i = 0;
		// The search has no bound, so the caller must name a row that is in the section.
		while (!rows(list).get(i).startsWith(row))
			i++;
		// The click passes a null view, with the position also used as the row id.
		list.performItemClick(null, i, i);
		// The intent is read and the queue cleared, so later getNextStartedActivity calls on main
		// only see newer starts.
		started = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).clearNextStartedActivities();
		return build(type, started);
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}

	private static String text(Activity a, int id) {
		// Non-breaking spaces become plain spaces, so expected strings such as "CHF 240.00" can be
		// written with ordinary spaces.
		return ((TextView) a.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static void closeDialog() {
		// Presses OK and idles the looper so the dialog's click handler has run before the caller
		// checks its effects.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types the code into the code dialog and presses OK. */
	private static void enterCode(String code) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails early if the latest dialog is not the code prompt, rather than typing into some
		// other dialog.
		assertEquals("Code required", dialogTitle());
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The registration form the screen started, or null. */
	private RegistrationActivity form(Activity detail) {
		// getNextStartedActivity removes the intent from the queue, so a second call for the same
		// tap returns null.
		Intent next = shadowOf(detail).getNextStartedActivity();
		return next == null ? null : build(RegistrationActivity.class, next);
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static void fill(RegistrationActivity form) {
		// ids and texts are parallel arrays: the same index pairs a field with its text.
		int[] ids = {R.id.edit_first_name, R.id.edit_last_name, R.id.edit_email, R.id.edit_phone};
		String[] texts = {"Anna", "Rossi", "anna@mail.example", "+41 91 000 00 00"};
		for (int i = 0; i < ids.length; i++)
			type(form, ids[i], texts[i]);
		((CheckBox) form.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
	}

	/** Sends the form; its result goes back to the detail screen. */
	private void send(RegistrationActivity form, Activity detail) {
		form.findViewById(R.id.button_send_registration).performClick();
		idle();
		// Robolectric does not route results by itself; the form's result code and intent are
		// handed to the detail screen against the form's own intent.
		shadowOf(detail).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
	}

	/** Requests with the screen's button (and code), fills in and sends the form. */
	private RegistrationActivity request(Activity detail, int button, String code) {
		detail.findViewById(button).performClick();
		// A null code means the item asks for none and no dialog is answered.
		if (code != null)
			enterCode(code);
		RegistrationActivity form = form(detail);
		fill(form);
		send(form, detail);
		return form;
	}

	/** The text shared through the toolbar's share item to the mail app. */
	private static String share(Activity detail) {
		Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
		// Opening the share item fills its submenu; taking the first choice starts the send intent
		// whose text is returned.
		menu.performIdentifierAction(R.id.menu_share, 0);
		MenuBuilder choices = (MenuBuilder) menu.findItem(R.id.menu_share).getSubMenu();
		choices.performItemAction(choices.getItem(0), 0);
		return shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The map's uri and the venue profile's title, both opened from the menu. */
	private static String mapAndVenue(Activity detail) {
		// The position item starts an intent with a geo: uri; the venue item's intent is built
		// into a VenueProfile so its title can be read.
		shadowOf(detail).clickMenuItem(R.id.action_position);
		String map = shadowOf(detail).getNextStartedActivity().getDataString();
		shadowOf(detail).clickMenuItem(R.id.action_venue_profile);
		return map + " " + build(VenueProfile.class, shadowOf(detail).getNextStartedActivity()).getTitle();
	}

	private static boolean qrShown(Activity detail) {
		ImageView qr = (ImageView) detail.findViewById(R.id.image_qrcode);
		// Checks visibility and that the shown bitmap is 300 pixels wide.
		return qr.getVisibility() == View.VISIBLE && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 300;
	}

	/** Back from the detail screen: the list's rows, then the wallet's rows. */
	private String backToListAndWallet(Activity detail) {
		// The detail is finished before its result goes to main, as after a back press; the
		// section list is read first, then the wallet, giving two bracketed row lists joined by a
		// space.
		detail.finish();
		shadowOf(main).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		idle();
		String list = rows((ListView) main.findViewById(android.R.id.list)).toString();
		shadowOf(main).clickMenuItem(R.id.action_wallet);
		idle();
		return list + " " + rows((ListView) main.findViewById(android.R.id.list));
	}

	@Test
	public void couponIsRequestedFromItsDetailScreen() {
		CouponDetailActivity detail = open(R.id.action_all_offers, "Free drink", CouponDetailActivity.class);
		assertEquals("Free drink", text(detail, R.id.text_title_coupon));
		assertEquals("Limited discount, only 5 available", text(detail, R.id.text_coupon_limited));
		assertTrue(share(detail).startsWith("Coupon at Piazza Bar: Free drink until "));
		assertEquals("geo:46.005,8.952?q=46.005%2C8.952 Piazza Bar", mapAndVenue(detail));

		// isFinishing on the returned form shows it closed itself after a successful send.
		assertTrue(request(detail, R.id.button_use_discount, null).isFinishing());
		assertEquals("You obtained this discount", text(detail, R.id.text_coupon_limited));
		assertTrue(qrShown(detail));
		assertEquals(View.GONE, detail.findViewById(R.id.button_use_discount).getVisibility());
		// The pattern needs a "Free drink | Obtained" row both in the offers list and in the
		// wallet list.
		assertTrue(backToListAndWallet(detail).matches(".*Free drink \\| Obtained.*\\] \\[Free drink \\| Obtained.*\\]"));
	}

	@Test
	public void offerWithCodeIsRequestedFromItsDetailScreen() {
		OfferDetailActivity detail = open(R.id.action_all_offers, "Weekend room", OfferDetailActivity.class);
		assertEquals("Weekend room CHF 300.00 CHF 240.00", text(detail, R.id.text_title) + " " + text(detail, R.id.text_price) + " " + text(detail, R.id.text_disc_price));
		// The share text can hold non-breaking spaces, so it is normalised before the comparison.
		assertTrue(share(detail).replace('\u00a0', ' ').startsWith("Offer at Riva Hotel Weekend room at CHF 240.00 instead of CHF 300.00 until "));
		assertEquals("geo:46.167,8.7943?q=46.167%2C8.7943 Riva Hotel", mapAndVenue(detail));

		// The code is typed as "ROOM55" and the test expects the form's CODE extra to carry it as
		// "room55".
		assertEquals("room55", request(detail, R.id.button_use_discount, "ROOM55").getIntent().getStringExtra("CODE"));
		assertEquals("You obtained this discount", text(detail, R.id.text_offer_limited));
		assertTrue(qrShown(detail));
		assertTrue(backToListAndWallet(detail).matches("\\[Weekend room \\| Obtained.*\\] \\[Weekend room \\| Obtained.*\\]"));
	}

	@Test
	public void eventDetailShowsEventShareMapAndVenue() {
		EventDetailActivity detail = open(R.id.action_events, "Lake festival", EventDetailActivity.class);
		assertEquals("Lake festival Lakefront", text(detail, R.id.text_title_event) + " " + text(detail, R.id.text_location_description));
		// \S+ stands for the date part of the event time, which the check leaves open.
		assertTrue(share(detail).matches("Event at Riva Hotel \\S+ 18:00:00 presents Lake festival"));
		assertEquals("geo:46.169,8.799?q=46.169%2C8.799 Riva Hotel", mapAndVenue(detail));
	}

	@Test
	public void contestsAreSignedUpOnceOrSeveralTimes() {
		ContestDetailActivity single = open(R.id.action_contests, "Win a dinner", ContestDetailActivity.class);
		assertTrue(share(single).startsWith("Contest by Piazza Bar Dinner for two until "));
		// After one sign-up the single-registration contest disables its button and its rules text
		// starts with "Registered".
		request(single, R.id.button_register, null);
		assertFalse(single.findViewById(R.id.button_register).isEnabled());
		assertTrue(text(single, R.id.text_contest_rules_description).startsWith("Registered"));

		ContestDetailActivity multiple = open(R.id.action_contests, "Lucky draw", ContestDetailActivity.class);
		// Two sign-ups with the same code: the button stays enabled and the text counts both.
		request(multiple, R.id.button_register, "lucky7");
		request(multiple, R.id.button_register, "lucky7");
		assertTrue(multiple.findViewById(R.id.button_register).isEnabled());
		assertTrue(text(multiple, R.id.text_contest_rules_description).contains("You signed up 2 times"));
	}

	@Test
	public void registrationFormKeepsDetailsAndRefusesIncompleteForms() {
		OfferDetailActivity detail = open(R.id.action_all_offers, "Leather bag", OfferDetailActivity.class);
		detail.findViewById(R.id.button_use_discount).performClick();
		RegistrationActivity form = form(detail);
		// Kept so the end of this block can show that neither refusal opened a new dialog; both
		// show only a toast.
		Dialog shown = ShadowDialog.getLatestDialog();
		fill(form);
		// A lone space counts as an empty email and draws the same refusal as a missing field.
		type(form, R.id.edit_email, " ");
		form.findViewById(R.id.button_send_registration).performClick();
		assertEquals("Please fill in first name, last name, email and phone", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_email, "anna@mail.example");
		((CheckBox) form.findViewById(R.id.checkbox_privacy_policy)).setChecked(false);
		form.findViewById(R.id.button_send_registration).performClick();
		assertEquals("Please accept the privacy policy", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());
		// The form stays open after each refusal.
		assertFalse(form.isFinishing());

		((CheckBox) form.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
		type(form, R.id.edit_city, "Lugano");
		send(form, detail);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Offer 2 is the "Leather bag" row; after the send the stored offer holds the asserted
		// number 4, a uid starting "O2-" and a non-empty QR code.
		Offer offer = db().getOffer(2);
		assertEquals(4, offer.getPersonalONumber());
		assertTrue(offer.getUid().startsWith("O2-") && !offer.getQrcode().isEmpty());

		// A new form for another item opens with the first name, the city and the privacy box kept
		// from the earlier send.
		CouponDetailActivity coupon = open(R.id.action_all_offers, "Free drink", CouponDetailActivity.class);
		coupon.findViewById(R.id.button_use_discount).performClick();
		RegistrationActivity next = form(coupon);
		assertEquals("Anna Lugano", text(next, R.id.edit_first_name) + " " + text(next, R.id.edit_city));
		assertTrue(((CheckBox) next.findViewById(R.id.checkbox_privacy_policy)).isChecked());
	}

	@Test
	public void codeCheckLeadsOnOnlyForTheItemsCode() {
		CouponDetailActivity detail = open(R.id.action_all_offers, "Spa discount", CouponDetailActivity.class);
		detail.findViewById(R.id.button_use_discount).performClick();
		// A code that belongs to another item gets "Not valid" and starts no form; the item's own
		// code then reaches the form in its CODE extra.
		enterCode("room55");
		assertEquals("Not valid", dialogTitle());
		assertNull(form(detail));

		detail.findViewById(R.id.button_use_discount).performClick();
		enterCode("spa2024");
		assertEquals("spa2024", form(detail).getIntent().getStringExtra("CODE"));
	}

	@Test
	public void itemNotStoredLocallyIsSyncedFirst() {
		// Contest 3 is deleted from the backend stub before either screen is built, and both
		// screens are started straight by id rather than from the list.
		backend.delete("contest", 3);
		CouponDetailActivity detail = build(CouponDetailActivity.class, new Intent(app, CouponDetailActivity.class).putExtra("COUPON_ID", 3));
		assertEquals("Spa discount Riva Spa", text(detail, R.id.text_title_coupon) + " " + text(detail, R.id.text_location_description));

		ContestDetailActivity gone = build(ContestDetailActivity.class, new Intent(app, ContestDetailActivity.class).putExtra("CONTEST_ID", 3));
		// With contest 3 deleted, its screen shows "Not available" and finishes once the dialog is
		// closed.
		assertEquals("Not available", dialogTitle());
		closeDialog();
		assertTrue(gone.isFinishing());
	}

	@Test
	public void soldOutAnswersShowSoldOut() {
		CouponDetailActivity coupon = open(R.id.action_all_offers, "Free drink", CouponDetailActivity.class);
		// Coupon 2's counter is set to 5, the same count its limited text names, before the
		// request is sent.
		backend.setLimitCounter("coupon", 2, 5);
		RegistrationActivity form = request(coupon, R.id.button_use_discount, null);
		assertEquals("Sold out", dialogTitle());
		closeDialog();
		assertTrue(form.isFinishing());
		assertEquals("This limited discount is sold out", text(coupon, R.id.text_coupon_limited));
		assertEquals(View.GONE, coupon.findViewById(R.id.button_use_discount).getVisibility());

		OfferDetailActivity offer = open(R.id.action_all_offers, "Leather bag", OfferDetailActivity.class);
		// Offer 2's counter is set to 10; here only the screen's sold-out text is checked, not the
		// dialog.
		backend.setLimitCounter("offer", 2, 10);
		request(offer, R.id.button_use_discount, null);
		assertEquals("This limited discount is sold out", text(offer, R.id.text_offer_limited));
	}

	@Test
	public void refusedAndFailedRequestsTellTheUser() {
		// The same single-registration contest open on two screens: the second sign-up is refused.
		ContestDetailActivity first = open(R.id.action_contests, "Win a dinner", ContestDetailActivity.class);
		// A second screen for the same contest, built from the same intent before either has
		// signed up.
		ContestDetailActivity second = build(ContestDetailActivity.class, started);
		request(first, R.id.button_register, null);
		RegistrationActivity again = request(second, R.id.button_register, null);
		assertEquals("Already registered", dialogTitle());
		closeDialog();
		assertTrue(again.isFinishing());

		ContestDetailActivity contest = open(R.id.action_contests, "Golden ticket", ContestDetailActivity.class);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back after the offline case.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// No active network: the code check stops with "No internet connection" before any form
		// starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		contest.findViewById(R.id.button_register).performClick();
		enterCode("golden9");
		assertEquals("No internet connection", dialogTitle());
		assertNull(form(contest));

		shadowOf(cm).setActiveNetworkInfo(online);
		contest.findViewById(R.id.button_register).performClick();
		enterCode("golden9");
		RegistrationActivity form = form(contest);
		fill(form);
		// The backend stops after the form is filled, so only the send fails; the dialog shows and
		// the form stays open.
		backend.stop();
		form.findViewById(R.id.button_send_registration).performClick();
		idle();
		assertEquals("No internet connection", dialogTitle());
		assertFalse(form.isFinishing());
	}

	@Test
	public void pricesAreFormattedByCurrency() throws Exception {
		main = startMain();
		// Each pair is a currency code and the discounted price text expected for 240.00 in it.
		String[][] cases = {{"USD", "$240.00"}, {"GBP", "\u00a3240.00"}, {"EUR", "240,00 \u20ac"}, {"CHF", "CHF 240.00"}};
		for (int i = 0; i < cases.length; i++) {
			// Each case gets its own offer id, 20 to 23, so every insert adds a new offer instead
			// of updating the last one.
			JSONObject offer = new JSONObject("{venue_id:3, name:Room, description:'', expiration_datetime:'2099-01-01 00:00:00', deal:0,"
					+ " price:'300.00', discounted_price:'240.00', image:'r.jpg', limit:0, request_code:0, location:null}")
					.put("offer_id", 20 + i).put("currency", cases[i][0]);
			db().insertOrUpdateOffers(new JSONArray().put(offer));
			OfferDetailActivity detail = build(OfferDetailActivity.class, new Intent(app, OfferDetailActivity.class).putExtra("OFFER_ID", 20 + i));
			// The currency code is the assertion message, so a failure names the case.
			assertEquals(cases[i][0], cases[i][1], text(detail, R.id.text_disc_price));
		}
	}
}
