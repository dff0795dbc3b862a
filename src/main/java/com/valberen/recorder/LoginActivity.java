/*
 * Login screen that restores the four fields from the userInfo preferences, checks in order that
 * each is non-empty, and starts a LoginThread with them. The thread reports back through handler
 * with what codes: 1 shows the id_logo overlay, 2 opens FFmpegRecorderActivity and hides the
 * overlay half a second later, 3 and 4 show network or credential errors and hide it, and 5 hides
 * it. Skip opens the recorder directly; back cancels the running thread.
 */
package com.valberen.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class LoginActivity extends Activity {

	private LinearLayout id_logo;
	private SharedPreferences sp;
	private Button btn_login, btn_skip, btn_back;
	private EditText userName, password, server, database;
	private String userNameValue, passwordValue, serverValue, databaseValue;
	private LoginThread loginThread;
	private Context context;
	/**
	 * Created with no looper argument during construction on the main thread, so messages sent
	 * from LoginThread are handled on the UI thread, where the views may be touched.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				id_logo.setVisibility(View.VISIBLE);
				break;
			case 2:
				Intent intent = new Intent(context, FFmpegRecorderActivity.class);
				startActivity(intent);
				// Code 5 arrives 500 ms later and hides the overlay after the recorder screen has
				// been started.
				sendEmptyMessageDelayed(5, 500);
				break;
			case 3:
				Toast.makeText(context, "请检查网络连接", Toast.LENGTH_LONG).show();
				id_logo.setVisibility(View.GONE);
				break;
			case 4:
				Toast.makeText(context, "登陆失败，请检查用户密码", Toast.LENGTH_LONG).show();
				id_logo.setVisibility(View.GONE);
				break;
			case 5:
				id_logo.setVisibility(View.GONE);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.login);
		// context must be set before initParam, because the click listeners and the handler use
		// it.
		context = this;
		initParam();
	}

	private void initParam() {
		// Each field shows an empty string when its key is absent from the preferences.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		id_logo = (LinearLayout)findViewById(R.id.id_logo);
		userName = (EditText) findViewById(R.id.username_edit);
		password = (EditText) findViewById(R.id.password_edit);
		server = (EditText) findViewById(R.id.server_edit);
		database = (EditText) findViewById(R.id.database_edit);
		btn_login = (Button) findViewById(R.id.signin_button);
		btn_skip = (Button) findViewById(R.id.skip_button);
		btn_back  =(Button) findViewById(R.id.btn_back);
		userName.setText(sp.getString("user", ""));
		password.setText(sp.getString("passwd", ""));
		server.setText(sp.getString("server", ""));
		database.setText(sp.getString("database", ""));
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the flag that LoginThread checks around its server call, and hides the
				// overlay at once rather than waiting for the thread.
				loginThread.setCancel(true);
				handler.sendEmptyMessage(5);
			}
		});
		btn_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FFmpegRecorderActivity.class);
				startActivity(intent);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userNameValue = userName.getText().toString();
				passwordValue = password.getText().toString();
				// The first empty field, checked in the order user, password, server, database,
				// gets its own toast, and no thread starts.
				if(userNameValue != null && !userNameValue.equals("")) {
					if(passwordValue != null && !passwordValue.equals("")) {
						serverValue = server.getText().toString();
						if(serverValue != null && !serverValue.equals("")) {
							databaseValue = database.getText().toString();
							if(databaseValue != null && !databaseValue.equals("")) {
								// A new thread is made for each valid click; an earlier one still
								// running is not stopped, and loginThread then refers only to the
								// newest.
								loginThread = new LoginThread(context, handler, userNameValue, passwordValue, serverValue, databaseValue);
								loginThread.start();
							} else {
								Toast.makeText(context, "库名不能为空", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, "主机名不能为空", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "用户名不能为空", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	
}
