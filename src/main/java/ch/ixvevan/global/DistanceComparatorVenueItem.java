/*
 * Sorts venue items by ascending distance, nearest first; equal distances compare as 0, so a
 * stable sort keeps their original order.
 */
package ch.ixvevan.global;

import ch.ixvevan.listview.item.VenueItem;

import java.util.Comparator;

public class DistanceComparatorVenueItem implements Comparator<VenueItem> {

	@Override
	public int compare(VenueItem first, VenueItem second) {
		return first.distance < second.distance ? -1 : first.distance > second.distance ? 1 : 0;
	}

}
