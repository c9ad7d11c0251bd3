package ch.ixvevan.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ch.ixvevan.global.Global;
import ch.ixvevan.ixvevan.ContestDetailActivity;
import ch.ixvevan.ixvevan.CouponDetailActivity;
import ch.ixvevan.ixvevan.EventDetailActivity;
import ch.ixvevan.ixvevan.MainActivity;
import ch.ixvevan.ixvevan.OfferDetailActivity;
import ch.ixvevan.ixvevan.R;
import ch.ixvevan.ixvevan.WebViewMagazineReader;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles intents one at a time on a worker thread, so a slow message delays the
 * next one.
 */
public class GcmIntentService extends IntentService {
    /**
     * A single fixed id means each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    public static final String TAG = "GCM";
    
    private NotificationManager mNotificationManager;

    public GcmIntentService(){
        super("GcmIntentService");
    }

    /**
     * Every path, including empty extras and unknown types, ends by releasing the wake lock, so no
     * branch may return early.
     */
    @Override
    protected void onHandleIntent(Intent intent){
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()){  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             * */
        	
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // This text is not JSON, so sendNotification falls back to its default title and
                // message and opens only MainActivity.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i=0; i<5; i++) {
                    Log.i(TAG, "Working... " + (i+1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
               
                // Messages whose sender is google.com/iid are dropped without a notification. A
                // message with no sender still produces one.
                String from = extras.getString("from");             
                if (from != null){
                	if (!from.equals("google.com/iid")){
                		// Post notification of received message.
                		Log.i(TAG, "Received: " + extras.toString());
                		sendNotification(extras.getString(Global.EXTRA_MESSAGE, ""));
                		Log.i(TAG, "Received: " + extras.toString());
                	}
                }
                else {
                	sendNotification(extras.getString(Global.EXTRA_MESSAGE, ""));
                	Log.i(TAG, "Received: " + extras.toString());
                }    
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Put the GCM message into a notification and post it.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Stays null unless the type matches one of the five known kinds. In that case only
        // MainActivity is opened.
        Intent notificationIntent = null;
        Intent backIntent = new Intent(this.getApplicationContext(), MainActivity.class); 
		// getActivities starts the first intent outside any existing activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    backIntent.putExtra("UPDATE_DB", false);
        
        String titleNotification = "IxveVan Notification";
        String messageNotification = "New notification";
        
        try {
			JSONObject jMessage = new JSONObject(msg);
			
			// A missing type key throws here and leaves all defaults. A missing message key throws
			// later and keeps the title and intent already chosen.
			String type = jMessage.getString("type");
			
			// Types compare case-insensitively. At most one branch can match, because the five
			// names differ.
			if(type.equalsIgnoreCase("coupon")){
				titleNotification = getString(R.string.coupon_new);
				notificationIntent = new Intent(this.getApplicationContext(), CouponDetailActivity.class);
				notificationIntent.putExtra("COUPON_ID", jMessage.getInt("id"));
			}
			
			if(type.equalsIgnoreCase("event")){
				titleNotification = getString(R.string.event_new);
				notificationIntent = new Intent(this.getApplicationContext(), EventDetailActivity.class);
				notificationIntent.putExtra("EVENT_ID", jMessage.getInt("id"));
			}
			
			if(type.equalsIgnoreCase("offer")){
				titleNotification = getString(R.string.offer_new);
				notificationIntent = new Intent(this.getApplicationContext(), OfferDetailActivity.class);
				notificationIntent.putExtra("OFFER_ID", jMessage.getInt("id"));
			}
			
			if(type.equalsIgnoreCase("contest")){
				titleNotification = getString(R.string.contest_new);
				notificationIntent = new Intent(this.getApplicationContext(), ContestDetailActivity.class);
				notificationIntent.putExtra("CONTEST_ID", jMessage.getInt("id"));
			}
			
			if(type.equalsIgnoreCase("magazine")){
				titleNotification = getString(R.string.magazine_new);
				notificationIntent = new Intent(this.getApplicationContext(), WebViewMagazineReader.class);
				notificationIntent.putExtra("MAGAZINE_ID", jMessage.getInt("id"));
			}
			
			String jContentMessage = jMessage.getString("message");
			// An empty message keeps the default text "New notification".
			if(!jContentMessage.isEmpty()){
				messageNotification = jContentMessage;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}       
        
		NotificationCompat.Builder mBuilder;
		
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Auto-cancel removes the notification once it is tapped.
		mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(titleNotification)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageNotification))
				.setContentText(messageNotification).setSound(soundUri)
				.setAutoCancel(true);

		// Unknown or unparsable messages only open the main activity
		Intent[] intents = notificationIntent != null
				? new Intent[] { backIntent, notificationIntent }
				: new Intent[] { backIntent };

        // backIntent sits at the bottom of the stack, so pressing back from a detail screen
        // returns to MainActivity. FLAG_ONE_SHOT lets this PendingIntent fire only once, and
        // FLAG_UPDATE_CURRENT puts this message's item into one still pending for the same screen.
        PendingIntent contentIntent = PendingIntent.getActivities(this.getApplicationContext(), 0,
	            intents, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        
        mBuilder.setContentIntent(contentIntent);
		
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
