/*
 * Runs one login attempt off the UI thread: it stores the credentials in CONSTANTS, checks the
 * network, calls HandlerNet.login, and reports to the caller's handler with code 1 at start, then
 * 2 on success, 3 with no network or 4 on failure. A cancel flag set from another thread
 * suppresses the login result and clears CONSTANTS.run_id.
 */
package com.valberen.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valberen.recorder.net.HandlerNet;

public class LoginThread extends Thread {

	private Context context;
	private String user,passwd, server, database;
	private Handler handler;
	private boolean isCancel = false;

	public LoginThread(Context context, Handler handler, String user, String passwd, String server, String database) {
		super();
		this.context = context;
		this.user = user;
		this.passwd = passwd;
		this.server = server;
		this.database = database;
		this.handler  = handler;
	}


	@Override
	public void run() {
		// Nothing is posted to this thread's looper, so it is quit before Looper.loop() and the
		// thread ends.
		Looper.prepare();
		
		handler.sendEmptyMessage(1);
		if(HandlerNet.CheckNet(context)) {
			CONSTANTS.user = user;
			CONSTANTS.passwd = passwd;
			CONSTANTS.database = database;
			CONSTANTS.server = server;
			// isCancel is read again after login returns, because back may be pressed while the
			// call runs.
			if(!isCancel && HandlerNet.login(context)) {
				if(isCancel) {
					CONSTANTS.run_id = "";
					return;
				}
				handler.sendEmptyMessage(2);
				
			} else {
				CONSTANTS.run_id = "";
				if(isCancel)
					return;
				handler.sendEmptyMessage(4);
			}
		} else {
			CONSTANTS.run_id = "";
			handler.sendEmptyMessage(3);
		}
		
		Looper.myLooper().quit();
		Looper.loop();
	}


	public boolean isCancel() {
		return isCancel;
	}


	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	

}
