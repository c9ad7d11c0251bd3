/*
 * Shows one contest from the local database, found by a single id or by the first id in a list
 * that resolves, and downloads fresh data in the background when nothing is stored. Once a contest
 * is loaded, updateView fills the layout and menu, and automaticRegistration may validate a
 * passed-in code or ask for one. Code checks run through JSONCodeChecker, whose callback opens
 * RegistrationActivity with request code 1, and a RESULT_OK from it reloads the contest and
 * redraws. needUpdatePreviousActivity collects changes (download, first view, registration) and
 * finish turns it into RESULT_OK for the caller.
 */
package ch.ixvevan.ixvevan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.ixvevan.database.Contest;
import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.global.DomainServerUtility;
import ch.ixvevan.global.Global;
import ch.ixvevan.json.CodeAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderData;
import ch.ixvevan.json.JSONCodeChecker;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ContestDetailActivity extends AppCompatActivity implements DownloaderAsyncTaskCompleteListener,CodeAsyncTaskCompleteListener
{
	private ShareActionProvider mShareActionProvider;
	private Menu menu;
	private Contest contest;
	private int contestID;
	/**
	 * Fallback ids, tried in order only when no single CONTEST_ID was passed.
	 */
	private int[] contestIds;
	/**
	 * Set whenever stored data may have changed (download, first view, registration) and read by
	 * finish to report RESULT_OK.
	 */
	private boolean needUpdatePreviousActivity;
	private String code; // code to validate
	/**
	 * True sends the passed code straight to validation; false opens the input dialog prefilled
	 * with it so the user can finish typing.
	 */
	private boolean codeComplete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest_detail);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
		// set the flag that say if the calling activity has to be updated or not
	    needUpdatePreviousActivity = false;

		final DatabaseHelper db = DatabaseHelper.getInstance(this);
 
		// get id passed from the opening activity and find the contest in database 
		Bundle extras = getIntent().getExtras();
		// -1 marks a missing single id and is what enables the list fallback below.
		this.contestID = extras.getInt("CONTEST_ID",-1);
		this.contestIds = extras.getIntArray("CONTEST_IDS");
		this.contest = db.getContest(this.contestID);
		this.code = extras.getString("CODE", null);
		this.codeComplete = extras.getBoolean("CODE_COMPLETE");
		setTitle("");
		
		// if no single id was passed, try the list of ids
		if(this.contestID == -1 && this.contestIds != null)
		{
			// The first id that has a stored contest wins, e.g. ids {7, 12} with only 12 stored
			// leaves contestID = 12 and stops the loop.
			for(int id : this.contestIds) 
			{
				contest = db.getContest(id);
				if(contest != null)
				{
					contestID = id;
					break;
				}
			}
		}
		 
		// With no local contest a download starts, and onDownloaderTaskComplete repeats this
		// lookup; the caller is flagged because the download can change what it lists.
		if(contest == null)
		{
			DownloaderData data = new DownloaderData(this, this);
			data.execute();
			needUpdatePreviousActivity = true;
		}
		else
		{
			updateView();
			// Runs only after a contest is loaded, since automaticRegistration reads its flags
			// without a null check.
			automaticRegistration();
		}	
	}
	/**
	 * Acts only on code-protected contests with a passed code: a single-registration contest
	 * already used shows an "only once" alert and drops the code, otherwise a complete code is
	 * validated and a partial one goes to the input dialog.
	 */
	private void automaticRegistration()
	{
		if(code == null || contest.isCodeRequired() == false)
			return;
		
		if(contest.isMultipleRegistration() == false && contest.getDiscountUsed() != 0)
		{
			// display error message: You can register only once!
			AlertDialog alertDialog = new AlertDialog.Builder(ContestDetailActivity.this).create();
			alertDialog.setTitle(R.string.already_registered);
			alertDialog.setMessage(getString(R.string.sorry_you_can_register_only_once));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
			});
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();
			// code is not valid
			code = null;
			codeComplete = false;
		}
		else if(codeComplete)
		{
			validateCode(code);
		}
		else
		{
			displayAlertToInsertCode(code);
		}
	}
	
	private void updateView() 
	{
		// Each view lookup is null-checked below, so the layout may leave out any of these
		// widgets.
		ImageView imageDetail = (ImageView) findViewById(R.id.image_contest_detail);
		TextView title = (TextView)findViewById(R.id.text_title_contest);
		TextView date = (TextView)findViewById(R.id.text_date_contest);
		TextView contestRules = (TextView)findViewById(R.id.text_contest_rules_description);
		TextView sponsor = (TextView)findViewById(R.id.text_sponsor_contest);
		TextView contestDescription = (TextView)findViewById(R.id.text_description_contest);
		TextView prize = (TextView)findViewById(R.id.text_prize_contest);
		TextView webSite = (TextView)findViewById(R.id.text_web_site);
		Button registerButton = (Button)findViewById(R.id.button_register);
		TextView locationDescription = (TextView)findViewById(R.id.text_location_description);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

		if(imageDetail != null)
		{
			// load the image using Picasso
			String url = String.format(DomainServerUtility.CONTEST_IMAGE_FORMAT, Global.HTTP_SERVER, contest.getIdUser(), contest.getImageURL());
			Picasso.with(this).load(url).placeholder(R.drawable.placeholder_detail).into(imageDetail);
		}
		
		if(title != null)
			title.setText(contest.getName());
		
		if(date != null)
			date.setText(sdf.format(contest.getExpireDate()));
		
		if(contestRules != null)
		{
			String contestType = null;
			String registration = null;
			String registrationStatus = null;
			String infoWebSiteString = "\n" + getString(R.string.for_more_information) + " www.promoter.example/contest-rules";
			// Multiple-registration contests show how often the user signed up: 0 gives "not yet
			// registered", 1 the singular wording, 3 gives "you signed up 3" with the plural
			// wording.
			if(contest.isMultipleRegistration())
			{
				contestType = getString(R.string.contest_activable_by_code);
				registration = getString(R.string.increase_winning);
				
				if(contest.getDiscountUsed() == 0)
					registrationStatus = getString(R.string.not_yet_registered);
				else if(contest.getDiscountUsed() == 1)
					registrationStatus = getString(R.string.you_signed_up) + " " + contest.getDiscountUsed() + " " + getString(R.string.number_time_singular);
				else 
					registrationStatus = getString(R.string.you_signed_up) + " " + contest.getDiscountUsed() + " " + getString(R.string.number_time_plural);
				contestRules.setText(contestType + "\n" + registrationStatus + "\n" + registration + infoWebSiteString );
			}
			else
			{
				// Single-registration contests show type, status and the once-only rule until
				// used; after that the text shrinks to one "registered" line.
				if(contest.getDiscountUsed() == 0)
				{
					if(contest.isCodeRequired())
						contestType = getString(R.string.contest_activable_by_code);
					else 
						contestType = getString(R.string.contest_activable_without_code);
					registration = getString(R.string.you_can_register_only_once);
					registrationStatus = getString(R.string.not_yet_registered);
					contestRules.setText(contestType + "\n" + registrationStatus + "\n"+ registration + infoWebSiteString );
				}
				else
					contestRules.setText(getString(R.string.registered) + infoWebSiteString);
			}
		}
		
		if(sponsor != null)
			sponsor.setText(contest.getSponsor());
		
		if(contestDescription != null)
			contestDescription.setText(contest.getDescription());
		
		if(prize != null)
			prize.setText(contest.getPrize());
		
		if(webSite != null)
			webSite.setText(contest.getWebSite());
		
		if(locationDescription != null)
			locationDescription.setText(contest.getLocationDescription());
			
		// The menu is null when this runs from onCreate before onCreateOptionsMenu; that method
		// refreshes the icons itself once the menu exists.
		if(menu != null)
			updateMenuIcons();
		
		if(registerButton != null)
		{
			// Registering stays possible unless the contest allows one registration and it has
			// already been used.
			if(contest.isMultipleRegistration())
				registerButton.setEnabled(true);
			else if(contest.getDiscountUsed() != 0)
				registerButton.setEnabled(false);
			else
				registerButton.setEnabled(true);
		}
		
		// The first display marks the contest viewed in the database and flags the caller so its
		// list can update.
		if(contest.isViewed() == false)
		{
			final DatabaseHelper db = DatabaseHelper.getInstance(this);
			db.setContestViewed(contestID);
			// tell to the above activity to update the listview
			needUpdatePreviousActivity = true;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contest_detail, menu);
		// Kept so later updateView calls, such as after a download, can re-enable the items.
		this.menu = menu;
		updateMenuIcons();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean consumed = false;
	    // Home returns at once; ids not handled here fall through to the superclass.
	    switch (item.getItemId()) 
	    {
	    	// Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	onBackPressed();
	            return true;
	            
	    	case R.id.action_position:
	    		openMap();
	    		consumed = true;
	    		break;
	        case R.id.action_venue_profile:
	    		openVenueProfile();
	    		consumed = true;
	    		break;
	    }
	    if(!consumed)
	      consumed = super.onOptionsItemSelected(item);

		return consumed;
	}
	private void openMap()
	{
		// Builds a geo URI that also queries the same coordinates, e.g. 46.5 and 6.6 give
		// "geo:46.5,6.6?q=46.5%2C6.6" after Uri.encode escapes the comma.
		String uriBegin = "geo:" + contest.getLatitude() + "," + contest.getLongitude();
        String query = contest.getLatitude() + "," + contest.getLongitude();
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery;
        Uri uri = Uri.parse(uriString);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(mapIntent);
	}
	private void openVenueProfile()
	{
		Intent myIntent = new Intent(this, VenueProfile.class);
		myIntent.putExtra("EXTRA_TITLE", contest.getVenueName());
		myIntent.putExtra("VENUE_ID", contest.getIdVenue());
		startActivity(myIntent);
	}
	
    /**
     * Items stay disabled while no contest is loaded, e.g. during a download; once loaded, the
     * share provider is fetched again and given a fresh intent.
     */
    private void updateMenuIcons() 
    {
    	if(menu != null)
    	{
            MenuItem positionMenuItem = menu.findItem(R.id.action_position);
            MenuItem venueMenuItem = menu.findItem(R.id.action_venue_profile);
            MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
    	
	    	if(contest == null)
	    	{
	    		venueMenuItem.setEnabled(false);
	    		positionMenuItem.setEnabled(false);
	    		shareMenuItem.setEnabled(false);
	    	}
	    	else
	    	{    
		        positionMenuItem.setEnabled(true);
		        venueMenuItem.setEnabled(true);  
		        shareMenuItem.setEnabled(true);
		        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
		        setShareIntent(createShareIntent());
	    	}
    	}
    }
    
  	private void setShareIntent(Intent shareIntent) {
        // The provider is null until updateMenuIcons has found it on a loaded menu.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Shares the contest image URL as the stream and a text with sponsor, prize and the expiry
     * date in the short locale format.
     */
    private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri imageUrl = Uri.parse(String.format(DomainServerUtility.CONTEST_IMAGE_FORMAT, Global.HTTP_SERVER, contest.getIdUser(), contest.getImageURL()));
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		shareIntent.setType("*/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUrl);
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_name_contest) + contest.getSponsor() +" " + contest.getPrize() + getString(R.string.share_until) + df.format(contest.getExpireDate()));
		return shareIntent;
	}
    
    private void validateCode(String codeString)
    {
        // The code is lowercased before sending, tagged as a "Contest" code for this contest's id;
        // the answer arrives in onCodeTaskComplete.
        JSONCodeChecker codeTask = new JSONCodeChecker(this, this, codeString.toLowerCase(Locale.getDefault()), "Contest", contest.getIdContest());
        codeTask.execute();
    }
    private void displayAlertToInsertCode(String partialCode)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.code_required);
    	builder.setMessage(getString(R.string.code_required_description_contest) + ". " + getString(R.string.only_lowecase_and_number));
    	// Set an EditText view to get user input 
    	final EditText input = new EditText(this);
    	// Prefills the partial code, or leaves the field empty when signUpContest passes "".
    	input.setText(partialCode);
    	builder.setView(input);
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			// Whatever the user typed is validated on OK; cancel drops it without a check.
    			String codeString = input.getText().toString();
    			validateCode(codeString);
    			dialog.cancel();
    		}
    	});
    			
    	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			dialog.cancel();
    		}
    	});
    	AlertDialog d = builder.create();
    	// Asks for the soft keyboard so the user can type the code as soon as the dialog shows.
    	d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	d.show();
    }

    /**
     * Button handler: code-protected contests first ask for a code, others open
     * RegistrationActivity directly with request code 1, which onActivityResult checks.
     */
    @SuppressLint("DefaultLocale")
	public void signUpContest(View v)
    {
    	// if the contest is protected with code
    	if(contest.isCodeRequired())
    	{    		
    		// get the code from the user
    		displayAlertToInsertCode("");
    	}
    	else
    	{
    		Intent myIntent = new Intent(this, RegistrationActivity.class);
    		myIntent.putExtra("CONTEST_ID", contest.getIdContest());
    		myIntent.putExtra("CONTEST_NAME", contest.getName());
    		startActivityForResult(myIntent, 1);
    	}
    }
    
	@Override
	public void finish() 
	{
		// refresh the previous activity if something changed
		if(needUpdatePreviousActivity)
		{
			// Prepare data intent 
			Intent returnIntent = new Intent();
			// Activity finished ok, return the data
			setResult(RESULT_OK, returnIntent); 
		}
	    // setResult must run before super.finish so the caller gets RESULT_OK when something
	    // changed.
	    super.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only request code 1 with RESULT_OK is handled: the contest is reloaded so its
		// registration count is current, the view is redrawn, the caller flagged and a toast
		// shown.
		System.out.println("onActivityResult");
		// check if you are coming from Register Activity
		if (requestCode == 1) 
		{
			// Make sure the request was successful
			if (resultCode == RESULT_OK) 
			{
				// get the database
				DatabaseHelper db = DatabaseHelper.getInstance(this);
				// update the current contest
				this.contest = db.getContest(contestID);
				// update the GUI
				updateView();
				// tell to the above activity to update the listview
				needUpdatePreviousActivity = true;
				System.out.println("Result Ok!");
				Toast.makeText(getApplicationContext(), R.string.registration_completed, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Repeats the id lookup from onCreate against the database the download has just refreshed.
	 */
	@Override
	public void onDownloaderTaskComplete(int result) 
	{
		final DatabaseHelper db = DatabaseHelper.getInstance(this);
		// try to load the contest
		contest = db.getContest(contestID);
		// if no single id was passed, try the list of ids
		if(contestID == -1 && contestIds != null)
		{
			for(int id : contestIds) 
			{
				contest = db.getContest(id);
				if(contest != null)
				{
					contestID = id;
					break;
				}
			}			
		}
		
		if(contest == null)
		{
			// -1: the download failed to connect
			if(result == -1)
			{	
				AlertDialog alertDialog = new AlertDialog.Builder(ContestDetailActivity.this).create();
				alertDialog.setTitle(R.string.no_internet_connection);
				alertDialog.setMessage(getString(R.string.no_internet_connection_description));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
							}
				});
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.show();
			}
			else
			{
				// display error message: this contest is no longer available
				AlertDialog alertDialog = new AlertDialog.Builder(ContestDetailActivity.this).create();
				alertDialog.setTitle(R.string.not_available);
				alertDialog.setMessage(getString(R.string.item_no_longer_available));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
							}
				});
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.show();
			}
		}
		else
		{
			// Same path as a local hit in onCreate, so a passed code is still handled after a
			// download.
			updateView();
			automaticRegistration();
		}
	}
	@Override
	public void onCodeTaskComplete(int result, String code)
	{
		// Only result 0 opens registration, passing the validated code along; other results do
		// nothing here.
		if(result == 0)
		{
			// validation done, you can sign up
			Intent myIntent = new Intent(this, RegistrationActivity.class);
			myIntent.putExtra("CONTEST_ID", contest.getIdContest());
    		myIntent.putExtra("CONTEST_NAME", contest.getName());
    		myIntent.putExtra("CODE", code);
    		startActivityForResult(myIntent, 1);
		}
	}
}
