/*
 * Immutable row holding only a title. It is not a section and has distance Float.MAX_VALUE.
 */
package ch.ixvevan.listview.item;

public class HelpItem implements ILItem {
	public final String title;
	
	public HelpItem(String title) {
		this.title = title;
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
