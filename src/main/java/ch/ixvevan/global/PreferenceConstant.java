/*
 * Keys for values kept in SharedPreferences: the last database update time, app run and engagement
 * flags, user profile fields and the device pairing code. DownloaderData reads the update time as
 * a long with default 0 and writes the current time in milliseconds after each update it applies.
 */
package ch.ixvevan.global;

public class PreferenceConstant {

	// Preference Tags
	public static final String PREF_LAST_DB_UPDATE_DATA_DATE = "lastDBUpdateDate";
	/**
	 * Values are found by exact key, so changing any of these strings loses data already saved
	 * under the old one.
	 */
	public static final String PREF_NUMBER_OF_APP_RUN = "numRun";
	public static final String PREF_LAST_APP_RUN_DATE_LONG = "runDateLong";
	public static final String PREF_SHARED_APP_ONE_SOCIAL_CHANNEL = "sharedApp";
	public static final String PREF_RATE_APP_STORE = "RateAppStore";
	public static final String PREF_LIKE_APP_FACEBOOK = "LikeAppFacebook";
	public static final String PREF_FOLLOW_APP_TWITTER = "FollowAppTwitter";

	public static final String PREF_USER_PHONE = "UPhone";
	public static final String PREF_USER_EMAIL = "UEMail";
	public static final String PREF_USER_FIRST_NAME = "UFirstName";
	public static final String PREF_USER_LAST_NAME = "ULastName";
	public static final String PREF_USER_ADDRESS = "UAddress";
	public static final String PREF_USER_ZIP = "UZIP";
	public static final String PREF_USER_CITY = "UCity";
	public static final String PREF_USER_COUNTRY = "Country";
	public static final String PREF_USER_BIRTH_DATE = "UBirthDate";
	public static final String PREF_PRIVACY_POLICY = "PrivacyPolicy";
	public static final String PREF_DEVICE_PAIR_CODE = "PairDeviceCode";
}
