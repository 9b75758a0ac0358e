/*
 * Keeps the module's games, with their tags and screenshots, and its news in SQLite behind one
 * shared instance. A sync must call removeAllGames before addGamesList. removeAllGames copies each
 * game's apk_id and version into previous_games, then clears the games, tags and screenshots, so
 * getFreshGamesCount can compare the old set with the new. News are cleared with removeAllNews and
 * refilled with addNewsList. getFreshNewsCount counts the news published after the time stored
 * under LAST_NEWS_CHECK and up to now, and getNewsCursor moves that time forward. Writes over many
 * rows run in one transaction, so a failure leaves the tables as they were.
 */
package com.welberex.moregames.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welberex.core.exceptions.NoDatabase;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.entities.News;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's database: games (with their tags and screenshots) and news, filled by the sync
 * service. Fresh news are those published after the user last opened the news list
 * (getNewsCursor); fresh games are those new or with a higher version than at the sync before.
 */
public class DBManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "moregames.db";
	/**
	 * onUpgrade changes no table, so with a higher number an existing database keeps its version-1
	 * tables.
	 */
	private static final int DB_VERSION = 1;

	private static final String PREFS = "welberex_moregames";
	/**
	 * Stored in the same units as publish_date. It is 0 until the news list is first opened, so
	 * until then every news up to now counts as fresh.
	 */
	private static final String LAST_NEWS_CHECK = "last_news_check";

	/**
	 * readGames reads these columns by index 0 to 7, so their order must stay as it is.
	 */
	private static final String GAME_COLUMNS = "apk_id, package, version, name, short_desc, description, icon_url, price";
	/**
	 * These are the names newsFromCursor looks up, and they include _id, which CursorAdapter
	 * requires.
	 */
	private static final String NEWS_COLUMNS = "_id, apk_id, title, short_desc, full_desc, link, banner_url, publish_date, type";

	private static DBManager sInstance;

	private SharedPreferences mPrefs;

	private DBManager(Context context) {
		// The application context is kept because the instance is static and outlives the activity
		// that first asks for it.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so two threads cannot each create an instance; every caller then shares one
	 * helper and its connection.
	 */
	public static synchronized DBManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DBManager(context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE games (_id INTEGER PRIMARY KEY AUTOINCREMENT, apk_id INTEGER, package TEXT, "
				+ "version INTEGER, name TEXT, short_desc TEXT, description TEXT, icon_url TEXT, price TEXT)");
		// No key ties tags and screenshots to games. They match on apk_id, and removeAllGames
		// clears all three tables together.
		db.execSQL("CREATE TABLE game_tags (apk_id INTEGER, tag TEXT)");
		db.execSQL("CREATE TABLE screenshots (_id INTEGER PRIMARY KEY AUTOINCREMENT, apk_id INTEGER, url TEXT)");
		// the games as they were before the last sync replaced them
		db.execSQL("CREATE TABLE previous_games (apk_id INTEGER, version INTEGER)");
		db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT, apk_id INTEGER, title TEXT, "
				+ "short_desc TEXT, full_desc TEXT, link TEXT, banner_url TEXT, publish_date INTEGER, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Turns an SQLException on opening into the checked NoDatabase, so callers that write or count
	 * must handle it. The reads below use getReadableDatabase directly and do not throw it.
	 */
	private SQLiteDatabase openDatabase() throws NoDatabase {
		try {
			return getWritableDatabase();
		} catch (SQLException e) {
			throw new NoDatabase("Cannot open " + DB_NAME, e);
		}
	}

	public void removeAllNews() throws NoDatabase {
		openDatabase().delete("news", null, null);
	}

	public void addNewsList(List<News> newsList) throws NoDatabase {
		SQLiteDatabase db = openDatabase();
		db.beginTransaction();
		try {
			for (News news : newsList) {
				ContentValues values = new ContentValues();
				values.put("apk_id", news.getGameApkId());
				values.put("title", news.getTitle());
				values.put("short_desc", news.getShortDescription());
				values.put("full_desc", news.getFullDescription());
				values.put("link", news.getLink());
				values.put("banner_url", news.getBannerUrl());
				values.put("publish_date", news.getPublishDate());
				// The enum's name is stored so that newsFromCursor can turn it back with valueOf.
				// Renaming a NewsType constant therefore breaks reading existing rows.
				values.put("type", news.getNewsType().name());
				db.insert("news", null, values);
			}
			// This is reached only after every insert. An exception skips it, and endTransaction
			// then rolls back all rows of the list.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Keeps the removed games' versions for getFreshGamesCount. */
	public void removeAllGames() throws NoDatabase {
		SQLiteDatabase db = openDatabase();
		db.beginTransaction();
		try {
			// The old snapshot is cleared first, so previous_games holds only the catalogue as it
			// stood just before this call.
			db.delete("previous_games", null, null);
			// The copy runs before the delete below and in the same transaction, so a failure
			// keeps both the games and the old snapshot.
			db.execSQL("INSERT INTO previous_games SELECT apk_id, version FROM games");
			db.delete("games", null, null);
			db.delete("game_tags", null, null);
			db.delete("screenshots", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addGamesList(ArrayList<GameInfo> gamesList) throws NoDatabase {
		SQLiteDatabase db = openDatabase();
		db.beginTransaction();
		try {
			for (GameInfo game : gamesList) {
				ContentValues values = new ContentValues();
				values.put("apk_id", game.getApkId());
				values.put("package", game.getPackageName());
				values.put("version", game.getVersionCode());
				values.put("name", game.getName());
				values.put("short_desc", game.getShortDesciption());
				values.put("description", game.getDescription());
				values.put("icon_url", game.getIconUrl());
				values.put("price", game.getPrice());
				// Tags and screenshots are keyed by the server's apk_id, not by the row id that
				// insert returns.
				db.insert("games", null, values);
				for (String tag : game.getTags()) {
					ContentValues tagValues = new ContentValues();
					tagValues.put("apk_id", game.getApkId());
					tagValues.put("tag", tag);
					db.insert("game_tags", null, tagValues);
				}
				for (String url : game.getScreenshots()) {
					ContentValues shotValues = new ContentValues();
					shotValues.put("apk_id", game.getApkId());
					shotValues.put("url", url);
					db.insert("screenshots", null, shotValues);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Whether news were published after the last check and up to now. */
	public boolean checkForNewsUpdates(long now) throws NoDatabase {
		return getFreshNewsCount(now) > 0;
	}

	public int getFreshNewsCount(long now) throws NoDatabase {
		long lastCheck = mPrefs.getLong(LAST_NEWS_CHECK, 0);
		// The lower bound is exclusive and the upper bound inclusive, which matches
		// getNewsCursor's publish_date <= now. For example, with lastCheck 1000 and now 5000,
		// dates 1001 and 5000 count, while 1000 and 6000 do not.
		Cursor c = openDatabase().rawQuery("SELECT COUNT(*) FROM news WHERE publish_date > ? AND publish_date <= ?",
				new String[] { Long.toString(lastCheck), Long.toString(now) });
		try {
			// COUNT(*) always yields one row, so moveToFirst has a row to land on.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	public int getFreshGamesCount() throws NoDatabase {
		// The LEFT JOIN keeps games that have no previous row, and p.apk_id IS NULL marks them as
		// new. For example, previous {7: v2, 9: v1} and current {7: v3, 9: v1, 12: v1} give 2:
		// game 7 has a higher version, 12 is new and 9 is unchanged.
		Cursor c = openDatabase().rawQuery("SELECT COUNT(*) FROM games g LEFT JOIN previous_games p ON g.apk_id = p.apk_id "
				+ "WHERE p.apk_id IS NULL OR g.version > p.version", null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * The news published up to now, newest first; opening the list counts as the last check.
	 */
	public Cursor getNewsCursor(long now) {
		// The time is saved before the query, so the next getFreshNewsCount counts only news
		// published after now. commit writes it synchronously.
		mPrefs.edit().putLong(LAST_NEWS_CHECK, now).commit();
		return getReadableDatabase().rawQuery("SELECT " + NEWS_COLUMNS + " FROM news WHERE publish_date <= ? "
				+ "ORDER BY publish_date DESC", new String[] { Long.toString(now) });
	}

	public News getNewsWithId(long id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT " + NEWS_COLUMNS + " FROM news WHERE _id = ?",
				new String[] { Long.toString(id) });
		try {
			// Returns null when no row has this id.
			return c.moveToFirst() ? newsFromCursor(c) : null;
		} finally {
			c.close();
		}
	}

	/** Reads the news at the cursor's row (a cursor of getNewsCursor). */
	public static News newsFromCursor(Cursor c) {
		News news = new News();
		news.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		news.setGameApkId(c.getLong(c.getColumnIndexOrThrow("apk_id")));
		news.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		news.setShortDescription(c.getString(c.getColumnIndexOrThrow("short_desc")));
		news.setFullDescription(c.getString(c.getColumnIndexOrThrow("full_desc")));
		news.setLink(c.getString(c.getColumnIndexOrThrow("link")));
		news.setBannerUrl(c.getString(c.getColumnIndexOrThrow("banner_url")));
		news.setPublishDate(c.getLong(c.getColumnIndexOrThrow("publish_date")));
		// valueOf throws on a stored type name that is not a NewsType constant.
		news.setNewsType(News.NewsType.valueOf(c.getString(c.getColumnIndexOrThrow("type"))));
		return news;
	}

	public GameInfo getGameByApkId(long apkId) {
		ArrayList<GameInfo> games = readGames("WHERE apk_id = ?", new String[] { Long.toString(apkId) });
		// If apk_id repeats, the row with the lowest _id is returned, because readGames orders by
		// _id.
		return games.isEmpty() ? null : games.get(0);
	}

	/** Every stored game, in the server's order, with its tags and screenshots. */
	public ArrayList<GameInfo> getGames() {
		return readGames("", null);
	}

	private ArrayList<GameInfo> readGames(String where, String[] args) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<GameInfo> games = new ArrayList<GameInfo>();
		// where is pasted into the SQL as it stands, so callers pass a fixed clause with ?
		// placeholders and put the values in args. ORDER BY _id keeps the order in which
		// addGamesList received the games.
		Cursor c = db.rawQuery("SELECT " + GAME_COLUMNS + " FROM games " + where + " ORDER BY _id", args);
		try {
			while (c.moveToNext()) {
				GameInfo game = new GameInfo();
				game.setApkId(c.getLong(0));
				game.setPackageName(c.getString(1));
				game.setVersionCode(c.getInt(2));
				game.setName(c.getString(3));
				game.setShortDescription(c.getString(4));
				game.setDescription(c.getString(5));
				game.setIconUrl(c.getString(6));
				game.setPrice(c.getString(7));
				String[] idArg = new String[] { Long.toString(game.getApkId()) };
				// Each game costs two more queries. Tags come in no set order, while screenshots
				// keep insertion order through their _id.
				Cursor tags = db.rawQuery("SELECT tag FROM game_tags WHERE apk_id = ?", idArg);
				while (tags.moveToNext()) {
					game.getTags().add(tags.getString(0));
				}
				tags.close();
				Cursor shots = db.rawQuery("SELECT url FROM screenshots WHERE apk_id = ? ORDER BY _id", idArg);
				while (shots.moveToNext()) {
					game.getScreenshots().add(shots.getString(0));
				}
				shots.close();
				games.add(game);
			}
		} finally {
			c.close();
		}
		return games;
	}
}
