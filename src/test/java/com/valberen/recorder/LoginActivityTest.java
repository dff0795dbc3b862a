/*
 * Exercises the login screen against a local video server started once for the class. A good
 * sign-in saves the four fields in the userInfo preferences, sets run_id and opens the recorder; a
 * wrong password, no network or any empty field shows a toast instead. It also checks that Back on
 * the busy panel cancels a request the server never answers, and that skip goes straight to the
 * recorder. The helpers fill the four edit texts, press sign-in, and then idle the main looper
 * until the background login has answered.
 */
package com.valberen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@ClassRule
	public static VideoServer server = new VideoServer();


	private static Activity typeAndSignIn(String user, String passwd, String host, String database) {
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.username_edit)).setText(user);
		((EditText) activity.findViewById(R.id.password_edit)).setText(passwd);
		((EditText) activity.findViewById(R.id.server_edit)).setText(host);
		((EditText) activity.findViewById(R.id.database_edit)).setText(database);
		activity.findViewById(R.id.signin_button).performClick();
		return activity;
	}

	/** Idles the main looper until the login thread has answered with something that hides the busy panel. */
	private static void awaitAnswer(Activity activity) throws InterruptedException {
		// Stops at a started activity or any toast, or after about 10 s; idling the looper lets
		// posts from the login thread run.
		for (int i = 0; i < 100 && !(shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void goodCredentialsAreSavedAndOpenTheRecorder() throws Exception {
		Activity activity = typeAndSignIn("demo", "secret", VideoServer.HOST, "db1");
		awaitAnswer(activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FFmpegRecorderActivity.class.getName(), started.getComponent().getClassName());
		// Any non-empty run id passes, since the server supplies its value.
		assertNotEquals("", CONSTANTS.run_id);
		SharedPreferences sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertEquals("demo", sp.getString("user", null));
		assertEquals("secret", sp.getString("passwd", null));
		assertEquals(VideoServer.HOST, sp.getString("server", null));
		assertEquals("db1", sp.getString("database", null));
		// Any LoginThread still listed must end within 5 s of answering.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof LoginThread) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}

		// A fresh activity must prefill its fields from the saved preferences.
		Activity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("demo", ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
		assertEquals(VideoServer.HOST, ((EditText) again.findViewById(R.id.server_edit)).getText().toString());
	}

	@Test
	public void wrongPasswordToastsTheFailure() throws Exception {
		Activity activity = typeAndSignIn("demo", "wrong", VideoServer.HOST, "db1");
		awaitAnswer(activity);
		assertEquals("登陆失败，请检查用户密码", ShadowToast.getTextOfLatestToast());
		assertEquals("", CONSTANTS.run_id);
		assertEquals(View.GONE, activity.findViewById(R.id.id_logo).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noNetworkToastsIt() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) Robolectric.setupActivity(LoginActivity.class).getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		Activity activity = typeAndSignIn("demo", "secret", VideoServer.HOST, "db1");
		awaitAnswer(activity);
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachEmptyFieldToastsAndStartsNoLogin() {
		// Each row leaves exactly one field empty and names the toast that this should raise.
		String[][] cases = { { "", "secret", "h", "d", "用户名不能为空" }, { "demo", "", "h", "d", "密码不能为空" },
				{ "demo", "secret", "", "d", "主机名不能为空" }, { "demo", "secret", "h", "", "库名不能为空" } };
		for (String[] c : cases) {
			Activity activity = typeAndSignIn(c[0], c[1], c[2], c[3]);
			// These checks fail without a request, so one idle is enough, and the busy panel must
			// stay hidden.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, activity.findViewById(R.id.id_logo).getVisibility());
		}
	}

	@Test
	public void backOnTheBusyPanelCancelsTheLogin() throws Exception {
		// Set in advance so the loop below can see the cancel reset it to empty.
		CONSTANTS.run_id = "old";
		// Port 0 picks a free port; the socket accepts the connection but never replies, which
		// keeps the login busy.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Activity activity = typeAndSignIn("demo", "secret", "127.0.0.1:" + silent.getLocalPort(), "db1");
		// Blocks until the login thread has connected, so the panel is showing before Back is
		// pressed.
		Socket request = silent.accept();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id_logo).getVisibility());
		activity.findViewById(R.id.btn_back).performClick();
		// Closing the connection ends the pending request so the cancelled thread can finish.
		request.close();
		silent.close();
		// Waits up to 10 s for the cancelled login to clear run_id.
		for (int i = 0; i < 100 && !CONSTANTS.run_id.equals(""); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", CONSTANTS.run_id);
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.GONE, activity.findViewById(R.id.id_logo).getVisibility());
	}

	@Test
	public void skipOpensTheRecorder() {
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.skip_button).performClick();
		assertEquals(FFmpegRecorderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
