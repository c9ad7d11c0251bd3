/*
 * Declares no fields or methods, so instances carry no data.
 */
package ch.ixvevan.database;

public class Country {
}
