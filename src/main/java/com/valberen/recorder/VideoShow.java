/*
 * Lists the recorded videos stored in the local video table and lets the user play, delete, select
 * and upload them. onCreate builds the list from the database and holds a full wake lock until
 * onDestroy. The database opened in setFileListAdapter stays open for deleteFile and for the
 * upload thread, and onDestroy closes it. Upload work runs on a background thread that posts codes
 * 1 to 4 to the main-thread handler, which shows or dismisses the progress dialog and reports the
 * outcome. The button handlers showMove, deleteFile and checked read the pressed button's tag to
 * get a path, an item or a mode.
 */
package com.valberen.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valberen.recorder.FileListAdapter.FileInfo;
import com.valberen.recorder.db.DBHelper;
import com.valberen.recorder.net.HandlerNet;

import java.io.File;
import java.util.ArrayList;

public class VideoShow extends Activity implements  AdapterView.OnItemClickListener{
    public static final String TAG = "FileListActivity";
    private ListView lvFileList;
    private ArrayList<FileInfo> mFileLists;
    private FileListAdapter mFileListAdapter;
    private WakeLock  mWakeLock; 
    private String mLastFilePath;
    /**
     * Non-null only while the upload progress dialog is showing; handler cases 2 to 4 dismiss it
     * and reset it to null.
     */
    private Dialog creatingProgress=null;
    /**
     * Opened by setFileListAdapter, used by deleteFile and passed to HandlerNet.upload on the
     * worker thread, closed in onDestroy.
     */
    private SQLiteDatabase db;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(db!=null){
        	db.close();
        }
		// The lock is acquired in onCreate with no timeout, so it stays held for the activity's
		// whole life until this release.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filelist);
        lvFileList = (ListView)findViewById(R.id.filelist);
        lvFileList.setEmptyView(findViewById(R.id.tvEmptyHint));
        lvFileList.setOnItemClickListener(this);
        setFileListAdapter();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(mWakeLock==null){	
	        // FULL_WAKE_LOCK keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns it on at
	        // acquire, and ON_AFTER_RELEASE resets the user-activity timer when the lock is
	        // released.
	        mWakeLock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "fullon") ;
	        if(mWakeLock!=null){			        	
	        	mWakeLock.acquire();
	        }
        }
    }

    /**
     * Each row becomes a FileInfo marked as not a directory, with the uploaded flag true when
     * upload > 0 (1 gives uploaded, 0 gives not) and the duration taken from column 1. Calling
     * this again replaces both the list and the adapter and opens the database again.
     */
    public void setFileListAdapter() {
        DBHelper dbh=new DBHelper(VideoShow.this);
		db=dbh.getWritableDatabase();
		String sql="select path,duration,upload from video";
		Cursor c = db.rawQuery(sql, null);
		mFileLists =  new ArrayList<FileInfo>();
        mFileListAdapter = new FileListAdapter(this, mFileLists);
		// The adapter is attached only when at least one row exists; otherwise a null adapter lets
		// the empty-hint view show.
		if(c!=null&&c.getCount()>=1){
		      while(c.moveToNext()){
				FileInfo item=new FileInfo(c.getString(0), false,c.getInt(2)>0);
				item.setDuration(c.getInt(1));
				mFileLists.add(item);
			}
	        lvFileList.setAdapter(mFileListAdapter);// 将表格的显示绑定到mFileListAdapter中去
		}else{
			lvFileList.setAdapter(null);	
		}
		if(c!=null){
			c.close();
		}
    }   
    
    /**
     * File.listFiles returns null when the path is not a readable directory, so callers get null
     * in that case.
     */
    public File[] folderScan(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        return files;

    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        FileListAdapter adapter = (FileListAdapter) parent.getAdapter();
        FileInfo fileInfo = (FileInfo) adapter.getItem(position);
        Log.d(TAG, "fileInfo = " + fileInfo);
        if (!fileInfo.isDirectory()) {     
                if (fileInfo.isSupportedFile()) {                   	
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("oneshot", 0);
                    intent.putExtra("configchange", 0);
                    Uri uri = Uri.fromFile(new File(fileInfo.getFilePath()));
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                } else {
                    toast(getString(R.string.open_file_error_format));
                }
           
             
        }
     }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the recorder activity and finishes this one, then still passes the event to
        // super for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {            	
        	Intent intent=new Intent(VideoShow.this,FFmpegRecorderActivity.class);
        	startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
 
    private void toast(CharSequence msg) {
        Toast.makeText(VideoShow.this, msg, Toast.LENGTH_LONG).show();
    }
    
    public void showMove(View view){
    	if(view instanceof Button){
    		// Here the tag must be the file path as a String; deleteFile expects a FileInfo tag
    		// instead.
    		String path=(String)view.getTag();
    	   File f=new File(path);
    	   // A missing file leaves its database row in place; the toast points the user to the
    	   // delete button.
    	   if(!f.exists()){
     			Toast.makeText(VideoShow.this, "磁盘文件已被删除，请点击删除按钮清除！", Toast.LENGTH_LONG).show();
    		    return ;
    	   }
           Intent intent = new Intent(Intent.ACTION_VIEW);
           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           intent.putExtra("oneshot", 0);
           intent.putExtra("configchange", 0);
           Uri uri = Uri.fromFile(new File(path));
           intent.setDataAndType(uri, "video/*");
           startActivity(intent);
    	}
    }

    public void deleteFile(View view){
    	if(view instanceof Button){
    		    // The row is deleted first, then the item is taken out of the list that backs the
    		    // adapter, then the file on disk is removed.
    		    FileInfo item=(FileInfo)view.getTag();	
    			String sql="delete from video where path=?";
    			db.execSQL(sql, new Object[]{item.getFilePath()});
    			mFileLists.remove(item);
    			File f=new File(item.getFilePath());

    			if(f.exists()){
    				File p=f.getParentFile();
    				f.delete();
    				// File.delete on a directory succeeds only when it is empty, so the parent
    				// folder goes only if the video was its last entry.
    				p.delete();
    			}
    		    mFileListAdapter.notifyDataSetChanged();
    	}
    }
    
    public void checked(View view){
    	if(view instanceof Button){
    		String stag=(String)view.getTag();
    		// Tag "1" checks every item, "2" inverts each item and "3" clears all; any other
    		// number only refreshes the list. For example, checks [true, false] with tag 2 become
    		// [false, true].
    		int tag=Integer.parseInt(stag);
    		switch (tag) {
				case 1:
					for(int i=0;i<mFileListAdapter.getCount();i++){
						FileInfo item=(FileInfo)mFileListAdapter.getItem(i);
						item.setCheck(true);
					}
					break;
				case 2:		
					for(int i=0;i<mFileListAdapter.getCount();i++){
						FileInfo item=(FileInfo)mFileListAdapter.getItem(i);
						if(item.isCheck()){
							item.setCheck(false);
						}else{
							item.setCheck(true);
						}
					}
					break;
				case 3:
				
					for(int i=0;i<mFileListAdapter.getCount();i++){
						FileInfo item=(FileInfo)mFileListAdapter.getItem(i);
						item.setCheck(false);
					}
					break;
				default:
					break;
			}
    		mFileListAdapter.notifyDataSetChanged();
    	}
   }
    
    /**
     * 上传已剪切的视频
     * @param view
     */
    public void upload(View view){
    	  // Upload goes ahead only if at least one item is both checked and not yet uploaded.
    	  boolean isUpload=false;
    	  for(FileInfo item:mFileLists){
    		  if(item.isCheck()&&!item.isUpload()){
    			  isUpload=true;
    			  break;
    		  }
    	  }
    	  if(!isUpload){
     			Toast.makeText(VideoShow.this, "请选择未上传的文件", Toast.LENGTH_LONG).show();
    		    return ;
    	  }
          // The worker posts 1 so the main thread shows the dialog, then runs sync so the blocking
          // network calls stay off the main thread. quit is called before loop, so loop returns at
          // once and the thread ends.
          new Thread(){
        	  public void run(){
        		  Looper.prepare();
        		  handler.sendEmptyMessage(1);
        		  sync();
        		  Looper.myLooper().quit();
        		  Looper.loop();
        	  }
          }.start();	  
    }
    
    /**
     * loading
     */
    private void createProgress() {
    	creatingProgress = new Dialog(this, R.style.Dialog_loading_noDim);
    	Window dialogWindow = creatingProgress.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        // The size is given in dp and converted to pixels; at density 2.0 the dialog is 480 by 160
        // px.
        lp.width = (int) (240 * getResources().getDisplayMetrics().density);
        lp.height = (int) (80 * getResources().getDisplayMetrics().density);
        lp.gravity = Gravity.CENTER; 
        dialogWindow.setAttributes(lp);
        creatingProgress.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled, so it stays up until the handler gets code 2, 3 or 4.
        creatingProgress.setCancelable(false);
        creatingProgress.setContentView(R.layout.activity_recorder_progress);
        creatingProgress.show();
    }
    
    /**
     * handler
     */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: //show progress dialog
			    createProgress();
			    break;
			
			case 2: // upload ok
				// Dismissing inside try still clears the field if dismiss throws. The refresh
				// below shows the upload flags that HandlerNet.upload set on the items.
				try {
				   if (creatingProgress != null) {
					creatingProgress.dismiss();
				   }
				    creatingProgress = null;
				} catch (Exception e) {
					e.printStackTrace();
					creatingProgress = null;
				}
				mFileListAdapter.notifyDataSetChanged();
				showDialog("上传完成");
				break;
			case 3: //error message
				if (creatingProgress != null) {
					creatingProgress.dismiss();
					creatingProgress = null;
				}
				String str=(String)msg.obj;
				showDialog(str);
				break;
			case 4:
				try {
					if (creatingProgress != null) {
						creatingProgress.dismiss();
					}
					creatingProgress = null;
				} catch (Exception e) {
					e.printStackTrace();
					creatingProgress = null;
				}
				mFileListAdapter.notifyDataSetChanged();
				showDialog("上传失败");
				break;
		    default:
			    break;
		    }
	    }
	};

	/**
	 * 同步操作 
	 */
	private void sync(){
		   // Network check, then login, then upload. Each path posts exactly one result: 2 or 4
		   // after upload, or 3 with a message when login or the network check fails.
		   if(HandlerNet.CheckNet(VideoShow.this)){	 	          	
			     if(HandlerNet.login(VideoShow.this)){
			    	 if(HandlerNet.upload(VideoShow.this, db, mFileLists)){
			    		 handler.sendEmptyMessage(2);
			    	 }else{
			    		 handler.sendEmptyMessage(4);
			    	 }
			     }else{
		    		Message msg=Message.obtain(); 
				    msg.what=3;
				    msg.obj="连接服务器失败，请检查网络及用户密码！";
		    		handler.sendMessage(msg);
			     }		
		   }else{
	    	Message msg=Message.obtain(); 
		    msg.what=3;
		    msg.obj="网络故障，请检查网络！";
    		handler.sendMessage(msg);
			return;
		   }
	}
	   
	private void showDialog(String message) {
		// 显示提示框
		new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(message)
			.setPositiveButton("OK", null) 
			.create().show();
	}
}
