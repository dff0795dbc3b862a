/*
 * Tests the video list screen. Each test inserts files with rows in the video table, opens
 * VideoShow, and idles the main looper so the list lays out before rows are inspected or clicked.
 * The tests cover name colour and icon for each row state, the empty hint, and playing a file by
 * row tap or by play button. They also cover deleting a row with its file and folder, the three
 * selection buttons found by tags 1 to 3, and Back leading to the recorder.
 */
package com.valberen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valberen.recorder.db.DBHelper;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoShowTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A recorded file in a folder of its own, and its row in video. */
	private File video(String name, int upload) throws Exception {
		// Replacing the dot gives each file its own folder; for example, a.mp4 lives in a_mp4.
		File folder = new File(context.getExternalFilesDir(null), name.replace('.', '_'));
		folder.mkdirs();
		File file = new File(folder, name);
		// An empty file is enough, since no test here reads its content.
		file.createNewFile();
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.execSQL("insert into video(path,duration,upload) values(?,?,?)", new Object[] { file.getPath(), 3, upload });
		db.close();
		return file;
	}

	private static VideoShow open() {
		VideoShow activity = Robolectric.setupActivity(VideoShow.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View row(VideoShow activity, int position) {
		// Idles first so that rows rebuilt by an earlier click exist before getChildAt runs.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) activity.findViewById(R.id.filelist)).getChildAt(position);
	}

	private static void assertRow(VideoShow activity, int position, String name, int color, int icon) {
		TextView fileName = (TextView) row(activity, position).findViewById(R.id.filename);
		assertEquals(name, fileName.getText().toString());
		assertEquals(color, fileName.getCurrentTextColor());
		// The icon is identified by the drawable resource it was created from.
		assertEquals(icon, shadowOf(((ImageView) row(activity, position).findViewById(R.id.fileicon)).getDrawable()).getCreatedFromResId());
	}

	private static boolean[] checks(VideoShow activity) {
		ListView list = (ListView) activity.findViewById(R.id.filelist);
		shadowOf(Looper.getMainLooper()).idle();
		boolean[] checks = new boolean[list.getChildCount()];
		for (int i = 0; i < checks.length; i++) {
			checks[i] = ((CheckBox) list.getChildAt(i).findViewById(R.id.uploadBox)).isChecked();
		}
		return checks;
	}

	@Test
	public void eachRowShowsItsNameIconAndColourByState() throws Exception {
		video("a.mp4", 0);
		video("b.mp4", 1);
		video("c.avi", 0);
		VideoShow activity = open();
		assertEquals(3, ((ListView) activity.findViewById(R.id.filelist)).getChildCount());
		// mp4 names show green; upload 0 gives earth_005 and upload 1 gives earth_006, while the
		// avi row is red with the camera icon.
		assertRow(activity, 0, "a.mp4", Color.GREEN, R.drawable.earth_005);
		assertRow(activity, 1, "b.mp4", Color.GREEN, R.drawable.earth_006);
		assertRow(activity, 2, "c.avi", Color.RED, R.drawable.tw30_icon_camera);
		assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyHint).getVisibility());
	}

	@Test
	public void anEmptyListShowsTheHintAndItsButtonsDoNotCrash() {
		VideoShow activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyHint).getVisibility());
		View root = activity.findViewById(R.id.filelist).getRootView();
		// Tags 1, 2 and 3 are select all, invert and none, as selectAllInvertAndNone shows; on an
		// empty list they must not throw.
		for (String tag : new String[] { "1", "2", "3" }) {
			root.findViewWithTag(tag).performClick();
		}
		activity.findViewById(R.id.upload).performClick();
		// With nothing selected, upload only shows a toast.
		assertEquals("请选择未上传的文件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRowTapOrItsPlayButtonPlaysTheVideo() throws Exception {
		File a = video("a.mp4", 0);
		video("c.avi", 0);
		VideoShow activity = open();
		ListView list = (ListView) activity.findViewById(R.id.filelist);
		list.performItemClick(row(activity, 0), 0, 0);
		row(activity, 0).findViewById(R.id.show).performClick();
		for (int i = 0; i < 2; i++) {
			// The row tap and the play button must each start the same view intent.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.fromFile(a), intent.getData());
			assertEquals("video/*", intent.getType());
		}
		list.performItemClick(row(activity, 1), 1, 0);
		// The avi row cannot be opened and shows the format error toast.
		assertEquals(activity.getString(R.string.open_file_error_format), ShadowToast.getTextOfLatestToast());
		a.delete();
		// Once the file is gone from disk, play shows a toast instead of starting anything.
		row(activity, 0).findViewById(R.id.show).performClick();
		assertEquals("磁盘文件已被删除，请点击删除按钮清除！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheRowTheFileAndItsFolderAndKeepsTheSelection() throws Exception {
		File a = video("a.mp4", 0);
		video("b.mp4", 0);
		video("c.mp4", 0);
		VideoShow activity = open();
		// b is ticked before a is deleted, so its tick must follow b to its new position 0.
		row(activity, 1).findViewById(R.id.uploadBox).performClick();
		row(activity, 0).findViewById(R.id.deleteFile).performClick();
		assertFalse(a.exists());
		assertFalse(a.getParentFile().exists());
		Cursor c = new DBHelper(context).getReadableDatabase().rawQuery("select path from video", null);
		assertEquals(2, c.getCount());
		c.close();
		assertEquals(2, ((ListView) activity.findViewById(R.id.filelist)).getAdapter().getCount());
		assertRow(activity, 0, "b.mp4", Color.GREEN, R.drawable.earth_005);
		assertEquals("[true, false]", Arrays.toString(checks(activity)));
		// Invert flips both remaining boxes.
		activity.findViewById(R.id.filelist).getRootView().findViewWithTag("2").performClick();
		assertEquals("[false, true]", Arrays.toString(checks(activity)));
	}

	@Test
	public void selectAllInvertAndNone() throws Exception {
		video("a.mp4", 0);
		video("b.mp4", 0);
		VideoShow activity = open();
		View root = activity.findViewById(R.id.filelist).getRootView();
		// Ticking row 0 and then inverting leaves only row 1 ticked.
		row(activity, 0).findViewById(R.id.uploadBox).performClick();
		root.findViewWithTag("2").performClick();
		assertEquals("[false, true]", Arrays.toString(checks(activity)));
		root.findViewWithTag("1").performClick();
		assertEquals("[true, true]", Arrays.toString(checks(activity)));
		root.findViewWithTag("3").performClick();
		assertEquals("[false, false]", Arrays.toString(checks(activity)));
	}

	@Test
	public void backReturnsToTheRecorder() {
		VideoShow activity = open();
		// Back is sent as a key-down event, after which the activity must have opened the recorder
		// and be finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(FFmpegRecorderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
