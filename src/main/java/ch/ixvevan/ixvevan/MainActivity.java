package ch.ixvevan.ixvevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import ch.ixvevan.json.DownloaderAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderData;
import ch.ixvevan.qrcode.ScannerActivity;

/**
 * Launcher. Shows one section at a time in the fragment container, and the options menu switches
 * between them. On first start the data is downloaded unless the intent carries UPDATE_DB false
 * (as GcmIntentService does); when the download ends the shown section is rebuilt.
 */
public class MainActivity extends AppCompatActivity implements DownloaderAsyncTaskCompleteListener {

    private static final String STATE_SECTION = "section";

    // Sections 0 to 5 are the FeaturedFragment lists with the same index.
    private static final int SECTION_ITEMS_AROUND_ME = 6;
    private static final int SECTION_VENUES_AROUND_ME = 7;
    private static final int SECTION_CATEGORIES = 8;
    private static final int SECTION_CITIES = 9;
    private static final int SECTION_FAVORITE_VENUES = 10;
    private static final int SECTION_WALLET = 11;
    private static final int SECTION_MAGAZINES = 12;
    private static final int SECTION_HELP_SUPPORT = 13;

    /**
     * Toolbar title of each section, indexed by section number.
     */
    private static final int[] SECTION_TITLES = {
            R.string.section_best_deals,
            R.string.section_all_offers,
            R.string.section_just_created,
            R.string.section_contests,
            R.string.section_this_week,
            R.string.section_events,
            R.string.section_items_around_me,
            R.string.section_venues_around_me,
            R.string.section_categories,
            R.string.section_cities,
            R.string.section_favorite_venues,
            R.string.section_wallet,
            R.string.section_magazines,
            R.string.section_help_support
    };

    private int currentSection = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            showSection(0);

            // A missing extra means a normal start, which updates the database.
            if (getIntent().getBooleanExtra("UPDATE_DB", true))
                new DownloaderData(this, this).execute();
        } else {
            // The fragment manager restores the shown fragment itself; only the title is set again.
            currentSection = savedInstanceState.getInt(STATE_SECTION, 0);
            setTitle(SECTION_TITLES[currentSection]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SECTION, currentSection);
    }

    private Fragment createSectionFragment(int section) {
        Fragment fragment;
        switch (section) {
            case SECTION_ITEMS_AROUND_ME:
                fragment = new AroundMeItemsFragments();
                break;
            case SECTION_VENUES_AROUND_ME:
                fragment = new AroundMeStoreFragment();
                break;
            case SECTION_CATEGORIES:
                fragment = new CategoriesFragment();
                break;
            case SECTION_CITIES:
                fragment = new CitiesFragment();
                break;
            case SECTION_FAVORITE_VENUES:
                fragment = FavoritesFragment.newInstance(0);
                break;
            case SECTION_WALLET:
                fragment = FavoritesFragment.newInstance(1);
                break;
            case SECTION_MAGAZINES:
                fragment = new MagazinesFragment();
                break;
            case SECTION_HELP_SUPPORT:
                fragment = new HelpSupportFragment();
                break;
            default:
                fragment = FeaturedFragment.newInstance(section);
                break;
        }
        return fragment;
    }

    /**
     * Replaces the fragment in the container with a new one for the section, so showing the same
     * section again reloads it from the database.
     */
    private void showSection(int section) {
        currentSection = section;
        setTitle(SECTION_TITLES[section]);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, createSectionFragment(section))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean boolRet = true;
        switch (item.getItemId()) {
            case R.id.action_best_deals:
                showSection(0);
                break;
            case R.id.action_all_offers:
                showSection(1);
                break;
            case R.id.action_just_created:
                showSection(2);
                break;
            case R.id.action_contests:
                showSection(3);
                break;
            case R.id.action_this_week:
                showSection(4);
                break;
            case R.id.action_events:
                showSection(5);
                break;
            case R.id.action_items_around_me:
                showSection(SECTION_ITEMS_AROUND_ME);
                break;
            case R.id.action_venues_around_me:
                showSection(SECTION_VENUES_AROUND_ME);
                break;
            case R.id.action_categories:
                showSection(SECTION_CATEGORIES);
                break;
            case R.id.action_cities:
                showSection(SECTION_CITIES);
                break;
            case R.id.action_favorite_venues:
                showSection(SECTION_FAVORITE_VENUES);
                break;
            case R.id.action_wallet:
                showSection(SECTION_WALLET);
                break;
            case R.id.action_magazines:
                showSection(SECTION_MAGAZINES);
                break;
            case R.id.action_help_support:
                showSection(SECTION_HELP_SUPPORT);
                break;
            case R.id.action_scanner:
                startActivity(new Intent(this, ScannerActivity.class));
                break;
            default:
                boolRet = super.onOptionsItemSelected(item);
                break;
        }
        return boolRet;
    }

    /**
     * Called by DownloaderData when it ends, online (0) or offline (-1). Expired items are removed
     * in both cases, so the shown section is rebuilt either way.
     */
    @Override
    public void onDownloaderTaskComplete(int status) {
        System.out.println("onDownloaderTaskComplete: " + status);
        showSection(currentSection);
    }
}
