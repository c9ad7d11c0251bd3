/*
 * Builds a venue's item screen: onCreate installs the toolbar as action bar with an up arrow,
 * takes the title from the intent extras and, only on first creation, puts an
 * ItemsListActivityFragment built from VENUE_ID in the list container; the up arrow then acts as
 * the back key.
 */
package ch.ixvevan.ixvevan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Shows the items (coupons, offers, events, contests) of one venue, titled with EXTRA_TITLE.
 */
public class ItemsListActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venues_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		// Must follow setSupportActionBar, which makes the toolbar the action bar returned here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String title = extras.getString("EXTRA_TITLE");
			setTitle(title);
		}

		// Only on first creation: after a recreation the fragment manager restores the list.
		if (savedInstanceState == null) {
			Fragment fragment = ItemsListActivityFragment.newInstance(extras.getInt("VENUE_ID"));

			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container_venue_list, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean boolRet;
		switch (item.getItemId()) {
			// The up arrow goes back to the screen that started this activity.
			case android.R.id.home:
				onBackPressed();
				boolRet = true;
				break;
			default:
				boolRet = super.onOptionsItemSelected(item);
				break;
		}

		return boolRet;
	}

}
