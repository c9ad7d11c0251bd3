/*
 * An immutable, non-section list entry holding a title and integer type, reporting
 * Float.MAX_VALUE, widened to double, as its distance.
 */
package ch.ixvevan.listview.adapter;

import ch.ixvevan.listview.item.ILItem;

public class VenueProfileItem implements ILItem {
	public final String title;
	public final int type;
	
	public VenueProfileItem( String title, int type) {
		super();
		this.title=title;
		this.type=type;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public double getDistance() {
		return Float.MAX_VALUE;
	}
	
}
