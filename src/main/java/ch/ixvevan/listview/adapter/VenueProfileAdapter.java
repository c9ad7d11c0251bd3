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
 * Shows section headers and venue profile rows, each a single title (phone, email, address…).
 */
public class VenueProfileAdapter extends ArrayAdapter<ILItem>{
	
	private ArrayList<ILItem> items;
	private LayoutInflater vi;

	public VenueProfileAdapter(Context context, ArrayList<ILItem> items) {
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
			else if (i.getClass() == VenueProfileItem.class) {
				final VenueProfileItem ei = (VenueProfileItem) i;
				v = vi.inflate(R.layout.list_item_venue_profile, null);

				final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
				
				if (title != null) {
					title.setText(ei.title);
				}
			}
		}
		return v;
	}
	
}
