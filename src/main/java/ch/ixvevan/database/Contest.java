/*
 * Describes a contest as an Item: the constructor fills both the inherited fields and its own, and
 * turns three int flags into booleans, where 0 means false and any other value, such as 1 or -1,
 * means true. Only discountUsed can change afterwards, besides Item's own setters.
 */
package ch.ixvevan.database;

import java.util.Date;

public class Contest extends Item{

	private int idContest;
	private int discountUsed;
	private String prize;
	private String sponsor;
	private String webSite;
	private boolean codeRequired;
	private boolean multipleRegistration;
	
	public Contest(int idContest, String name, String imageURL,
			Date expireDate, String description, int discountUsed,
			String prize, String sponsor, String webSite,  int idVenue,
			double latitude, double longitude,
			String locationDescription, int codeRequired, int viewed,
			int multipleRegistration, int idUser, String venueName) {
		
		this.idContest = idContest;
		this.name = name;
		this.imageURL = imageURL;
		this.expireDate = expireDate;
		this.description = description;
		this.discountUsed = discountUsed;
		this.prize = prize;
		this.sponsor = sponsor;
		this.webSite = webSite;
		this.idVenue = idVenue;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationDescription = locationDescription;
		this.idUser = idUser;
		// codeRequired, viewed and multipleRegistration are all int parameters, so passing them in
		// the wrong order still compiles; only their positions tell them apart.
		if (codeRequired == 0) this.codeRequired = false;
		else this.codeRequired = true;
		this.venueName = venueName;
		if(viewed == 0) this.viewed = false;
		else this.viewed = true;
		if(multipleRegistration == 0) this.multipleRegistration = false;
		else this.multipleRegistration = true;
		
	}

	public String getSponsor() {
		return sponsor;
	}

	public String getPrize() {
		return prize;
	}

	public int getIdContest() {
		return idContest;
	}

	public String getWebSite() {
		return webSite;
	}

	public boolean isCodeRequired() {
		return codeRequired;
	}

	public int getDiscountUsed() {
		return discountUsed;
	}
	
	/**
	 * The only contest-specific setter; the value is stored as given, with no range check.
	 */
	public void setDiscountUsed(int discountUsed){
		this.discountUsed = discountUsed;
	}

	public boolean isMultipleRegistration() {
		return multipleRegistration;
	}
}
