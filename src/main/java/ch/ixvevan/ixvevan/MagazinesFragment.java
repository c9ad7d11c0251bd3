/*
 * Loads the magazine list from the DatabaseHelper singleton each time the view is created and
 * keeps it in a field. A click position therefore maps straight back to the row the adapter draws,
 * and that row supplies the reader link and id for the intent.
 */
package ch.ixvevan.ixvevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.ixvevan.database.DatabaseHelper;
import ch.ixvevan.listview.adapter.MagazineAdapter;
import ch.ixvevan.listview.item.MagazineItem;

import java.util.ArrayList;

/**
 * Lists the stored magazines, newest first. A tap opens the magazine in WebViewMagazineReader.
 */
public class MagazinesFragment extends ListFragment
{
    private ArrayList<MagazineItem> items = new ArrayList<MagazineItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_magazines, container, false);

        DatabaseHelper db = DatabaseHelper.getInstance(this.getActivity());
        // The field is replaced, not appended to, so a recreated view reads the database again.
        // The adapter must be built on this same list, because onListItemClick indexes it by
        // position.
        this.items = db.getAllMagazines();

        MagazineAdapter adapter = new MagazineAdapter(this.getActivity(), this.items);
        this.setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        MagazineItem magazine = this.items.get(position);

        // With both extras the reader shows the page at once, without downloading.
        Intent myIntent = new Intent(this.getActivity(), WebViewMagazineReader.class);
        myIntent.putExtra("MAGAZINE_LINK", magazine.onlineReader);
        myIntent.putExtra("MAGAZINE_ID", magazine.magazineID);
        startActivity(myIntent);

        super.onListItemClick(l, v, position, id);
    }
}
