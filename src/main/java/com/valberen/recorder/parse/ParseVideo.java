/*
 * Turns one recorded video into the list of entries the caller shows, driving ffmpeg through an
 * FFmpegInvoke built on libencoding.so from the app's native library directory. When
 * CONSTANTS.isClip is set, clip cuts the file into 300-second segments re-encoded with libx264 and
 * grabs a 320x240 frame per segment through clipImage. Otherwise formatH264 re-encodes the whole
 * file to h264, the copy replaces the input, and one frame is grabbed. Each entry is a map holding
 * videoPath, duration in seconds, and imgPath when the frame grab succeeded.
 */
package com.valberen.recorder.parse;

import android.content.Context;

import co.lordevan.android.recorder.FFmpegInvoke;

import com.valberen.recorder.CONSTANTS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频剪切
 * ParseVideo.java
 */
public class ParseVideo {

	public static String getEncodingLibraryPath(Context context) {
		return context.getApplicationInfo().nativeLibraryDir
				+ "/libencoding.so";
	}

	/**
	 * 自动分割视频
	 * @param path 视频路径
	 * @param duration 视频时长
	 */
	public static ArrayList<HashMap<String, String>> clip(Context context,
			String path, int duration) {

		FFmpegInvoke invoke = new FFmpegInvoke(getEncodingLibraryPath(context));
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Assumes the path has a '/' and a four-character extension: "/rec/a.mp4" gives
		// pre_filename "a" and folder "/rec", so outputs land beside the input as "a(1).mp4" and
		// "a(1).jpg".
		String pre_filename = path.substring(path.lastIndexOf("/") + 1,
				path.length() - 4);
		String folder = path.substring(0, path.lastIndexOf("/"));

		if (CONSTANTS.isClip) {
			int i = 0;
			long clipInterval = 300l;
			int clipLength;
			// With duration 700 the loop runs at seekPos 0, 300 and 600 with lengths 300, 300 and
			// 100; a duration of 0 yields no segments and an empty list.
			for (long seekPos = 0; seekPos < duration; seekPos += clipLength, i++) {
				String mp4filename = pre_filename + "(" + (i + 1) + ")";
				String filename = folder + "/" + mp4filename + ".mp4";
				File file = new File(filename);
				// This command carries no -y flag, so a stale output from an earlier run is
				// removed first.
				if (file.exists()) {
					file.delete();
				}
				ArrayList<String> mCommand = new ArrayList<String>();
				mCommand.add("ffmpeg");

				mCommand.add("-ss");
				mCommand.add(String.valueOf(seekPos));

				mCommand.add("-t");
				clipLength = (int) ((duration - seekPos) >= clipInterval ? clipInterval
						: (duration - seekPos));
				mCommand.add(String.valueOf(clipLength));

				mCommand.add("-i");
				mCommand.add(path);

				mCommand.add("-vcodec");
				mCommand.add("libx264");
				mCommand.add("-acodec");
				mCommand.add("copy");
				mCommand.add(filename);

				int result = invoke.run(mCommand.toArray(new String[mCommand
						.size()]));
				// A failed segment adds no entry but i still advances, so list positions can
				// differ from the (n) numbers in file names.
				if (result == 0) {
					HashMap<String, String> videoMap = new HashMap<String, String>();
					// The frame comes from the source file at the segment's start, not from the
					// new segment file.
					String imgPath = clipImage(
							invoke,
							path,
							folder + "/" + mp4filename + ".jpg",
							seekPos);
					if (imgPath != null) {
						videoMap.put("imgPath", imgPath);
					}
					videoMap.put("videoPath", filename);
					videoMap.put("duration", "" + clipLength);
					data.add(videoMap);
				}
			}
		} else {
			HashMap<String, String> videoMap = new HashMap<String, String>();
			// ffmpeg can't write onto its input: the h264 copy then takes the recording's place.
			String media = formatH264(invoke, path, folder + "/" + pre_filename + "(1).mp4");
			// If re-encoding fails, the untouched original is reported instead.
			if (media != null) {
				new File(media).renameTo(new File(path));
			}
			// Runs after the rename, so it reads the re-encoded file whenever that step succeeded.
			String imgPath = clipImage(
					invoke,
					path,
					folder + "/" + pre_filename + ".jpg",
					1);				
			if (imgPath != null)
				videoMap.put("imgPath", imgPath);
			videoMap.put("videoPath", path);
			videoMap.put("duration", "" + duration);
			data.add(videoMap);
		}
		return data;
	}

	/**
	 * 截取一帧
	 */
	public static String clipImage(FFmpegInvoke invoke, String path,
			String imgPath, long seekPos) {
		File file = new File(imgPath);
		if (file.exists()) {
			file.delete();
		}

		ArrayList<String> mCommand = new ArrayList<String>();
		mCommand.add("ffmpeg");

		mCommand.add("-i");
		mCommand.add(path);
		mCommand.add("-y");

		mCommand.add("-f");
		mCommand.add("image2");
		// With -ss after -i the seek applies to the output, and together with -t 0.001 and the
		// image2 muxer this writes a single frame scaled to 320x240.
		mCommand.add("-ss");
		mCommand.add(String.valueOf(seekPos));
		mCommand.add("-t");
		mCommand.add(String.valueOf(0.001));

		mCommand.add("-s");
		mCommand.add("320x240");

		mCommand.add(imgPath);
		int result = invoke.run(mCommand.toArray(new String[mCommand.size()]));

		// A nonzero exit code yields null, which clip treats as no thumbnail and leaves imgPath
		// out of the map.
		if (result == 0) {
			return imgPath;
		}
		return null;
	}

	/**
	 * 格式视频
	 */
	public static String formatH264(FFmpegInvoke invoke, String path,
			String media) {
		ArrayList<String> mCommand = new ArrayList<String>();
		mCommand.add("ffmpeg");

		mCommand.add("-i");
		mCommand.add(path);
		mCommand.add("-y");

		mCommand.add("-vcodec");
		mCommand.add("h264");

		// -y lets this output replace any leftover file; the result is this path, or null when
		// ffmpeg exits nonzero.
		mCommand.add(media);
		int result = invoke.run(mCommand.toArray(new String[mCommand.size()]));

		if (result == 0) {
			return media;
		}
		return null;
	}

}
