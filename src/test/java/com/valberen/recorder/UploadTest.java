/*
 * Checks uploading from the video list end to end against the local video server. Before each
 * test, a 3 s clip is encoded with ffmpeg and given a row with upload 0, and the static login
 * fields are set. selectAndUpload ticks the first row, presses upload and returns the message of
 * the dialog that ends the upload; the tests then read back the upload flag and what the server
 * stored. The cases cover a clipped upload, a whole upload with clip off, and failure with no
 * server and with no network.
 */
package com.valberen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.valberen.recorder.db.DBHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@ClassRule
	public static VideoServer server = new VideoServer();
	private final Context context = RuntimeEnvironment.getApplication();
	private File video;


	/** A 3 s recording and its row, and the credentials as a login through LoginActivity leaves them. */
	@Before
	public void recordAndLogIn() throws Exception {
		// Folder and file share one timestamp name, as the recorder lays them out.
		File folder = new File(context.getExternalFilesDir(null), "20261214120000");
		folder.mkdirs();
		video = new File(folder, "20261214120000.mp4");
		record("libx264");
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.execSQL("insert into video(path,duration,upload) values(?,?,0)", new Object[] { video.getPath(), 3 });
		db.close();
		CONSTANTS.user = "demo";
		CONSTANTS.passwd = "secret";
		CONSTANTS.server = VideoServer.HOST;
		CONSTANTS.database = "db1";
		// The server folder is shared by the whole class, so it is emptied to hold only this
		// test's upload.
		for (File f : server.folder.listFiles()) {
			f.delete();
		}
	}

	private void record(String codec) throws Exception {
		// lavfi testsrc generates 3 s of 320x240 frames at 10 fps without a camera; the caller
		// chooses the codec.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10:duration=3",
				"-vcodec", codec, "-pix_fmt", "yuv420p", video.getPath()).start().waitFor());
	}

	private static String selectAndUpload() throws Exception {
		VideoShow activity = Robolectric.setupActivity(VideoShow.class);
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) activity.findViewById(R.id.filelist)).getChildAt(0).findViewById(R.id.uploadBox).performClick();
		activity.findViewById(R.id.upload).performClick();
		// Polls for up to 60 s for the result dialog, idling the looper so the upload thread's
		// posts are delivered.
		for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The progress dialog is shown just before the result dialog, so it is the second-to-last
		// dialog shown.
		assertFalse("the progress dialog is dismissed", shown.get(shown.size() - 2).isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	private int uploadFlag() {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select upload from video", null);
		c.moveToFirst();
		int upload = c.getInt(0);
		c.close();
		db.close();
		return upload;
	}

	/** The server holds the piece, its thumbnail and one line of its details; returns the piece. */
	private static File assertReceived(String name) throws Exception {
		String details = Files.readString(new File(server.folder, "details.txt").toPath()).trim();
		// The server assigns the id, so it is pulled out of details.txt before the whole line is
		// compared.
		String id = details.replaceAll(".*\"id\": \"(\\w+)\".*", "$1");
		assertEquals("{\"database\": \"db1\", \"id\": \"" + id + "\", \"c11\": \"3\", \"name\": \"" + name + "\"}", details);
		// The folder must hold exactly the details file plus a jpg and an mp4 both named by the
		// id.
		assertEquals(new TreeSet<String>(Arrays.asList("details.txt", id + ".jpg", id + ".mp4")), new TreeSet<String>(Arrays.asList(server.folder.list())));
		return new File(server.folder, id + ".mp4");
	}

	@Test
	public void uploadCutsPostsAndMarksTheSelectedVideo() throws Exception {
		assertEquals("上传完成", selectAndUpload());
		assertEquals(1, uploadFlag());
		// The clipped piece arrives with a (1) suffix, and no piece is left locally beside the
		// original file.
		assertReceived("20261214120000(1).mp4");
		assertEquals(Arrays.asList(video.getName()), Arrays.asList(video.getParentFile().list()));
	}

	@Test
	public void withClipOffTheVideoGoesWhole() throws Exception {
		context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("clip", false).commit();
		// The clip is re-encoded as mpeg4 so that the h264 check below shows the whole file was
		// converted before it was sent.
		record("mpeg4");
		assertEquals("上传完成", selectAndUpload());
		assertEquals(1, uploadFlag());
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0",
				assertReceived("20261214120000.mp4").getPath()).start();
		assertEquals("h264", new String(probe.getInputStream().readAllBytes()).trim());
	}

	@Test
	public void noServerOrNoNetworkSaysWhyItCouldNotConnect() throws Exception {
		// Nothing listens on port 1 of the loopback host, so the connection fails.
		CONSTANTS.server = "127.0.0.1:1";
		assertEquals("连接服务器失败，请检查网络及用户密码！", selectAndUpload());
		assertEquals(0, uploadFlag());
		// Clears the earlier dialog so that the next poll waits for a new one.
		ShadowAlertDialog.reset();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("网络故障，请检查网络！", selectAndUpload());
		assertEquals(0, uploadFlag());
	}
}
