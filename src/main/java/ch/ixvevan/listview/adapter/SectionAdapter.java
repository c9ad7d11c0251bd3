/*
 * Base for the sectioned list adapters. getView reads the item at a position and inflates the
 * header layout for a section item or the subclass's row layout for any other item. The subclass
 * fills that row in bindRow, so it only has to know its own item type.
 */
package ch.ixvevan.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.SectionItem;
import ch.ixvevan.ixvevan.R;

import java.util.ArrayList;

/**
 * Shows SectionItem headers as CEOAdapter does, and every other item in the row layout given,
 * filled by bindRow.
 */
public abstract class SectionAdapter extends ArrayAdapter<ILItem>{
	
	private ArrayList<ILItem> items;
	private LayoutInflater vi;
	private int rowLayout;

	public SectionAdapter(Context context, ArrayList<ILItem> items, int rowLayout) {
		super(context, 0, items);
		this.items = items;
		this.rowLayout = rowLayout;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ILItem i = items.get(position);
		
		// A null item leaves convertView as it came, which is null when the list has no view to
		// reuse.
		if (i != null) {
			
			if(i.isSection()){
				SectionItem si = (SectionItem)i;
				v = vi.inflate(R.layout.list_item_section, null);

				// Header rows clear their click and long-click handling, so a long press on a
				// header does not act like a press on an entry.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
				
			}
			else {
				v = vi.inflate(rowLayout, null);
				bindRow(v, i);
			}
		}
		return v;
	}

	/**
	 * Receives a freshly inflated rowLayout view and a non-section item, and must set every view
	 * of the row.
	 */
	protected abstract void bindRow(View v, ILItem item);
	
}
