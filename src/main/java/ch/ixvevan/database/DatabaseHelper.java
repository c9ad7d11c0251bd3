/*
 * Keeps a local SQLite copy of countries, cities, venues, coupons, offers, contests, events,
 * magazines and statistics. JSON arrays enter through the insertOrUpdate, update...LimitValues and
 * remove methods, which write a whole array in one transaction with one compiled statement rebound
 * per element. The venue, coupon, offer, contest and event upserts use INSERT OR REPLACE with
 * COALESCE subqueries so device-side values such as favorite, viewed, discount_used and
 * creation_date survive a refresh. Read methods join item tables to venue and build list items,
 * section headers or detail objects. getInstance must run first, because it stores the static
 * context that onUpgrade and resource lookups use.
 */
package ch.ixvevan.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import ch.ixvevan.global.DistanceComparatorItems;
import ch.ixvevan.global.DistanceComparatorVenueItem;
import ch.ixvevan.global.Global;
import ch.ixvevan.global.PreferenceConstant;
import ch.ixvevan.json.JStatMagazineObject;
import ch.ixvevan.json.JStatObject;
import ch.ixvevan.listview.item.ContestItem;
import ch.ixvevan.listview.item.CouponItem;
import ch.ixvevan.listview.item.EventItem;
import ch.ixvevan.listview.item.ILItem;
import ch.ixvevan.listview.item.MagazineItem;
import ch.ixvevan.listview.item.OfferItem;
import ch.ixvevan.listview.item.SectionItem;
import ch.ixvevan.listview.item.VenueItem;
import ch.ixvevan.ixvevan.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper so that Android opens the file, creates it on first use and calls
 * onUpgrade when DATABASE_VERSION rises; everything after the upgrade logic is query and write
 * methods grouped by entity.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Used to format the creation_date fallback in the item upserts and to parse stored date
	 * strings back into Date objects. Its pattern matches the layout that SQLite's datetime()
	 * returns, so the text comparisons against datetime('now', ...) in the queries order
	 * chronologically when stored values use the same layout.
	 */
	private SimpleDateFormat formatterDateHour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * Set once by getInstance and returned on every later call, so all callers share one helper
	 * and one open database.
	 */
	private static DatabaseHelper sInstance;
	/**
	 * Application context kept from the first getInstance call; onUpgrade's default branch and the
	 * list builders read preferences and resources through it, so it stays null until getInstance
	 * has run.
	 */
	private static Context appContext;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, whose switch walks from the stored
	 * version up; case 5 ends with break, so a step for a later version goes after it and before
	 * default.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String DATABASE_NAME = "ixvevan.db";
	private static final String TABLE_COUNTRY ="country";
	private static final String TABLE_CITY ="city";
	private static final String TABLE_VENUE = "venue";
	private static final String TABLE_COUPON = "coupon";
	private static final String TABLE_OFFER = "offer";
	private static final String TABLE_CONTEST = "contest";
	private static final String TABLE_EVENT = "event";
	private static final String TABLE_MAGAZINE = "magazine";
	private static final String TABLE_STATS = "stats";

	/**
	 * Column order is the order every OfferItem call reads by index: 0 name, 1 price, 2
	 * discounted_price, 3 offer_id, 4 venue_id, 5 date, 6 currency, 7 discount_limit, 8
	 * discount_limit_counter, 9 personal_o_number, 10 viewed, 11 user_id, 12 icon_url. The FROM
	 * list is a plain cross product ending in a space, so each appended WHERE must include
	 * offer.venue_id = venue.venue_id or every offer repeats once per venue.
	 */
	private static final String SELECT_OFFER_FOR_CELL = "SELECT offer.name, offer.price, offer.discounted_price, offer.offer_id, offer.venue_id, offer.date, offer.currency, offer.discount_limit, offer.discount_limit_counter, offer.personal_o_number, offer.viewed, venue.user_id, venue.icon_url FROM offer, venue ";
	/**
	 * CouponItem reads 0 name, 1 description, 2 coupon_id, 3 venue_id, 4 date, 5 discount_limit, 6
	 * discount_limit_counter, 7 personal_c_number, 8 viewed, 9 user_id, 10 icon_url; moving a
	 * column here shifts every positional read of coupon cells.
	 */
	private static final String SELECT_COUPON_FOR_CELL = "SELECT coupon.name, coupon.description, coupon.coupon_id, coupon.venue_id, coupon.date, coupon.discount_limit, coupon.discount_limit_counter, coupon.personal_c_number, coupon.viewed, venue.user_id, venue.icon_url FROM coupon, venue ";
	/**
	 * ContestItem reads 0 name, 1 contest_id, 2 venue_id, 3 expire_date, 4 discount_used, 5
	 * code_required, 6 viewed, 7 multiple_registration, 8 user_id, 9 icon_url.
	 */
	private static final String SELECT_CONTEST_FOR_CELL = "SELECT contest.name, contest.contest_id, contest.venue_id, contest.expire_date, contest.discount_used, contest.code_required, contest.viewed, contest.multiple_registration, venue.user_id, venue.icon_url FROM contest, venue ";
	/**
	 * EventItem reads 0 name, 1 event_id, 2 venue_id, 3 date, 4 event_category_id, 5 viewed, 6
	 * user_id, 7 icon_url; index 3 is the event date even in queries that filter on expire_date.
	 */
	private static final String SELECT_EVENT_FOR_CELL = "SELECT event.name, event.event_id, event.venue_id, event.date, event.event_category_id, event.viewed, venue.user_id, venue.icon_url FROM event, venue ";
	
	/**
	 * Creates the instance on the first call and ignores the context passed on later calls.
	 * Storing getApplicationContext() rather than the caller's context keeps the static reference
	 * independent of any activity.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			appContext = context.getApplicationContext();
			sInstance = new DatabaseHelper(appContext);
		}
		return sInstance;
	}

	/**
	 * Private so instances come only from getInstance; the superclass opens ixvevan.db lazily and
	 * compares its stored version with DATABASE_VERSION on first access.
	 */
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs when the database file is first created, and again from onUpgrade's default branch
	 * after dropAllDb. getVenue, getAllMagazines and the statistics readers read SELECT * results
	 * by position, so they depend on the column order defined here.
	 */
	public void onCreate(SQLiteDatabase db) {
		String CREATE_COUNTRY_TABLE = "CREATE TABLE " + TABLE_COUNTRY +
				"(" +
				"country_id INTEGER PRIMARY KEY," + // Unique ID
				"name TEXT" +
				")";

		// Cities point to a country and venues to a city; getAllCities, getVenuesForCategory,
		// getNearestVenues and getVenue join along these links.
		String CREATE_CITY_TABLE = "CREATE TABLE " + TABLE_CITY +
				"(" +
				"city_id INTEGER PRIMARY KEY," + // Unique ID
				"country_id INTEGER," +
				"name TEXT," +
				"FOREIGN KEY(country_id) REFERENCES country(country_id)" +
				")";

		// getVenue reads venue.* by position in this order: venue_id 0, user_id 1, address 2,
		// category_id 3, creation_date 4, description 5 through facebook 7, favorite 8, icon_url
		// 9, latitude 10, longitude 11, modification_date 12, name 13 through zip 18, fav_usage
		// 19, city_id 20. Inserting a column here shifts every later index there.
		String CREATE_VENUE_TABLE = "CREATE TABLE " + TABLE_VENUE +
				"(" +
				"venue_id INTEGER PRIMARY KEY," + // Unique ID
				"user_id INTEGER," +
				"address TEXT," +
				"category_id INTEGER," +
				"creation_date TEXT," +
				"description TEXT," +
				"email TEXT," +
				"facebook TEXT," +
				"favorite INTEGER," +
				"icon_url TEXT," +
				"latitude REAL," +
				"longitude REAL," +
				"modification_date TEXT," +
				"name TEXT," +
				"phone TEXT," +
				"twitter TEXT," +
				"type TEXT," +
				"website TEXT," +
				"zip INTEGER," +
				"fav_usage INTEGER DEFAULT 0," +
				"city_id INTEGER," +
				"FOREIGN KEY(city_id) REFERENCES city(city_id)" +
				")";

		// discount_used, favorite, personal_c_number, viewed, uid and qrcode are set on the device
		// by the setters below and carried across refreshes by the COALESCE subqueries in
		// insertOrUpdateCoupons; discount_limit_counter is filled only by updateCouponsLimitValues
		// and setLimitedCouponSoldout.
		String CREATE_COUPON_TABLE = "CREATE TABLE " + TABLE_COUPON +
				"(" +
				"coupon_id INTEGER PRIMARY KEY," + // Unique ID
				"percentage INTEGER," +
				"best_deal INTEGER," +
				"date TEXT," +
				"creation_date TEXT," +
				"modification_date TEXT," +
				"description TEXT," +
				"image_url TEXT," +
				"discount_used INTEGER DEFAULT 0," +
				"fav_usage INTEGER DEFAULT 0," +
				"favorite INTEGER DEFAULT 0," +
				"discount_limit INTEGER," +
				"discount_limit_counter INTEGER," +
				"personal_c_number INTEGER DEFAULT 0," +
				"venue_id INTEGER," +
				"latitude REAL," +
				"longitude REAL," +
				"location_description TEXT," +
				"electronic INTEGER," +
				"name TEXT," +
				"code_required INTEGER DEFAULT 0," +
				"amount REAL," +
				"currency TEXT," +
				"viewed INTEGER DEFAULT 0," +
				"uid TEXT," +
				"qrcode TEXT," +
				"FOREIGN KEY(venue_id) REFERENCES venue(venue_id)" +
				")";

		// Mirrors coupon with price, discounted_price and currency instead of a description, and
		// personal_o_number as the claim number; discount_limit_counter is written only by
		// updateOffersLimitValues.
		String CREATE_OFFER_TABLE = "CREATE TABLE " + TABLE_OFFER +
				"(" +
				"offer_id INTEGER PRIMARY KEY," + // Unique ID
				"name TEXT," +
				"image_url TEXT," +
				"best_deal INTEGER," +
				"date TEXT," +
				"creation_date TEXT," +
				"modification_date TEXT," +
				"description TEXT," +
				"discount_used INTEGER DEFAULT 0," +
				"fav_usage INTEGER DEFAULT 0," +
				"price REAL," +
				"discounted_price REAL," +
				"currency TEXT," +
				"favorite INTEGER DEFAULT 0," +
				"venue_id INTEGER," +
				"latitude REAL," +
				"longitude REAL," +
				"location_description TEXT," +
				"viewed INTEGER DEFAULT 0," +
				"code_required INTEGER DEFAULT 0," +
				"discount_limit INTEGER," +
				"discount_limit_counter INTEGER," +
				"personal_o_number INTEGER DEFAULT 0," +
				"uid TEXT," +
				"qrcode TEXT," +
				"FOREIGN KEY(venue_id) REFERENCES venue(venue_id)" +
				")";

		// Events carry both date, the event time shown in cells and used by
		// getItemsWithDatesBoundary, getAllEvents and getItemsJustCreated ordering, and
		// expire_date, used by getItemsEndToday and removeExpiredItems.
		String CREATE_EVENT_TABLE = "CREATE TABLE " + TABLE_EVENT +
				"(" +
				"event_id INTEGER PRIMARY KEY," + // Unique ID
				"name TEXT," +
				"flyer_image_url TEXT," +
				"best_deal INTEGER," +
				"expire_date TEXT," +
				"creation_date TEXT," +
				"modification_date TEXT," +
				"date TEXT," +
				"description TEXT," +
				"discount_used INTEGER DEFAULT 0," +
				"fav_usage INTEGER DEFAULT 0," +
				"event_category_id INTEGER," +
				"discount_type TEXT," +
				"discount_description TEXT," +
				"discount_percentage INTEGER," +
				"website TEXT," +
				"special_guest TEXT," +
				"favorite INTEGER DEFAULT 0," +
				"venue_id INTEGER," +
				"latitude REAL," +
				"longitude REAL," +
				"location_description TEXT," +
				"viewed INTEGER DEFAULT 0," +
				"FOREIGN KEY(venue_id) REFERENCES venue(venue_id)" +
				")";

		// Read with SELECT *, so getAllStatisticUsage and getAllStatisticMagazine depend on this
		// order: 0 stats_id, 1 action, 2 date, 3 type_id, 4 type. As INTEGER PRIMARY KEY, stats_id
		// is assigned by SQLite when addStatisticUsage inserts without it.
		String CREATE_STATS_TABLE = "CREATE TABLE " + TABLE_STATS +
				"(" +
				"stats_id INTEGER PRIMARY KEY," + // Unique ID
				"action INTEGER," +
				"date TEXT," +
				"type_id INTEGER," +
				"type TEXT" +
				")";

		// Switches on foreign-key enforcement for this connection before the tables that declare
		// FOREIGN KEY clauses are created.
		db.execSQL("PRAGMA foreign_keys=ON;");
		db.execSQL(CREATE_COUNTRY_TABLE);
		db.execSQL(CREATE_CITY_TABLE);
		db.execSQL(CREATE_VENUE_TABLE);
		db.execSQL(CREATE_COUPON_TABLE);
		db.execSQL(CREATE_OFFER_TABLE);
		db.execSQL(CREATE_EVENT_TABLE);
		db.execSQL(CREATE_STATS_TABLE);
		// Contest and magazine tables come from helpers because onUpgrade creates them too, so
		// fresh and upgraded databases get the same definitions.
		createTableContest(db);
		createTableMagazine(db);
	}
	
	/**
	 * Drops the tables that reference venue first, then venue, city and country, so no parent is
	 * dropped while a child table still points at it. IF EXISTS lets this run on a database where
	 * some tables never existed.
	 */
	private void dropAllDb(SQLiteDatabase db) {    
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFER);    
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUPON);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTEST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VENUE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAGAZINE);
	}
	
	/**
	 * Called from onCreate and from onUpgrade's case 1. The table already has code_required,
	 * viewed and multiple_registration, which is why later upgrade steps skip adding those columns
	 * when starting from version 1.
	 */
	private void createTableContest(SQLiteDatabase db) {
		String CREATE_CONTEST_TABLE = "CREATE TABLE " + TABLE_CONTEST +
				"(" +
				"contest_id INTEGER PRIMARY KEY," + // Unique ID
				"name TEXT," +
				"image_url TEXT," +
				"best_deal INTEGER," +
				"expire_date TEXT," +
				"creation_date TEXT," +
				"modification_date TEXT," +
				"description TEXT," +
				"discount_used INTEGER DEFAULT 0," +
				"fav_usage INTEGER DEFAULT 0," +
				"prize TEXT," +
				"sponsor TEXT," +
				"website TEXT," +
				"favorite INTEGER DEFAULT 0," +
				"venue_id INTEGER," +
				"latitude REAL," +
				"longitude REAL," +
				"location_description TEXT," +
				"code_required INTEGER DEFAULT 0," +
				"viewed INTEGER DEFAULT 0," +
				"multiple_registration INTEGER DEFAULT 0," +
				"FOREIGN KEY(venue_id) REFERENCES venue(venue_id)" +
				")";
		db.execSQL(CREATE_CONTEST_TABLE);
	}
	
	/**
	 * Called from onCreate and from onUpgrade's case 4. getAllMagazines reads SELECT * by
	 * position: 0 magazine_id, 1 name, 2 editor, 3 image_url, 4 pdf_file, 5 pdf_size, 6
	 * online_reader, 7 date, 8 expire_date.
	 */
	private void createTableMagazine(SQLiteDatabase db) {
		String CREATE_MAGAZINE_TABLE = "CREATE TABLE " + TABLE_MAGAZINE +
				"(" +
				"magazine_id INTEGER PRIMARY KEY," + // Unique ID
				"name TEXT," +
				"editor TEXT," +
				"image_url TEXT," +
				"pdf_file TEXT," +
				"pdf_size INTEGER DEFAULT 0," +
				"online_reader TEXT," +
				"date TEXT," +
				"expire_date TEXT" +
				")";
		db.execSQL(CREATE_MAGAZINE_TABLE);
	}

	/**
	 * Called by SQLiteOpenHelper when the stored version is below DATABASE_VERSION. Each ALTER
	 * adds one column, and SQLite rejects adding a column that already exists, so every step may
	 * run at most once for a given starting version.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Updating using switch without break statements to ensure all changes are applied
		String ALTER_EVENT_TABLE = "ALTER TABLE " + TABLE_EVENT + " ";
		String ALTER_COUPON_TABLE = "ALTER TABLE " + TABLE_COUPON + " ";
		String ALTER_OFFER_TABLE = "ALTER TABLE " + TABLE_OFFER + " ";
		String ALTER_CONTEST_TABLE = "ALTER TABLE " + TABLE_CONTEST + " ";
		String ADD_COLUMN_NAME = "ADD COLUMN name TEXT";
		String ADD_COLUMN_CODE_REQUIRED = "ADD COLUMN code_required INTEGER DEFAULT 0";
		String ADD_COLUMN_VIEWED = "ADD COLUMN viewed INTEGER DEFAULT 0";
		String ADD_COLUMN_COUPON_AMOUNT = "ADD COLUMN amount REAL";
		String ADD_COLUMN_COUPON_CURRENCY = "ADD COLUMN currency TEXT";
		String ADD_COLUMN_MULTI_REG = "ADD COLUMN multiple_registration INTEGER DEFAULT 0";
		
		// Execution enters at the stored version and falls through every later case. For example
		// oldVersion 3 runs the case 3, 4 and 5 steps and stops at the break; any stored version
		// without a case lands in default.
		switch(oldVersion) {
		// A version 1 database has no location columns on event, coupon or offer, no electronic or
		// name on coupon, and no contest table at all.
		case 1:
			String ADD_COLUMN_LATITUDE = "ADD COLUMN latitude REAL";
			String ADD_COLUMN_LONGITUDE = "ADD COLUMN longitude REAL";
			String ADD_COLUMN_LOC_DESCRIPTION = "ADD COLUMN location_description TEXT";
			String ADD_COLUMN_ELECTRONIC = "ADD COLUMN electronic INTEGER";

			// added latitude, longitude and location_description to event, coupon and offer
			db.execSQL(ALTER_EVENT_TABLE + ADD_COLUMN_LATITUDE);
			db.execSQL(ALTER_EVENT_TABLE + ADD_COLUMN_LONGITUDE);
			db.execSQL(ALTER_EVENT_TABLE + ADD_COLUMN_LOC_DESCRIPTION);
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_LATITUDE);
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_LONGITUDE);
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_LOC_DESCRIPTION);
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_ELECTRONIC);						
			
			//added name to coupon
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_NAME);
			
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_LATITUDE);
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_LONGITUDE);
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_LOC_DESCRIPTION);
			
			// Builds contest with its complete current column set, which is why the contest ALTERs
			// in cases 2, 3 and 4 are guarded by oldVersion != 1.
			createTableContest(db);
		// Reached directly from version 2 or by falling through from case 1.
		case 2:
			//added name to coupon, which case 1 already added to a version-1 database
			if (oldVersion != 1)
				db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_NAME);
			// Coupon gets code_required here for every starting version up to 2; offers receive
			// the same column later, in case 5.
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_CODE_REQUIRED);
			// Skipped for version 1 because createTableContest in case 1 already made this column;
			// a duplicate ADD COLUMN would throw and abort the upgrade.
			if (oldVersion != 1)
				db.execSQL(ALTER_CONTEST_TABLE + ADD_COLUMN_CODE_REQUIRED);
		case 3: //added amount and currency to coupon and viewed to offer, coupon, event and contest
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_COUPON_AMOUNT);
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_COUPON_CURRENCY);
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_VIEWED);
			
			db.execSQL(ALTER_EVENT_TABLE + ADD_COLUMN_VIEWED);
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_VIEWED);
			// Same guard: the contest table built in case 1 already has viewed.
			if (oldVersion != 1)
				db.execSQL(ALTER_CONTEST_TABLE + ADD_COLUMN_VIEWED);
		// The magazine table is new in this step; multiple_registration is guarded like the other
		// contest columns.
		case 4:
			createTableMagazine(db);
			if (oldVersion != 1)
				db.execSQL(ALTER_CONTEST_TABLE + ADD_COLUMN_MULTI_REG);
		// Adds uid and qrcode to coupon, and gives offer code_required, discount_limit,
		// discount_limit_counter, personal_o_number, uid and qrcode.
		case 5:
			String ADD_COLUMN_UID = "ADD COLUMN uid TEXT";
			String ADD_COLUMN_QRCODE = "ADD COLUMN qrcode TEXT";
			String ADD_COLUMN_DISCOUNT_LIMIT = "ADD COLUMN discount_limit INTEGER";
			String ADD_COLUMN_DISCOUNT_LIMIT_COUNTER = "ADD COLUMN discount_limit_counter INTEGER";
			String ADD_COLUMN_PERSONAL_O_NUMBER = "ADD COLUMN personal_o_number INTEGER DEFAULT 0";
			
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_UID);
			db.execSQL(ALTER_COUPON_TABLE + ADD_COLUMN_QRCODE);
			
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_CODE_REQUIRED);
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_DISCOUNT_LIMIT);			
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_DISCOUNT_LIMIT_COUNTER);
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_PERSONAL_O_NUMBER);
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_UID);
			db.execSQL(ALTER_OFFER_TABLE + ADD_COLUMN_QRCODE);
			// Ends the fall-through so a normal upgrade never reaches the default branch, which
			// drops every table.
			break;
			
		// For a stored version with no case the whole schema is rebuilt empty, and the stored
		// last-update date preference is reset to 0 to go with the emptied tables.
		default:
			dropAllDb(db);
			onCreate(db);
			
			// Relies on the static appContext, which getInstance set before any database access
			// could trigger this upgrade.
			SharedPreferences pref = appContext.getSharedPreferences(Global.PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong(PreferenceConstant.PREF_LAST_DB_UPDATE_DATA_DATE, 0);
			// commit() writes synchronously, so the reset is stored before onUpgrade returns.
			editor.commit();
		}
	}
	
	/*
	 * Selection of Queries for list generation
	 */
	public ArrayList<ILItem> getItemsUsersFavorites() {
        // Builds at most twelve items: up to three coupons, then three contests, three events and
        // three offers, each kind ordered by fav_usage descending. The kinds stay grouped in that
        // order; nothing sorts across them.
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
  		ILItem c;
        String query;
        Cursor cursor;
		
        // A coupon qualifies when it is unlimited (discount_limit 0) and unused, or limited and
        // not yet claimed (personal_c_number still 0). For example discount_limit 5 with
        // personal_c_number 12 is left out, while discount_limit 0 with discount_used 0 is kept.
        query = SELECT_COUPON_FOR_CELL + "WHERE coupon.venue_id = venue.venue_id AND ((coupon.discount_limit = 0 AND coupon.discount_used = 0) OR (coupon.discount_limit != 0 AND coupon.personal_c_number == 0)) ORDER BY coupon.fav_usage DESC LIMIT 3";
        cursor = db.rawQuery(query, null);
        // moveToFirst returns false on an empty result, so the do-while body never runs for a
        // query with no rows.
        if (cursor.moveToFirst()) {
			do {
				// Reset before parsing so a row whose date fails to parse yields null instead of
				// the previous row's item; that null is still added to the list.
				c = null;
				try {
					c = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
										formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
        cursor.close();
        
        // Contests, events and offers are filtered only on discount_used = 0, without the limit
        // and claim checks applied to coupons.
        query = SELECT_CONTEST_FOR_CELL + "WHERE contest.venue_id = venue.venue_id AND contest.discount_used = 0 ORDER BY contest.fav_usage DESC LIMIT 3";
        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
        cursor.close();

        // Same three-row cap by fav_usage for events.
        query = SELECT_EVENT_FOR_CELL + "WHERE event.venue_id = venue.venue_id AND event.discount_used = 0 ORDER BY event.fav_usage DESC LIMIT 3";
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7));
				} catch (ParseException e) {
					e.printStackTrace();
				}				
				itemList.add(c);
			} while (cursor.moveToNext());
		}
        cursor.close();
        
        // Offers close the list, so they always follow coupons, contests and events in the result.
        query = SELECT_OFFER_FOR_CELL + "WHERE offer.venue_id = venue.venue_id AND offer.discount_used = 0 ORDER BY offer.fav_usage DESC LIMIT 3"; 
        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), 
								cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();

        return itemList;
	}
	
	
	/**
	 * Collects every item with best_deal = 1 in the order coupons, contests, events, offers, with
	 * no count limit and no sorting.
	 */
	public ArrayList<ILItem> getItemsBestDeals() {
	        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
	        SQLiteDatabase db = this.getReadableDatabase();
	        ILItem c;
        
			// best_deal is unqualified but unambiguous, because venue has no such column. Coupons
			// already claimed with a personal number are left out.
			String query = SELECT_COUPON_FOR_CELL + "WHERE best_deal = 1 AND coupon.venue_id = venue.venue_id AND coupon.personal_c_number = 0";  
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					c = null;
					try {
						c = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
						formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					itemList.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			// A used contest stays in the list when multiple_registration is 1, so repeatable
			// contests remain visible after registering.
			query = SELECT_CONTEST_FOR_CELL + "WHERE best_deal = 1 AND contest.venue_id = venue.venue_id AND (contest.discount_used = 0 OR contest.multiple_registration = 1)";  
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					c = null;
					try {
						c = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					itemList.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			// Events have no claim or usage filter here; every flagged event with a venue appears.
			query = SELECT_EVENT_FOR_CELL + "WHERE best_deal = 1 AND event.venue_id = venue.venue_id";  
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					c = null;
					try {
						c = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					itemList.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();

			// Offers given a personal_o_number by setPersonalOfferNumber drop out, as claimed
			// coupons do above.
			query = SELECT_OFFER_FOR_CELL + "WHERE best_deal = 1 AND offer.venue_id = venue.venue_id AND offer.personal_o_number = 0";  
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					c = null;
					try {
						c = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					itemList.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		
        return itemList;
	}
	
	
	/**
	 * Lists favorite venues ordered by name descending, each with a subtitle counting its events,
	 * offers, contests and coupons.
	 */
	public ArrayList<ILItem> getVenueFavorites() {
        ArrayList<ILItem> venueList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        VenueItem venue;
        
		// Grouping by venue_id leaves one row per group, so SUM only wraps the sum of the four
		// correlated counts. A venue with 2 events, 1 offer, no contests and 3 coupons gets total
		// 6. icon_URL matches icon_url because SQLite column names are case-insensitive.
		String query = "SELECT name, user_id, venue_id, icon_URL, SUM("
				+ "(select count(*) from " + TABLE_EVENT + " where " + TABLE_EVENT + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_OFFER + " where " + TABLE_OFFER + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_CONTEST + " where " + TABLE_CONTEST + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_COUPON + " where " + TABLE_COUPON + ".venue_id = " + TABLE_VENUE + ".venue_id)"
				+") AS total FROM " + TABLE_VENUE + " WHERE favorite = 1 GROUP BY venue_id ORDER BY " + TABLE_VENUE + ".name DESC";
		Cursor cursor = db.rawQuery(query, null);
		
		// Read once before the loop rather than per row.
		String itemsString = appContext.getResources().getString(R.string.items);
		if (cursor.moveToFirst()) {
			do {
				// Index 4 is the total, so the subtitle becomes, for example, "6 " followed by the
				// localized items string.
				venue = new VenueItem(cursor.getString(0), cursor.getInt(4) + " " + itemsString, cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
				
				venueList.add(venue);
			} while (cursor.moveToNext());
		}
		cursor.close();
	
        return venueList;
	}
	
	
	/**
	 * Returns every item whose favorite flag is 1, grouped coupons, contests, events, offers; the
	 * flag is set by the addOrRemoveFavorite methods and by setPersonalCouponNumber and
	 * setPersonalOfferNumber.
	 */
	public ArrayList<ILItem> getItemsFavorites() {
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        ILItem c;
        
		// Unlike the most-used list, no usage or claim filter applies; claimed coupons appear here
		// because claiming also sets favorite.
		String query = SELECT_COUPON_FOR_CELL + "WHERE coupon.favorite = 1 AND coupon.venue_id = venue.venue_id";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
								formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		query = SELECT_CONTEST_FOR_CELL + "WHERE contest.favorite = 1 AND contest.venue_id = venue.venue_id"; 
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Events are included regardless of discount_used.
		query = SELECT_EVENT_FOR_CELL + "WHERE event.favorite = 1 AND event.venue_id = venue.venue_id";  
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		query = SELECT_OFFER_FOR_CELL + "WHERE offer.favorite = 1 and offer.venue_id = venue.venue_id";
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), 
								cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
        
        return itemList;
	}
	
	
	/**
	 * Collects items ending before this time tomorrow, which also includes ones already past that
	 * removeExpiredItems has not yet deleted. When bSection is true a localized SectionItem
	 * precedes each kind that has rows, in the order coupons, contests, events, offers.
	 */
	public ArrayList<ILItem> getItemsEndToday(boolean bSection) {
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        Resources res = appContext.getResources();
        SQLiteDatabase db = this.getReadableDatabase();
  		ILItem c, o, e, p;
  		
		// datetime('now','localtime','+1 day') yields local time 24 hours ahead as YYYY-MM-DD
		// HH:MM:SS text, and date is compared with it as text; coupons and offers end at date,
		// contests and events at expire_date.
		String query = SELECT_COUPON_FOR_CELL + "WHERE date < datetime('now','localtime','+1 day') AND coupon.venue_id = venue.venue_id";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// The header is added only after moveToFirst succeeds, so a kind with no rows gets no
			// header.
			if (bSection) {
				c = new SectionItem(res.getString(R.string.coupons));
				itemList.add(c);
			}
			do {
				c = null;
				try {
					c = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
												formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Contests end at expire_date, which is also the date their cell shows at index 3.
		query = SELECT_CONTEST_FOR_CELL + "WHERE expire_date < datetime('now','localtime','+1 day') AND contest.venue_id = venue.venue_id";  
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			if (bSection) {
				p = new SectionItem(res.getString(R.string.contests));
				itemList.add(p);
			}
			do {	
				p = null;
				try {
					p = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)),
											cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(p);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Filters events on expire_date while the cell still shows event.date from index 3.
		query = SELECT_EVENT_FOR_CELL + "WHERE expire_date < datetime('now','localtime','+1 day') AND event.venue_id = venue.venue_id"; 
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			if (bSection) {
				e = new SectionItem(res.getString(R.string.events));
				itemList.add(e);
			}
			do {
				e = null;
				try {
					e = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7));
				} catch (ParseException ex) {
					ex.printStackTrace();
				}				
				itemList.add(e);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Offers come last and get their header only when at least one offer matches.
		query = SELECT_OFFER_FOR_CELL + "WHERE date < datetime('now','localtime','+1 day') AND offer.venue_id = venue.venue_id"; 		  
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			if (bSection) {
				o = new SectionItem(res.getString(R.string.offers));
				itemList.add(o);
			}
			do {
				o = null;
				try {
					o = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), 
											cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12));
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
				itemList.add(o);
			} while (cursor.moveToNext());
		}
        cursor.close();
        return itemList;
	}
	
	// SELECT ONLY ITEMS
			public ArrayList<ILItem> getItemsWithDatesBoundary(Date start, Date end) {
		        // Returns items whose date lies strictly between start and end, both bounds
		        // excluded; contests use expire_date and the other kinds date. No section headers
		        // are added, and kinds stay grouped coupons, contests, events, offers.
		        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
		        SQLiteDatabase db = this.getReadableDatabase();
		        ILItem c, o, e, p;
				// Parameters bind in query order, end first for the upper bound and start second
				// for the lower; swapping them matches nothing whenever start is earlier than end.
				// Both are formatted with formatterDateHour, so they are device-local text in the
				// stored layout.
				String query = SELECT_COUPON_FOR_CELL + "WHERE date < datetime(?) AND date > datetime(?) AND coupon.venue_id = venue.venue_id";
			
				// coupons
				Cursor cursor = db.rawQuery(query, new String[] { formatterDateHour.format(end), formatterDateHour.format(start) });
				if (cursor.moveToFirst()) {
					do {
						c = null;
						try {
							c = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
														formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
						} catch (ParseException exception) {
							exception.printStackTrace();
						}
						itemList.add(c);
					} while (cursor.moveToNext());
				}
				cursor.close();
				
				// Contests are bounded by expire_date, events below by their event date.
				query = SELECT_CONTEST_FOR_CELL + "WHERE expire_date < datetime(?) AND expire_date > datetime(?) AND contest.venue_id = venue.venue_id";
				cursor = db.rawQuery(query, new String[] { formatterDateHour.format(end), formatterDateHour.format(start) });
				
				if (cursor.moveToFirst()) {
					do {	
						p = null;
						try {
							p = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), 
													cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
						} catch (ParseException exception) {
							exception.printStackTrace();
						}
						itemList.add(p);
					} while (cursor.moveToNext());
				}
				cursor.close();

				// Events here use date, unlike getItemsEndToday, which uses expire_date.
				query = SELECT_EVENT_FOR_CELL + "WHERE date < datetime(?) AND date > datetime(?) AND event.venue_id = venue.venue_id";
				cursor = db.rawQuery(query, new String[] { formatterDateHour.format(end), formatterDateHour.format(start) });
				if (cursor.moveToFirst()) {
					do {
						e = null;
						try {
							e = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7));
						} catch (ParseException ex) {
							ex.printStackTrace();
						}				
						itemList.add(e);
					} while (cursor.moveToNext());
				}
				cursor.close();
				
				query = SELECT_OFFER_FOR_CELL + "WHERE date < datetime(?) AND date > datetime(?) AND offer.venue_id = venue.venue_id"; 		  
				cursor = db.rawQuery(query, new String[] { formatterDateHour.format(end), formatterDateHour.format(start) });
				if (cursor.moveToFirst()) {
					do {
						o = null;
						try {
							o = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), 
													cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12));
						} catch (ParseException ex) {
							ex.printStackTrace();
						}
						itemList.add(o);
					} while (cursor.moveToNext());
				}
		        cursor.close();

		        return itemList;
			}
			
	
	
	/**
	 * Gathers items created within the last 24 hours, newest first within each kind, in the order
	 * coupons, contests, events, offers.
	 */
	public ArrayList<ILItem> getItemsJustCreated() {
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        ILItem c, o, e, p;
        
        // creation_date is set from formatterDateHour.format(new Date()) when an item is first
        // inserted and kept by COALESCE on later upserts, so comparing it with local now minus one
        // day measures time since the item first reached this device.
        String query = SELECT_COUPON_FOR_CELL + "WHERE coupon.creation_date > datetime('now','localtime','-1 day') AND coupon.venue_id = venue.venue_id ORDER BY coupon.creation_date DESC";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
												formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
        // Same 24-hour window for contests, ordered by creation_date descending.
        query = SELECT_CONTEST_FOR_CELL + "WHERE contest.creation_date > datetime('now','localtime','-1 day') AND contest.venue_id = venue.venue_id ORDER BY contest.creation_date DESC";
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {	
				p = null;
				try {
					p = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(p);
			} while (cursor.moveToNext());
		}
		cursor.close();

        query = SELECT_EVENT_FOR_CELL + "WHERE event.creation_date > datetime('now','localtime','-1 day') AND event.venue_id = venue.venue_id ORDER BY event.creation_date DESC";
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				e = null;
				try {
					e = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}				
				itemList.add(e);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		query = SELECT_OFFER_FOR_CELL + "WHERE offer.creation_date > datetime('now','localtime','-1 day') AND offer.venue_id = venue.venue_id ORDER BY offer.creation_date DESC";		  
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				o = null;
				try {
					o = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), 
											cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(o);
			} while (cursor.moveToNext());
		}
        cursor.close();

        return itemList;
	}
	
	/**
	 * Lists every item of one venue, ordered coupons, offers, events, contests, which differs from
	 * the order the other list builders use.
	 */
	public ArrayList<ILItem> getItemsWithVenueID(int venue_id) {
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        ILItem c, o, e, p;
        
		String query = SELECT_COUPON_FOR_CELL + "WHERE coupon.venue_id = venue.venue_id AND coupon.venue_id = " + venue_id;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				c = null;
				try {
					c = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
										   formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// The venue id is concatenated into the SQL as a decimal integer, the same way for all
		// four kinds.
		query = SELECT_OFFER_FOR_CELL + "WHERE offer.venue_id = venue.venue_id AND offer.venue_id = " + venue_id;
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				o = null;
				try {
					o = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), 
											cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(o);
			} while (cursor.moveToNext());
		}
        cursor.close();
		
		query = SELECT_EVENT_FOR_CELL + "WHERE event.venue_id = venue.venue_id AND event.venue_id = " + venue_id;
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				e = null;
				try {
					e = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}				
				itemList.add(e);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		query = SELECT_CONTEST_FOR_CELL + "WHERE contest.venue_id = venue.venue_id AND contest.venue_id = " + venue_id;
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				p = null;
				try {
					p = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(p);
			} while (cursor.moveToNext());
		}
        cursor.close();

        return itemList;
	}
	
	/**
	 * Every contest with a venue, ordered by expire_date as text, which is chronological for
	 * values in the YYYY-MM-DD HH:MM:SS layout.
	 */
	public ArrayList<ILItem> getAllContests() {
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        ILItem p;
		
        String query = SELECT_CONTEST_FOR_CELL + "WHERE contest.venue_id = venue.venue_id ORDER BY contest.expire_date";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				p = null;
				try {
					p = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(p);
			} while (cursor.moveToNext());
		}
        cursor.close();

        return itemList;
	}
	
	
	/**
	 * Every event with a venue, ordered by its event date.
	 */
	public ArrayList<ILItem> getAllEvents() {
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        ILItem e;
		
        String query = SELECT_EVENT_FOR_CELL + "WHERE event.venue_id = venue.venue_id ORDER BY event.date";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				e = null;
				try {
					e = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}				
				itemList.add(e);
			} while (cursor.moveToNext());
		}
        cursor.close();

        return itemList;
	}
	
	
	/**
	 * Returns offers ordered by date followed by coupons ordered by date in one list; the two runs
	 * are not merged into a single ordering.
	 */
	public ArrayList<ILItem> getAllOffers() {
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        ILItem o;
		
        String query = SELECT_OFFER_FOR_CELL + "WHERE offer.venue_id = venue.venue_id ORDER BY offer.date";		  
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				o = null;
				try {
					o = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), 
											cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(o);
			} while (cursor.moveToNext());
		}
        cursor.close();
        // o is typed ILItem, so the same variable holds the CouponItem entries.
        query = SELECT_COUPON_FOR_CELL + "WHERE coupon.venue_id = venue.venue_id ORDER BY coupon.date";
		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				o = null;
				try {
					o = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
												formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}
				itemList.add(o);
			} while (cursor.moveToNext());
		}
		cursor.close();
        
        return itemList;
	}
	
	/**
	 * Lists cities that have at least one venue, by name, with their venue count. The WHERE join
	 * drops cities without venues, and GROUP BY city_id collapses the join to one row per city.
	 */
	public List<City> getAllCities() {
        List<City> cityList = new ArrayList<City>();
        SQLiteDatabase db = this.getReadableDatabase();
        City city;
		
		String query = "SELECT " + TABLE_CITY + ".* , count(" + TABLE_VENUE + ".venue_id)"
						+ " FROM " + TABLE_CITY + ", " + TABLE_VENUE
						+ " WHERE " + TABLE_CITY + ".city_id" + " = " + TABLE_VENUE + ".city_id"
						+ " GROUP BY " + TABLE_CITY + ".city_id"
						+ " ORDER BY " + TABLE_CITY + ".name";
						
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				// city.* gives 0 city_id, 1 country_id and 2 name, followed by 3 the venue count.
				// The ids are read as text and parsed with Integer.parseInt, which throws
				// NumberFormatException if a value is NULL.
				city = new City(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getInt(3));
				cityList.add(city);
			} while (cursor.moveToNext());
		}
		cursor.close();
	 	
	    return cityList;
	}
	
	/**
	 * Upserts countries by country_id from objects holding country_id and name. An element that is
	 * not an object or lacks a key is logged and skipped, and the remaining rows are still
	 * written.
	 */
	public void insertOrUpdateCountries(JSONArray countries) {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "INSERT OR REPLACE INTO " + TABLE_COUNTRY
				+ " ( country_id, name )"
				+ " VALUES ( ?, ? )";

		// One transaction for the whole array makes the rows commit together, instead of one
		// commit per row.
		db.beginTransactionNonExclusive();
		// Compiled once and rebound for each element, so the SQL is parsed once per array.
		SQLiteStatement stmt = db.compileStatement(sql);

		JSONObject c;
		for (int i = 0; i < countries.length(); i++) {
			try {
				c = countries.getJSONObject(i);
				
				stmt.bindLong(1, c.getInt("country_id"));
				stmt.bindString(2, c.getString("name"));
					
				stmt.execute();
				// Clears every bound value so nothing from this element carries into the next.
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Marked successful even when some elements were skipped, so endTransaction commits every
		// row that did execute; an empty array commits nothing.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Same pattern as insertOrUpdateCountries for cities; country_id links each city to a country
	 * row.
	 */
	public void insertOrUpdateCities(JSONArray cities) {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "INSERT OR REPLACE INTO " + TABLE_CITY
				+ " ( city_id, country_id, name )"
				+ " VALUES ( ?, ?, ? )";

		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);

		JSONObject c;
		for (int i = 0; i < cities.length(); i++) {
			try {
				c = cities.getJSONObject(i);
				
				stmt.bindLong(1, c.getInt("city_id"));
				stmt.bindLong(2, c.getInt("country_id"));
				stmt.bindString(3, c.getString("name"));
					
				stmt.execute();
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Returns the venue's name, latitude and longitude as three strings, or an empty list when no
	 * venue has that id. The item upserts treat a size above 2 as found and use the venue name as
	 * the item's location_description when the item has no location of its own.
	 */
	public List<String> getLocationInformationForVenue(int venue_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<String> arrayList = new ArrayList<String>();
		
		Cursor cursor = db.rawQuery("SELECT name, latitude, longitude FROM " + TABLE_VENUE + " WHERE venue_id = " + venue_id, null);
		if (cursor.moveToFirst()) {
			arrayList.add(cursor.getString(0));
			arrayList.add(cursor.getString(1));
			arrayList.add(cursor.getString(2));
		}
		cursor.close();
		
		return arrayList;
	}
		
	/**
	 * Maps each category_id to the number of venues in it; categories without venues get no key.
	 * The table name is quoted with backticks, which SQLite accepts as an identifier quote.
	 */
	public Hashtable<Integer, Integer> getNumberOfVenueForCategories() {
		Hashtable<Integer, Integer> numberOfVenueForCategoriesList = new Hashtable<Integer, Integer>();
		
		Cursor cursor = this.getReadableDatabase().rawQuery( "SELECT category_id, count(venue_id) FROM `" + TABLE_VENUE + "` GROUP BY (category_id)", null);
		if (cursor.moveToFirst()) {
			do {
				numberOfVenueForCategoriesList.put(cursor.getInt(0), cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return numberOfVenueForCategoriesList;
	}
	
	/**
	 * Lists a city's venues grouped under category headers. Rows arrive ordered by category_id,
	 * and a SectionItem is inserted whenever the id changes, named from categories_items or the
	 * unknown string when the id is at or past the array's end.
	 */
	public ArrayList<ILItem> getVenuesForCity(int city_id) {
        ArrayList<ILItem> venueList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        VenueItem venue;
        SectionItem s;
		
		String query = "SELECT name, user_id, venue_id, icon_URL, category_id, SUM("
				+ "(select count(*) from " + TABLE_EVENT + " where " + TABLE_EVENT + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_OFFER + " where " + TABLE_OFFER + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_CONTEST + " where " + TABLE_CONTEST + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_COUPON + " where " + TABLE_COUPON + ".venue_id = " + TABLE_VENUE + ".venue_id)"
				+ ") AS total FROM " + TABLE_VENUE + " where " + TABLE_VENUE + ".city_id = " + city_id + " GROUP BY venue_id ORDER BY category_id";
		
		Cursor cursor = db.rawQuery(query, null);
		
		// -1 differs from every non-negative category_id, so the first row opens a section.
		int currentCategory = -1;
		Resources res = appContext.getResources();
		String[] namesCategories = res.getStringArray(R.array.categories_items); 
		String itemsString = res.getString(R.string.items);
		if (cursor.moveToFirst()) {
			do {
				// For example categories 0, 0, 2 produce header 0, two venues, header 2, one
				// venue; with a three-entry array, an id of 3 or more gets the unknown label.
				if (currentCategory != cursor.getInt(4)) {
					currentCategory = cursor.getInt(4);
					
					if (currentCategory < namesCategories.length)
						s = new SectionItem(namesCategories[currentCategory]);
					else
						s = new SectionItem(res.getString(R.string.unknown));
					venueList.add(s);
				}
				
				// Index 5 is the item total; index 4 holds the category only for grouping.
				venue = new VenueItem(cursor.getString(0), cursor.getInt(5) + " " + itemsString, cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
				venueList.add(venue);
			} while (cursor.moveToNext());
		}
		cursor.close();
        return venueList;
	}
	
	/**
	 * Lists the venues of one category grouped under city-name headers, cities in name order.
	 */
	public ArrayList<ILItem> getVenuesForCategory(int category) {
        ArrayList<ILItem> venueList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        VenueItem venue;
        SectionItem s;
		
		// The city join excludes venues whose city_id matches no city row.
		String query = "SELECT " + TABLE_VENUE + ".name, " + TABLE_VENUE + ".user_id, " + TABLE_VENUE + ".venue_id, " + TABLE_VENUE + ".icon_URL, " + TABLE_CITY + ".name, SUM("
				+ "(select count(*) from " + TABLE_EVENT + " where " + TABLE_EVENT + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_OFFER + " where " + TABLE_OFFER + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_CONTEST + " where " + TABLE_CONTEST + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_COUPON + " where " + TABLE_COUPON + ".venue_id = " + TABLE_VENUE + ".venue_id)"
				+ ") AS total FROM " + TABLE_VENUE + ", " + TABLE_CITY
				+ " WHERE " + TABLE_VENUE + ".category_id = " + category + " AND " + TABLE_CITY + ".city_id = " + TABLE_VENUE + ".city_id"
				+ " GROUP BY venue_id ORDER BY " + TABLE_CITY + ".name";
		
		Cursor cursor = db.rawQuery(query, null);
		
		String currentCityName = "";
		String itemsString = appContext.getResources().getString(R.string.items);
		if (cursor.moveToFirst()) {
			do {
				// A header is added whenever the city name differs from the previous row's,
				// ignoring case; because rows are sorted by city name, venues of two cities with
				// the same name end up under one header.
				if (!currentCityName.equalsIgnoreCase(cursor.getString(4))) {
					currentCityName = cursor.getString(4);
					s = new SectionItem(currentCityName);
					venueList.add(s);
				}
				venue = new VenueItem(cursor.getString(0), cursor.getInt(5) + " " + itemsString, cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
				venueList.add(venue);
			} while (cursor.moveToNext());
		}
		cursor.close();
        return venueList;
	}
	
	/**
	 * Finds venues within 30 km of a point, nearest first, with a subtitle giving the item count
	 * and distance.
	 */
	public ArrayList<VenueItem> getNearestVenues(double latitude, double longitude) {
		Location locationA = new Location("UserLocation");
	    locationA.setLatitude(latitude);
	    locationA.setLongitude(longitude);
	    
        ArrayList<VenueItem> venueList = new ArrayList<VenueItem>();
        SQLiteDatabase db = this.getReadableDatabase();
		
		// The SQL orders by the sum of absolute latitude and longitude differences in degrees, a
		// cheap approximation of closeness, and keeps 65 candidates, so at most 65 venues can be
		// returned; exact distances are computed only for those.
		String query = "SELECT " + TABLE_VENUE + ".name, " + TABLE_VENUE + ".user_id, " + TABLE_VENUE + ".venue_id, " + TABLE_VENUE + ".icon_URL, " + TABLE_CITY + ".name, latitude, longitude, SUM("
				+ "(select count(*) from " + TABLE_EVENT + " where " + TABLE_EVENT + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_OFFER + " where " + TABLE_OFFER + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_CONTEST + " where " + TABLE_CONTEST + ".venue_id = " + TABLE_VENUE + ".venue_id) +"
				+ "(select count(*) from " + TABLE_COUPON + " where " + TABLE_COUPON + ".venue_id = " + TABLE_VENUE + ".venue_id)"
				+ ") AS total FROM " + TABLE_VENUE + ", " + TABLE_CITY
				+ " WHERE " + TABLE_CITY + ".city_id = " + TABLE_VENUE + ".city_id"
				+ " GROUP BY venue_id ORDER BY abs(latitude - (?)) + abs(longitude - (?)) LIMIT 65";
		
		// rawQuery binds only strings; SQLite converts the text to a number inside the
		// subtraction.
		Cursor cursor = db.rawQuery(query, new String[] { Double.toString(latitude), Double.toString(longitude) });
		VenueItem venue;
		
		Resources res = appContext.getResources();
		String meters = res.getString(R.string.meters);
		String km = res.getString(R.string.km);
		String distanceString = res.getString(R.string.distance);
		String itemsString = res.getString(R.string.items);
		if (cursor.moveToFirst()) {
			do {
				Location locationB = new Location("VenueLocation");
			    locationB.setLatitude(cursor.getDouble(5));
			    locationB.setLongitude(cursor.getDouble(6));
					
				// Location.distanceTo gives the distance in meters.
				float distance = locationA.distanceTo(locationB);
				// Candidates 30,000 m or farther away are dropped.
				if (distance < 30000) {
					String sDistance;
					// Below 1000 m the distance is truncated to whole meters, for example 742.8
					// shows as 742; otherwise it is shown in km with up to two decimals, for
					// example 2500 m shows as 2.5.
					if (distance < 1000)
						sDistance = (int)distance + " " + meters;
					else
						sDistance = new DecimalFormat("#.##").format(distance / 1000) + " " + km;
						
					// The raw float distance is passed as well, so the comparator can sort on the
					// number instead of the formatted text.
					venue = new VenueItem(cursor.getString(0), cursor.getInt(7) + " " + itemsString + ", " + distanceString + " " + sDistance, cursor.getInt(1), cursor.getInt(2), cursor.getString(3), distance);
					venueList.add(venue);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Restores nearest-first order by true distance, since the SQL ordering used the degree
		// approximation.
		Collections.sort(venueList, new DistanceComparatorVenueItem());
        return venueList;
    }
	
	/**
	 * Repeats the getNearestVenues approach for events, coupons, offers and contests, each using
	 * the item's own coordinates, with up to 65 candidates per kind and therefore at most 260
	 * items, then sorts all kinds together by distance.
	 */
	public ArrayList<ILItem> getNearestItems(double latitude, double longitude) {
		Location locationA = new Location("UserLocation");
	    locationA.setLatitude(latitude);
	    locationA.setLongitude(longitude);
	    
        ArrayList<ILItem> itemList = new ArrayList<ILItem>();
        SQLiteDatabase db = this.getReadableDatabase();
		String query;
		Cursor cursor;
		EventItem e;
		OfferItem o;
		CouponItem c;
		ContestItem p;
		
		// This event query and the three below repeat the cell column lists with the item's
		// latitude and longitude appended, so the cell readers' indices still apply and the
		// coordinates sit right after them.
		query = "SELECT event.name, event.event_id, event.venue_id, event.date, event.event_category_id, event.viewed, venue.user_id, venue.icon_url, event.latitude, event.longitude from event, venue WHERE event.venue_id = venue.venue_id ORDER BY abs(event.latitude - (?)) + abs(event.longitude - (?)) LIMIT 65";
		cursor = db.rawQuery(query, new String[] { Double.toString(latitude), Double.toString(longitude) });
		
		if (cursor.moveToFirst()) {
			do {
				Location locationB = new Location("EventLocation");
			    locationB.setLatitude(cursor.getDouble(8));
			    locationB.setLongitude(cursor.getDouble(9));
				
				float distance = locationA.distanceTo(locationB);
				
				// Items 30 km or farther away are skipped before any object is built.
				if (distance < 30000) {
					e = null;
					try {
						e = new EventItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7), distance);
					} catch (ParseException exception) {
						exception.printStackTrace();
					}				
					itemList.add(e);
				}
			} while (cursor.moveToNext());
		}
        cursor.close();
 		 
        // Coupon coordinates sit at indices 11 and 12, after the eleven cell columns.
        query = "SELECT coupon.name, coupon.description, coupon.coupon_id, coupon.venue_id, coupon.date, coupon.discount_limit, coupon.discount_limit_counter, coupon.personal_c_number, coupon.viewed, venue.user_id, venue.icon_url, coupon.latitude, coupon.longitude FROM coupon, venue WHERE coupon.venue_id = venue.venue_id ORDER BY abs(coupon.latitude - (?)) + abs(coupon.longitude - (?)) LIMIT 65";
		cursor = db.rawQuery(query, new String[] { Double.toString(latitude), Double.toString(longitude) });
		
		if (cursor.moveToFirst()) {
			do {
				Location locationB = new Location("CouponLocation");
			    locationB.setLatitude(cursor.getDouble(11));
			    locationB.setLongitude(cursor.getDouble(12));
			    
				float distance = locationA.distanceTo(locationB);
				
				if (distance < 30000) {
					c = null;
					try {
						c = new CouponItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
									formatterDateHour.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10), distance);
					} catch (ParseException exception) {
						exception.printStackTrace();
					}
					itemList.add(c);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Offer coordinates sit at indices 13 and 14, after the thirteen cell columns.
		query = "SELECT offer.name, offer.price, offer.discounted_price, offer.offer_id, offer.venue_id, offer.date, offer.currency, offer.discount_limit, offer.discount_limit_counter, offer.personal_o_number, offer.viewed, venue.user_id, venue.icon_url, offer.latitude, offer.longitude FROM offer, venue WHERE offer.venue_id = venue.venue_id ORDER BY abs(offer.latitude - (?)) + abs(offer.longitude - (?)) LIMIT 65";
		cursor = db.rawQuery(query, new String[] { Double.toString(latitude), Double.toString(longitude) });
		if (cursor.moveToFirst()) {
			do {
				Location locationB = new Location("OfferLocation");
			    locationB.setLatitude(cursor.getDouble(13));
			    locationB.setLongitude(cursor.getDouble(14));
			    
				float distance = locationA.distanceTo(locationB);
				o = null;
				if (distance < 30000) {
					try {
						o = new OfferItem(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), formatterDateHour.parse(cursor.getString(5)), 
										  cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12), distance);
					} catch (ParseException exception) {
						exception.printStackTrace();
					}
					itemList.add(o);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Contest coordinates sit at indices 10 and 11, after the ten cell columns.
		query = "SELECT contest.name, contest.contest_id, contest.venue_id, contest.expire_date, contest.discount_used, contest.code_required, contest.viewed, contest.multiple_registration, venue.user_id, venue.icon_url, contest.latitude, contest.longitude from contest, venue WHERE contest.venue_id = venue.venue_id ORDER BY abs(contest.latitude - (?)) + abs(contest.longitude - (?)) LIMIT 65";
		cursor = db.rawQuery(query, new String[] { Double.toString(latitude), Double.toString(longitude) });
		if (cursor.moveToFirst()) {
			do {
				Location locationB = new Location("ContestLocation");
			    locationB.setLatitude(cursor.getDouble(10));
			    locationB.setLongitude(cursor.getDouble(11));
			    
				float distance = locationA.distanceTo(locationB);
				p = null;
				if (distance < 30000) {
					try {
						p = new ContestItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), formatterDateHour.parse(cursor.getString(3)),
														cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9), distance);
					} catch (ParseException exception) {
						exception.printStackTrace();
					}
					itemList.add(p);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// One sort across every kind; before this, items are grouped by kind in query order.
		Collections.sort(itemList, new DistanceComparatorItems());
        return itemList;
    }

	/**
	 * Upserts venues from JSON, or deletes a venue when its disabled flag is not 0, all in one
	 * transaction.
	 */
	public void insertOrUpdateVenues(JSONArray venues) {
		SQLiteDatabase db = this.getWritableDatabase();

		// The favorite column is filled by a COALESCE subquery, so a replaced row keeps its
		// current favorite flag and a new venue gets 0. The subquery is evaluated before REPLACE
		// deletes the old row, which is what lets the value survive.
		String sql = "INSERT OR REPLACE INTO " + TABLE_VENUE
				+ " ( venue_id, user_id, address, category_id, description, email, facebook, favorite, icon_url, latitude, longitude, name, phone, twitter,"
				+ " type, website, zip, city_id )"
				+ " VALUES ( ?, ?, ?, ?, ?, ?, ?, COALESCE((SELECT favorite FROM " + TABLE_VENUE
				+ " WHERE venue_id = ?), 0), ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		
		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);
		
		// A second compiled statement handles disabled venues inside the same transaction.
		String sqldv = "DELETE FROM " + TABLE_VENUE + " WHERE venue_id = ?";
		SQLiteStatement stmtdv = db.compileStatement(sqldv);
		
		JSONObject c;
		for (int i=0; i<venues.length(); i++) {
			try {
				c = venues.getJSONObject(i);
				
				// getInt throws JSONException when disabled is missing, which skips that element
				// entirely.
				if (c.getInt("disabled") == 0) {
					stmt.bindLong(1, c.getInt("venue_id"));
					stmt.bindLong(2, c.getInt("user_id"));
					stmt.bindString(3, c.getString("address"));
					
					// JSON venue_category_id, icon, lat and lng map to category_id, icon_url,
					// latitude and longitude.
					stmt.bindLong(4, c.getInt("venue_category_id"));
					stmt.bindString(5, c.getString("description"));
					stmt.bindString(6, c.getString("email"));
					stmt.bindString(7, c.getString("facebook"));
					// Placeholder 8 is the subquery's venue_id, not a favorite value from the
					// JSON.
					stmt.bindLong(8, c.getInt("venue_id"));
					
		            stmt.bindString(9, c.getString("icon"));
					stmt.bindDouble(10, c.getDouble("lat"));
					stmt.bindDouble(11, c.getDouble("lng"));
					stmt.bindString(12, c.getString("name"));
					stmt.bindString(13, c.getString("phone"));
					stmt.bindString(14, c.getString("twitter"));

					stmt.bindString(15, c.getString("type"));
					stmt.bindString(16, c.getString("website"));
					// zip arrives as a string; the column's INTEGER affinity stores numeric text
					// as an integer.
					stmt.bindString(17, c.getString("zip"));
					stmt.bindLong(18, c.getInt("city_id"));
					

					stmt.execute();
					stmt.clearBindings();
				} else { 
					stmtdv.bindLong(1, c.getInt("venue_id"));
					
					stmtdv.execute();
					stmtdv.clearBindings();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Upserts coupons, keeping device-side state from any existing row and taking location from
	 * the venue when the coupon has none.
	 */
	public void insertOrUpdateCoupons(JSONArray coupons) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Twenty placeholders: 1 to 12 are server fields, 13 to 17 and 19 to 20 each take
		// coupon_id for a subquery reading personal_c_number, discount_used, favorite, viewed,
		// creation_date, uid and qrcode from the current row, and 18 is the creation_date used
		// when no row exists yet. discount_limit_counter is not listed, so after a REPLACE it is
		// NULL until updateCouponsLimitValues runs.
		String sql = "INSERT OR REPLACE INTO " + TABLE_COUPON
				+ " ( coupon_id, venue_id, date, description, best_deal, image_url, discount_limit, "
					+ "name, code_required, location_description, latitude, longitude , personal_c_number, discount_used, favorite, viewed, creation_date, uid, qrcode )"
				+ " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, COALESCE((SELECT personal_c_number FROM " + TABLE_COUPON
					+ " WHERE coupon_id = ?), 0), COALESCE((SELECT discount_used FROM " + TABLE_COUPON 
					+ " WHERE coupon_id = ?), 0), COALESCE((SELECT favorite FROM " + TABLE_COUPON 
					+ " WHERE coupon_id = ?), 0), COALESCE((SELECT viewed FROM " + TABLE_COUPON 
					+ " WHERE coupon_id = ?), 0), COALESCE((SELECT creation_date FROM " + TABLE_COUPON 
					+ " WHERE coupon_id = ?), ?), COALESCE((SELECT uid FROM " + TABLE_COUPON
					+ " WHERE coupon_id = ?), null), COALESCE((SELECT qrcode FROM " + TABLE_COUPON
					+ " WHERE coupon_id = ?), null) )";

		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);
		
		JSONObject c;
		for (int i = 0; i < coupons.length(); i++) {
			try {
				c = coupons.getJSONObject(i);
				
	            // Read once because coupon_id is bound to eight placeholders.
	            int couponID = c.getInt("coupon_id");
	            
	            stmt.bindLong(1, couponID);
	            stmt.bindLong(2, c.getInt("venue_id"));
				// expiration_datetime becomes date, deal becomes best_deal, limit becomes
				// discount_limit and request_code becomes code_required.
				stmt.bindString(3, c.getString("expiration_datetime"));
				stmt.bindString(4, c.getString("description"));
				stmt.bindLong(5, c.getInt("deal"));
				stmt.bindString(6, c.getString("image"));
				stmt.bindLong(7, c.getInt("limit"));
				stmt.bindString(8, c.getString("name"));
				stmt.bindLong(9, c.getInt("request_code"));
				
		        // Without its own location the coupon takes the venue's name as
		        // location_description plus the venue's coordinates; when the venue is unknown all
		        // three are NULL.
		        if (c.isNull("location")) {
	            	List<String> locationInformation = getLocationInformationForVenue(c.getInt("venue_id"));
	            	if(locationInformation.size() > 2) {
		              	stmt.bindString(10, locationInformation.get(0));
						stmt.bindDouble(11, Double.parseDouble(locationInformation.get(1)));
						stmt.bindDouble(12, Double.parseDouble(locationInformation.get(2)));
		            } else {
						stmt.bindNull(10);
						stmt.bindNull(11);
						stmt.bindNull(12);
		            }
	            } else {
	            	// location holds latitude and longitude separated by one space, for example
	            	// "47.37 8.54" gives 47.37 and 8.54; with fewer than two parts both
	            	// coordinates are NULL.
	            	String[] coordinates = c.getString("location").split(" ");
					stmt.bindString(10, c.getString("location_description"));
			        if(coordinates.length > 1) {
						stmt.bindDouble(11, Double.parseDouble(coordinates[0]));
						stmt.bindDouble(12, Double.parseDouble(coordinates[1]));
			        } else {
						stmt.bindNull(11);
						stmt.bindNull(12);
			        }
	            }
		        
		        // Each subquery placeholder gets coupon_id so it reads this coupon's existing row.
		        stmt.bindLong(13, couponID);
				stmt.bindLong(14, couponID);
				stmt.bindLong(15, couponID);
				stmt.bindLong(16, couponID);
				stmt.bindLong(17, couponID);
				// Used only for a new coupon, because COALESCE prefers an existing creation_date.
				stmt.bindString(18, formatterDateHour.format(new Date()));
				stmt.bindLong(19, couponID);
				stmt.bindLong(20, couponID);

				stmt.execute();
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Sets discount_limit_counter by coupon_id from limit_counter values. insertOrUpdateCoupons
	 * leaves that column NULL on every replaced row, so this must run after it for the counters to
	 * remain; an id without a row updates nothing.
	 */
	public void updateCouponsLimitValues(JSONArray coupons) {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "UPDATE " + TABLE_COUPON
				+ " SET discount_limit_counter = ?"
				+ " WHERE coupon_id = ?";
		
		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);
		
		JSONObject c;
		for (int i = 0; i < coupons.length(); i++) {
			try {
				c = coupons.getJSONObject(i);
				
				stmt.bindLong(1, c.getInt("limit_counter"));
				stmt.bindLong(2, c.getInt("coupon_id"));

				stmt.execute();
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Same upsert pattern as coupons with 20 placeholders: 16 to 19 take contest_id for
	 * discount_used, favorite, viewed and creation_date, and 20 is the fallback creation time.
	 */
	public void insertOrUpdateContests(JSONArray contests) {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "INSERT OR REPLACE INTO " + TABLE_CONTEST
				+ " ( contest_id, venue_id, expire_date, name, description, best_deal, image_url, sponsor, prize, website, code_required, "
				+ "multiple_registration, location_description, latitude, longitude,"
				+ " discount_used, favorite, viewed, creation_date )"
					+ " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, COALESCE((SELECT discount_used FROM " + TABLE_CONTEST 
					+ " WHERE contest_id = ?), 0), COALESCE((SELECT favorite FROM " + TABLE_CONTEST 
					+ " WHERE contest_id = ?), 0), COALESCE((SELECT viewed FROM " + TABLE_CONTEST 
					+ " WHERE contest_id = ?), 0), COALESCE((SELECT creation_date FROM " + TABLE_CONTEST 
					+ " WHERE contest_id = ?), ?) )";

		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);

		JSONObject c;
		for (int i = 0; i < contests.length(); i++) {
			try {
				c = contests.getJSONObject(i);
				
	            int contestID = c.getInt("contest_id");
	            
	            stmt.bindLong(1, contestID);
				stmt.bindLong(2, c.getInt("venue_id"));
				stmt.bindString(3, c.getString("expiration_datetime"));
				stmt.bindString(4, c.getString("name"));
				stmt.bindString(5, c.getString("description"));
				stmt.bindLong(6, c.getInt("deal"));
				stmt.bindString(7, c.getString("image"));
				stmt.bindString(8, c.getString("sponsor"));
				stmt.bindString(9, c.getString("prize"));
				stmt.bindString(10, c.getString("url"));
				stmt.bindLong(11, c.getInt("request_code"));
				// multiple_registration decides whether getItemsBestDeals keeps the contest after
				// discount_used has been set.
				stmt.bindLong(12, c.getInt("multiple_registration"));
				
	            // Location handling matches insertOrUpdateCoupons, moved to placeholders 13 to 15.
	            if (c.isNull("location")) {
	            	List<String> locationInformation = getLocationInformationForVenue(c.getInt("venue_id"));
	            	if(locationInformation.size() > 2) {
		              	stmt.bindString(13, locationInformation.get(0));
						stmt.bindDouble(14, Double.parseDouble(locationInformation.get(1)));
						stmt.bindDouble(15, Double.parseDouble(locationInformation.get(2)));
		            } else {
						stmt.bindNull(13);
						stmt.bindNull(14);
						stmt.bindNull(15);
		            }
	            } else {
	            	String[] coordinates = c.getString("location").split(" ");
					stmt.bindString(13, c.getString("location_description"));
			        if(coordinates.length > 1) {
						stmt.bindDouble(14, Double.parseDouble(coordinates[0]));
						stmt.bindDouble(15, Double.parseDouble(coordinates[1]));
			        } else {
						stmt.bindNull(14);
						stmt.bindNull(15);
			        }
	            }
				
				// Four subquery placeholders each get contest_id so they read this contest's
				// existing row.
				stmt.bindLong(16, contestID);
				stmt.bindLong(17, contestID);
				stmt.bindLong(18, contestID);
				stmt.bindLong(19, contestID);
				stmt.bindString(20, formatterDateHour.format(new Date()));
	
				stmt.execute();
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Upserts offers with 23 placeholders: 16 to 19 and 21 to 23 take offer_id for discount_used,
	 * favorite, viewed, creation_date, uid, qrcode and personal_o_number, and 20 is the fallback
	 * creation time. discount_limit_counter is not listed, so it is NULL after a REPLACE.
	 */
	public void insertOrUpdateOffers(JSONArray offers) {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "INSERT OR REPLACE INTO " + TABLE_OFFER
				+ " ( offer_id, venue_id, name, date, description, best_deal, currency, price, discounted_price, image_url, discount_limit, "
				+ "code_required, location_description, latitude, longitude, discount_used, favorite, viewed, creation_date, "
				+ "uid, qrcode, personal_o_number )"
				+ " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, COALESCE((SELECT discount_used FROM " + TABLE_OFFER
				+ " WHERE offer_id = ?), 0), COALESCE((SELECT favorite FROM " + TABLE_OFFER
				+ " WHERE offer_id = ?), 0), COALESCE((SELECT viewed FROM " + TABLE_OFFER 
				+ " WHERE offer_id = ?), 0), COALESCE((SELECT creation_date FROM " + TABLE_OFFER 
				+ " WHERE offer_id = ?), ?), COALESCE((SELECT uid FROM " + TABLE_OFFER
				+ " WHERE offer_id = ?), null), COALESCE((SELECT qrcode FROM " + TABLE_OFFER
				+ " WHERE offer_id = ?), null), COALESCE((SELECT personal_o_number FROM " + TABLE_OFFER
				+ " WHERE offer_id = ?), 0) )";

		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);
		
		JSONObject c;
		for (int i = 0; i < offers.length(); i++) {
			try {
				c = offers.getJSONObject(i);               
	            
				int offerID = c.getInt("offer_id");
				
	            stmt.bindLong(1, offerID);
	            stmt.bindLong(2, c.getInt("venue_id"));
				stmt.bindString(3, c.getString("name"));
				stmt.bindString(4, c.getString("expiration_datetime"));
				stmt.bindString(5, c.getString("description"));
				stmt.bindLong(6, c.getInt("deal"));
				stmt.bindString(7, c.getString("currency"));
				// price, discounted_price, limit and request_code are bound as text; the REAL and
				// INTEGER affinities of their columns convert numeric strings when stored.
				stmt.bindString(8, c.getString("price"));
				stmt.bindString(9, c.getString("discounted_price"));
				stmt.bindString(10, c.getString("image"));
				stmt.bindString(11, c.getString("limit"));
				stmt.bindString(12,  c.getString("request_code"));
				
	            // Location handling matches insertOrUpdateCoupons at placeholders 13 to 15.
	            if (c.isNull("location")) {
	            	List<String> locationInformation = getLocationInformationForVenue(c.getInt("venue_id"));
	            	if(locationInformation.size() > 2) {
		              	stmt.bindString(13, locationInformation.get(0));
						stmt.bindDouble(14, Double.parseDouble(locationInformation.get(1)));
						stmt.bindDouble(15, Double.parseDouble(locationInformation.get(2)));
		            } else {
						stmt.bindNull(13);
						stmt.bindNull(14);
						stmt.bindNull(15);
		            }
	            } else {
	            	String[] coordinates = c.getString("location").split(" ");
	            	stmt.bindString(13, c.getString("location_description"));
			        if(coordinates.length > 1) {
						stmt.bindDouble(14, Double.parseDouble(coordinates[0]));
						stmt.bindDouble(15, Double.parseDouble(coordinates[1]));
			        } else {
						stmt.bindNull(14);
						stmt.bindNull(15);
			        }
	            }
				
	            // offer_id fills seven subquery placeholders around the creation time at 20.
	            stmt.bindLong(16, offerID);
				stmt.bindLong(17, offerID);
				stmt.bindLong(18, offerID);
				stmt.bindLong(19, offerID);
				stmt.bindString(20, formatterDateHour.format(new Date()));
				stmt.bindLong(21, offerID);
				stmt.bindLong(22, offerID);
				stmt.bindLong(23, offerID);
				
				stmt.execute();
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
    
    /**
     * Offer counterpart of updateCouponsLimitValues; it must follow insertOrUpdateOffers, whose
     * REPLACE leaves discount_limit_counter NULL.
     */
    public void updateOffersLimitValues(JSONArray offers) {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "UPDATE " + TABLE_OFFER
				+ " SET discount_limit_counter = ?"
				+ " WHERE offer_id = ?";
		
		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);
		
		JSONObject c;
		for (int i = 0; i < offers.length(); i++) {
			try {
				c = offers.getJSONObject(i);
				
				stmt.bindLong(1, c.getInt("limit_counter"));
				stmt.bindLong(2, c.getInt("offer_id"));

				stmt.execute();
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Upserts events with 19 placeholders: 15 to 18 take event_id for discount_used, favorite,
	 * viewed and creation_date, and 19 is the fallback creation time.
	 */
	public void insertOrUpdateEvents(JSONArray events) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		String sql = "INSERT OR REPLACE INTO " + TABLE_EVENT
				+ " ( event_id, venue_id, name, date, event_category_id, expire_date, description, best_deal, flyer_image_url, website, special_guest, "
				+ "location_description, latitude, longitude, "
				+ "discount_used, favorite, viewed, creation_date )"
				+ " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, COALESCE((SELECT discount_used FROM " + TABLE_EVENT
				+ " WHERE event_id = ?), 0), COALESCE((SELECT favorite FROM " + TABLE_EVENT
				+ " WHERE event_id = ?), 0), COALESCE((SELECT viewed FROM " + TABLE_EVENT
				+ " WHERE event_id = ?), 0), COALESCE((SELECT creation_date FROM " + TABLE_EVENT
				+ " WHERE event_id = ?), ?)"
				+ " )";

		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);
    			
		JSONObject c;
		for (int i=0; i<events.length(); i++) {
			try {
				c = events.getJSONObject(i);
	            
				int eventID = c.getInt("event_id");
				
	            stmt.bindLong(1, eventID);
	            stmt.bindLong(2, c.getInt("venue_id"));
				stmt.bindString(3, c.getString("name"));
				stmt.bindString(4, c.getString("event_datetime"));
				// category_id is bound as text into the INTEGER event_category_id column, whose
				// affinity stores numeric text as an integer.
				stmt.bindString(5, c.getString("category_id"));
				stmt.bindString(6, c.getString("expiration_datetime"));
				stmt.bindString(7, c.getString("description"));
				stmt.bindLong(8, c.getInt("deal"));
				stmt.bindString(9, c.getString("flyer"));
				stmt.bindString(10, c.getString("website"));
				stmt.bindString(11, c.getString("special_guest"));
				
	            // When the venue is unknown or the coordinate string is short, these branches bind
	            // nothing; clearBindings after the previous element left those placeholders NULL,
	            // so the stored values are NULL.
	            if (c.isNull("location")) {
	            	List<String> locationInformation = getLocationInformationForVenue(c.getInt("venue_id"));
	            	if(locationInformation.size() > 2) {
		              	stmt.bindString(12, locationInformation.get(0));
						stmt.bindDouble(13, Double.parseDouble(locationInformation.get(1)));
						stmt.bindDouble(14, Double.parseDouble(locationInformation.get(2)));
		            }
	            } else {
	            	String[] coordinates = c.getString("location").split(" ");
					stmt.bindString(12, c.getString("location_description"));
			        if(coordinates.length > 1) {
						stmt.bindDouble(13, Double.parseDouble(coordinates[0]));
						stmt.bindDouble(14, Double.parseDouble(coordinates[1]));
			        }
	            }
				
				// event_id fills the four subquery placeholders before the creation time at 19.
				stmt.bindLong(15, eventID);
				stmt.bindLong(16, eventID);
				stmt.bindLong(17, eventID);
				stmt.bindLong(18, eventID);
				stmt.bindString(19, formatterDateHour.format(new Date()));
				
				stmt.execute();
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
    /**
     * Deletes contests whose ids are listed as bare integers in the array; an element that is not
     * an integer is logged and skipped, and an id with no row deletes nothing.
     */
    public void removeContests(JSONArray list) {
        SQLiteDatabase db = this.getWritableDatabase();

		String sql = "DELETE FROM " + TABLE_CONTEST + " WHERE contest_id = ?";

        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement(sql);   
        
        for (int i=0; i<list.length(); i++) {
            try {
				stmt.bindLong(1, list.getInt(i));
				stmt.execute();
            	stmt.clearBindings();
			} catch (JSONException e) {
	         	e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
    }

    /**
     * Same as removeContests for events.
     */
    public void removeEvents(JSONArray list) {
        SQLiteDatabase db = this.getWritableDatabase();

		String sql = "DELETE FROM " + TABLE_EVENT + " WHERE event_id = ?";

        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement(sql);   
        
        for (int i=0; i<list.length(); i++) {
            try {
				stmt.bindLong(1, list.getInt(i));
				stmt.execute();
            	stmt.clearBindings();
			} catch (JSONException e) {
	         	e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
    }

    /**
     * Same as removeContests for offers.
     */
    public void removeOffers(JSONArray list) {
        SQLiteDatabase db = this.getWritableDatabase();

		String sql = "DELETE FROM " + TABLE_OFFER + " WHERE offer_id = ?";

        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement(sql);   
        
        for (int i=0; i<list.length(); i++) {
            try {
				stmt.bindLong(1, list.getInt(i));
				stmt.execute();
            	stmt.clearBindings();
			} catch (JSONException e) {
	         	e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
    }
    
    /**
     * Same as removeContests for coupons.
     */
    public void removeCoupons(JSONArray list) {
        SQLiteDatabase db = this.getWritableDatabase();

		String sql = "DELETE FROM " + TABLE_COUPON + " WHERE coupon_id = ?";

        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement(sql);   
        
        for (int i=0; i<list.length(); i++) {
            try {
				stmt.bindLong(1, list.getInt(i));
				stmt.execute();
            	stmt.clearBindings();
			} catch (JSONException e) {
	         	e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
    }
    
	/**
	 * Loads one coupon with its venue's user_id and name. Returns null when the id is unknown,
	 * when its venue row is missing, since the join then yields nothing, or when date fails to
	 * parse.
	 */
	public Coupon getCoupon(int coupon_id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db
				.rawQuery(
						"SELECT coupon.coupon_id, coupon.date, coupon.description, coupon.image_url, coupon.discount_limit, coupon.discount_limit_counter, coupon.personal_c_number, coupon.venue_id,"
								+ " coupon.latitude, coupon.longitude, coupon.location_description, coupon.name, coupon.code_required, coupon.viewed, coupon.uid, coupon.qrcode,"
								+ " venue.user_id, venue.name FROM coupon, venue WHERE coupon_id = "
								+ coupon_id + " AND coupon.venue_id = venue.venue_id",
						null);

		Coupon couponItem = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				// Constructor arguments follow the SELECT order from 0 coupon_id to 17 venue name.
				couponItem = new Coupon(cursor.getInt(0), formatterDateHour.parse(cursor.getString(1)),
						cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
						cursor.getInt(7), cursor.getDouble(8), cursor.getDouble(9), cursor.getString(10), cursor
								.getString(11), cursor.getInt(12), cursor.getInt(13), cursor.getString(14),
						cursor.getString(15), cursor.getInt(16), cursor.getString(17));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return couponItem;
	}

	/**
	 * Offer version of getCoupon; the constructor reads the 21 selected columns in order, ending
	 * with venue user_id and name, and the result is null on a missing row or unparseable date.
	 */
	public Offer getOffer(int offer_id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db
				.rawQuery(
						"SELECT offer.offer_id, offer.name, offer.image_url, offer.date, offer.description, offer.price, offer.discounted_price, offer.currency, offer.venue_id,"
								+ " offer.latitude, offer.longitude, offer.location_description, offer.code_required, offer.discount_limit, offer.discount_limit_counter,"
								+ " offer.personal_o_number, offer.uid, offer.qrcode, offer.viewed,"
								+ " venue.user_id, venue.name FROM offer, venue WHERE offer_id = "
								+ offer_id + " AND offer.venue_id = venue.venue_id", null);

		Offer offerItem = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				offerItem = new Offer(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						formatterDateHour.parse(cursor.getString(3)), cursor.getString(4), cursor.getDouble(5),
						cursor.getDouble(6), cursor.getString(7), cursor.getInt(8), cursor.getDouble(9), cursor
								.getDouble(10), cursor.getString(11), cursor.getInt(12), cursor.getInt(13), cursor
								.getInt(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor
								.getInt(18), cursor.getInt(19), cursor.getString(20));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return offerItem;
	}

	/**
	 * Event detail; both expire_date at 3 and date at 4 are parsed, and either one failing leaves
	 * the result null.
	 */
	public Event getEvent(int event_id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db
				.rawQuery(
						"SELECT event.event_id, event.name, event.flyer_image_url, event.expire_date, event.date, event.description, event.event_category_id, event.website,"
								+ " event.special_guest, event.venue_id, event.latitude, event.longitude, event.location_description, event.viewed, venue.user_id,"
								+ " venue.name FROM event, venue WHERE event_id = "
								+ event_id + " AND event.venue_id = venue.venue_id", null);

		Event eventItem = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				eventItem = new Event(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						formatterDateHour.parse(cursor.getString(3)), formatterDateHour.parse(cursor.getString(4)), cursor
								.getString(5), cursor.getInt(6), cursor.getString(7), cursor.getString(8), cursor
								.getInt(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getString(12), cursor
								.getInt(13), cursor.getInt(14), cursor.getString(15));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return eventItem;
	}

	/**
	 * Contest detail built from 18 columns in SELECT order, with discount_used at 5 and
	 * multiple_registration at 15; null when the row, its venue or a parseable expire_date is
	 * missing.
	 */
	public Contest getContest(int contest_id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db
				.rawQuery(
						"SELECT contest.contest_id, contest.name, contest.image_url, contest.expire_date, contest.description, contest.discount_used, contest.prize,"
								+ " contest.sponsor, contest.website, contest.venue_id, contest.latitude, contest.longitude, contest.location_description, "
								+ " contest.code_required, contest.viewed, contest.multiple_registration, venue.user_id, venue.name FROM contest, venue WHERE contest_id = "
								+ contest_id + " AND contest.venue_id = venue.venue_id", null);

		Contest contestItem = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				contestItem = new Contest(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						formatterDateHour.parse(cursor.getString(3)), cursor.getString(4), cursor.getInt(5), cursor
								.getString(6), cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor
								.getDouble(10), cursor.getDouble(11), cursor.getString(12), cursor.getInt(13), cursor
								.getInt(14), cursor.getInt(15), cursor.getInt(16), cursor.getString(17));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return contestItem;
	}

	/**
	 * Loads a venue with its city and country names; if the city or country row is missing the
	 * join returns no row and the result is null.
	 */
	public Venue getVenue(int venue_id) {
		SQLiteDatabase db = this.getReadableDatabase();

		String query = "SELECT " + TABLE_VENUE + ".*," + TABLE_CITY + ".name," + TABLE_COUNTRY + ".name"
				+ " FROM " + TABLE_VENUE + "," + TABLE_CITY + "," + TABLE_COUNTRY
				+ " WHERE " + TABLE_VENUE + ".venue_id = " + venue_id + " AND "
		        + TABLE_CITY + ".city_id = " + TABLE_VENUE + ".city_id AND "
		        + TABLE_COUNTRY + ".country_id = " + TABLE_CITY + ".country_id";

		Cursor cursor = db.rawQuery(query, null);

		Venue venueItem = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				// Positions follow the venue table definition: creation_date at 4,
				// modification_date at 12 and city_id at 20 are skipped, 19 is fav_usage, and 21
				// and 22 are the city and country names. user_id is parsed from text, and a
				// NumberFormatException leaves the result null.
				venueItem = new Venue(cursor.getInt(0), Integer.parseInt(cursor.getString(1)), cursor
							.getString(2), cursor.getInt(3), cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getInt(8), cursor.getString(9), cursor.getDouble(10), cursor
							.getDouble(11), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor
							.getString(16), cursor.getString(17), cursor.getString(18), cursor.getInt(19), cursor
							.getString(21), cursor.getString(22));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return venueItem;
	}

	/**
	 * Removes all expired items in the database.
	 */
	public void removeExpiredItems() {
		// Both sides go through Datetime() in local time; a stored value Datetime cannot parse
		// gives NULL, the comparison is not true, and that row is kept.
		SQLiteDatabase db = this.getWritableDatabase();

	    // Offers and coupons expire at date; events, contests and magazines at expire_date.
	    db.delete(TABLE_OFFER, "Datetime(date) < Datetime('now','localtime')", null);
	    db.delete(TABLE_COUPON, "Datetime(date) < Datetime('now','localtime')", null);

	    db.delete(TABLE_EVENT, "Datetime(expire_date) < Datetime('now','localtime')", null);
	    db.delete(TABLE_CONTEST, "Datetime(expire_date) < Datetime('now','localtime')", null);
	    db.delete(TABLE_MAGAZINE, "Datetime(expire_date) < Datetime('now','localtime')", null);
	}

	/**
	 * ContentValues stores the boolean as 1 or 0, which is what the favorite = 1 filters test.
	 */
	public void addOrRemoveFavoriteOffer(int offer_id, boolean favoriteUpdate) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// An upsert keeps this flag through its COALESCE subquery.
		values.put("favorite", favoriteUpdate);
		db.update(TABLE_OFFER, values, "offer_id = ?",
				new String[] { Integer.toString(offer_id) });
	}

	public void addOrRemoveFavoriteCoupon(int coupon_id, boolean favoriteUpdate) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("favorite", favoriteUpdate);
		db.update(TABLE_COUPON, values, "coupon_id = ?",
				new String[] { Integer.toString(coupon_id) });
	}

	public void addOrRemoveFavoriteContest(int contest_id, boolean favoriteUpdate) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("favorite", favoriteUpdate);
		db.update(TABLE_CONTEST, values, "contest_id = ?",
				new String[] { Integer.toString(contest_id) });
	}

	/**
	 * Venue favorites feed getVenueFavorites, and insertOrUpdateVenues keeps the flag across
	 * refreshes.
	 */
	public void addOrRemoveFavoriteVenue(int venue_id, boolean favoriteUpdate) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("favorite", favoriteUpdate);
		db.update(TABLE_VENUE, values, "venue_id = ?",
				new String[] { Integer.toString(venue_id) });
	}
	
	/**
	 * Sets discount_used to 1, removing the contest from getItemsUsersFavorites and, unless
	 * multiple_registration is 1, from getItemsBestDeals.
	 */
	public void setContestUsed(int contest_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("discount_used", true);
		db.update(TABLE_CONTEST, values, "contest_id = ?",
				new String[] { Integer.toString(contest_id) });
	}
	
	/**
	 * Adds one to discount_used, so the value can grow past 1 and acts as a count; every filter in
	 * this class compares it only with 0.
	 */
	public void incrementContestRegistrationCount(int contest_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("UPDATE " + TABLE_CONTEST + " SET discount_used = discount_used + 1 WHERE contest_id=?", 
				   new String[] { Integer.toString(contest_id) });
	}
	
	/**
	 * Writes the given value into discount_limit_counter for one coupon; a later
	 * updateCouponsLimitValues or insertOrUpdateCoupons replaces it.
	 */
	public void setLimitedCouponSoldout(int coupon_id, int valueSoldout) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("discount_limit_counter", valueSoldout);
		db.update(TABLE_COUPON, values, "coupon_id = ?", 
				new String[] { Integer.toString(coupon_id) });
	}
	
	/**
	 * Records a claimed coupon by marking it favorite and storing its personal number, uid and
	 * qrcode. A nonzero number removes it from getItemsBestDeals and, for limited coupons, from
	 * getItemsUsersFavorites; insertOrUpdateCoupons keeps all four values on refresh.
	 */
	public void setPersonalCouponNumber(int coupon_id, int pCouponNumber, String uid, String qrcode) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("favorite", true);
		values.put("personal_c_number", pCouponNumber);
		values.put("uid", uid);
		values.put("qrcode", qrcode);
		db.update(TABLE_COUPON, values, "coupon_id = ?", 
						   new String[] { Integer.toString(coupon_id) });
	}
	
	/**
	 * Offer counterpart; a nonzero personal_o_number removes the offer from getItemsBestDeals, and
	 * insertOrUpdateOffers keeps these values on refresh.
	 */
	public void setPersonalOfferNumber(int offer_id, int pOfferNumber, String uid, String qrcode) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("favorite", true);
		values.put("personal_o_number", pOfferNumber);
		values.put("uid", uid);
		values.put("qrcode", qrcode);
		db.update(TABLE_OFFER, values, "offer_id = ?", 
							     new String[] { Integer.toString(offer_id) });
	}
	
	/**
	 * viewed is stored as 1, kept across upserts by COALESCE, and read at index 8 of the coupon
	 * cell.
	 */
	public void setCouponViewed(int coupon_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("viewed", true);
		db.update(TABLE_COUPON, values, "coupon_id = ?", 
						   new String[] { Integer.toString(coupon_id) });
	}
	
	/**
	 * Contest viewed flag, read at index 6 of the contest cell.
	 */
	public void setContestViewed(int contest_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("viewed", true);
		db.update(TABLE_CONTEST, values, "contest_id = ?", 
						   new String[] { Integer.toString(contest_id) });
	}
	
	/**
	 * Offer viewed flag, read at index 10 of the offer cell.
	 */
	public void setOfferViewed(int offer_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("viewed", true);
		db.update(TABLE_OFFER, values, "offer_id = ?", 
						   new String[] { Integer.toString(offer_id) });
	}
	
	/**
	 * Event viewed flag, read at index 5 of the event cell.
	 */
	public void setEventViewed(int event_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("viewed", true);
		db.update(TABLE_EVENT, values, "event_id = ?", 
						   new String[] { Integer.toString(event_id) });
	}
	
	/*
	 * Methods to manage local statistics data
	 */
	
	public void removeAllStatisticData() {
	    // Deletes every statistic except magazine rows, the same set getAllStatisticUsage returns.
	    SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_STATS, "type != ?", new String[] {"magazine"});
	}
	
	public void removeAllStatisticMagazine() {
	    // Deletes only rows typed magazine, the set getAllStatisticMagazine returns.
	    SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_STATS, "type == ?", new String[] {"magazine"});
	}
	
	/**
	 * Appends one statistic row; date is stored as given and stats_id is assigned by SQLite. A
	 * type of "magazine" places the row in the partition read and cleared by the magazine methods.
	 */
	public void addStatisticUsage(String type, int idType, String date, int action) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("action", action);
		values.put("date", date);
		values.put("type_id", idType);
		values.put("type", type);
		db.insert(TABLE_STATS, null, values);
	}
	
	/**
	 * Wraps every non-magazine statistic in a JStatObject built with uuid; with no rows the object
	 * holds no stats.
	 */
	public JStatObject getAllStatisticUsage(String uuid) {
		SQLiteDatabase db = this.getReadableDatabase();

		String query = "SELECT * FROM " + TABLE_STATS + " WHERE type != ?";
		Cursor cursor = db.rawQuery(query, new String[] {"magazine"});
		
		JStatObject jStatObject = new JStatObject(uuid);
		if(cursor.moveToFirst()) {
			do {
				// Arguments by stats column: 4 type, 3 type_id, 2 date, 1 action.
				jStatObject.addStat(cursor.getString(4), cursor.getInt(3), cursor.getString(2), cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return jStatObject;
	}
	
	/**
	 * Magazine counterpart; type is fixed, so only type_id, date and action are passed.
	 */
	public JStatMagazineObject getAllStatisticMagazine() {
		SQLiteDatabase db = this.getReadableDatabase();

		String query = "SELECT * FROM " + TABLE_STATS + " WHERE type == ?";
		Cursor cursor = db.rawQuery(query, new String[] {"magazine"});
		
		JStatMagazineObject jStatObject = new JStatMagazineObject();
		if(cursor.moveToFirst()) {
			do {
				jStatObject.addStat(cursor.getInt(3), cursor.getString(2), cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return jStatObject;
	}

	/**
	 * Lists magazines newest date first, read by position from SELECT *; a date that fails to
	 * parse leaves null in the list.
	 */
	public ArrayList<MagazineItem> getAllMagazines() {
        ArrayList<MagazineItem> itemList = new ArrayList<MagazineItem>();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_MAGAZINE + " ORDER BY date DESC";
        Cursor cursor = db.rawQuery(query, null);
        
        MagazineItem m;
        if (cursor.moveToFirst()) {
			do {
				m = null;
				try {
					// insertOrUpdateMagazines does not write pdf_file at 4 or pdf_size at 5, so
					// replaced rows hold NULL and 0 there; expire_date at 8 is not read.
					m = new MagazineItem(
							cursor.getInt(0), 
							cursor.getString(1), 
							cursor.getString(2), 
							cursor.getString(3), 
							cursor.getString(4), 
							cursor.getInt(5), 
							cursor.getString(6),
							formatterDateHour.parse(cursor.getString(7)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemList.add(m);
			} while (cursor.moveToNext());
		}
        cursor.close();
        return itemList;
	}

	/**
	 * Upserts magazines from JSON: availability_datetime becomes date and expiration_datetime
	 * becomes expire_date, the column removeExpiredItems deletes on.
	 */
	public void insertOrUpdateMagazines(JSONArray magazines) {
		SQLiteDatabase db = this.getWritableDatabase();

        String sql = "INSERT OR REPLACE INTO " + TABLE_MAGAZINE
        		+ " ( magazine_id, name, editor, date, expire_date, image_url, online_reader )"
				+ " VALUES ( ?, ?, ?, ?, ?, ?, ? )";

		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);
		
		JSONObject c;
		for (int i = 0; i < magazines.length(); i++) { 
			try {
				c = magazines.getJSONObject(i);               
	            
				stmt.bindLong(1, c.getInt("magazine_id"));
				stmt.bindString(2, c.getString("name"));
				stmt.bindString(3, c.getString("editor"));
				stmt.bindString(4, c.getString("availability_datetime"));
				stmt.bindString(5, c.getString("expiration_datetime"));
				stmt.bindString(6, c.getString("image"));
				stmt.bindString(7, c.getString("online_reader"));
				
				stmt.execute();
				stmt.clearBindings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Deletes magazines by bare integer id, logging and skipping elements that are not integers.
	 */
	public void removeMagazines(JSONArray deletedMagazines) {
        SQLiteDatabase db = this.getWritableDatabase();

		String sql = "DELETE FROM " + TABLE_MAGAZINE + " WHERE magazine_id = ?";

        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement(sql);   
        
        for (int i=0; i<deletedMagazines.length(); i++) {
            try {
				stmt.bindLong(1, deletedMagazines.getInt(i));
				stmt.execute();
            	stmt.clearBindings();
			} catch (JSONException e) {
	         	e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Returns online_reader for one magazine, or null when no row matches.
	 */
	public String getMagazineLinkWithID(int magazineID) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT online_reader FROM " + TABLE_MAGAZINE
        				+ " WHERE magazine_id == ?";
        Cursor cursor = db.rawQuery(query, new String[] { Integer.toString(magazineID) });

        String magazineLink = null;
        // magazine_id is the primary key, so the loop sees at most one row and the last value read
        // is the only one.
        if (cursor.moveToFirst()) {
			do {
				magazineLink = cursor.getString(0);
			} while (cursor.moveToNext());
		}
        cursor.close();
        return magazineLink;
	}
}
