/*
 * Contract for list rows: whether a row is a section header, and its distance as a double.
 */
package ch.ixvevan.listview.item;

public interface ILItem {
	public boolean isSection();
	public double getDistance();
}
