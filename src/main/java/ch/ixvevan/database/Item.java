/*
 * Holds the fields shared by Contest, Coupon, Event and Offer, each of which assigns them directly
 * in its own constructor because they are protected. Getters read them, and favorite and viewed
 * are the only ones with setters.
 */
package ch.ixvevan.database;

import java.util.Date;

public class Item {
	
	protected int idVenue;
	protected int idUser;
	protected String name;
	protected String venueName;
	protected String description;
	protected Date expireDate;
	/**
	 * No constructor sets favorite or favUsage, so they start as false and 0. favorite
	 * changes only through setFavorite, and favUsage has no setter.
	 */
	protected boolean favorite;
	protected int favUsage;
	protected String imageURL;
	protected double latitude;
	protected double longitude;
	protected String locationDescription;
	protected boolean viewed;
	
	/**
	 * Leaves every field at its default (null, 0 or false); each subclass must assign the fields
	 * itself, and a plain Item stays empty.
	 */
	public Item(){
		
	}
		
	public String getName(){
		return name;
	}
	
	public String getVenueName(){
		return venueName;
	}

	public String getDescription() {
		return description;
	}
	
	public boolean isFavorite() {
		return favorite;
	}
	
	public Date getExpireDate() {
		return expireDate;
	}

	public String getImageURL() {
		return imageURL;
	}

	public int getFavUsage() {
		return favUsage;
	}
	
	public int getIdVenue(){
		return idVenue;
	}
	
	public int getIdUser(){
		return idUser;
	}
	
	public void setFavorite(boolean favorite){
		this.favorite = favorite;
	}
	
	public double getLatitude(){
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	public String getLocationDescription(){
		return locationDescription;
	}
	
	public boolean isViewed(){
		return viewed;
	}
	
	/**
	 * Changes only the in-memory flag that the subclass constructor set from its viewed int.
	 */
	public void setViewed(boolean viewed){
		this.viewed = viewed;
	}
}
