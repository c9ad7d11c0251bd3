package ch.ixvevan.global;

import ch.ixvevan.listview.item.ILItem;

import java.util.Comparator;

/**
 * Orders list rows by ascending getDistance, nearest first; equal distances compare as 0.
 */
public class DistanceComparatorItems implements Comparator<ILItem> {

	@Override
	public int compare(ILItem first, ILItem second) {
		return first.getDistance() < second.getDistance() ? -1 : first.getDistance() > second.getDistance() ? 1 : 0;
	}

}
