/*
 * Displays a magazine in a WebView. When the intent supplies both an id and a link, the page loads
 * at once; otherwise a DownloaderData run starts, and when it completes the link is looked up in
 * the database by magazineID and either loaded or the screen is closed. Each load sends a view
 * stat with code 2. When the download path was taken, finish() returns RESULT_OK so the caller
 * knows it may need to refresh.
 */
package ch.ixvevan.ixvevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.json.DownloaderAsyncTaskCompleteListener;
import ch.ixvevan.json.DownloaderData;
import ch.ixvevan.json.JSONStatMagazineSender;
import ch.ixvevan.json.JStatMagazineObject;

import java.util.Date;

public class WebViewMagazineReader extends AppCompatActivity implements DownloaderAsyncTaskCompleteListener {

    private String magazineLink;
    private int magazineID;
    ProgressBar progressBar;
    /**
     * True only when the data had to be downloaded; read by finish() to decide whether to set a
     * result.
     */
    private boolean needUpdatePreviousActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_magazine_reader);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        magazineLink = extras.getString("MAGAZINE_LINK",null);
        magazineID = extras.getInt("MAGAZINE_ID",-1);


        // Loading directly needs both extras; a missing link or an id of -1 sends control down the
        // download path.
        if(magazineID != -1 && magazineLink != null) {

            updateView();

        } else {

            // This activity is passed as the completion listener, so onDownloaderTaskComplete
            // resumes the flow.
            new DownloaderData(this, this).execute();
            needUpdatePreviousActivity = true;
        }
    }

    private void updateView() {

        WebView magazineView = (WebView) findViewById(R.id.magazine_web_view);
        // JavaScript and zoom are enabled before the URL is loaded so that they apply to the first
        // page.
        magazineView.getSettings().setJavaScriptEnabled(true);
        magazineView.getSettings().setBuiltInZoomControls(true);
        magazineView.getSettings().setSupportZoom(true);
        // The custom client keeps navigation inside the view and drives the progress bar.
        magazineView.setWebViewClient(new MyWebViewClient());
        magazineView.loadUrl(magazineLink);

        // Stat json
        DatabaseHelper db = DatabaseHelper.getInstance(this);

        JStatMagazineObject obj = new JStatMagazineObject();
        // Code 2 is the stat code recorded for each call to updateView.
        obj.addStat(magazineID, new Date(), 2);
        new JSONStatMagazineSender(db).execute(obj.toJsonObject());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view_magazine_reader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean boolRet = false;

        switch (item.getItemId()) {
            //Bouton retour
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

    @Override
    public void finish() {

        // The result is set before super.finish() so that it reaches the calling activity.
        if(needUpdatePreviousActivity) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }

        super.finish();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links in this WebView instead
            // of passing them to another app; the progress bar is shown until onPageFinished hides
            // it.
            view.loadUrl(url);
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloaderTaskComplete(int status) {

        DatabaseHelper db = DatabaseHelper.getInstance(this);

        magazineLink = db.getMagazineLinkWithID(magazineID);

        if(magazineLink == null) {
            // No link means nothing can be shown, so the activity closes; finish() then sets
            // RESULT_OK, because the download path set needUpdatePreviousActivity.
            onBackPressed();
        } else {
            updateView();
        }

    }
}
