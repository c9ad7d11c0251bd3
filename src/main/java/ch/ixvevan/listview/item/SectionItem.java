package ch.ixvevan.listview.item;

/**
 * Header row. isSection returns true, so the lists skip clicks on it. Its distance is always the
 * largest float.
 */
public class SectionItem implements ILItem {
	private final String title;
	
	public SectionItem(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public double getDistance() {
		return Float.MAX_VALUE;
	}
	
}
