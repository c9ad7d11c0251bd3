/*
 * Describes an offer as an Item with a price, a discounted price and a currency string, a usage
 * limit with its counter, and a uid and qrcode. The constructor copies each argument as given and
 * turns codeRequired and viewed into booleans, 0 to false and any other value to true.
 */
package ch.ixvevan.database;

import java.util.Date;

public class Offer extends Item{

	private int idOffer;
	private String currency;
	/**
	 * price and discPrice are kept as separate doubles with no check between them; for example, a
	 * discPrice above price is stored unchanged. The currency is just a label beside them.
	 */
	private double discPrice;
	private double price;
	private int limit;
	private int limitCounter;
	private boolean codeRequired;
	private String uid;
	private String qrcode;
	private int personalONumber;
	
	public Offer(int idOffer,String name,String imageURL, Date expireDate,
			     String description,double price,double discPrice,String currency,
			     int idVenue,double latitude,double longitude,String locationDescription,
			     int codeRequired, int limit, int limitCounter, int personalONumber,
			     String uid, String qrcode, int viewed, int idUser, String venueName){
		
		this.idOffer = idOffer;
		this.expireDate = expireDate;
		this.description = description;
		this.imageURL = imageURL;
		this.idVenue = idVenue;
		this.idUser = idUser;
		this.venueName = venueName;
		this.name = name;
		this.currency = currency;
		this.discPrice = discPrice;
		this.price = price;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationDescription = locationDescription;
		// No check ties limitCounter to limit; both keep whatever the caller passed.
		this.limit = limit;
		this.limitCounter = limitCounter;
		if(codeRequired == 0) this.codeRequired = false;
		else this.codeRequired = true;
		this.uid = uid;
		this.qrcode = qrcode;
		this.personalONumber = personalONumber;
		if(viewed == 0) this.viewed = false;
		else this.viewed = true;
	}
	
	public int getIdOffer(){
		return idOffer;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscPrice() {
		return discPrice;
	}

	public String getCurrency() {
		return currency;
	}

	public int getPersonalONumber() {
		return personalONumber;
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
