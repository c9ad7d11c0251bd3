package ch.ixvevan.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ixvevan.listview.item.CategoriesItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.SectionItem;
import ch.ixvevan.ixvevan.R;

import java.util.ArrayList;

/**
 * Shows section headers and category rows: the category icon, its name and its partner count.
 */
public class CategoriesAdapter extends ArrayAdapter<ILItem>{
	
	private ArrayList<ILItem> items;
	private LayoutInflater vi;

	public CategoriesAdapter(Context context, ArrayList<ILItem> items) {
		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ILItem i = items.get(position);
		
		if (i != null) {
			
			if(i.isSection()){
				SectionItem si = (SectionItem)i;
				v = vi.inflate(R.layout.list_item_section, null);

				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
				
			}
			else if (i.getClass() == CategoriesItem.class) {
				final CategoriesItem ei = (CategoriesItem) i;
				v = vi.inflate(R.layout.list_item_venue, null);

				final ImageView icon = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
				final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
				final TextView subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary);
				
				// The icon is a drawable resource id from the categories_icons array.
				if (icon != null) {
					icon.setImageResource(ei.icon);
				}
				if (title != null) {
					title.setText(ei.title);
				}
				if (subtitle != null) {
					subtitle.setText(ei.subtitle);
				}
			}
		}
		return v;
	}
	
}
