/*
 * App-wide settings: server base, app id, contact addresses, analytics key, social profile URIs,
 * push registration keys and the preferences file name.
 */
package ch.ixvevan.global;

/* definitions */
public class Global {

	/**
	 * HTTP_SERVER, APP_ID and SENDER_ID are not final, so any code can reassign them and every
	 * later reader sees the new value.
	 */
	public static String HTTP_SERVER = "https://server.example";
	public static int APP_ID = 2;

	public static final String EMAIL_ADDRESS = "contact@mail.example";
	public static final String EMAIL_ADDRESS_COMMERCIAL = "contact@mail.example";

	// flurry stat
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	// social network
	public static final String FACEBOOK_APP = "fb://profile/000000000000000";
	public static final String FACEBOOK_LINK = "https://www.facebook.com/exampleapp/000000000000000";
	public static final String TWITTER_APP = "twitter://user?id=0000000000";
	public static final String TWITTER_LINK = "https://twitter.com/exampleapp";

	// Intent Extras
	public static final String EXTRA_MESSAGE = "message";

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Name of the SharedPreferences file where DownloaderData keeps the last database update time.
	 */
	public static final String PREFERENCES_NAME = "com.ibizajuice.ibiza";
}
