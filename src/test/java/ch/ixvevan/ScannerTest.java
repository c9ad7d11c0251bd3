/*
 * Hands scanned texts to the scanner screen as its camera view would and checks which screen,
 * dialog or status text follows, and covers pairing the device and redeeming a coupon's QR code.
 * scan wraps a JSON payload with BackendStub.encrypt; scanText calls handleResult and then joins
 * the worker threads it spawned, so results are in place before assertions run. Expiry dates are
 * built from today's date, so the valid and expired cases stay so on any run. Redeem tests first
 * register a coupon through its form, decode the PNG stored for it with ZXing, and scan that text
 * on an unpaired or a paired device.
 */
package ch.ixvevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.ixvevan.global.Global;
import ch.ixvevan.global.PreferenceConstant;
import ch.ixvevan.ixvevan.ContestDetailActivity;
import ch.ixvevan.ixvevan.CouponDetailActivity;
import ch.ixvevan.ixvevan.EventDetailActivity;
import ch.ixvevan.ixvevan.MainActivity;
import ch.ixvevan.ixvevan.OfferDetailActivity;
import ch.ixvevan.ixvevan.R;
import ch.ixvevan.ixvevan.RegistrationActivity;
import ch.ixvevan.qrcode.PairDeviceActivity;
import ch.ixvevan.qrcode.ScannerActivity;
import ch.ixvevan.stub.BackendStub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScannerTest extends AppTestBase {

	@Test
	public void promotionQrOpensCouponAndChecksItsCompleteCode() {
		ScannerActivity scanner = openScanner(startMain());
		// An edata of tomorrow keeps the payload unexpired; with "cc" true the coupon screen goes
		// on to the form using the scanned code.
		scan(scanner, "{\"qt\":1,\"qv\":1,\"type\":\"coupon\",\"id\":3,\"code\":\"spa2024\",\"cc\":true,\"edata\":\"" + LocalDate.now().plusDays(1) + "\"}");
		Intent detail = started(scanner, CouponDetailActivity.class);
		assertEquals(3, detail.getIntExtra("COUPON_ID", -1));
		CouponDetailActivity coupon = Robolectric.buildActivity(CouponDetailActivity.class, detail).setup().get();
		idle();
		// The backend accepted the code, so the registration opens with it.
		assertEquals("spa2024", started(coupon, RegistrationActivity.class).getStringExtra("CODE"));
	}

	@Test
	public void promotionKindsIdListsAndPartialCodes() {
		ScannerActivity scanner = openScanner(startMain());
		String until = ",\"edata\":\"" + LocalDate.now().plusDays(1) + "\"}";
		// An id list reaches the offer screen whole as OFFER_IDS; the screen shows the title of
		// offer 2, the second id.
		scan(scanner, "{\"qt\":1,\"qv\":2,\"type\":\"offer\",\"id\":[99,2]" + until);
		Intent offer = started(scanner, OfferDetailActivity.class);
		assertArrayEquals(new int[] {99, 2}, offer.getIntArrayExtra("OFFER_IDS"));
		Activity offerScreen = Robolectric.buildActivity(OfferDetailActivity.class, offer).setup().get();
		assertEquals("Leather bag", ((TextView) offerScreen.findViewById(R.id.text_title)).getText().toString());

		// The type is matched regardless of case; with "cc" false the contest screen asks for the
		// code and prefills the dialog with the scanned part.
		scan(scanner, "{\"qt\":1,\"qv\":1,\"type\":\"Contest\",\"id\":[3],\"code\":\"gold\",\"cc\":false" + until);
		Intent contest = started(scanner, ContestDetailActivity.class);
		assertEquals(3, contest.getIntExtra("CONTEST_ID", -1));
		assertFalse(contest.getBooleanExtra("CODE_COMPLETE", true));
		Robolectric.buildActivity(ContestDetailActivity.class, contest).setup();
		AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.code_required), shadowOf(codeDialog).getTitle().toString());
		assertEquals("gold", ((EditText) shadowOf(codeDialog).getView()).getText().toString());

		// A single id, not a list, gives an EVENT_ID extra.
		scan(scanner, "{\"qt\":1,\"qv\":1,\"type\":\"event\",\"id\":2" + until);
		assertEquals(2, started(scanner, EventDetailActivity.class).getIntExtra("EVENT_ID", -1));
	}

	@Test
	public void badPromotionScansShowTheirDialogAndRearmTheScanner() {
		ScannerActivity scanner = openScanner(startMain());
		// Each case is a scanned text and the dialog title it must raise: yesterday's edata, no
		// edata, text that is not an encrypted payload, an unknown qv, and no qt or qv.
		String[][] cases = {
				{BackendStub.encrypt("{\"qt\":1,\"qv\":1,\"type\":\"coupon\",\"id\":1,\"edata\":\"" + LocalDate.now().minusDays(1) + "\"}"), app.getString(R.string.expired)},
				{BackendStub.encrypt("{\"qt\":1,\"qv\":1,\"type\":\"coupon\",\"id\":1}"), app.getString(R.string.not_valid)},
				{"not a code of ours", app.getString(R.string.not_valid)},
				{BackendStub.encrypt("{\"qt\":1,\"qv\":3,\"type\":\"coupon\",\"id\":1}"), app.getString(R.string.not_supported)},
				{BackendStub.encrypt("{\"type\":\"coupon\",\"id\":1}"), app.getString(R.string.not_supported)}};
		TextView status = (TextView) scanner.findViewById(R.id.scanner_text_result);
		for (String[] c : cases) {
			// The earlier dialog is kept so the check proves each case raised a new one.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			scanText(scanner, c[0]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(c[1], dialog != before && dialog.isShowing());
			assertEquals(c[1], shadowOf(dialog).getTitle().toString());
			assertNull(shadowOf(scanner).getNextStartedActivity());
			// After OK the status text is back to the scan prompt, showing the scanner takes input
			// again.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(app.getString(R.string.place_barcode_to_scan), status.getText().toString());
		}
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// An unknown type raises no dialog; only the status text reports it and no screen starts.
		scan(scanner, "{\"qt\":1,\"qv\":1,\"type\":\"magazine\",\"id\":1,\"edata\":\"" + LocalDate.now().plusDays(1) + "\"}");
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Unexpected problem with the QRCode", status.getText().toString());
		assertNull(shadowOf(scanner).getNextStartedActivity());
	}

	@Test
	public void pairingCodeFromHelpAndSupportIsCheckedAndItsTokenKept() {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_help_support);
		idle();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Relies on the pairing row being at index 12 of the help list.
		assertEquals(app.getString(R.string.pair_device), rows(list).get(12));
		list.performItemClick(list.getChildAt(12), 12, 12);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PairDeviceActivity.class.getName(), intent.getComponent().getClassName());
		PairDeviceActivity pair = Robolectric.buildActivity(PairDeviceActivity.class, intent).setup().get();
		pair(pair, "pair-lakeside");
		assertEquals(app.getString(R.string.pairing_completed), ShadowToast.getTextOfLatestToast());
		assertTrue(pair.isFinishing());
		// A successful pairing stores a non-empty token in the app's preferences.
		assertFalse(pairToken().isEmpty());
	}

	@Test
	public void wrongOrEmptyPairingCodeIsRefused() {
		PairDeviceActivity pair = Robolectric.buildActivity(PairDeviceActivity.class).setup().get();
		// A code of only spaces is refused by toast before any dialog.
		pair(pair, "   ");
		assertEquals(app.getString(R.string.pairing_code_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pair(pair, "pair-nowhere");
		assertEquals(app.getString(R.string.not_valid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(pair.isFinishing());
		// No token is stored after either refusal; pairToken gives "" when none exists.
		assertEquals("", pairToken());
	}

	@Test
	public void redeemQrRedeemsOnceOnAPairedDevice() throws Exception {
		MainActivity main = startMain();
		// The QR is read before the device is paired, so registration does not depend on pairing.
		String qr = registerCouponAndReadItsQr(2);
		pair(Robolectric.buildActivity(PairDeviceActivity.class).setup().get(), "pair-lakeside");
		ScannerActivity scanner = openScanner(main);
		scanText(scanner, qr);
		AlertDialog valid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.valid_discount), shadowOf(valid).getTitle().toString());
		// The valid dialog's message ends with the coupon title and the registrant's name.
		assertTrue(shadowOf(valid).getMessage().toString().endsWith("Free drink\n\nAnna Muster"));
		valid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The same QR scanned again is reported as already used.
		scanText(scanner, qr);
		assertEquals(app.getString(R.string.already_used), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void redeemQrOfAnotherStoreOrOnAnUnpairedDeviceIsRefused() throws Exception {
		MainActivity main = startMain();
		String qr = registerCouponAndReadItsQr(2);
		// Scanned before any pairing, the redeem QR is refused as not supported.
		scanText(openScanner(main), qr);
		assertEquals(app.getString(R.string.not_supported), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Paired with another code, the same QR is refused as belonging to another store.
		pair(Robolectric.buildActivity(PairDeviceActivity.class).setup().get(), "pair-riva");
		ScannerActivity scanner = openScanner(main);
		scanText(scanner, qr);
		assertEquals(app.getString(R.string.invalid_store), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A uid the backend never issued.
		scan(scanner, "{\"qt\":2,\"qv\":1,\"id\":2,\"type\":\"coupon\",\"uid\":\"C2-NOTOURS\"}");
		assertEquals(app.getString(R.string.not_valid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private ScannerActivity openScanner(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_scanner);
		idle();
		return Robolectric.buildActivity(ScannerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static Intent started(Activity from, Class<?> screen) {
		// Consumes the next intent started for result and fails if it targets another screen.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void scan(ScannerActivity scanner, String json) {
		scanText(scanner, BackendStub.encrypt(json));
	}

	/** Hands the text to the scanner as its camera view would, then waits for its worker thread. */
	private static void scanText(ScannerActivity scanner, String text) {
		// Threads alive before the scan are recorded so only the ones it started are joined.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Joins only plain Thread objects with Java's default "Thread-" names, up to ten
			// seconds each, leaving pool and framework threads alone.
			if (!before.contains(thread) && thread.getClass() == Thread.class && thread.getName().startsWith("Thread-")) {
				try {
					thread.join(10000);
				} catch (InterruptedException e) {
					// An interrupted wait is turned into a test failure.
					throw new AssertionError(e);
				}
			}
		}
		// Runs UI work the worker posted back to the main looper.
		idle();
	}

	private static void pair(PairDeviceActivity pair, String code) {
		((EditText) pair.findViewById(R.id.edit_pair_code)).setText(code);
		// The first Button found in the window is pressed, since the pair screen's button is found
		// without an id.
		findButton(pair.getWindow().getDecorView()).performClick();
		idle();
	}

	private static Button findButton(View view) {
		// Depth-first search: returns the first Button met, or null when the tree has none.
		if (view instanceof Button)
			return (Button) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button button = findButton(((ViewGroup) view).getChildAt(i));
			if (button != null)
				return button;
		}
		return null;
	}

	private String pairToken() {
		return app.getSharedPreferences(Global.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(PreferenceConstant.PREF_DEVICE_PAIR_CODE, "");
	}

	/** Requests the limited coupon as a user does and reads the QR code the stored PNG shows. */
	private String registerCouponAndReadItsQr(int couponId) throws Exception {
		Intent intent = new Intent(app, CouponDetailActivity.class).putExtra("COUPON_ID", couponId);
		CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.button_use_discount).performClick();
		Intent form = started(detail, RegistrationActivity.class);
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, form).setup().get();
		((EditText) registration.findViewById(R.id.edit_first_name)).setText("Anna");
		((EditText) registration.findViewById(R.id.edit_last_name)).setText("Muster");
		((EditText) registration.findViewById(R.id.edit_email)).setText("anna@mail.example");
		((EditText) registration.findViewById(R.id.edit_phone)).setText("0791234567");
		((CheckBox) registration.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
		registration.findViewById(R.id.button_send_registration).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
		// The coupon's QR code is stored as Base64 text of a PNG.
		String png = db().getCoupon(couponId).getQrcode();
		assertNotNull(png);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(png, Base64.DEFAULT)));
		// Pixels are read as packed ARGB ints, row by row, which RGBLuminanceSource takes as is.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		// PURE_BARCODE tells ZXing the image holds only the code, unrotated, so no search for it
		// is needed.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}
}
