/*
 * Records camera preview frames to a raw file while recording is on, then converts that file to an
 * MP4 on a background thread and adds a row to the video table. onResume opens the camera and
 * caches the preview size and frame rate, surfaceCreated attaches the preview, and each
 * onPreviewFrame appends the frame bytes and refreshes the timer. The camera button toggles
 * between startRecording and stopRecording. onPause stops any recording before it releases the
 * camera, so the camera field is only set between onResume and onPause.
 */
package com.valberen.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lordevan.android.recorder.FFmpegInvoke;

import com.valberen.recorder.db.DBHelper;
import com.valberen.recorder.parse.ParseVideo;
import com.valberen.recorder.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录像: 预览帧(NV21)写入临时文件，停止后由FFmpeg编码为mp4，并记入video表
 */
public class FFmpegRecorderActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private Button btn_camera, btn_upload;
	private TextView txtTimer;
	private boolean recording = false;
	private long startTime;
	/**
	 * Cached in onResume and passed to FFmpeg in stopRecording as the raw frame size and rate, so
	 * they must match the frames actually written.
	 */
	private int previewWidth, previewHeight, frameRate;
	/**
	 * Set anew by each startRecording; stopRecording copies them into finals so a later recording
	 * cannot change what the encode thread uses.
	 */
	private File rawFile, videoFile;
	private FileOutputStream rawOut;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_recorder);
		context = this;
		SurfaceView surfaceView = new SurfaceView(this);
		((FrameLayout) findViewById(R.id.recorder_surface_parent)).addView(surfaceView);
		surfaceView.getHolder().addCallback(this);
		txtTimer = (TextView) findViewById(R.id.txtTimer);
		btn_camera = (Button) findViewById(R.id.camera);
		btn_upload = (Button) findViewById(R.id.upload);
		btn_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		});
		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, VideoShow.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		previewWidth = parameters.getPreviewSize().width;
		previewHeight = parameters.getPreviewSize().height;
		frameRate = parameters.getPreviewFrameRate();
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (recording) {
			stopRecording();
		}
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames arrive for as long as the preview runs, but only frames that arrive while
		// recording reach the raw file, which then holds whole frames back to back.
		if (!recording) {
			return;
		}
		try {
			rawOut.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Whole seconds since startRecording; for example, 125 s shows as 02:05.
		long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
		txtTimer.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	/**
	 * 每段视频存放在单独的目录中
	 */
	private void startRecording() {
		// One timestamp names the folder and both files, so folder N holds N.yuv while recording
		// and N.mp4 afterwards.
		String name = Utils.getDateToString("yyyyMMddHHmmss");
		File folder = new File(getExternalFilesDir(null), name);
		folder.mkdirs();
		rawFile = new File(folder, name + ".yuv");
		videoFile = new File(folder, name + ".mp4");
		try {
			rawOut = new FileOutputStream(rawFile);
		} catch (IOException e) {
			Toast.makeText(context, "无法创建视频文件", Toast.LENGTH_LONG).show();
			// recording stays false, so later frames are ignored and the button keeps its label.
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		recording = true;
		txtTimer.setText("00:00");
		btn_camera.setText("停止");
	}

	private void stopRecording() {
		recording = false;
		btn_camera.setText("录制");
		// Truncated to whole seconds and stored in the row's duration column.
		final int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		try {
			rawOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Final copies for the thread, because the fields are replaced on the next startRecording.
		final File raw = rawFile, video = videoFile;
		// Raw NV21 has no header, so the size and rate must come before -i. The output is H.264 in
		// yuv420p, and -y overwrites an mp4 that already exists.
		final String[] cmds = { "ffmpeg", "-y", "-f", "rawvideo", "-pix_fmt", "nv21", "-s", previewWidth + "x" + previewHeight,
				"-r", String.valueOf(frameRate), "-i", raw.getPath(), "-vcodec", "libx264", "-pix_fmt", "yuv420p", video.getPath() };
		new Thread() {
			public void run() {
				int result = new FFmpegInvoke(ParseVideo.getEncodingLibraryPath(context)).run(cmds);
				// The raw file is deleted whether or not encoding succeeded, and only a zero exit
				// code adds the row with upload 0.
				raw.delete();
				if (result == 0) {
					SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
					db.execSQL("insert into video(path,duration,upload) values(?,?,0)", new Object[] { video.getPath(), duration });
					db.close();
				}
			}
		}.start();
	}
}
