/*
 * Fills the rows of a sectioned city list. SectionAdapter inflates list_item_city for each item
 * that is not a section and passes it to bindRow, which writes the city's title and subtitle into
 * the row.
 */
package ch.ixvevan.listview.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.ixvevan.listview.item.CitiesItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.ixvevan.R;

import java.util.ArrayList;

/**
 * Shows section headers and city rows: the city name and its partner count.
 */
public class CitiesAdapter extends SectionAdapter {

	public CitiesAdapter(Context context, ArrayList<ILItem> items) {
		super(context, items, R.layout.list_item_city);
	}
	
	@Override
	protected void bindRow(View v, ILItem item) {
		// The cast assumes that each non-section item in this list is a CitiesItem; any other kind
		// throws ClassCastException here.
		CitiesItem ei = (CitiesItem) item;
		((TextView) v.findViewById(R.id.list_item_entry_title)).setText(ei.title);
		((TextView) v.findViewById(R.id.list_item_entry_summary)).setText(ei.subtitle);
	}
	
}
