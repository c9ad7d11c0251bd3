/*
 * Immutable contest row. The constructors take the viewed, requireCode and multipleRegistration
 * flags as ints and store them as booleans.
 */
package ch.ixvevan.listview.item;

import java.util.Date;

public class ContestItem implements ILItem {
	public final String title;
	public final int idContest;
	public final int idVenue;
	public final Date date;
	/**
	 * Stored as given, with no range check.
	 */
	public final int discountUsed;
	public final int idUser;
	public final String iconURL;
	public final boolean viewed;
	public final boolean requireCode;
	public final boolean multipleRegistration;
	private final float distance;
	
	/**
	 * Without a distance argument, distance is set to Float.MAX_VALUE. Note that requireCode comes
	 * before viewed in the parameter list.
	 */
	public ContestItem(String title, int idContest,
			int idVenue, Date endDate, int discountUsed, int requireCode, int viewed, int multipleRegistration,int idUser, String iconURL) {
		this.title = title;
		this.idContest = idContest;
		this.idVenue = idVenue;
		this.date = endDate;
		this.discountUsed = discountUsed;
		this.idUser = idUser;
		this.iconURL = iconURL;
		// 0 maps to false and any other value maps to true, so both 1 and 2 give true.
		this.viewed = (viewed == 0) ?false:true; 
		this.distance = Float.MAX_VALUE;
		this.requireCode = (requireCode == 0) ?false:true;
		this.multipleRegistration = (multipleRegistration == 0) ?false:true;
	}

	/**
	 * Same as the constructor above except that distance is stored as passed.
	 */
	public ContestItem(String title, int idContest,
			int idVenue, Date endDate, int discountUsed,int requireCode, int viewed, int multipleRegistration, int idUser,String iconURL, float distance) {
		this.title = title;
		this.idContest = idContest;
		this.idVenue = idVenue;
		this.date = endDate;
		this.discountUsed = discountUsed;
		this.idUser = idUser;
		this.iconURL = iconURL;
		this.viewed = (viewed == 0) ?false:true;
		this.distance = distance;
		this.requireCode = (requireCode == 0) ?false:true;
		this.multipleRegistration = (multipleRegistration == 0) ?false:true;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public double getDistance() {
		// The float is widened to double, so Float.MAX_VALUE comes back as about 3.4e38.
		return this.distance;
	}
	
}
