/*
 * Immutable offer row holding a price, a discounted price and a currency string. viewed is
 * converted from an int and distance defaults to Float.MAX_VALUE.
 */
package ch.ixvevan.listview.item;

import java.util.Date;

public class OfferItem implements ILItem {
	public final String title;
	public final double price;
	/**
	 * Both prices are stored as given. No relation between price and discPrice is enforced.
	 */
	public final double discPrice;
	public final int idOffer;
	public final int idVenue;
	public final Date endDate;
	public final String currency;
	public final int idUser;
	public final String iconURL;
	/**
	 * limited, limitCounter and personalONumber are kept as the raw ints passed in.
	 */
	public final int limited;
	public final int limitCounter;
	public final int personalONumber;
	public final boolean viewed;
	private final float distance;

	/**
	 * Without a distance argument, distance is Float.MAX_VALUE.
	 */
	public OfferItem(String title, double price, double discPrice,
			int idOffer, int idVenue, Date endDate, String currency, int limited, int limitCounter, int personalONumber, int viewed, int idUser, String iconURL) {
		this.title = title;
		this.price = price;
		this.discPrice = discPrice;
		this.idOffer = idOffer;
		this.idVenue = idVenue;
		this.endDate = endDate;
		this.currency = currency;
		this.idUser = idUser;
		this.iconURL = iconURL;
		this.limited = limited;
		this.limitCounter = limitCounter;
		this.personalONumber = personalONumber;
		// 0 maps to false and any other value maps to true.
		this.viewed = (viewed == 0) ?false:true; 
		this.distance = Float.MAX_VALUE;
	}

	/**
	 * Same as above but keeps the passed distance.
	 */
	public OfferItem(String title, double price, double discPrice,
			int idOffer, int idVenue, Date endDate, String currency, int limited, int limitCounter, int personalONumber, int viewed, int idUser, String iconURL, float distance) {
		super();
		this.title = title;
		this.price = price;
		this.discPrice = discPrice;
		this.idOffer = idOffer;
		this.idVenue = idVenue;
		this.endDate = endDate;
		this.currency = currency;
		this.idUser = idUser;
		this.iconURL = iconURL;
		this.limited = limited;
		this.limitCounter = limitCounter;
		this.personalONumber = personalONumber;
		this.viewed = (viewed == 0) ?false:true; 
		this.distance = distance;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public double getDistance() {
		// The float is widened to double, so the default reads as about 3.4e38.
		return this.distance;
	}
}
