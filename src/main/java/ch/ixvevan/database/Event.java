/*
 * Describes an event as an Item that carries both an inherited expireDate and a separate date of
 * its own, plus a category id, web site and special guest. The constructor sets every field and
 * maps viewed to true for any nonzero int.
 */
package ch.ixvevan.database;

import java.util.Date;

public class Event extends Item{

	private int idEvent;
	/**
	 * Held apart from Item's expireDate; the constructor never compares the two, so either may
	 * come first.
	 */
	private Date date;
	private int eventCategoryId;
	private String webSite;
	private String specialGuest;
	
	public Event(int idEvent,String name,String imageURL,Date expireDate,Date date,String description,
			     int eventCategoryId,String webSite,String specialGuest,int idVenue,double latitude,
			     double longitude,String locationDescription,int viewed, int idUser, String venueName){
		this.idEvent = idEvent;
		this.name = name;
		this.imageURL = imageURL;
		this.expireDate = expireDate;
		this.date = date;
		this.description = description;
		this.eventCategoryId = eventCategoryId;
		this.webSite = webSite;
		this.specialGuest = specialGuest;
		this.idVenue = idVenue;
		this.idUser = idUser;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationDescription = locationDescription;
		this.venueName = venueName;
		if(viewed == 0) this.viewed = false;
		else this.viewed = true;
	}

	public Date getDate() {
		return date;
	}

	public int getEventCategoryId() {
		return eventCategoryId;
	}

	public String getWebSite() {
		return webSite;
	}

	public String getSpecialGuest() {
		return specialGuest;
	}
	
	public int getIdEvent(){
		return idEvent;
	}
}
