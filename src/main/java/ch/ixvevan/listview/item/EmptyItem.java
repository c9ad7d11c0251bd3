/*
 * Row with no data. It is not a section and has distance Float.MAX_VALUE.
 */
package ch.ixvevan.listview.item;

public class EmptyItem implements ILItem {

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public double getDistance() {
		return Float.MAX_VALUE;
	}
	
}
