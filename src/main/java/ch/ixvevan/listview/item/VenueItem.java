/*
 * Immutable venue row. Unlike the other item types, its default distance is 0 rather than
 * Float.MAX_VALUE. AroundMeItemsFragments reads idVenue and title from it to open the venue
 * profile.
 */
package ch.ixvevan.listview.item;

/**
 * Venue row. getDistance returns the constructor's distance, 0 when none was given.
 */
public class VenueItem implements ILItem {
	public final String title;
	public final String subtitle;
	public final int idVenue;
	public final String icon;
	public final int idUser;
	public final float distance;
	
	/**
	 * idUser comes before idVenue in the parameter list, and both are ints, so swapped arguments
	 * still compile.
	 */
	public VenueItem(String t, String s, int idUser, int idVenue, String icon, float distance) {
		this.title = t;
		this.subtitle = s;
		this.idUser = idUser;
		this.idVenue = idVenue;
		this.icon = icon;
		this.distance = distance;
	}

	public VenueItem(String t, String s, int idUser, int idVenue, String icon) {
		this.title = t;
		this.subtitle = s;
		this.idUser = idUser;
		this.idVenue = idVenue;
		this.icon = icon;
		this.distance = 0;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public double getDistance() {
		return distance;
	}
}
