/*
 * Immutable event row. Its category is stored as an int and is read only through getEventCategory.
 */
package ch.ixvevan.listview.item;

import java.util.Date;

public class EventItem implements ILItem {
	public final String title;
	public final int idEvent;
	public final int idVenue;
	public final Date date;
	/**
	 * Private, so getEventCategory is the only way to read it.
	 */
	private final int eventCategoryId;
	public final int idUser;
	public final String iconURL;
	public final boolean viewed;
	private final float distance;
	
	/**
	 * Without a distance argument, distance is Float.MAX_VALUE. viewed becomes false for 0 and
	 * true for any other value.
	 */
	public EventItem(String title, int idEvent,
			int idVenue, Date date, int eventCategoryId, int viewed, int idUser, String iconURL) {
		super();
		this.title = title;
		this.idEvent = idEvent;
		this.idVenue = idVenue;
		this.date = date;
		this.eventCategoryId = eventCategoryId;
		this.idUser = idUser;
		this.iconURL = iconURL;
		this.viewed = (viewed == 0) ?false:true; 
		this.distance = Float.MAX_VALUE;
	}

	/**
	 * Same as above but stores the given distance.
	 */
	public EventItem(String title, int idEvent,
			int idVenue, Date date, int eventCategoryId, int viewed, int idUser, String iconURL, float distance) {
		super();
		this.title = title;
		this.idEvent = idEvent;
		this.idVenue = idVenue;
		this.date = date;
		this.eventCategoryId = eventCategoryId;
		this.idUser = idUser;
		this.iconURL = iconURL;
		this.viewed = (viewed == 0) ?false:true; 
		this.distance = distance;
	}

	@Override
	public double getDistance() {
		return this.distance;
	}

	@Override
	public boolean isSection() {
		return false;
	}
	
	/**
	 * Maps 1 to "Party", 2 to "Concert" and 3 to "Event". Any other id, such as 0 or 4, returns an
	 * empty string.
	 */
	public String getEventCategory() {
		String s = "";
        switch (eventCategoryId) {
            case 1:  s = "Party";
                     break;
            case 2:  s = "Concert";
                     break;
            case 3:  s = "Event";
                     break;
        }
        return s;
	}
}
