package ch.ixvevan.listview.item;

/**
 * City row. Has no location, so its distance is always the largest float.
 */
public class CitiesItem implements ILItem {
	public final int id;
	public final String title;
	public final String subtitle;
	
	public CitiesItem(int id, String title, String subtitle) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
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
