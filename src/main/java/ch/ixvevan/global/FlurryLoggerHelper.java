/*
 * Reports three social actions to Flurry analytics: rating the app, liking on Facebook and
 * following on Twitter, each as a named event carrying one string parameter.
 */
package ch.ixvevan.global;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLoggerHelper {

	public static void logRateApp(String app) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("APP", app);
		// The true argument logs this as a timed event.
		FlurryAgent.logEvent("Rate_App", eventParams, true);
	}

	public static void logLikeFacebookApp(String page) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("Page", page);
		FlurryAgent.logEvent("Facebook_Like", eventParams, true);
	}

	public static void logFollowTwitterApp(String page) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("Page", page);
		FlurryAgent.logEvent("Follow_Twitter", eventParams, true);
	}
}
