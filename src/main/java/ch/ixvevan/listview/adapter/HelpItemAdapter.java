/*
 * Fills the rows of the sectioned help list. SectionAdapter inflates list_item_title for each item
 * that is not a section, and bindRow sets that row's only text to the help item's title.
 */
package ch.ixvevan.listview.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.ixvevan.listview.item.HelpItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.ixvevan.R;

import java.util.ArrayList;

/**
 * Shows section headers and help rows, each a single title.
 */
public class HelpItemAdapter extends SectionAdapter {

	public HelpItemAdapter(Context context, ArrayList<ILItem> items) {
		super(context, items, R.layout.list_item_title);
	}
	
	/**
	 * Each non-section item in the list must be a HelpItem, or the cast throws.
	 */
	@Override
	protected void bindRow(View v, ILItem item) {
		((TextView) v.findViewById(R.id.list_item_entry_title)).setText(((HelpItem) item).title);
	}
	
}
