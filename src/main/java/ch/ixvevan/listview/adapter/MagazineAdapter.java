/*
 * Shows each MagazineItem as a row with a cover image loaded by Picasso, its name, and a line made
 * of the editor and a day-and-month date. Like the other adapter, it shares its list with
 * ArrayAdapter and inflates a new row on each call. A null item returns convertView unchanged.
 */
package ch.ixvevan.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ixvevan.global.Global;
import ch.ixvevan.listview.item.MagazineItem;
import ch.ixvevan.ixvevan.R;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MagazineAdapter extends ArrayAdapter<MagazineItem>{
	
	private Context context;
	private ArrayList<MagazineItem> items;
	private LayoutInflater vi;

	public MagazineAdapter(Context context, ArrayList<MagazineItem> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final MagazineItem mi = items.get(position);
		
		if (mi != null) {
			
			// A new row is inflated every time, so convertView is discarded.
			v = vi.inflate(R.layout.list_item_magazine, null);
			final ImageView icon = (ImageView) v.findViewById(R.id.list_item_magazine_drawable);
			final TextView title = (TextView) v.findViewById(R.id.list_item_magazine_title);
		    final TextView subtitle = (TextView) v.findViewById(R.id.list_item_magazine_subtitle);
		    
			if (icon != null) {
				// Only imageURL varies between rows; the server base and every other path segment
				// are fixed.
				String url=String.format("%s/uploads/%d/magazines/180x236/%s",
	        			Global.HTTP_SERVER,
	        			1,
	        			mi.imageURL);
				Picasso.with(context)
						.load(url)
						.placeholder(R.drawable.placeholdericon)
						.into(icon);
			}
			
            if (title != null) 
            {
            	title.setText(mi.name);
            }
			
            if (subtitle != null) 
            {
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault()); //Gives e.g. 05 May
            	// A null editor prints as "null", and mi.date must be non-null or format throws.
            	subtitle.setText("" + mi.editor + ", " + sdf.format(mi.date));
        	}
		}
		
		return v;
	}
	
}
