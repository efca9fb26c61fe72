package ru.fenroria.app.provider.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Exposes the tables current, forecast and forecast_hour under WeatherDBMeta.AUTHORITY. Each table
 * has a collection URI and a single-row URI ending in a numeric _id. Any other URI makes every
 * operation throw IllegalArgumentException.
 */
public class WeatherProvider extends ContentProvider {

	/** all parameters which are used for set value in DB as default */
	private final static String DEFAULT_VALUE_STRING = "0";

	/** urimatcher for current table access only */
	private final static int INCOMING_CURRENT_COLLECTION_URI_INDICATOR = 1;
	/** urimatcher for current table access only */
	private final static int INCOMING_CURRENT_SINGLE_URI_INDICATOR = 2;
	/** urimatcher for forecast table access only */
	private final static int INCOMING_FORECAST_DETAILS_COLLECTION_URI_INDICATOR = 3;
	/** urimatcher for forecast table access only */
	private final static int INCOMING_FORECAST_DETAILS_SINGLE_URI_INDICATOR = 4;
	/** urimatcher for forecast hour table access only */
	private final static int INCOMING_FORECAST_HOUR_DETAILS_COLLECTION_URI_INDICATOR = 5;
	/** urimatcher for forecast hour table access only */
	private final static int INCOMING_FORECAST_HOUR_DETAILS_SINGLE_URI_INDICATOR = 6;

	/** hash map, that hold all coloumn for current table view */
	private static HashMap<String, String> currentProjectionMap;
	/** hash map, that hold all coloumn for forecast table view */
	private static HashMap<String, String> forecastProjectionMap;
	/** hash map, that hold all coloumn for forecast hour table view */
	private static HashMap<String, String> forecastHourProjectionMap;

	/** urimatcher for all tables of the provider */
	private static final UriMatcher uriMatcher;

	private DatabaseHelper databaseHelper;

	static {

		// init and fill hashmap for all available columns
		currentProjectionMap = new HashMap<String, String>();
		// Each map is an identity mapping. Its keys are the only column names a caller may put in
		// a projection for that table.
		currentProjectionMap.put("_id", "_id");

		currentProjectionMap.put("date", "date");

		currentProjectionMap.put("alias", "alias");

		currentProjectionMap.put("city", "city");

		currentProjectionMap.put("sunrise", "sunrise");

		currentProjectionMap.put("sunset", "sunset");

		currentProjectionMap.put("longitude_day", "longitude_day");

		currentProjectionMap.put("moon_illuminated", "moon_illuminated");

		currentProjectionMap.put("moon_phase", "moon_phase");

		currentProjectionMap.put("image_key", "image_key");

		currentProjectionMap.put("precipitation", "precipitation");

		currentProjectionMap.put("cloud", "cloud");

		currentProjectionMap.put("temperature", "temperature");

		currentProjectionMap.put("temperature_trend", "temperature_trend");

		currentProjectionMap.put("pressure", "pressure");

		currentProjectionMap.put("humidity", "humidity");

		currentProjectionMap.put("wind", "wind");

		currentProjectionMap.put("wind_direction", "wind_direction");

		currentProjectionMap.put("uv_index", "uv_index");

		currentProjectionMap.put("solar_radiation", "solar_radiation");

		currentProjectionMap.put("other_towns", "other_towns");

		currentProjectionMap.put("created", "created");

		currentProjectionMap.put("modified", "modified");

		// init and fill hashmap for all available columns
		forecastProjectionMap = new HashMap<String, String>();
		forecastProjectionMap.put("_id", "_id");

		forecastProjectionMap.put("date", "date");

		forecastProjectionMap.put("alias", "alias");

		forecastProjectionMap.put("sunrise", "sunrise");

		forecastProjectionMap.put("sunset", "sunset");

		forecastProjectionMap.put("moon_illuminated", "moon_illuminated");

		forecastProjectionMap.put("moon_phase", "moon_phase");

		forecastProjectionMap.put("created", "created");

		forecastProjectionMap.put("modified", "modified");

		// init and fill hashmap for all available columns
		forecastHourProjectionMap = new HashMap<String, String>();
		forecastHourProjectionMap.put("_id", "_id");

		forecastHourProjectionMap.put("date", "date");

		forecastHourProjectionMap.put("alias", "alias");

		forecastHourProjectionMap.put("hour", "hour");

		forecastHourProjectionMap.put("image_key", "image_key");

		forecastHourProjectionMap.put("temperature", "temperature");

		forecastHourProjectionMap.put("pressure", "pressure");

		forecastHourProjectionMap.put("humidity", "humidity");

		forecastHourProjectionMap.put("wind", "wind");

		forecastHourProjectionMap.put("wind_direction", "wind_direction");

		forecastHourProjectionMap.put("created", "created");

		forecastHourProjectionMap.put("modified", "modified");

		// controlls over all possible uries, sent to weather provider
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// adds all posible valuable uries
		uriMatcher.addURI(WeatherDBMeta.AUTHORITY, "current",
				INCOMING_CURRENT_COLLECTION_URI_INDICATOR);
		// "#" matches only a numeric segment, so current/abc matches nothing and is rejected as an
		// unknown URI.
		uriMatcher.addURI(WeatherDBMeta.AUTHORITY, "current/#",
				INCOMING_CURRENT_SINGLE_URI_INDICATOR);
		uriMatcher.addURI(WeatherDBMeta.AUTHORITY, "forecast",
				INCOMING_FORECAST_DETAILS_COLLECTION_URI_INDICATOR);
		uriMatcher.addURI(WeatherDBMeta.AUTHORITY, "forecast/#",
				INCOMING_FORECAST_DETAILS_SINGLE_URI_INDICATOR);
		uriMatcher.addURI(WeatherDBMeta.AUTHORITY, "forecast_hour",
				INCOMING_FORECAST_HOUR_DETAILS_COLLECTION_URI_INDICATOR);
		uriMatcher.addURI(WeatherDBMeta.AUTHORITY, "forecast_hour/#",
				INCOMING_FORECAST_HOUR_DETAILS_SINGLE_URI_INDICATOR);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here. The database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		String orderBy;

		// Constructs a new query builder and sets its table name
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// controls for every subclass
		switch (uriMatcher.match(uri)) {
		case INCOMING_CURRENT_COLLECTION_URI_INDICATOR:
			qb.setTables("current");
			// With a projection map set, a null projection returns every mapped column. A
			// requested column that is not a key in the map makes the query throw
			// IllegalArgumentException, so new columns must be added here as well as in onCreate.
			qb.setProjectionMap(currentProjectionMap);

			break;
		case INCOMING_CURRENT_SINGLE_URI_INDICATOR:
			qb.setTables("current");
			qb.setProjectionMap(currentProjectionMap);
			// The "#" pattern only matches a numeric segment, so segment 1 is always digits here.
			// appendWhere is ANDed with the caller's selection, so a single-row URI can never
			// reach rows with another _id.
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));

			break;
		case INCOMING_FORECAST_DETAILS_COLLECTION_URI_INDICATOR:
			qb.setTables("forecast");
			qb.setProjectionMap(forecastProjectionMap);

			break;
		case INCOMING_FORECAST_DETAILS_SINGLE_URI_INDICATOR:
			qb.setTables("forecast");
			qb.setProjectionMap(forecastProjectionMap);
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));

			break;
		case INCOMING_FORECAST_HOUR_DETAILS_COLLECTION_URI_INDICATOR:
			qb.setTables("forecast_hour");
			qb.setProjectionMap(forecastHourProjectionMap);

			break;
		case INCOMING_FORECAST_HOUR_DETAILS_SINGLE_URI_INDICATOR:
			qb.setTables("forecast_hour");
			qb.setProjectionMap(forecastHourProjectionMap);
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified default by descending order
		if (TextUtils.isEmpty(sortOrder))
			orderBy = "modified DESC, _id DESC";
		else
			orderBy = sortOrder;

		// Get the database and run the query
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// When the caller gives no sortOrder, newest rows come first. _id breaks ties, because
		// rows inserted in the same millisecond share one modified value.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {

		// controls for every subclass
		switch (uriMatcher.match(uri)) {
		// Collection URIs report the CONTENT_TYPE of their table and single-row URIs report
		// CONTENT_ITEM_TYPE.
		case INCOMING_CURRENT_COLLECTION_URI_INDICATOR:
			return WeatherDBMeta.CurrentTableMeta.CONTENT_TYPE;
		case INCOMING_CURRENT_SINGLE_URI_INDICATOR:
			return WeatherDBMeta.CurrentTableMeta.CONTENT_ITEM_TYPE;
		case INCOMING_FORECAST_DETAILS_COLLECTION_URI_INDICATOR:
			return WeatherDBMeta.ForecastTableMeta.CONTENT_TYPE;
		case INCOMING_FORECAST_DETAILS_SINGLE_URI_INDICATOR:
			return WeatherDBMeta.ForecastTableMeta.CONTENT_ITEM_TYPE;
		case INCOMING_FORECAST_HOUR_DETAILS_COLLECTION_URI_INDICATOR:
			return WeatherDBMeta.ForecastHourTableMeta.CONTENT_TYPE;
		case INCOMING_FORECAST_HOUR_DETAILS_SINGLE_URI_INDICATOR:
			return WeatherDBMeta.ForecastHourTableMeta.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		long rowId;

		// If the incoming values map is not null,define it
		if (initialValues != null) {
			// The defaults and timestamps below are put into this copy rather than the caller's
			// map. A null map is accepted and yields a row made only of defaults.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		String tableName = null;
		Uri contentUri = null;

		// One timestamp is read so created and modified are equal on a new row.
		long now = System.currentTimeMillis();

		// controls for every subclass
		switch (uriMatcher.match(uri)) {
		// type current
		case INCOMING_CURRENT_COLLECTION_URI_INDICATOR:

			// insert into DB only non presented data
			if (values.containsKey("date") == false) {
				// Absent columns are stored as the string "0" rather than NULL, so readers never
				// see NULL in these TEXT columns. A key present with a null value is left as
				// given.
				values.put("date",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("alias") == false) {
				values.put("alias",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("city") == false) {
				values.put("city",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("sunrise") == false) {
				values.put("sunrise",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("sunset") == false) {
				values.put("sunset",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("longitude_day") == false) {
				values.put("longitude_day",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("moon_illuminated") == false) {
				values.put("moon_illuminated",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("moon_phase") == false) {
				values.put("moon_phase",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("image_key") == false) {
				values.put("image_key",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("precipitation") == false) {
				values.put("precipitation",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("cloud") == false) {
				values.put("cloud",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("temperature") == false) {
				values.put("temperature",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("temperature_trend") == false) {
				values.put("temperature_trend",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("pressure") == false) {
				values.put("pressure",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("humidity") == false) {
				values.put("humidity",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("wind") == false) {
				values.put("wind",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("wind_direction") == false) {
				values.put("wind_direction",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("uv_index") == false) {
				values.put("uv_index",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("solar_radiation") == false) {
				values.put("solar_radiation",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("other_towns") == false) {
				values.put("other_towns",
						DEFAULT_VALUE_STRING);
			}

			// created and modified are always set by the provider, and any caller-supplied values
			// for them are overwritten.
			values.put("created", now);
			values.put("modified", now);

			// Only collection URIs are handled in this switch. Inserting through a single-row URI
			// such as current/5 falls to the default branch and throws.
			tableName = "current";
			contentUri = WeatherDBMeta.CurrentTableMeta.CONTENT_URI;

			break;

		// type forecast
		case INCOMING_FORECAST_DETAILS_COLLECTION_URI_INDICATOR:
			// insert into DB only non presented data
			if (values
					.containsKey("date") == false) {
				values.put("date",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("alias") == false) {
				values.put("alias",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("sunrise") == false) {
				values.put("sunrise",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("sunset") == false) {
				values.put("sunset",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("moon_illuminated") == false) {
				values.put("moon_illuminated",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("moon_phase") == false) {
				values.put("moon_phase",
						DEFAULT_VALUE_STRING);
			}

			values.put("created", now);
			values.put("modified", now);

			tableName = "forecast";
			contentUri = WeatherDBMeta.ForecastTableMeta.CONTENT_URI;

			break;

		// type forecast hour
		case INCOMING_FORECAST_HOUR_DETAILS_COLLECTION_URI_INDICATOR:
			// insert into DB only non presented data
			if (values
					.containsKey("date") == false) {
				values.put("date",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("alias") == false) {
				values.put("alias",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("hour") == false) {
				values.put("hour",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("image_key") == false) {
				values.put("image_key",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("temperature") == false) {
				values.put("temperature",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("pressure") == false) {
				values.put("pressure",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("humidity") == false) {
				values.put("humidity",
						DEFAULT_VALUE_STRING);
			}

			if (values.containsKey("wind") == false) {
				values.put("wind",
						DEFAULT_VALUE_STRING);
			}

			if (values
					.containsKey("wind_direction") == false) {
				values.put("wind_direction",
						DEFAULT_VALUE_STRING);
			}

			values.put("created", now);
			values.put("modified", now);

			tableName = "forecast_hour";
			contentUri = WeatherDBMeta.ForecastHourTableMeta.CONTENT_URI;

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Opens the database object in "write" mode.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// SQLiteDatabase.insert returns -1 on failure. Because _id is INTEGER PRIMARY KEY, a
		// stored row always gets an id of 1 or more, so rowId > 0 means success.
		rowId = db.insert(tableName, null, values);

		// If the insert succeeded, the row ID exists.
		if (rowId > 0) {

			// Creates a URI with the row ID pattern and the given row id
			Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);

			// Cursors registered on the collection URI also watch its descendants, so notifying
			// the row URI, for example current/7, refreshes them too.
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		// If the insert didn't succeed, then the rowID is <= 0. Throws an
		// exception.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		// id stays null for collection URIs, and then the caller's where is used unchanged. A null
		// where on a collection URI deletes every row of the table. With an id, the caller's where
		// is wrapped and ANDed, for example "_id=5 AND (alias=?)"; the parentheses keep an OR in
		// the caller's clause from escaping the _id limit.
		String id = null;
		String tableName = null;

		// controlls over all passage uries
		switch (uriMatcher.match(uri)) {
		// if requested all
		case INCOMING_CURRENT_COLLECTION_URI_INDICATOR:
			tableName = "current";
			break;
		// if requested one
		case INCOMING_CURRENT_SINGLE_URI_INDICATOR:
			// The "#" pattern guarantees this segment is digits, so it is concatenated into SQL as
			// a number.
			id = uri.getPathSegments().get(1);
			tableName = "current";
			break;
		case INCOMING_FORECAST_DETAILS_COLLECTION_URI_INDICATOR:
			tableName = "forecast";
			break;
		case INCOMING_FORECAST_DETAILS_SINGLE_URI_INDICATOR:
			id = uri.getPathSegments().get(1);
			tableName = "forecast";
			break;
		// forecast hour
		case INCOMING_FORECAST_HOUR_DETAILS_COLLECTION_URI_INDICATOR:
			tableName = "forecast_hour";
			break;
		case INCOMING_FORECAST_HOUR_DETAILS_SINGLE_URI_INDICATOR:
			id = uri.getPathSegments().get(1);
			tableName = "forecast_hour";

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// if no id is given, the where clause is used as is
		if (!TextUtils.isEmpty(id)) {
			// Added the id from URI to the where clause, if exists.
			where = "_id" + "=" + id
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
		}

		// Opens the database object in "write" mode.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// delete
		int count = db.delete(tableName, where, whereArgs);

		// notify that data has changed
		getContext().getContentResolver().notifyChange(uri, null);

		// Observers are notified even when no row was deleted.
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// values must not be null, because "modified" is put into it below. It is put into the
		// caller's own map and overrides any modified value supplied. created is never changed by
		// an update.
		String id = null;
		String tableName = null;

		// current time
		long now = System.currentTimeMillis();

		// controlls over all passage uries
		switch (uriMatcher.match(uri)) {
		// if requested all
		case INCOMING_CURRENT_COLLECTION_URI_INDICATOR:
			tableName = "current";
			break;
		// if requested one
		case INCOMING_CURRENT_SINGLE_URI_INDICATOR:
			id = uri.getPathSegments().get(1);
			tableName = "current";
			break;
		case INCOMING_FORECAST_DETAILS_COLLECTION_URI_INDICATOR:
			tableName = "forecast";
			break;
		case INCOMING_FORECAST_DETAILS_SINGLE_URI_INDICATOR:
			id = uri.getPathSegments().get(1);
			tableName = "forecast";
			break;
		// forecast hour
		case INCOMING_FORECAST_HOUR_DETAILS_COLLECTION_URI_INDICATOR:
			tableName = "forecast_hour";
			break;
		case INCOMING_FORECAST_HOUR_DETAILS_SINGLE_URI_INDICATOR:
			// Same id rule as in delete: the id is ANDed with a parenthesised caller where, and
			// with a collection URI and a null where every row is updated.
			id = uri.getPathSegments().get(1);
			tableName = "forecast_hour";

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Sets the updated time to the current time.
		values.put("modified", now);

		// if no id is given, the where clause is used as is
		if (!TextUtils.isEmpty(id)) {
			// Added the id from URI to the where clause, if exists.
			where = "_id" + "=" + id
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
		}

		// Opens the database object in "write" mode.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// update dta in db
		int count = db.update(tableName, values, where, whereArgs);

		// notify that data has changed
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns the number of rows changed. The notification above is sent even when this is 0.
		return count;
	}

	/**
	 * inner class coping with creating all DB
	 * 
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {

			// A DATABASE_VERSION that differs from the stored one triggers onUpgrade, which
			// discards all stored rows.
			super(context, WeatherDBMeta.DATABASE_NAME, null,
					WeatherDBMeta.DATABASE_VERSION);
		}

		/**
		 * Column names here must match the projection maps and the insert defaults. created and
		 * modified hold System.currentTimeMillis values as INTEGER, and every other column is
		 * TEXT. _id INTEGER PRIMARY KEY aliases the rowid, so the id returned by insert is the
		 * _id.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			// creates tabel for current info
			db.execSQL("CREATE TABLE " + "current"
					+ " ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "date" + " TEXT,"
					+ "alias" + " TEXT,"
					+ "city" + " TEXT,"
					+ "sunrise" + " TEXT,"
					+ "sunset" + " TEXT,"
					+ "longitude_day" + " TEXT,"
					+ "moon_illuminated"
					+ " TEXT,"
					+ "moon_phase" + " TEXT,"
					+ "image_key" + " TEXT,"
					+ "precipitation" + " TEXT,"
					+ "cloud" + " TEXT,"
					+ "temperature" + " TEXT,"
					+ "temperature_trend" + " TEXT,"
					+ "pressure" + " TEXT,"
					+ "humidity" + " TEXT,"
					+ "wind" + " TEXT,"
					+ "wind_direction"
					+ " TEXT,"
					+ "uv_index" + " TEXT,"
					+ "solar_radiation" + " TEXT,"
					+ "other_towns" + " TEXT,"
					+ "created" + " INTEGER,"
					+ "modified" + " INTEGER"
					+ ");");

			
			// creates table for forecast info
			db.execSQL("CREATE TABLE "
					+ "forecast" + " ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "date" + " TEXT,"
					+ "alias" + " TEXT,"
					+ "sunrise" + " TEXT,"
					+ "sunset" + " TEXT,"
					+ "moon_illuminated"
					+ " TEXT,"
					+ "moon_phase" + " TEXT,"
					+ "created" + " INTEGER,"
					+ "modified" + " INTEGER"
					+ ");");
			
			// create table for forecast hour info
			db.execSQL("CREATE TABLE "
					+ "forecast_hour" + " ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "date" + " TEXT,"
					+ "alias" + " TEXT,"
					+ "hour" + " TEXT,"
					+ "image_key" + " TEXT,"
					+ "temperature"
					+ " TEXT,"
					+ "pressure" + " TEXT,"
					+ "humidity" + " TEXT,"
					+ "wind" + " TEXT,"
					+ "wind_direction"
					+ " TEXT,"
					+ "created" + " INTEGER,"
					+ "modified" + " INTEGER" + ");");
		}

		/**
		 * Every version change, up or down, drops all three tables and recreates them empty. No
		 * data is migrated.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// delete old version of data
			db.execSQL("DROP TABLE IF EXISTS "
					+ "current");

			db.execSQL("DROP TABLE IF EXISTS "
					+ "forecast");

			db.execSQL("DROP TABLE IF EXISTS "
					+ "forecast_hour");

			// The tables must be dropped before this call, because the CREATE TABLE statements
			// have no IF NOT EXISTS and would fail on existing tables.
			onCreate(db);
		}
	}

}
