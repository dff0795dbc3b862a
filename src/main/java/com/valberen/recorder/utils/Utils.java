/*
 * Static helpers shared across the app: date strings, one-shot sound playback, a single app-wide
 * loading dialog, and global session values. Several date methods return a range as two quoted
 * yyyyMMddHHmmss bounds joined by "and", starting at midnight of this week's Monday or of a
 * month's first day. The dialog lives in the static mDialog field. showProgressDialog builds and
 * shows it only when none exists, and dismiss, cancel and closeProgressDialog each clear the field
 * so the next call creates a new one.
 */
package com.valberen.recorder.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberen.recorder.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Utils {

	public static boolean REVERSE = true;
	private static Dialog mDialog;// 全局
	/**
	 * Global values starting at 0; no method in this class reads or writes them.
	 */
	public static long am = 0;
	public static long pm = 0;
	public static long currDate = 0;

	/**
	 * Zero-pads month and day and drops the dashes, so parts "7" and "4" become "0704" after the
	 * year; input without exactly three dash-separated parts returns null.
	 */
	public static String converString(String time) {
		String[] tem = time.split("-");
		String newTime = null;
		if (tem != null && tem.length == 3) {
			String year = tem[0];
			String month = tem[1];
			if (month.length() == 1) {
				month = "0" + month;
			}
			String day = tem[2];
			if (day.length() == 1) {
				day = "0" + day;
			}
			newTime = year + month + day;
		}
		return newTime;
	}

	/**
	 * Formats the current moment with the given pattern in the device's default time zone.
	 */
	public static String getDateToString(String formatstring) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(formatstring);
		return sdf.format(date);
	}

	/**
	 * The player releases itself when playback ends, so callers keep no handle and cannot stop it
	 * early.
	 */
	public static void playMusic(Context context, int id) {
		MediaPlayer mMediaPlayer = MediaPlayer.create(context, id);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mMediaPlayer.start();
	}

	public static String getWeek() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		// Weeks start on Monday, so this is the Monday on or before today.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String monday = sf.format(cal.getTime());

		// The end bound is the current second, so the range covers Monday 00:00:00 up to now.
		return "'" + monday + "000000' and '"
				+ getDateToString("yyyyMMddHHmmss") + "'";
	}

	/**
	 * Same Monday as getWeek, but returned bare as yyyyMMdd, without quotes or time.
	 */
	public static String getWeekOfDay() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String monday = sf.format(cal.getTime());
		return monday;
	}

	/**
	 * 获取当月
	 */
	public static String getCurrMonth() {
		// Setting day 1 keeps the current month, so the range runs from the first of this month at
		// midnight to now.
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat simpleFormate = new SimpleDateFormat("yyyyMMdd");
		return "'" + simpleFormate.format(calendar.getTime()) + "000000' and '"
				+ getDateToString("yyyyMMddHHmmss") + "'";

	}

	/**
	 * 获取上个月
	 */
	public static String getLastMonth() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar cal_1 = Calendar.getInstance();// 获取当前日期
		// Subtracting the month before setting day 1 lets January roll back into December of the
		// previous year; any day clamping from the subtraction, as on the 31st, is discarded once
		// day 1 is set.
		cal_1.add(Calendar.MONTH, -1);
		cal_1.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,即上个月第一天

		String firstDay = format.format(cal_1.getTime());
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String lastDay = format.format(calendar.getTime());
		// Both bounds are midnights on first days, so the range spans last month up to this
		// month's first instant.
		return "'" + firstDay + "000000' and '" + lastDay + "000000'";
	}

	public static String getAfterDate(String format, int afterDay) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		// The lenient Calendar normalises overflow: day 30 plus 5 lands in the following month,
		// and a negative afterDay moves backwards.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + afterDay);// 把日期往后增加
		Date date = calendar.getTime();
		String result = sdf.format(date);
		return result;
	}

	public static void showProgressDialog(Context mContext, String message,
			boolean cancel) {
		// While a dialog is showing, later calls do nothing, so a new message is not displayed
		// until the current dialog goes away.
		if (mDialog == null) {

			View v = LayoutInflater.from(mContext).inflate(
					R.layout.loading_dialog, null);
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.dialog_view);
			ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
			TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

			// 加载动画
			Animation loadingAnimation = AnimationUtils.loadAnimation(
					mContext, R.anim.load_animation);

			// 使用ImageView显示动画
			loadingImage.startAnimation(loadingAnimation);
			tipTextView.setText(message);

			mDialog = new Dialog(mContext, R.style.loading_dialog);
			// The single cancel flag governs both back-button and outside-touch cancelling.
			mDialog.setCancelable(cancel);
			mDialog.setCanceledOnTouchOutside(cancel);
			mDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			// Clearing the field on dismiss or cancel lets the next show call build a fresh dialog
			// even when closeProgressDialog was never called.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});

			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mDialog = null;
				}
			});

			mDialog.show();
		}
	}

	/**
	 * 关闭对话框
	 */
	public static void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Dismissing also fires the dismiss listener, which clears the field; setting it here
			// clears it right away as well.
			mDialog = null;
		}
	}

	/**
	 * Global session strings that start empty; nothing in this class writes them.
	 */
	public static String user = "";
	public static String passwd = "";
	public static String run_id = "";
	public static String dimain = "";
}
