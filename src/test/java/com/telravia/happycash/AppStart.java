package com.telravia.happycash;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (not a test: its name keeps it out of `mvn test`). Runs the app in Robolectric as a
 * phone would: starts the stand-in server, launches the MAIN/LAUNCHER activity, waits for its
 * background tasks, writes target/start.png and prints the screen's texts.
 * Optional: -Demail=.. -Dpassword=.. log in through the form; -Ddrawer=N opens drawer row N.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.newProcess();
		System.out.println("Stand-in server: " + AppHost.server.url());
		System.out.println("Demo account: " + AppHost.server.demoAccount());
		Activity activity = AppHost.launch();
		String email = System.getProperty("email");
		// The form is filled in only when the launch ended on LoginActivity; with a stored session
		// the launch goes past it.
		if (email != null && activity instanceof LoginActivity) {
			AppHost.type(activity, R.id.et_email, email);
			AppHost.type(activity, R.id.et_password, System.getProperty("password", ""));
			activity = AppHost.click(activity, activity.findViewById(R.id.btn_login));
		}
		String row = System.getProperty("drawer");
		if (row != null && activity instanceof MainActivity) {
			ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
			// The property must be a whole number; any other text throws here.
			int position = Integer.parseInt(row);
			// The row number serves as both the position and the id of the click.
			drawer.performItemClick(drawer, position, position);
			activity = AppHost.settle(activity);
		}
		// The path is relative to the working directory.
		File png = AppHost.screenshot(activity, new File("target/start.png"));
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + png + ")");
		System.out.println(AppHost.screenTexts(activity));
	}
}
