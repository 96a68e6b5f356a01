/*
 * Checks OmegaSQLiteHelper's handling of the bundled OMEGA.db and of its favourites table. The
 * first openDataBase copies the bundled catalogue into the app's database path. A later open keeps
 * that file while its stored version is not below R.integer.database_version, and copies it again
 * when it is lower. The watches_favorite table appears only once a favourite method is first used,
 * and it stores duplicates as separate rows. The tests open the file directly with SQLiteDatabase
 * to change its version or inspect sqlite_master.
 */
package com.lorberex.android.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorberex.android.R;
import com.lorberex.android.objects.Watch;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundled database: its copy and version check, and the favourites table.
 */
@RunWith(RobolectricTestRunner.class)
public class OmegaSQLiteHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The file the helper works on, which the tests also open themselves.
	 */
	private final File file = context.getDatabasePath("OMEGA.db");

	@Test
	public void bundledDatabaseIsCopiedOnceAndAgainWhenItsVersionIsLower() {
		// The test requires that no copy exists before the helper's first open.
		assertFalse(file.exists());
		OmegaSQLiteHelper helper = open();
		assertEquals(3, helper.getAllCollection().size());
		// One favourite is added so that a later recopy can be detected by its loss.
		helper.insertWatchToFavorite(helper.getWatchesFromReference("23113435203001").get(0));
		helper.close();

		// The same version keeps the file and the favourites in it
		helper = open();
		assertEquals(1, helper.getAllFavoriteWatch().size());
		helper.close();

		// setVersion writes SQLite's user_version. One below the resource value makes the next
		// open treat the file as outdated.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		database.setVersion(context.getResources().getInteger(R.integer.database_version) - 1);
		database.close();
		helper = open();
		// The favourite is gone while the catalogue is intact, so the file was replaced by a fresh
		// bundled copy.
		assertEquals(0, helper.getAllFavoriteWatch().size());
		assertEquals(3, helper.getAllCollection().size());
		helper.close();
	}

	@Test
	public void favouritesTableIsMadeOnFirstUseAndRemoveDropsEveryCopy() {
		OmegaSQLiteHelper helper = open();
		Watch date = helper.getWatchesFromReference("23113435203001").get(0);
		Watch diver = helper.getWatchesFromReference("31192445101003").get(0);
		// The table check reads sqlite_master without the helper, so checking cannot itself create
		// watches_favorite.
		assertFalse(favouritesTableExists());
		// Deleting from a table that does not exist yet is expected to create it rather than fail.
		helper.deleteWatchFromFavorite(date);
		assertTrue(favouritesTableExists());

		// Inserting the same watch twice makes two rows, which is why three inserts give a size of
		// 3.
		helper.insertWatchToFavorite(date);
		helper.insertWatchToFavorite(date);
		helper.insertWatchToFavorite(diver);
		List<Watch> favourites = helper.getAllFavoriteWatch();
		assertEquals(3, favourites.size());
		Watch stored = favourites.get(0);
		// A stored favourite carries the watch's own fields, uid 1001 and flagship 111, plus its
		// collection names, formatted reference and image.
		assertEquals("1001", stored.getWatch_uid());
		assertEquals(111, stored.getFlagship());
		assertEquals("Meridian|Meridian Classic|Date 38 mm|231.13.43.52.03.001|watch_01.png", stored.getCollection_name() + "|"
				+ stored.getSubcollection_name() + "|" + stored.getSubsubcollection_name() + "|" + stored.getReference_formatted() + "|" + stored.getImage_watch());

		// One delete removes both copies of watch 1001, leaving only the diver, 1013.
		helper.deleteWatchFromFavorite(date);
		favourites = helper.getAllFavoriteWatch();
		assertEquals(1, favourites.size());
		assertEquals("1013", favourites.get(0).getWatch_uid());
		helper.close();
	}

	private OmegaSQLiteHelper open() {
		OmegaSQLiteHelper helper = new OmegaSQLiteHelper(context);
		helper.openDataBase();
		return helper;
	}

	private boolean favouritesTableExists() {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { "watches_favorite" });
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		database.close();
		return exists;
	}
}
