/*
 * Coupon row for the lists. Every field except viewed is final, so viewed is the only value that
 * can change after construction.
 */
package ch.ixvevan.listview.item;

import java.util.Date;

public class CouponItem implements ILItem {
	public final String name;
	public final String description;
	public final int idCoupon;
	public final int idVenue;
	public final Date endDate;
	public final int idUser;
	public final String iconURL;
	/**
	 * Not final, so code holding the item can flip it after construction.
	 */
	public boolean viewed;
	private final float distance;
	/**
	 * limited, limitCounter and personalCNumber are kept exactly as the ints passed in, with no
	 * conversion or check.
	 */
	public final int limited;
	public final int limitCounter;
	public final int personalCNumber;
	
	/**
	 * Without a distance argument, distance is Float.MAX_VALUE. The int viewed becomes false for 0
	 * and true for any other value.
	 */
	public CouponItem(String name, String descr, 
			int idCoupon, int idVenue, Date endDate, 
			int limited, int limitCounter, int personalCNumber, int viewed, int idUser,String iconURL) {
		this.name = name;
		this.description = descr;
		this.idCoupon = idCoupon;
		this.idVenue = idVenue;
		this.endDate = endDate;
		this.idUser = idUser;
		this.iconURL = iconURL;
		this.limited = limited;
		this.limitCounter = limitCounter;
		this.personalCNumber = personalCNumber;
		this.viewed = (viewed == 0) ?false:true; 
		this.distance = Float.MAX_VALUE;
	}

	/**
	 * Same as the constructor above but keeps the passed distance.
	 */
	public CouponItem(String name, String descr, 
			int idCoupon, int idVenue, Date endDate, 
			int limited, int limitCounter, int personalCNumber, int viewed, int idUser, String iconURL, float distance) {
		super();
		this.name = name;
		this.description = descr;
		this.idCoupon = idCoupon;
		this.idVenue = idVenue;
		this.endDate = endDate;
		this.idUser = idUser;
		this.iconURL = iconURL;
		this.limited = limited;
		this.limitCounter = limitCounter;
		this.personalCNumber = personalCNumber;
		this.viewed = (viewed == 0) ?false:true;
		this.distance = distance;
	}
	
	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public double getDistance() {
		// The float is widened to a double, so the default comes back as about 3.4e38.
		return this.distance;
	}
	
}
