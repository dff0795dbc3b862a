/*
 * Unit checks for the helpers in Utils and FFmpegInvoke under Robolectric. The loading dialog is
 * shown once and reused until it is closed, playMusic starts a player and releases it when
 * playback ends, YUVtoRBG turns an NV21 frame into ARGB pixels, and the date helpers build day
 * strings and quoted ranges from the current calendar.
 */
package com.valberen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import co.lordevan.android.recorder.FFmpegInvoke;

import com.valberen.recorder.utils.Utils;

import java.io.InputStream;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void theLoadingDialogShowsOnceUntilClosed() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Utils.showProgressDialog(activity, "正在加载", true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在加载", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
		Utils.showProgressDialog(activity, "其他", true);
		// A second show while the first dialog is open keeps that dialog and its text.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("正在加载", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
		Utils.closeProgressDialog();
		assertFalse(dialog.isShowing());
		// After close, the next show builds a new dialog.
		Utils.showProgressDialog(activity, "其他", false);
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		Utils.closeProgressDialog();
	}

	@Test
	public void playMusicStartsTheSound() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		InputStream sound = activity.getResources().openRawResource(R.raw.bjs);
		// The raw resource must begin with an Ogg header.
		assertEquals("OggS", new String(sound.readNBytes(4)));
		sound.close();
		// The shadow player gets a 300 ms length for this resource, so the 400 ms of idling below
		// takes it past its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valberen.recorder/" + R.raw.bjs),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
		Utils.playMusic(activity, R.raw.bjs);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("released once played", ShadowMediaPlayer.State.END, player[0].getState());
	}

	@Test
	public void yuvToRgbConvertsAnNv21Frame() {
		// Two 2x2 blocks side by side: red on the left, blue on the right; NV21 keeps V before U.
		byte[] yuv = { 81, 81, 41, 41, 81, 81, 41, 41, (byte) 240, 90, 110, (byte) 240 };
		int[] pixels = new int[8];
		// A width of 4 and a height of 2 cover both 2x2 blocks, and the pixels are indexed row by
		// row.
		new FFmpegInvoke("").YUVtoRBG(pixels, yuv, 4, 2);
		for (int i : new int[] { 0, 1, 4, 5 }) {
			// The mask keeps alpha and the top four bits of each channel, so small rounding
			// differences in the conversion still pass.
			assertEquals(0xFFF00000, pixels[i] & 0xFFF0F0F0);
		}
		for (int i : new int[] { 2, 3, 6, 7 }) {
			assertEquals(0xFF0000F0, pixels[i] & 0xFFF0F0F0);
		}
	}

	@Test
	public void dateHelpersFollowTheirRules() {
		assertEquals("20240307", Utils.converString("2024-3-7"));
		assertEquals("20241231", Utils.converString("2024-12-31"));
		// A string without a day part returns null.
		assertNull(Utils.converString("2024-03"));
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 40);
		// Checked against Calendar adding 40 days, so month and year rollovers are covered.
		assertEquals(day.format(cal.getTime()), Utils.getAfterDate("yyyyMMdd", 40));
		String today = day.format(new Date());
		// The current month runs from the first day at 000000 to today at any time of day.
		assertTrue(Utils.getCurrMonth().matches("'" + today.substring(0, 6) + "01000000' and '" + today + "\\d{6}'"));
		cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		String thisMonth = day.format(cal.getTime());
		cal.add(Calendar.MONTH, -1);
		// Last month runs from its first day to the first day of this month, both at 000000.
		assertEquals("'" + day.format(cal.getTime()) + "000000' and '" + thisMonth + "000000'", Utils.getLastMonth());
		cal = Calendar.getInstance();
		// A locale whose week starts today: the week's Monday is still the last one, not the next.
		Locale.setDefault(Locale.forLanguageTag("en-u-fw-" + new SimpleDateFormat("EEE", Locale.US).format(cal.getTime()).toLowerCase()));
		// Steps back to Monday. DAY_OF_WEEK is 1 for Sunday, so (d+5)%7 gives 6 days back on
		// Sunday, 0 on Monday and 1 on Tuesday.
		cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		assertEquals(day.format(cal.getTime()), Utils.getWeekOfDay());
		// The week range runs from that Monday to today.
		assertTrue(Utils.getWeek().matches("'" + Utils.getWeekOfDay() + "000000' and '" + today + "\\d{6}'"));
	}
}
