/*
 * Installs a prebuilt SQLite database shipped as an app asset into the app's database directory,
 * and serves typed read queries over its catalog tables plus a favorites table it creates on
 * demand. openDataBase must run before any query. It calls createDataBase, which copies the asset
 * when no file exists or when the file's user_version is below the bundled integer resource. It
 * then opens the file read-write into the shared database field that every query method uses. Each
 * query builds SQL, walks its cursor from the first row to past the last, maps rows into
 * Collection, SubCollection, SubSubCollection, Watch or OmegaVideo objects through a private
 * mapper, and closes the cursor. close releases both the directly opened handle and the one
 * SQLiteOpenHelper manages.
 */
package com.lorberex.android.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorberex.android.R;
import com.lorberex.android.objects.Collection;
import com.lorberex.android.objects.OmegaVideo;
import com.lorberex.android.objects.SubCollection;
import com.lorberex.android.objects.SubSubCollection;
import com.lorberex.android.objects.Watch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OmegaSQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Column names for the collections table, in the order collectionAllColumns uses; several
	 * tables reuse the same strings (_id, name, sorting), so a constant only tells which table its
	 * group is meant for.
	 */
	public static final String COLLECTIONS_ID = "_id";
	public static final String COLLECTIONS_UID = "uid";
	public static final String COLLECTIONS_NAME = "name";
	public static final String COLLECTIONS_IMAGE = "image";
	public static final String COLLECTION_SORTING = "sorting";

	/**
	 * Sub collections point to their parent through collection_uid; the sub sub collections table
	 * reuses sub_collection_uid as its parent link, so SUBCOLLECTIONS_UID and
	 * SUBSUBCOLLECTIONS_SUBCOLLECTIONS_UID are the same string.
	 */
	public static final String SUBCOLLECTIONS_ID = "_id";
	public static final String SUBCOLLECTIONS_UID = "sub_collection_uid";
	public static final String SUBCOLLECTIONS_COLLECTIONS_UID = "collection_uid";
	public static final String SUBCOLLECTIONS_NAME = "name";
	public static final String SUBCOLLECTIONS_SORTING = "sorting";
	public static final String SUBCOLLECTIONS_WATCH_IMAGE = "image_watch";
	public static final String SUBCOLLECTIONS_THUMB_IMAGE = "image_thumb";

	public static final String SUBSUBCOLLECTIONS_ID = "_id";
	public static final String SUBSUBCOLLECTIONS_UID = "sub_sub_collection_uid";
	public static final String SUBSUBCOLLECTIONS_SUBCOLLECTIONS_UID = "sub_collection_uid";
	public static final String SUBSUBCOLLECTIONS_NAME = "name";
	public static final String SUBSUBCOLLECTIONS_SORTING = "sorting";
	public static final String SUBSUBCOLLECTIONS_WATCH_IMAGE = "image_watch";
	public static final String SUBSUBCOLLECTIONS_THUMB_IMAGE = "image_thumb";

	/**
	 * Columns of the watches table. cursorToWatch also reads subsubcollection_uid,
	 * subsubcollection_name, flagships, water_resistance, url_segment and gender by literal names
	 * not defined here, so any table read through it needs those columns as well.
	 */
	public static final String WATCHES_ID = "_id";
	public static final String WATCHES_COLLECTION_UID = "collection_uid";
	public static final String WATCHES_COLLECTION_NAME = "collection_name";
	public static final String WATCHES_SUBCOLLECTION_UID = "subcollection_uid";
	public static final String WATCHES_SUBCOLLECTION_NAME = "subcollection_name";
	public static final String WATCHES_UID = "watch_uid";
	public static final String WATCHES_SUBCOLLECTION_FLAGSHIP = "subcoll_flagship";
	public static final String WATCHES_REFERENCE = "reference";
	public static final String WATCHES_REFERENCE_FORMATTED = "reference_formatted";
	public static final String WATCHES_BRACELET_NAME = "bracelet_name";

	public static final String WATCHES_CALIBER_NAME = "caliber_name";
	public static final String WATCHES_CALIBER_DESCRIPTION = "caliber_description";
	public static final String WATCHES_CALIBER_POWER = "caliber_power";
	public static final String WATCHES_MOVEMENT_NAME = "movement_name";
	public static final String WATCHES_CASE_NAME = "case_name";
	public static final String WATCHES_CASE_DIAMETER = "case_diameter";
	public static final String WATCHES_CRYSTAL_NAME = "crystal_name";
	public static final String WATCHES_DIAL_NAME = "dial_name";
	public static final String WATCHES_SIZE = "size";
	public static final String WATCHES_STATUS = "watch_status";
	public static final String WATCHES_FEET = "watch_feet";
	public static final String WATCHES_METERS = "watch_meters";
	public static final String WATCHES_SORTING = "sorting";
	public static final String WATCHES_IMAGE = "image_watch";
	public static final String WATCHES_THUMB = "image_thumb";

	/**
	 * Link rows pair a watch id with a function id; getHighlightsForWatchId resolves these ids
	 * against the functions table.
	 */
	public static final String FUNCTIONS_LINKS_ID = "_id";
	public static final String FUNCTIONS_LINKS_WATCH_UID = "watchid";
	public static final String FUNCTIONS_LINKS_FUNCTION_UID = "functionid";

	public static final String FUNCTIONS_ID = "_id";
	public static final String FUNCTIONS_NAME = "name";
	public static final String FUNCTIONS_DESCRIPTION = "description";

	/**
	 * Set in the constructor from the context's database path. It must match the place where
	 * SQLiteOpenHelper puts DB_NAME, because createDataBase calls getWritableDatabase to create
	 * the file there and then writes over it.
	 */
	private static String DB_PATH;

	/**
	 * The same name serves for the asset that copyDataBase reads and for the file written on the
	 * device.
	 */
	private static String DB_NAME = "OMEGA.db";

	/**
	 * Table names used by the queries; the favorites table (watches_favorite) and the video table
	 * (omega_video) are written literally inside their SQL instead.
	 */
	public static final String TABLE_COLLECTIONS = "collections";
	public static final String TABLE_SUBCOLLECTIONS = "sub_collections";
	public static final String TABLE_SUBSUBCOLLECTIONS = "sub_sub_collections";
	public static final String TABLE_WATCHES = "watches";
	public static final String TABLE_FUNCTIONS_LINKS = "functions_Links";
	public static final String TABLE_FUNCTIONS = "functions";

	/**
	 * Handle opened by openDataBase and used by every query method; it stays null until
	 * openDataBase runs, so openDataBase must come before any query.
	 */
	private SQLiteDatabase database;

	/**
	 * Kept for the assets (the bundled file) and the resources (the bundled version number) that
	 * createDataBase and copyDataBase read.
	 */
	private final Context myContext;

	/**
	 * Order matters: cursorToCollection reads these by position 0 to 3 as uid, name, image and
	 * sorting.
	 */
	private String[] collectionAllColumns = { COLLECTIONS_UID, COLLECTIONS_NAME,
			COLLECTIONS_IMAGE, COLLECTION_SORTING };

	/**
	 * cursorToSubCollection looks columns up by name, so this order can change without breaking
	 * the mapping.
	 */
	private String[] subCollectionAllColumns = { SUBCOLLECTIONS_COLLECTIONS_UID,
			SUBCOLLECTIONS_UID, SUBCOLLECTIONS_NAME, SUBCOLLECTIONS_SORTING,
			SUBCOLLECTIONS_WATCH_IMAGE, SUBCOLLECTIONS_THUMB_IMAGE };

	private String[] watchAllColumns = { WATCHES_ID,
			WATCHES_COLLECTION_UID, WATCHES_COLLECTION_NAME,
			WATCHES_SUBCOLLECTION_UID, WATCHES_SUBCOLLECTION_NAME,
			WATCHES_UID, WATCHES_SUBCOLLECTION_FLAGSHIP, WATCHES_REFERENCE,
			WATCHES_REFERENCE_FORMATTED, WATCHES_BRACELET_NAME,
			WATCHES_CALIBER_NAME, WATCHES_CALIBER_DESCRIPTION,
			WATCHES_CALIBER_POWER, WATCHES_MOVEMENT_NAME, WATCHES_CASE_NAME,
			WATCHES_CASE_DIAMETER, WATCHES_CRYSTAL_NAME, WATCHES_DIAL_NAME,
			WATCHES_SIZE, WATCHES_STATUS, WATCHES_FEET, WATCHES_METERS,
			WATCHES_SORTING, WATCHES_IMAGE, WATCHES_THUMB };

	/**
	 * Index 1 of this projection is the function id that getHighlightsForWatchId collects.
	 */
	private String[] functionsLinksAllColumns = { FUNCTIONS_LINKS_WATCH_UID,
			FUNCTIONS_LINKS_FUNCTION_UID };

	/**
	 * Index 1, the name, is what getHighlightsForWatchId joins into its result.
	 */
	private String[] functionsAllColumns = { FUNCTIONS_ID, FUNCTIONS_NAME,
			FUNCTIONS_DESCRIPTION };

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public OmegaSQLiteHelper(Context context) {

		// Version 1 is fixed here and onCreate and onUpgrade do nothing; whether the file is
		// current is checked instead in createDataBase against R.integer.database_version.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// DB_PATH is static, so each new instance resets it for the whole class; the parent
		// directory plus a slash lets DB_PATH + DB_NAME form the full file path.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 */
	public void createDataBase() throws IOException {
		// Only the existence of the file decides the branch; its contents are judged solely
		// through the stored version below.
		boolean dbExist = checkDataBase();
		if (dbExist) {
			database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
			if (database != null) {
				// getVersion reads the SQLite user_version stored in the file, which comes from
				// the copied asset, not from the version passed to the super constructor. File
				// version 3 against a bundled value of 4 triggers a recopy; 4 against 4 keeps the
				// file. The asset must carry a user_version at least as high as the resource, or
				// the recopy repeats on every call.
				int fileVersion = database.getVersion();
				int bundledVersion = myContext.getResources().getInteger(
						R.integer.database_version);
				if (fileVersion < bundledVersion) {
					// Delete the outdated database and copy the bundled one again
					File db = new File(DB_PATH + DB_NAME);
					// After the delete checkDataBase reports false, so the recursive call takes
					// the else branch: it recreates an empty file and copies the asset over it.
					db.delete();
					try {
						// Copy failures in that branch surface as Error, which this catch for
						// IOException does not intercept.
						createDataBase();
					} catch (IOException ioe) {
					}
				}
				// This closes the handle opened above, not a handle on the new copy; openDataBase
				// opens the file afresh afterwards.
				database.close();
			}
		} else {
			// By calling this method and empty database will be created into
			// the default system path of my application so we are going
			// to be able to overwrite that database with our database.
			this.getWritableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				// Wrapping the failure in Error means callers that catch IOException, such as
				// openDataBase, do not stop it.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase() {
		// Existence alone counts; a file of any size or content at this path makes createDataBase
		// skip the copy.
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; a 2500-byte asset might arrive,
		// for instance, as reads of 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		// The output is flushed and closed before the input, so the copied file is fully written
		// when createDataBase returns.
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {
		try {
			// createDataBase runs on every open, so each open checks for a missing or outdated
			// file and copies the asset when needed.
			this.createDataBase();
		} catch (IOException ioe) {
			// Only IOException is logged and swallowed; the Error thrown for a failed copy passes
			// through, and otherwise the open below targets whatever file is at the path.
			Log.e("dbHelper ERROR :", ioe.getMessage());
		}
		// This is the handle every query method uses; it is separate from the one SQLiteOpenHelper
		// keeps from getWritableDatabase, and close releases both.
		database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Empty: the tables come from the copied asset file, and the favorites table is created on
	 * demand by the favorites methods.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty: version changes are handled by deleting and recopying the file in createDataBase.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns sub collections with only their name set, sorted by name; the other fields keep the
	 * defaults of a new SubCollection.
	 */
	public List<SubCollection> getAllSubCollection() {
		List<SubCollection> subCollectionList = new ArrayList<SubCollection>();

		String[] nameSubCollectionColumn = { SUBCOLLECTIONS_NAME };
		Cursor cursor = database.query(TABLE_SUBCOLLECTIONS,
				nameSubCollectionColumn, null, null, null, null,
				SUBCOLLECTIONS_NAME);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SubCollection subCollection = cursorNameToSubCollection(cursor);
			subCollectionList.add(subCollection);
			cursor.moveToNext();
		}
		cursor.close();
		return subCollectionList;
	}

	private SubCollection cursorNameToSubCollection(Cursor cursor) {
		SubCollection subCollection = new SubCollection();
		// Position 0 works because the query above projects the name column alone.
		subCollection.setName(cursor.getString(0));
		return subCollection;
	}

	public List<Collection> getAllCollection() {
		List<Collection> collectionList = new ArrayList<Collection>();

		// No ordering clause, so rows come back in whatever order SQLite returns them.
		Cursor collectionCursor = database.query(TABLE_COLLECTIONS,
				collectionAllColumns, null, null, null, null, null);

		collectionCursor.moveToFirst();
		while (!collectionCursor.isAfterLast()) {
			Collection collection = cursorToCollection(collectionCursor);
			collectionList.add(collection);
			collectionCursor.moveToNext();
		}
		collectionCursor.close();
		return collectionList;
	}

	private Collection cursorToCollection(Cursor cursor) {
		Collection collection = new Collection();
		// Positions follow collectionAllColumns: 0 uid, 1 name, 2 image, 3 sorting.
		collection.setUid(cursor.getLong(0));
		collection.setName(cursor.getString(1));
		collection.setImage(cursor.getString(2));
		collection.setSorting(cursor.getString(3));
		return collection;
	}

	/**
	 * Matches on the sub collection's own uid and returns a list, which is empty when no row has
	 * that uid.
	 */
	public List<SubCollection> getSubCollectionFromSubCollectionUid(long uid) {
		List<SubCollection> subCollectionList = new ArrayList<SubCollection>();
		// The numeric uid is concatenated into the WHERE text; uid 42 gives sub_collection_uid =
		// 42;.
		String condition = SUBCOLLECTIONS_UID + " = " + uid + ";";
		Cursor cursor = database.query(TABLE_SUBCOLLECTIONS,
				subCollectionAllColumns, condition, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SubCollection subCollection = cursorToSubCollection(cursor);
			subCollectionList.add(subCollection);
			cursor.moveToNext();
		}
		cursor.close();

		return subCollectionList;
	}

	public List<SubCollection> getSubCollectionFromCollection(long uid) {
		List<SubCollection> subCollectionList = new ArrayList<SubCollection>();
		// Selects every sub collection whose parent collection_uid equals uid, with no ordering.
		String condition = SUBCOLLECTIONS_COLLECTIONS_UID + " = " + uid + ";";
		Cursor cursor = database.query(TABLE_SUBCOLLECTIONS,
				subCollectionAllColumns, condition, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SubCollection subCollection = cursorToSubCollection(cursor);
			subCollectionList.add(subCollection);
			cursor.moveToNext();
		}
		cursor.close();

		return subCollectionList;
	}

	private SubCollection cursorToSubCollection(Cursor cursor) {
		SubCollection subCollection = new SubCollection();
		// Each column index is resolved by name, so the mapping holds for any projection that
		// includes these six columns.
		subCollection.setCollection_uid(cursor.getLong(cursor
				.getColumnIndex(SUBCOLLECTIONS_COLLECTIONS_UID)));
		subCollection.setSub_collection_uid(cursor.getLong(cursor
				.getColumnIndex(SUBCOLLECTIONS_UID)));
		subCollection.setName(cursor.getString(cursor
				.getColumnIndex(SUBCOLLECTIONS_NAME)));

		subCollection.setSorting(cursor.getString(cursor
				.getColumnIndex(SUBCOLLECTIONS_SORTING)));
		subCollection.setImageWatch(cursor.getString(cursor
				.getColumnIndex(SUBCOLLECTIONS_WATCH_IMAGE)));
		subCollection.setImageThumb(cursor.getString(cursor
				.getColumnIndex(SUBCOLLECTIONS_THUMB_IMAGE)));
		return subCollection;

	}

	public List<Watch> getWatchesFromSubCollection(long uid) {
		List<Watch> watchesList = new ArrayList<Watch>();
		// Sorts by watch_uid descending, then by sorting ascending among equal uids; the loop
		// below then moves flagship rows to the front. The uid is written as a quoted literal, for
		// example subcollection_uid='42'.
		String selectQuery = "SELECT * FROM " + TABLE_WATCHES + " WHERE "
				+ WATCHES_SUBCOLLECTION_UID + "=" + "'" + uid + "'"
				+ " ORDER BY " + WATCHES_UID + " DESC, " + WATCHES_SORTING
				+ " ASC;";

		Cursor cursor = database.rawQuery(selectQuery, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Watch watch = cursorToWatch(cursor);
			// The flagship watch of the sub collection goes first
			if (watch.getFlagship() == watch.getSubcollection_uid()) {
				watchesList.add(0, watch);
			} else
				watchesList.add(watch);

			cursor.moveToNext();
		}
		cursor.close();

		return watchesList;
	}

	public List<Watch> getWatchesFromSubSubCollection(long uid) {
		List<Watch> watchesList = new ArrayList<Watch>();
		// Filters on the literal column subsubcollection_uid and orders only by watch_uid
		// descending, with no tie-break on sorting.
		String selectQuery = "SELECT * FROM " + TABLE_WATCHES + " WHERE "
				+ "subsubcollection_uid" + "=" + "'" + uid + "'" + " ORDER BY "
				+ WATCHES_UID + " DESC;";

		Cursor cursor = database.rawQuery(selectQuery, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Watch watch = cursorToWatch(cursor);
			// The flagship watch of the sub sub collection goes first
			if (watch.getFlagship() == watch.getSubsubcollection_uid()) {
				watchesList.add(0, watch);
			} else
				watchesList.add(watch);

			cursor.moveToNext();
		}
		cursor.close();

		return watchesList;
	}

	public List<SubSubCollection> getSubSubCollectionsForSubCollection(
			long subCollectionUid) {
		List<SubSubCollection> subSubCollectionList = new ArrayList<SubSubCollection>();

		// Returns all sub sub collections whose parent is the given sub collection, unordered; an
		// unknown uid yields an empty list.
		String selectQuery = "SELECT * FROM " + TABLE_SUBSUBCOLLECTIONS
				+ " WHERE " + SUBSUBCOLLECTIONS_SUBCOLLECTIONS_UID + "="
				+ subCollectionUid + ";";
		Cursor cursor = database.rawQuery(selectQuery, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SubSubCollection subSubCollection = cursorToSubSubCollection(cursor);
			subSubCollectionList.add(subSubCollection);
			cursor.moveToNext();
		}
		cursor.close();

		return subSubCollectionList;
	}

	private SubSubCollection cursorToSubSubCollection(Cursor cursor) {
		SubSubCollection subSubCollection = new SubSubCollection();

		// Mapped by column name, so the column order of SELECT * does not matter.
		subSubCollection.setSub_sub_collection_uid(cursor.getLong(cursor
				.getColumnIndex(SUBSUBCOLLECTIONS_UID)));
		subSubCollection.setSub_collection_uid(cursor.getLong(cursor
				.getColumnIndex(SUBSUBCOLLECTIONS_SUBCOLLECTIONS_UID)));
		subSubCollection.setName(cursor.getString(cursor
				.getColumnIndex(SUBSUBCOLLECTIONS_NAME)));

		subSubCollection.setSorting(cursor.getString(cursor
				.getColumnIndex(SUBSUBCOLLECTIONS_SORTING)));
		subSubCollection.setImageWatch(cursor.getString(cursor
				.getColumnIndex(SUBSUBCOLLECTIONS_WATCH_IMAGE)));
		subSubCollection.setImageThumb(cursor.getString(cursor
				.getColumnIndex(SUBSUBCOLLECTIONS_THUMB_IMAGE)));
		return subSubCollection;

	}

	public List<Watch> getWatchWithConditions(String conditions) {
		String selectQuery = null;
		// Null and the empty string both select every watch; any other text is appended verbatim
		// after WHERE, so it must be a complete SQL expression written with the watches column
		// names.
		if (conditions != null && !conditions.equalsIgnoreCase("")) {
			selectQuery = "SELECT * FROM " + TABLE_WATCHES + " WHERE "
					+ conditions;
		} else {
			selectQuery = "SELECT * FROM " + TABLE_WATCHES + ";";
		}

		List<Watch> watchesList = new ArrayList<Watch>();

		Cursor cursor = database.rawQuery(selectQuery, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Watch watch = cursorToWatch(cursor);
			watchesList.add(watch);
			cursor.moveToNext();
		}
		cursor.close();

		return watchesList;
	}
	
	public List<Watch> getWatchesFromReference(String watchReference) {
		List<Watch> watchesList = new ArrayList<Watch>();
		
		// The reference is bound as a parameter, so it needs no quoting; only exact matches are
		// returned.
		String selectQuery = "SELECT * FROM " + TABLE_WATCHES + " WHERE "
					+ WATCHES_REFERENCE + "=?;";

		Cursor cursor = database.rawQuery(selectQuery, new String[] { watchReference });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Watch watch = cursorToWatch(cursor);
			watchesList.add(watch);
			cursor.moveToNext();
		}
		cursor.close();

		return watchesList;
	}

	/**
	 * Shared by the watches queries and by getAllFavoriteWatch, so every column named here must
	 * exist in both watches and watches_favorite. Ids, uids, flagship and sorting are read as
	 * long; everything else is read as text, including watch_uid.
	 */
	private Watch cursorToWatch(Cursor cursor) {
		Watch watch = new Watch();
		watch.setWatch_id(cursor.getLong(cursor
				.getColumnIndex(WATCHES_ID)));
		watch.setCollection_uid(cursor.getLong(cursor
				.getColumnIndex(WATCHES_COLLECTION_UID)));
		watch.setCollection_name(cursor.getString(cursor
				.getColumnIndex(WATCHES_COLLECTION_NAME)));
		watch.setSubcollection_uid(cursor.getLong(cursor
				.getColumnIndex(WATCHES_SUBCOLLECTION_UID)));
		watch.setSubcollection_name(cursor.getString(cursor
				.getColumnIndex(WATCHES_SUBCOLLECTION_NAME)));
		watch.setSubsubcollection_uid(cursor.getLong(cursor
				.getColumnIndex("subsubcollection_uid")));
		watch.setSubsubcollection_name(cursor.getString(cursor
				.getColumnIndex("subsubcollection_name")));
		watch.setWatch_uid(cursor.getString(cursor
				.getColumnIndex(WATCHES_UID)));
		// The flagship value comes from the literal flagships column; the list builders compare it
		// with a sub or sub sub collection uid to pick rows for the front.
		watch.setFlagship(cursor.getLong(cursor
				.getColumnIndex("flagships")));
		watch.setReference(cursor.getString(cursor
				.getColumnIndex(WATCHES_REFERENCE)));
		watch.setReference_formatted(cursor.getString(cursor
				.getColumnIndex(WATCHES_REFERENCE_FORMATTED)));
		watch.setBracelet_name(cursor.getString(cursor
				.getColumnIndex(WATCHES_BRACELET_NAME)));
		watch.setCaliber_name(cursor.getString(cursor
				.getColumnIndex(WATCHES_CALIBER_NAME)));
		watch.setCaliber_description(cursor.getString(cursor
				.getColumnIndex(WATCHES_CALIBER_DESCRIPTION)));
		watch.setCaliber_power(cursor.getString(cursor
				.getColumnIndex(WATCHES_CALIBER_POWER)));
		watch.setMovement_name(cursor.getString(cursor
				.getColumnIndex(WATCHES_MOVEMENT_NAME)));
		watch.setCase_name(cursor.getString(cursor
				.getColumnIndex(WATCHES_CASE_NAME)));
		watch.setCase_diameter(cursor.getString(cursor
				.getColumnIndex(WATCHES_CASE_DIAMETER)));
		watch.setCrystal_name(cursor.getString(cursor
				.getColumnIndex(WATCHES_CRYSTAL_NAME)));
		watch.setDial_name(cursor.getString(cursor
				.getColumnIndex(WATCHES_DIAL_NAME)));
		watch.setSize(cursor.getString(cursor
				.getColumnIndex(WATCHES_SIZE)));
		watch.setWatch_status(cursor.getString(cursor
				.getColumnIndex(WATCHES_STATUS)));
		watch.setWatch_feet(cursor.getString(cursor
				.getColumnIndex(WATCHES_FEET)));
		watch.setWatch_meters(cursor.getString(cursor
				.getColumnIndex(WATCHES_METERS)));
		
		watch.setWater_resistance(cursor.getString(cursor
				.getColumnIndex("water_resistance")));

		watch.setSorting(cursor.getLong(cursor
				.getColumnIndex(WATCHES_SORTING)));

		watch.setImage_watch(cursor.getString(cursor
				.getColumnIndex(WATCHES_IMAGE)));
		watch.setImage_thumb(cursor.getString(cursor
				.getColumnIndex(WATCHES_THUMB)));
		
		watch.setUrl_segment(cursor.getString(cursor
				.getColumnIndex("url_segment")));
		watch.setGender(cursor.getString(cursor
				.getColumnIndex("gender")));

		return watch;
	}

	/**
	 * Builds a newline-separated list of the function names linked to the watch: it first collects
	 * function ids from the link table, then fetches those functions with one OR query. Returns
	 * the empty string when nothing is linked.
	 */
	public String getHighlightsForWatchId(long watchId) {
		String highlights = "";

		ArrayList<Integer> highlightsList = new ArrayList<Integer>();

		String condition = FUNCTIONS_LINKS_WATCH_UID + " = " + "'" + watchId
				+ "'";
		Cursor cursor = database.query(TABLE_FUNCTIONS_LINKS,
				functionsLinksAllColumns, condition, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column 1 of functionsLinksAllColumns is functionid; the long is narrowed to int.
			highlightsList.add((int) cursor.getLong(1));
			cursor.moveToNext();
		}
		cursor.close();

		// Without linked functions an empty condition would select every function
		if (highlightsList.isEmpty()) {
			return highlights;
		}

		String conditionFunction = "";

		// For ids 3 and 5 the loop yields _id = '3'OR _id = '5'; the closing quote ends the
		// literal, so SQLite reads OR as a keyword even without a space.
		for (Integer idHighlights : highlightsList) {
			if (highlightsList.indexOf(idHighlights) == 0) {
				conditionFunction = conditionFunction + FUNCTIONS_ID + " = "
						+ "'" + idHighlights + "'";
			} else
				conditionFunction = conditionFunction + "OR " + FUNCTIONS_ID
						+ " = " + "'" + idHighlights + "'";
		}

		Cursor cursorFunction = database.query(TABLE_FUNCTIONS,
				functionsAllColumns, conditionFunction, null, null, null, null);
		cursorFunction.moveToFirst();

		// Function names, one per line
		while (!cursorFunction.isAfterLast()) {
			// isFirst keeps the separator off the front, so names X and Y give X, a newline, then
			// Y; names follow the query's order, which has no ORDER BY.
			if (cursorFunction.isFirst())
				highlights += cursorFunction.getString(1);
			else
				highlights += "\n" + cursorFunction.getString(1);

			cursorFunction.moveToNext();
		}

		cursorFunction.close();

		return highlights;
	}

	private boolean checkIfFavoritesTableExists() {
		// sqlite_master lists every table in the file, so a matching row means watches_favorite
		// has already been created.
		String selectQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='watches_favorite'";
		Cursor cursor = database.rawQuery(selectQuery, new String[] {});

		// Any row in the result means the table exists; a null cursor counts as absent.
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null)
			cursor.close();
		return exists;
	}

	public void insertWatchToFavorite(Watch watch) {
		// Created on first use; insert, delete and read each run this same check, so whichever of
		// them runs first creates the table.
		if (!checkIfFavoritesTableExists()) {
			// The column names mirror those cursorToWatch reads, which lets getAllFavoriteWatch
			// reuse that mapper on this table.
			String createTable = "CREATE TABLE 'watches_favorite' ('_id' INTEGER PRIMARY KEY "
					+ ",'collection_uid' integer,'collection_name' text,'subcollection_uid' integer,'subcollection_name' text,'subsubcollection_uid' integer,'subsubcollection_name' text,'watch_uid' integer DEFAULT (null) "
					+ ",'flagships' text DEFAULT (null) "
					+ ",'reference' text,'reference_formatted' text,'bracelet_name' text,'caliber_name' text,'caliber_description' text,'caliber_power' text,'movement_name' text,'case_name' text,'case_diameter' text,'crystal_name' text,'dial_name' text,'size' text,'watch_status' text,'watch_feet' text,'watch_meters' text,'water_resistance' text,'sorting' integer,'image_watch' text,'image_thumb' text,'url_segment' text,'gender' text)";

			database.execSQL(createTable);
		}

		// Text values go through sqlEscapeString, which wraps them in single quotes and doubles
		// embedded quotes; numbers are concatenated as is. _id is left out so SQLite assigns the
		// INTEGER PRIMARY KEY, and nothing checks for an existing row, so adding the same watch
		// twice stores two rows.
		String insertQuery = "INSERT INTO main.watches_favorite (collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES ("
				+ watch.getCollection_uid()
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getCollection_name())
				+ ", "
				+ watch.getSubcollection_uid()
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getSubcollection_name())
				+ ", "
				+ watch.getSubsubcollection_uid()
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getSubsubcollection_name())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getWatch_uid())
				+ ", "
				+ watch.getFlagship()
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getReference())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getReference_formatted())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getBracelet_name())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getCaliber_name())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getCaliber_description())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getCaliber_power())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getMovement_name())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getCase_name())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getCase_diameter())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getCrystal_name())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getDial_name())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getSize())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getWatch_status())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getWatch_feet())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getWatch_meters())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getWater_resistance())
				+ ", "
				+ watch.getSorting()
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getImage_watch())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getImage_thumb())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getUrl_segment())
				+ ", "
				+ DatabaseUtils.sqlEscapeString(watch.getGender())

				+ ")";

		database.execSQL(insertQuery);
	}

	public void deleteWatchFromFavorite(Watch watch) {
		if (!checkIfFavoritesTableExists()) {
			String createTable = "CREATE TABLE 'watches_favorite' ('_id' INTEGER PRIMARY KEY "
					+ ",'collection_uid' integer,'collection_name' text,'subcollection_uid' integer,'subcollection_name' text,'subsubcollection_uid' integer,'subsubcollection_name' text,'watch_uid' integer DEFAULT (null) "
					+ ",'flagships' text DEFAULT (null) "
					+ ",'reference' text,'reference_formatted' text,'bracelet_name' text,'caliber_name' text,'caliber_description' text,'caliber_power' text,'movement_name' text,'case_name' text,'case_diameter' text,'crystal_name' text,'dial_name' text,'size' text,'watch_status' text,'watch_feet' text,'watch_meters' text,'water_resistance' text,'sorting' integer,'image_watch' text,'image_thumb' text,'url_segment' text,'gender' text)";

			database.execSQL(createTable);
		}
		// Removes every favorite row with this watch_uid, including duplicates left by repeated
		// inserts; the uid is bound as an argument.
		String deleteQuery = "DELETE FROM main.watches_favorite WHERE watch_uid=?";
		database.execSQL(deleteQuery, new Object[] { watch.getWatch_uid() });
	}

	public List<Watch> getAllFavoriteWatch() {
		// Reading before any insert creates the empty table, so the result is then an empty list
		// rather than a query on a missing table.
		if (!checkIfFavoritesTableExists()) {
			String createTable = "CREATE TABLE 'watches_favorite' ('_id' INTEGER PRIMARY KEY "
					+ ",'collection_uid' integer,'collection_name' text,'subcollection_uid' integer,'subcollection_name' text,'subsubcollection_uid' integer,'subsubcollection_name' text,'watch_uid' integer DEFAULT (null) "
					+ ",'flagships' text DEFAULT (null) "
					+ ",'reference' text,'reference_formatted' text,'bracelet_name' text,'caliber_name' text,'caliber_description' text,'caliber_power' text,'movement_name' text,'case_name' text,'case_diameter' text,'crystal_name' text,'dial_name' text,'size' text,'watch_status' text,'watch_feet' text,'watch_meters' text,'water_resistance' text,'sorting' integer,'image_watch' text,'image_thumb' text,'url_segment' text,'gender' text)";

			database.execSQL(createTable);
		}

		String selectQuery = "SELECT * FROM watches_favorite";
		List<Watch> watchesList = new ArrayList<Watch>();

		Cursor cursor = database.rawQuery(selectQuery, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Watch watch = cursorToWatch(cursor);
			watchesList.add(watch);
			cursor.moveToNext();
		}
		cursor.close();

		return watchesList;
	}
	
	public List<OmegaVideo> getAllOmegaVideo() {
		// Ordered by video_order; cursorToVideo then maps the columns by position.
		String selectQuery = "SELECT * FROM omega_video ORDER BY video_order";
		List<OmegaVideo> videosList = new ArrayList<OmegaVideo>();

		Cursor cursor = database.rawQuery(selectQuery, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			OmegaVideo video = cursorToVideo(cursor);
			videosList.add(video);
			cursor.moveToNext();
		}
		cursor.close();

		return videosList;
	}

	/**
	 * Reads by position, relying on the column order of SELECT * on omega_video: the first seven
	 * columns map to id, name, time, type, image, link and order.
	 */
	private OmegaVideo cursorToVideo(Cursor cursor) {
		OmegaVideo video = new OmegaVideo();
		video.setId(cursor.getInt(0));
		video.setName(cursor.getString(1));
		video.setTime(cursor.getString(2));
		video.setType(cursor.getString(3));
		video.setImage(cursor.getString(4));
		video.setLink(cursor.getString(5));
		video.setOrder(cursor.getInt(6));
		return video;
	}

	@Override
	public synchronized void close() {
		// The directly opened handle is closed first; super.close then closes the connection
		// SQLiteOpenHelper opened through getWritableDatabase, if there is one.
		if (database != null)
			database.close();
		super.close();
	}

}
