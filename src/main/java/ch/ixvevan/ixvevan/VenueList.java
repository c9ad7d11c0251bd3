package ch.ixvevan.ixvevan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Affiche la liste des magasins basee sur une categorie ou une ville
 */
public class VenueList extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venues_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();

		//Chargement du titre de l'activite
		if (extras != null) {
			String title = extras.getString("EXTRA_TITLE");
			setTitle(title);
		}

		// The first argument to newInstance selects the list: 0 lists venues of a category, 1
		// venues of a city. CATEGORY_ID wins when both are present.
		Fragment fragment;

		//Chargement des magasin d'une categorie
		if(extras != null && extras.containsKey("CATEGORY_ID"))
			fragment = VenueListFragment.newInstance(0, extras.getInt("CATEGORY_ID"));

		//Chargement des magasin d'une ville
		else
			fragment = VenueListFragment.newInstance(1, extras != null ? extras.getInt("CITY_ID") : 0);

		FragmentManager fragmentManager = getFragmentManager();
		// Replace rather than add, so the container only ever holds one list fragment.
		fragmentManager.beginTransaction().replace(R.id.frame_container_venue_list, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.venues_cities, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean boolRet;
		switch (item.getItemId()) {
			// The Up button behaves like Back and returns to whichever activity opened this one.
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
