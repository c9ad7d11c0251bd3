/*
 * Describes a coupon as an Item, with a usage limit and its counter, a uid and a qrcode string.
 * The constructor copies every argument into inherited and own fields and maps the codeRequired
 * and viewed ints to booleans, 0 to false and anything else to true. Apart from Item's setters,
 * all values stay as built.
 */
package ch.ixvevan.database;

import java.util.Date;

public class Coupon extends Item{

	private int idCoupon;
	/**
	 * limit and limitCounter are stored side by side with no check that the counter stays within
	 * the limit; for example, 5 and 7 are kept as given.
	 */
	private int limit;
	private int limitCounter;
	private int personalCNumber;
	private boolean codeRequired;
	private String uid;
	private String qrcode;
	
	public Coupon(int idCoupon,Date expireDate,String description,String imageURL,
			      int limit,int limitCounter,int personalCNumber,
			      int idVenue,double latitude, double longitude, String locationDescription,
			      String name,int codeRequired, int viewed,String uid,String qrcode, int idUser, String venueName){
		this.idCoupon = idCoupon;
		this.expireDate = expireDate;
		this.description = description;
		this.imageURL = imageURL;
		this.limit = limit;
		this.limitCounter = limitCounter;
		this.idVenue = idVenue;
		this.idUser = idUser;
		this.venueName = venueName;
		this.personalCNumber = personalCNumber;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationDescription = locationDescription;
		if(codeRequired == 0)
			this.codeRequired = false;
		else this.codeRequired = true;
		this.name = name;
		this.uid = uid;
		this.qrcode = qrcode;
		if(viewed == 0) this.viewed = false;
		else this.viewed = true;
	}

	public int getIdCoupon() {
		return idCoupon;
	}
	
	public int getPersonalCNumber() {
		return personalCNumber;
	}

	public int getLimit() {
		return limit;
	}

	public int getLimitCounter() {
		return limitCounter;
	}

	public boolean isCodeRequired() {
		return codeRequired;
	}

	public String getQrcode() {
		return qrcode;
	}

	public String getUid() {
		return uid;
	}
}
