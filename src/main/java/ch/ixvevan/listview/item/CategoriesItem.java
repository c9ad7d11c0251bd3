/*
 * Immutable category row holding title, subtitle, id and icon. Its distance is Float.MAX_VALUE,
 * which compares larger than any finite float distance.
 */
package ch.ixvevan.listview.item;

public class CategoriesItem implements ILItem {
	public final String title;
	public final String subtitle;
	public final int id;
	public final int icon;
	
	public CategoriesItem(String title, String subtitle, int id, int icon) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.id = id;
		this.icon = icon;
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
