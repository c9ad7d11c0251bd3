/*
 * Path segments and image URL templates for the web server; the statistics senders build request
 * URLs as Global.HTTP_SERVER + WEB_SERVER_VERSION + an endpoint name.
 */
package ch.ixvevan.global;

public class DomainServerUtility {
	/**
	 * Slashes on both ends let an endpoint name be appended directly, e.g. server + "/w-s7/" +
	 * "statistic".
	 */
	public static final String WEB_SERVER_VERSION = "/w-s7/";
	public static final String WEB_SERVER_INDEX = "index";
	public static final String WEB_SERVER_REDEEM = "redeem";
	public static final String WEB_SERVER_CODE_CHECK = "code";
	public static final String WEB_SERVER_USAGE_STATISTIC = "statistic";
	public static final String WEB_SERVER_READER_STATISTIC = "magazine-statistic";
	public static final String WEB_SERVER_PAIRING = "pairing";
	public static final String WEB_SERVER_REGISTRATION_CONTEST = "contest-user";
	public static final String WEB_SERVER_REQUEST_COUPON = "coupon";
	public static final String WEB_SERVER_REQUEST_OFFER = "offer";

	/**
	 * Arguments are the server base, a numeric id for %d and the file name, e.g. base, 3, "a.png"
	 * gives base/uploads/3/venue/150x150/a.png.
	 */
	public static final String ICON_IMAGE_FORMAT = "%s/uploads/%d/venue/150x150/%s";
	public static final String EVENT_IMAGE_FORMAT = "%s/uploads/%d/events/640x426/%s";
	public static final String CONTEST_IMAGE_FORMAT = "%s/uploads/%d/contests/640x426/%s";
	public static final String COUPON_IMAGE_FORMAT = "%s/uploads/%d/coupons/640x426/%s";
	public static final String OFFER_IMAGE_FORMAT = "%s/uploads/%d/offers/640x426/%s";
	/**
	 * Takes only the server base and file name, because the id segment is fixed.
	 */
	public static final String MAGAZINE_IMAGE_FORMAT = "%s/uploads/1/magazines/180x236/%s";
}
