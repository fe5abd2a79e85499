package com.telravia.happycash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.SessionManager;
import com.telravia.server.ServicesStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part, for the start and the tests: what a phone gives an installed app, the stand-in
 * server, and running what the app starts (activities, services, background tasks).
 */
public class AppHost {

	public static ServicesStandIn server;

	/**
	 * Starts the stand-in server once for the run and points the app at it, before any activity
	 * class loads (RegisterActivity and MyAccount keep the link in static fields).
	 */
	public static ServicesStandIn startServer() throws Exception {
		// The server is started once per run and reused by every test. Only the link is set again
		// on each call, so calling this points the app back at the server after a test has pointed
		// it elsewhere.
		if (server == null) {
			server = ServicesStandIn.start(0);
		}
		CommanClass.link = server.url();
		return server;
	}

	/**
	 * A fresh app process on a phone: the app's static state as a new process has it, the server
	 * and the install as a phone gives them.
	 */
	public static void newProcess() throws Exception {
		// These statics outlive a test in the same run. Each one goes back to the value a new
		// process starts with, so no test sees what an earlier one left.
		MainActivity.offers_flag = "";
		MainActivity.isShowHowToPlay = false;
		MainActivity.logoutFlag = false;
		CommanClass.flag = false;
		CommanClass.user_id = "";
		CommanClass.user_country = "";
		CommanClass.validated_balance = 0;
		startServer();
		installLikePhone();
	}

	/** Stores the demo account's session, as a log-in on this phone did before. */
	public static void storeDemoSession() {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("demo@example.com", "1",
				"Demo User", "0612345678", "France", "Android", "2024-01-15 10:00:00", "2024-01-15 10:00:00",
				"DEMO2024", "", SessionManager.hashPassword("1", "demo1234"));
	}

	/** A signature, an ANDROID_ID and the manifest's permissions, as a signed install has. */
	public static void installLikePhone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// The signature goes into the package manager's own record, so a later getPackageInfo
		// returns it just as it would for a signed install.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("308201a2a003020102") };
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c61d0b7e385");
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Every permission the manifest requests is granted, so the app's permission checks pass
		// as they do once it is installed.
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** Starts the activity the manifest names MAIN/LAUNCHER and settles. */
	public static Activity launch() throws Exception {
		return settle(start(launchIntent()));
	}

	public static Intent launchIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	public static Activity start(Intent intent) throws Exception {
		// The intent must name a component: an implicit intent has none and fails here.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, as a launch does.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the main looper until the background tasks are done, then starts what the app asked
	 * for (activities, services) until nothing more comes; returns the activity now in front.
	 */
	public static Activity settle(Activity current) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		while (true) {
			// Waiting first lets the background tasks that decide the next screen finish before
			// the queue is read.
			waitIdle();
			Intent next = shadowOf(app).getNextStartedActivity();
			// An intent for another package (a web page, the store) is taken off the queue here
			// and dropped. Tests that need to read one call waitIdle, not settle.
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(app.getPackageName())) {
				current = start(next);
				// Loop again, because a newly started activity or service may start tasks or more
				// activities of its own.
				continue;
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				runService(service);
				continue;
			}
			// Nothing more was started, so the activity comes back unchanged; a null passed in
			// comes back as null.
			return current;
		}
	}

	public static void runService(Intent intent) throws Exception {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		if (IntentService.class.isAssignableFrom(cls)) {
			// For an IntentService, handleIntent runs its work on this thread, so it is done when
			// the call returns.
			Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
		} else {
			Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
		}
		waitIdle();
	}

	/** Idles the main looper until the AsyncTask pool has been quiet for a while. */
	public static void waitIdle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The 30 s limit stops a task that never ends from hanging the run; when it is reached,
		// the loop ends without failing.
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		// Four quiet rounds in a row (at least 160 ms) are needed, because a finished task can
		// post to the main looper, and what it posts can start another task.
		while (quiet < 4 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
			// Any running or queued task resets the count to zero.
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
		// One last idle runs whatever the last task posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into an EditText of the activity. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view and settles. */
	public static Activity click(Activity activity, View view) throws Exception {
		view.performClick();
		return settle(activity);
	}

	/** The texts shown: the activity's window, then the dialog and popup in front of it. */
	public static String screenTexts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("-- dialog --\n");
			collect(dialog.getWindow().getDecorView(), out);
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			out.append("-- popup --\n");
			collect(popup.getContentView(), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped along with all its children, whether it is
		// INVISIBLE or GONE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint, so the hint is the text reported for it.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's whole window into a PNG. */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1x1, because createBitmap rejects a zero width or height, which the window has
		// before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file needs a parent directory, which is created if missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
