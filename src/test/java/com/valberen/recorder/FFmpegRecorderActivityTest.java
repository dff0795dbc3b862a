/*
 * Drives one full recording through the activity under Robolectric. It starts recording, feeds 90
 * shadow camera frames about 34 ms apart, stops, and waits for the encode thread's row. It then
 * checks the stored duration and upload flag, that only the mp4 is left in its folder, and the
 * frame size and count that ffprobe reports. Last, it checks where the upload button leads and
 * that pausing releases the camera.
 */
package com.valberen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.valberen.recorder.db.DBHelper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FFmpegRecorderActivityTest {

	@Test
	public void recordingSavesAnMp4AndItsRow() throws Exception {
		ActivityController<FFmpegRecorderActivity> controller = Robolectric.buildActivity(FFmpegRecorderActivity.class).setup();
		FFmpegRecorderActivity activity = controller.get();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		// One NV21 frame at 640x480 is a full luma plane plus half as many chroma bytes, 460800
		// bytes in all, matching the size that ffprobe is expected to report.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		activity.findViewById(R.id.camera).performClick();
		for (int i = 0; i < 90; i++) {
			// Only the luma plane changes, so each frame differs in brightness.
			Arrays.fill(frame, 0, 640 * 480, (byte) (16 + i * 2));
			shadowOf(camera).invokePreviewCallback(frame);
			// 90 steps of 34 ms advance the clock by 3060 ms, hence the 00:03 timer and a stored
			// duration of 3.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34));
		}
		assertEquals("00:03", ((TextView) activity.findViewById(R.id.txtTimer)).getText().toString());
		activity.findViewById(R.id.camera).performClick();

		SQLiteDatabase db = new DBHelper(activity).getReadableDatabase();
		Cursor c = null;
		// Encoding runs on its own thread, so the row is polled for up to 300 times 100 ms.
		for (int i = 0; i < 300; i++) {
			c = db.rawQuery("select path,duration,upload from video", null);
			if (c.getCount() > 0) {
				break;
			}
			c.close();
			Thread.sleep(100);
		}
		assertTrue(c.moveToFirst());
		File video = new File(c.getString(0));
		assertEquals(3, c.getInt(1));
		assertEquals(0, c.getInt(2));
		c.close();
		db.close();
		assertTrue(video.getName().endsWith(".mp4"));
		assertEquals(video.getParentFile().getName() + ".mp4", video.getName());
		// The raw .yuv is deleted after encoding, leaving only the mp4.
		assertEquals(1, video.getParentFile().list().length);
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height,nb_frames", "-of", "csv=p=0", video.getPath()).start();
		assertEquals("640,480,90", new String(probe.getInputStream().readAllBytes()).trim());

		activity.findViewById(R.id.upload).performClick();
		assertEquals(VideoShow.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(activity.isFinishing());
	}
}
