/*
 * Holds one city's id, its country's id, a name and a partner count, all fixed at construction and
 * readable only through getters.
 */
package ch.ixvevan.database;

public class City {

	private int id;
	private int countryId;
	private String name;
	private int numberOfPartners;
	
	public City(int id,int countryId,String name,int numberOfPartners){
		this.id = id;
		this.countryId = countryId;
		this.name = name;
		this.numberOfPartners = numberOfPartners;
	}

	public int getId() {
		return id;
	}

	public int getCountryId() {
		return countryId;
	}

	public String getName() {
		return name;
	}

	public int getNumberOfPartners() {
		return numberOfPartners;
	}
}
