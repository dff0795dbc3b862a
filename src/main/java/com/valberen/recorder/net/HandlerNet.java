/*
 * Blocking network helpers used by the video list's worker thread: a connectivity check, a form
 * login to the configured server, and upload of the checked recordings. login reads the saved
 * settings and hands off to doPost. doPost posts the credentials, scans the reply for success or
 * failure text and stores the run_id cookie in CONSTANTS. upload then clips each eligible file
 * with ParseVideo, sends each piece through uploadVideo using the user and run_id, and updates the
 * video table. login must succeed first, so that run_id holds the current session.
 */
package com.valberen.recorder.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valberen.recorder.CONSTANTS;
import com.valberen.recorder.FileListAdapter.FileInfo;
import com.valberen.recorder.R;
import com.valberen.recorder.parse.ParseVideo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class HandlerNet {
	        /**
	         * 检查网络是否已连接
	         * @param context
	         * @return boolean
	         */
	    public static Boolean CheckNet(Context context) {
	        boolean flag = false;
	        ConnectivityManager manager = (ConnectivityManager) 
	                                                 context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // getActiveNetworkInfo gives null when no network is active, which yields false here.
	        NetworkInfo info = manager.getActiveNetworkInfo();
	        if (info != null && info.isAvailable()) {
	            flag = true;
	        }
	        return flag;
	    }
	    
	    /**
	     * 使用已经保存的用户信息登录系统
	     * @param context
	     * @return true:成功
	     */
		public static boolean  login(Context context){
			    boolean flag=false;
				try {
					SharedPreferences userInfo=context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);    

					// The clip setting defaults to true when it was never saved; the login URL
					// joins the server host with the loginUrl resource.
					CONSTANTS.isClip = userInfo.getBoolean("clip", true);
					
					String loginUrl="http://"+CONSTANTS.server+context.getResources().getString(R.string.loginUrl);
					// An empty user or password returns false without sending any request.
					if(CONSTANTS.user.equals("")||CONSTANTS.passwd.equals("")){
						return flag;
					}
					flag=HandlerNet.doPost(context, loginUrl,userInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return flag;
		}

		/**
		 * 用户登录
		 * @param context
		 * @param url
		 * @param preferences
		 * @return 
		 */
		public static boolean doPost(Context context,String url, SharedPreferences preferences){
		   	boolean flag=false;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try{
				 Map<String,String> params = new HashMap<String,String>();
				 params.put("database", CONSTANTS.database);
				 params.put("passwd", CONSTANTS.passwd);
				 params.put("user", CONSTANTS.user);
				 HttpPost httpost = new HttpPost(url);
				 ArrayList<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
				 for (Map.Entry<String, String> entry : params.entrySet()) {
						formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					  }
				 // The form body is encoded as gb2312 and the reply is decoded as gbk.
				 UrlEncodedFormEntity entity=new UrlEncodedFormEntity(formparams, "gb2312");
				 httpost.setEntity(entity);
				// Waits 5 s to connect and 10 s for each read before the request throws, which the
				// catch turns into false.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);   //连接超时设置  	 
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);              //读取超时设置  
			    HttpResponse response =httpClient.execute(httpost);
			    int statusCode=response.getStatusLine().getStatusCode();
				// Any status other than 200 fails without reading the body.
				if(statusCode!=200){
					return flag;
				}
			  HttpEntity resEntity = response.getEntity();
			  InputStream is = resEntity.getContent();  
	          InputStreamReader   reader =new InputStreamReader(is,"gbk");    
	          BufferedReader reader_in = new BufferedReader(reader);                 
	  	  	  // Lines are read until one matches; on each line the failure texts are checked
	  	  	  // before the success texts. If no line matches, flag stays false.
	  	  	  for (String line = reader_in.readLine();line != null; line = reader_in.readLine()) {
	  	  		 System.out.println("login="+line);
	  	  		if(line.contains("请输入用户名及密码")||line.contains("用户名密码错误")){	 
	  	  			flag = false;
	  	  			break;
	  	  		}
  	          	if(line.contains("完成") ||  line.contains("Loading")){	
	 	  		  flag = true;
	 	  		  break;
  	  		    } 
	  	  	  }
	  	  	  if(!flag) return flag;
	  	  	 // On success the run_id cookie is copied into CONSTANTS and the credentials are saved
	  	  	 // to preferences. flag stays true even when no run_id cookie arrives.
	  	  	 List<Cookie> cookies = httpClient.getCookieStore().getCookies(); 
	  	  	  for(Cookie cookie : cookies){
	  	  		if (cookie.getName().trim().equals("run_id")) {
	  	  			  CONSTANTS.run_id=cookie.getValue().trim();                	  			  
	  	  			  SharedPreferences.Editor mEditor=preferences.edit();
	  	  			  mEditor.putString("user", CONSTANTS.user);
	  	  			  mEditor.putString("passwd", CONSTANTS.passwd);
	  	  			  mEditor.putString("server", CONSTANTS.server);
	  	  			  mEditor.putString("database", CONSTANTS.database);
	  	  			  mEditor.commit();
	  	  		  }
	  	  	  } 	  	  	  
 
			 }catch(Exception ex){	
	   			flag=false;
	   			ex.printStackTrace();
			 }finally{
				// Runs on every path, including the early returns, so the client's connections are
				// always released.
				httpClient.getConnectionManager().shutdown();
			 }
			 return flag;
		}
		
		
		/**
		 * 上传已剪切的视频
		 */
		public static boolean upload(Activity activity, SQLiteDatabase db,ArrayList<FileInfo> mFileLists){
			try {
			     // A null or empty list returns true.
			     if(mFileLists!=null&&mFileLists.size()>=1){
		    	  int failed = 0;
		    	  for(FileInfo item:mFileLists){ //上传所有选中且未上传的文件
		    		  if(item.isCheck()&&!item.isUpload()){
		    			  String path=item.getFilePath();
		    			  int duration = item.getDuration();
		    			  // A recording shorter than 1 or missing on disk has its row deleted and
		    			  // is skipped. It stays in the in-memory list and does not count as a
		    			  // failure.
		    			  if(duration<1|| !new File(path).exists()){
		    				  String sql="delete from video where path=?";
		    				  db.execSQL(sql, new Object[]{path});
		    				  continue;
		    			  }
		    			  // The counter goes up before each attempt and down only after a full
		    			  // success. Clipping to zero pieces or any failed piece leaves it raised;
		    			  // for example, 3 eligible files with 1 failing end with failed = 1 and a
		    			  // false result.
		    			  failed++;
		    			  ArrayList<HashMap<String,String>> pieces =ParseVideo.clip(activity, path, duration);
		        		  if(pieces.size()>=1){
		        		    boolean flag=uploadVideo(activity,pieces);
		        		    if(flag){
				               String sql="update video set upload=1 where path=?";
				               db.execSQL(sql, new Object[]{path});
				               item.setUpload(true);		        		    	
		        		       // Clip files are removed only after every piece was sent, so failed
		        		       // pieces stay on disk.
		        		       rmFiles(pieces);//delete mp4 file
		        		       failed--;
		        		    }
		        		  }
		    		  }
		    	  }
				   if(failed!=0){
			         return false;
				   } 
			    }			     
			} catch (Exception e) {
				e.printStackTrace();
				// Items already marked uploaded before the exception keep their flag and their
				// database update.
				return false;
			}	
			return true;
		}
        /**
         * 
         * @param pieces MP4 file
         */
		private static void rmFiles(ArrayList<HashMap<String,String>> pieces){
			// Each piece is handled on its own and its exceptions are swallowed, so one bad entry,
			// such as a missing key, does not stop the rest.
			for(HashMap<String,String> item:pieces){
				try {
					File f=new File(item.get("videoPath"));
					if(f.exists()){
						f.delete();
					}
					File i=new File(item.get("imgPath"));
					if(i.exists()){
						i.delete(); //delete pic
					}
				} catch (Exception e) {
					
				}
			}
		}
		
		
		 /**
		  * For each piece, the video file is posted first to get an id, then its info is posted
		  * with that id, the duration and an optional thumbnail. It stops at the first failure;
		  * pieces already sent stay on the server. Pieces without videoPath are skipped.
		  */
		 private static boolean uploadVideo(Context context,ArrayList<HashMap<String,String>> pieces){		   
				String uploadVideoUrl=context.getResources().getString(R.string.uploadVideoUrl);
				String uploadVideoInfoUrl=context.getResources().getString(R.string.uploadVideoInfoUrl);
				for(HashMap<String,String> item:pieces ){
					String imgPath;
					String id="";
					HashMap<String,String>  params = new HashMap<String,String>();
					params.put("uid", CONSTANTS.user);
					params.put("runid", CONSTANTS.run_id);
					String f=item.get("videoPath");
					if(f==null) continue;
					id=SocketHttpRequester.post(uploadVideoUrl, params, new File(f)); //上传文件
					if(id==null) return false;
					params.put("database",CONSTANTS.database);
					params.put("c2", id);//视频
					params.put("c3", "1");
					params.put("c11", item.get("duration"));//时长
					boolean flag=false;
					imgPath=item.get("imgPath");
					// Takes the last path segment; for example "/a/b/c.mp4" gives "c.mp4".
					String videoName = f.substring( 
							f.lastIndexOf("/") + 1);
					// Without an imgPath the info is sent with no image file.
					if(imgPath==null){
					  flag=SocketHttpRequester.uploadVideoInfo(null,id, uploadVideoInfoUrl,params,videoName);
					}else{
					  flag=SocketHttpRequester.uploadVideoInfo(new File(imgPath),id, uploadVideoInfoUrl,params,videoName);	
					}
					if(!flag){
						return false;
					}
				}
			
			return true;
		}
		 

}
