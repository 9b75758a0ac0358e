/*
 * Keeps the local news and games tables in step with the server and reports how much is fresh.
 * Each start command registers a receiver for a repeat-download broadcast and sets an hourly
 * wakeup alarm that sends it, the first one a second later. That receiver calls checkContent,
 * which starts a worker thread unless one is still running. The worker fetches and parses the
 * games XML and the news XML, replaces the stored lists, and then broadcasts the counts of fresh
 * news and games. With no network it waits on a connectivity receiver; other failures retry a few
 * times after a pause. onDestroy unregisters both receivers and cancels the alarm.
 */
package com.welberex.moregames.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welberex.core.exceptions.NoDatabase;
import com.welberex.core.exceptions.NoNetworkConnectionException;
import com.welberex.core.exceptions.ServerUnavailableException;
import com.welberex.core.utils.Uuid;
import com.welberex.moregames.activities.BaseActivity;
import com.welberex.moregames.db.DBManager;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.entities.News;
import com.welberex.moregames.utils.ApplicationParams;
import com.welberex.moregames.utils.Connector;
import com.welberex.moregames.utils.parsers.GamesParser;
import com.welberex.moregames.utils.parsers.NewsParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * A service that connects to information source(server) and gets information
 * about news and games, stores it in the database and broadcasts the amount
 * of fresh news and games
 */
public class MoreGamesConnectionService extends Service {

	private static final String TAG = "Welberex more games: ConnectionService";

	private Connector mConnector;

	/**
	 * Holds the latest worker. A finished Thread cannot be started again, so checkContent replaces
	 * it rather than restarting it.
	 */
	private ConnectionServerRunable mConnectionServerRunable;

	private DBManager mDBManager;

	// explicit broadcast receiver on connection changes
	private ConnectionListener mConnectionListener;

	public static final String GAMES = "games";
	public static final String PARAMS = "params";
	/**
	 * Set to this instance in onCreate.
	 */
	public static Service INJECT_SERVICE;
	
	/**
	 * Only assigned in startService, so onDestroy expects at least one start command to have run.
	 */
	private AlarmManager alarmManager;
	private DownloadRepeater mRepeatDownload;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received start id " + startId + ": " + intent);
		startService();
		
		// The system will not recreate this service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		INJECT_SERVICE=this;
	    Log.i(TAG, "onCreate()...");
		mConnector = Connector.getInstance(this);

		mDBManager = DBManager.getInstance(this);
		mConnectionServerRunable = new ConnectionServerRunable();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiverForConnection();
		unRegisterReceiverForUpdates();
		// must match the intent the alarm was scheduled with
		Intent pendingIntent = new Intent("com.elinext.android.welberex.REPEAT_DOWNLOAD");
		// Same action and request code as in startService, so this resolves to the PendingIntent
		// the alarm holds and cancels it.
		PendingIntent pending = PendingIntent.getBroadcast(this, 135357, pendingIntent, 0);
		alarmManager.cancel(pending);
	    Log.i(TAG, "onDestroy()...");
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    Log.i(TAG, "onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
	}

	private Map<String, String> createNewsRequest() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("limit", "0");
		TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountryIso = tManager.getSimCountryIso();
		parms.put("country", simCountryIso);
		parms.put("locale", Locale.getDefault().getLanguage());
		parms.put("pid", ApplicationParams.getPid());
		// The device id is sent as a decimal string.
		parms.put("uuid", Long.toString(Uuid.getUuid(this)));
		return parms;
	}

	private void startService() {
		// The receiver is registered before the alarm is set, so the first broadcast a second
		// later has a listener.
		registerReceiverForUpdates();
		Intent myIntent = new Intent("com.elinext.android.welberex.REPEAT_DOWNLOAD");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 135357, myIntent, 0);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Wakes the device if it is asleep; fires one second from now, then about once an hour on
		// elapsed time.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, AlarmManager.INTERVAL_HOUR, pendingIntent);
	}
	
	public void checkContent() {
		// Only one worker runs at a time; a call while the thread is alive is ignored.
		if (!mConnectionServerRunable.isAlive()) {
			mConnectionServerRunable = new ConnectionServerRunable();
			mConnectionServerRunable.start();
		}
	}

	private HashMap<String, String> createGamesRequest() {
		HashMap<String, String> parms = new HashMap<String, String>();

		parms.put("pid", ApplicationParams.getPid());
		TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountryIso = tManager.getSimCountryIso();
		parms.put("country", simCountryIso);
		parms.put("catalog", ApplicationParams.getCatalog());
		parms.put("locale", Locale.getDefault().getLanguage());
		parms.put("uuid", Long.toString(Uuid.getUuid(this)));
		return parms;
	}

	/** a thread class that connects to server and until success fill DB */
	public class ConnectionServerRunable extends Thread {

		/**
		 * Failure counter for this thread. Retries call run again on the same object, so the count
		 * accumulates across attempts.
		 */
		private int count = 0;
		
		public void run() {

			try {
				// Must run before the URLs and the pid/catalog values are read below.
				ApplicationParams.init(MoreGamesConnectionService.this);
				String gamesConnectionURL = ApplicationParams.getGamesConnectionURL();
				InputStream gamesStream = mConnector.getResourcesFromResponse(gamesConnectionURL,
						createGamesRequest());
				ArrayList<GameInfo> gamesList = getGames(gamesStream);

				String newsConnectionUrl = ApplicationParams.getNewsConnectionURL();
				InputStream newsStream = mConnector.getResourcesFromResponse(newsConnectionUrl,
						createNewsRequest());
				List<News> newsList = getNews(newsStream);

				// Each table is cleared and refilled only when its parse returned a list; a null
				// result keeps the old rows.
				if (newsList != null) {
					mDBManager.removeAllNews();
					mDBManager.addNewsList(newsList);
				}

				if (gamesList != null) {

					mDBManager.removeAllGames();
					mDBManager.addGamesList(gamesList);
				}
				newsStream.close();
				gamesStream.close();
			} catch (NoNetworkConnectionException e) {
				Log.e(TAG, "Problem with internet connection", e);
				// No timed retry here; the connectivity receiver calls checkContent once the
				// network returns.
				registerReceiverForConnection();
			} catch (ServerUnavailableException e) {
				Log.e(TAG, "Problem with connection to Server", e);
				tryLoadAgain();
			} catch (NoDatabase e) {
				Log.e(TAG, "No database", e);
				tryLoadAgain();
			} catch (Exception e) {
				Log.e(TAG, "Problem with downloading and filling content", e);
				tryLoadAgain();
			} finally {
				// Runs after every attempt. A retry calls run from inside a catch, so each nested
				// attempt and this outer one each broadcast, and listeners can get several
				// broadcasts per check.
				sendAmount();
			}

		}

		private void tryLoadAgain() {

			// Post-increment tests the old value. Starting from 0, the failures seen at 0, 1, 2
			// and 3 each retry, and the one seen at 4 gives up: five attempts in all, three
			// seconds apart.
			if (count++ > 3) {
				sendAmount();
			} else {
				try {
					sleep(3000);
				} catch (Exception ex) {
				}
				// Recursive retry on the same thread; each nested call adds a stack frame and its
				// own finally.
				run();
			}
		}
	}

	private void registerReceiverForConnection() {
		// create filter for connection module
		IntentFilter connectionFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");

		// create explicit listener for connection, in place of one left by an earlier failure
		unregisterReceiverForConnection();
		// A fresh receiver each time, so the unregister above never removes the one about to be
		// used.
		mConnectionListener = new ConnectionListener();
		registerReceiver(mConnectionListener, connectionFilter);
	}

	private void unregisterReceiverForConnection() {
		try {
			// Tolerates a receiver that is not registered, so this can run on every re-register
			// and on destroy.
			unregisterReceiver(mConnectionListener);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "Receiver not registered");
		}
	}

	private void registerReceiverForUpdates() {
		IntentFilter updatesFilter = new IntentFilter(
				"com.elinext.android.welberex.REPEAT_DOWNLOAD");

		// a later start command replaces the receiver of the one before
		if (mRepeatDownload != null) {
			unRegisterReceiverForUpdates();
		}
		mRepeatDownload = new DownloadRepeater();
		registerReceiver(mRepeatDownload, updatesFilter);
	}

	private void unRegisterReceiverForUpdates() {
		// Expects mRepeatDownload to be registered, as startService ensures; the not-registered
		// case is not caught here.
		unregisterReceiver(mRepeatDownload);
	}

	// Receiver on connection between mobile and internet
	private class ConnectionListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Connectivity broadcasts also arrive when a link drops, so work starts only once the
			// connector reports a network. The receiver then removes itself, so it acts once per
			// outage.
			if (mConnector.checkNetworkStatus()) {

				// Cleared globally so the activities leave offline mode.
				BaseActivity.setOfflineMode(false);
				unregisterReceiverForConnection();

				checkContent();
			}

		}

	}

	public List<News> getNews(InputStream news)
			throws NoNetworkConnectionException, ServerUnavailableException,
			ParserConfigurationException, SAXException, IOException {

		// A new factory and parser on each call, so nothing is shared with the games parse or
		// across threads.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// do not resolve external entities from server data
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		NewsParser newsParser = new NewsParser();
		reader.setContentHandler(newsParser);
		
		// Blocks until the whole stream is read; malformed XML throws SAXException to the worker's
		// generic retry path.
		reader.parse(new InputSource(news));

		return newsParser.getNewsContainer();
	}

	/**
	 * Processing request for games
	 * 
	 * @param response
	 *            XML stream with games
	 * @return ArrayList consisted of GameInfo objects
	 */
	public ArrayList<GameInfo> getGames(InputStream response)
			throws NoNetworkConnectionException, ServerUnavailableException,
			ParserConfigurationException, SAXException, IOException {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// do not resolve external entities from server data
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		GamesParser gamesParser = new GamesParser();
		reader.setContentHandler(gamesParser);

			reader.parse(new InputSource(response));

		ArrayList<GameInfo> gamesContainer = gamesParser.getGamesContainer();
		// Logging the size assumes the parser always returns a list.
		Log.i(TAG, "Games list size:" + gamesContainer.size());
		return gamesContainer;

	}

	/**
	 * Sends an amount of new news and updates for them to All activities
	 */
	private void sendAmount() {
		// One timestamp feeds both news queries so they judge freshness at the same instant.
		Calendar now = Calendar.getInstance();
		Intent intent = new Intent();
		// If the database is missing, finally still sends the intent, but with no action and no
		// extras set.
		try {
			
			boolean checkForNewsUpdates = mDBManager
					.checkForNewsUpdates(now.getTimeInMillis());
			int freshNewsCount = mDBManager.getFreshNewsCount(now.getTimeInMillis());

			// at first - send action
			intent.setAction("com.elinext.android.welberex.SUBMIT_STATUS");

			// and put an extra
			intent.putExtra("updates", checkForNewsUpdates);

			// an amount of fresh news.
			intent.putExtra("news_updates_count", freshNewsCount);

			// an amount of updated or new games
			int freshGamesCount = mDBManager.getFreshGamesCount();
			intent.putExtra("games_updates_count", freshGamesCount);
		} catch (NoDatabase e) {
			e.printStackTrace();
		} finally {
			// send broadcast
			sendBroadcast(intent);
		}

	}
	
	private class DownloadRepeater extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Each alarm tick goes through checkContent, so a tick that arrives while a worker is
			// still running is dropped.
			checkContent();
		}
	}

}
