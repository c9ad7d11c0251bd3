/*
 * Builds a fixed support menu of header rows and action rows, and maps each tap to an action by
 * its list position. The actions compose a support email, share the app, open the website, open
 * the Twitter or Facebook page, or start the device pairing screen. The email, share and social
 * actions also log an analytics event through FlurryAgent or FlurryLoggerHelper. The switch in
 * onListItemClick relies on the exact order in which onCreateView adds rows, so inserting,
 * removing or reordering a row shifts every later case.
 */
package ch.ixvevan.ixvevan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import ch.ixvevan.global.FlurryLoggerHelper;
import ch.ixvevan.global.Global;
import ch.ixvevan.listview.adapter.HelpItemAdapter;
import ch.ixvevan.listview.item.HelpItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.SectionItem;
import ch.ixvevan.qrcode.PairDeviceActivity;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HelpSupportFragment extends ListFragment
{
    /**
     * Rows in display order; click positions index into this list.
     */
    ArrayList<ILItem> items = new ArrayList<ILItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_support_help, container, false);
        // Rebuilt each time the view is created, so rows are not added twice when the view is
        // recreated.
        items = new ArrayList<ILItem>();

        // The resulting positions are: 0 header, 1 to 4 email requests, 5 header, 6 share, 7
        // header, 8 website, 9 Twitter, 10 Facebook, 11 header and 12 pairing.
        items.add(new SectionItem(this.getString(R.string.help)));
        items.add(new HelpItem(this.getString(R.string.general_feedback)));
        items.add(new HelpItem(this.getString(R.string.report_a_bug)));
        items.add(new HelpItem(this.getString(R.string.request_a_feature)));
        items.add(new HelpItem(this.getString(R.string.become_a_partner)));
        items.add(new SectionItem(this.getString(R.string.help_us_grow)));
        items.add(new HelpItem(this.getString(R.string.tell_your_friends)));
        items.add(new SectionItem(this.getString(R.string.follow_ixvevan)));
        items.add(new HelpItem(this.getString(R.string.web)));
        items.add(new HelpItem(this.getString(R.string.twitter_ixvevan)));
        items.add(new HelpItem(this.getString(R.string.facebook)));
        items.add(new SectionItem(this.getString(R.string.partner_area)));
        items.add(new HelpItem(this.getString(R.string.pair_device)));

        HelpItemAdapter adapter = new HelpItemAdapter(this.getActivity(), items);
        this.setListAdapter(adapter);

        return rootView;
    }

    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Header rows do nothing. Each click gets a fresh parameter map for its analytics event,
        // so no values leak between clicks.
        if (!this.items.get(position).isSection())
        {
            Map<String, String> eventParams = new HashMap<String, String>();

            switch (position)
            {
                // Positions 1 to 4 all compose an email to the support address and differ only in
                // the subject and the logged parameters. The message/rfc822 type steers the
                // chooser toward email apps, and when none can take it a toast is shown instead.
                case 1:
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@shop.example" });
                    i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");

                    try
                    {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(this.getActivity(), this.getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                    }

                    // The event is logged even when no email app was found, because this runs
                    // after the try block.
                    eventParams.put("to", "support@shop.example");
                    eventParams.put("subject", "Feedback");

                    FlurryAgent.logEvent("Feedback_E-Mail", eventParams, true);

                    break;

                case 2:
                    Intent i2 = new Intent(Intent.ACTION_SEND);
                    i2.setType("message/rfc822");
                    i2.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@shop.example" });
                    i2.putExtra(Intent.EXTRA_SUBJECT, "Bug Android");

                    try
                    {
                        startActivity(Intent.createChooser(i2, "Send mail..."));
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(this.getActivity(), this.getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                    }

                    eventParams.put("to", "support@shop.example");
                    eventParams.put("subject", "Bug Android");

                    FlurryAgent.logEvent("Feedback_E-Mail", eventParams, true);

                    break;

                case 3:
                    Intent i3 = new Intent(Intent.ACTION_SEND);
                    i3.setType("message/rfc822");
                    i3.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@shop.example" });
                    i3.putExtra(Intent.EXTRA_SUBJECT, "Feature Android");

                    try
                    {
                        startActivity(Intent.createChooser(i3, "Send mail..."));
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(this.getActivity(), this.getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                    }

                    eventParams.put("to", "support@shop.example");
                    eventParams.put("subject", "Feature Android");

                    FlurryAgent.logEvent("Feedback_E-Mail", eventParams, true);

                    break;

                case 4:
                    Intent i4 = new Intent(Intent.ACTION_SEND);
                    i4.setType("message/rfc822");
                    i4.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@shop.example" });
                    i4.putExtra(Intent.EXTRA_SUBJECT, "Become a partner request");

                    try
                    {
                        startActivity(Intent.createChooser(i4, "Send mail..."));
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(this.getActivity(), this.getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                    }

                    eventParams.put("to", "support@shop.example");
                    eventParams.put("subject", "Become a partner request");

                    FlurryAgent.logEvent("Feedback_E-Mail", eventParams, true);

                    break;

                // The shared text is the app description plus the store listing address built from
                // the package name, so it points to whichever build is installed. The network is
                // logged as unknown because this code does not learn which app the user picked.
                case 6: //share

                    String appPackageName = this.getActivity().getPackageName();

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.share_app_description) + " http://play.google.com/store/apps/details?id=" +
                            appPackageName);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);

                    eventParams.put("network", "unknown");

                    FlurryAgent.logEvent("App_Shared", eventParams, true);
                    break;

                case 8: //Open website
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example"));
                    startActivity(browserIntent);

                    eventParams.put("website", "www.shop.example");

                    FlurryAgent.logEvent("Open_Website", eventParams, true);
                    break;

                // Tries the Twitter app's own link scheme first. If no app handles it,
                // startActivity throws and the web page from Global.TWITTER_LINK opens instead.
                // The follow is logged on either path.
                case 9: //Open twitter
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?id=" + "1234567890"));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.TWITTER_LINK));
                        startActivity(intent2);
                    }

                    FlurryLoggerHelper.logFollowTwitterApp(Global.TWITTER_LINK);

                    break;

                // Uses the same fallback for Facebook: the app scheme first, then the web profile
                // if that fails. The like is logged either way.
                case 10: //Open facebook
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + "100000000000000"));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp/" + "100000000000000"));
                        startActivity(intent2);
                    }

                    FlurryLoggerHelper.logLikeFacebookApp("https://www.facebook.com/exampleapp/100000000000000");
                    break;

                // Starts the pairing screen from the host activity; execution then reaches
                // default, which only breaks.
                case 12:

                    Intent myIntent = new Intent(this.getActivity(), PairDeviceActivity.class);
                    this.getActivity().startActivity(myIntent);
                default:
                    break;
            }
        }
        // Called for every row, headers included.
        super.onListItemClick(l, v, position, id);
    }

}
