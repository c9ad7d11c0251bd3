package ch.ixvevan.listview.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ixvevan.listview.item.CategoriesItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.ixvevan.R;

import java.util.ArrayList;

/**
 * Shows section headers and category rows: the category icon, its name and its partner count.
 */
public class CategoriesAdapter extends SectionAdapter {

	public CategoriesAdapter(Context context, ArrayList<ILItem> items) {
		super(context, items, R.layout.list_item_venue);
	}
	
	@Override
	protected void bindRow(View v, ILItem item) {
		CategoriesItem ei = (CategoriesItem) item;
		// The icon is a drawable resource id from the categories_icons array.
		((ImageView) v.findViewById(R.id.list_item_entry_drawable)).setImageResource(ei.icon);
		((TextView) v.findViewById(R.id.list_item_entry_title)).setText(ei.title);
		((TextView) v.findViewById(R.id.list_item_entry_summary)).setText(ei.subtitle);
	}
	
}
