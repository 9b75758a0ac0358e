package com.welberex.moregames;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welberex.moregames.activities.BaseActivity;
import com.welberex.moregames.api.MoreGamesAction;
import com.welberex.moregames.api.NewContnentHelper;
import com.welberex.moregames.db.DBManager;
import com.welberex.moregames.services.MoreGamesConnectionService;
import com.welberex.moregames.utils.Connector;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the content sync the way the app does, for the tests. */
public class SyncSupport implements MoreGamesAction {

	/** Each processNewData call: {games, news}. */
	public final List<int[]> calls = new CopyOnWriteArrayList<int[]>();

	/**
	 * await reads calls from the test thread while entries may be added elsewhere; the
	 * copy-on-write list keeps size() and get() consistent.
	 */
	public void processNewData(int gamesAmount, int newsAmount) {
		calls.add(new int[] { gamesAmount, newsAmount });
	}

	/** Singletons of an earlier test's application are dropped. */
	public static void reset() throws Exception {
		// Both classes keep their instance in a static sInstance tied to the earlier Application;
		// clearing it makes getInstance build a new one.
		for (Class<?> c : new Class<?>[] { DBManager.class, Connector.class }) {
			Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			// instanceof is false on null, so a singleton never made is skipped; the database is
			// closed before being dropped.
			if (f.get(null) instanceof DBManager) {
				((DBManager) f.get(null)).close();
			}
			f.set(null, null);
		}
		// Offline mode is static and CatalogueTest turns it on.
		BaseActivity.setOfflineMode(false);
	}

	/** getModuleUpdates, then the started service and its first alarm. */
	public SyncSupport start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new NewContnentHelper(app).getModuleUpdates(this);
		// Robolectric records startService calls instead of running them, so the service is built
		// here from the recorded intent.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MoreGamesConnectionService.class, started).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Robolectric never fires alarms by itself; sending the first scheduled PendingIntent
		// starts the sync. It throws if the service scheduled none.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		return this;
	}

	/** Runs the main looper until the service has broadcast n times (bounded). */
	public SyncSupport await(int n, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		// Returns without failing on timeout; callers must check calls or what the sync stored.
		while (calls.size() < n && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return this;
	}

	public int[] last() {
		// Throws IndexOutOfBoundsException when no broadcast arrived.
		return calls.get(calls.size() - 1);
	}

	/** A sync from the running local server, as the News tests need it. */
	public static void sync() throws Exception {
		// Reset first, so the sync writes through this test's application.
		reset();
		new SyncSupport().start().await(1, 10000);
	}
}
