/*
 * Immutable magazine record. It does not implement ILItem, so it cannot go into the ILItem lists
 * used by the adapters.
 */
package ch.ixvevan.listview.item;

import java.util.Date;

public class MagazineItem {
	
	public final int magazineID;
	public final String name;
	public final String editor;
	public final String imageURL;
	public final String pdfFileName;
	/**
	 * Stored as the int passed in, with no unit conversion.
	 */
	public final int pdfSize;
	public final String onlineReader;
	public final Date date;
	
	public MagazineItem(int magazineID, String name, String editor,
			String imageURL, String pdfFileName, int pdfSize,
			String onlineReader, Date date) {
		this.magazineID = magazineID;
		this.name = name;
		this.editor = editor;
		this.imageURL = imageURL;
		this.pdfFileName = pdfFileName;
		this.pdfSize = pdfSize;
		this.onlineReader = onlineReader;
		this.date = date;
	}

}
