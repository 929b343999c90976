package com.sydevio.datebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.db.DateBoxDatabaseHelper;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.util.Rsa;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server (stubs/server) on the port the app's server_url
 * names, with its store reloaded from the seed, and AsyncTasks queued so that drain() runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	/** The port of server_url; -Dstub.port moves it so that two runs can share a machine. */
	private static final int PORT = Integer.getInteger("stub.port", 18080);
	protected static StubServer sServer;
	private final PausedExecutorService mExecutor = new PausedExecutorService();

	@Before
	public void startServer() throws Exception {
		if (sServer == null) {
			sServer = StubServer.start(PORT);
		}
		if (PORT != 18080) {
			java.lang.reflect.Field url = JsonApi.class.getDeclaredField("sServerUrl");
			url.setAccessible(true);
			url.set(null, "http://127.0.0.1:" + PORT + "/");
		}
		sServer.reset();
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
	}

	/** OpenHelperManager keeps its helper in a static: close it so no test sees another's rows. */
	@After
	public void releaseDatabase() {
		OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DateBoxDatabaseHelper.class).close();
		OpenHelperManager.setHelper(null);
	}

	/** Runs queued background tasks and the main looper until nothing is left to do. */
	protected void drain() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (mExecutor.runAll() > 0);
	}

	/** Logs in as the seed member the way LoginActivity stores it. */
	protected CurrentMember login() throws Exception {
		CurrentMember member = JsonApi.login(MOBILE, Rsa.getMD5(PASSWORD)).getData();
		new DateBoxDao(RuntimeEnvironment.getApplication()).saveCurrentMember(member);
		DateBoxApplication.sCachedCurrentMember = member;
		return member;
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		drain();
		return activity;
	}
}
