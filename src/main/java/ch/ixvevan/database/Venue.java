/*
 * Describes a venue with contact, location and social fields; it does not extend Item, so
 * latitude, longitude, favorite and favUsage are its own copies. The constructor maps the favorite
 * int to a boolean, 0 to false and any other value to true, and copies the rest as given. Only
 * favorite can change afterwards, and getCompleteAddress joins the address parts into one
 * multi-line string.
 */
package ch.ixvevan.database;

public class Venue {
	
	private String address;
	private int categoryID;
	private String email;
	private String description;
	private boolean favorite;
	private String iconURL;
	private int idVenue;
	private double latitude;
	private double longitude;
	private String name;
	private String phone;
	private String type;
	private int userID;
	private String zip;
	private String website;
	private String facebook;
	private String twitter;
	private int favUsage;
	
	/**
	 * cityName and countryName are plain strings, not ids, and are read only by their getters and
	 * getCompleteAddress.
	 */
	private String cityName;
	private String countryName;
	
	public Venue(int idVenue,int userID,String address,int categoryID, String description,String email,
			     String facebook,int favorite, String iconURL, double latitude, double longitude,String name,
			     String phone,String twitter,String type, String website,String zip,int favUsage,String cityName,
			     String countryName){
		this.address = address;
		this.categoryID = categoryID;
		this.email = email;	
		this.description = description;
		if(favorite == 0) this.favorite = false;
		else this.favorite = true;
		this.iconURL =	iconURL;
		this.idVenue =	idVenue;
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.phone = phone;
		this.type = type;
		this.userID = userID;
		this.zip = zip;
		this.website = website;
		this.facebook = facebook;
		this.twitter = twitter;
		this.favUsage = favUsage;
		this.cityName = cityName;
		this.countryName = countryName;
	}

	public String getAddress() {
		return address;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public String getEmail() {
		return email;
	}
	
	public void setFavorite(boolean favorite){
		this.favorite = favorite;
	}
	
	public boolean isFavorite(){
		return favorite;
	}

	public String getIconURL() {
		return iconURL;
	}

	public int getIdVenue() {
		return idVenue;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getType() {
		return type;
	}

	public int getUserID() {
		return userID;
	}

	public String getZip() {
		return zip;
	}

	public String getWebsite() {
		return website;
	}

	public String getFacebook() {
		return facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getDescription() {
		return description;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountryName() {
		return countryName;
	}
	
	/**
	 * Builds three lines: the address, then zip and city joined by a space, then the country. For
	 * example, address "A", zip "Z", city "C" and country "N" give "A\nZ C\nN". A null part is
	 * written as the text null by string concatenation.
	 */
	public String getCompleteAddress(){
		return address + "\n" + zip + " " + cityName + "\n" + countryName;
	}

	public int getFavUsage() {
		return favUsage;
	}	
}
