/*
 * Updates offline bus data by downloading four files one after another: a version file, then a
 * database and two text files, but only if the version number is higher than the stored one. Each
 * download runs in its own DownloadFileAsync task. When a task finishes, its onPostExecute moves
 * fileURL, fileName and DOWNLOAD_TYPE to the next stage and starts a new task, so these fields
 * hold the chain's position between tasks. The shared iscancel flag, set by the cancel button,
 * stops both the read loop and the chain. After the last file, the downloads are copied into the
 * data directory and the app's private files directory, the staging copies are deleted and the new
 * version is saved.
 */
package com.fendavik.hfbussecond;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavik.hfbussecond.util.Constants;
import com.fendavik.hfbussecond.util.DialogPrompt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OfflineDataActivity extends FragmentActivity implements View.OnClickListener {

	ProgressBar progressHorizontal;
	private Button btn_back, update,cancel,isEnableBtn;
	private TextView city;

	File rootDir = Environment.getExternalStorageDirectory();
	private String  downloadPath = "/HFBusSecond/download/";
	private String  dataPath = "/HFBusSecond/data/";
	private String fileName = "version.txt";
	private String fileURL = "http://www.bus-data.example/upload/app/version.txt";
	/**
	 * Stage of the update chain: 1 is the version file, 2 the database, 3 and 4 the two text
	 * files; it also decides how progress is scaled and offset so all stages share one bar.
	 */
	private int  DOWNLOAD_TYPE = 1;
	private String sversion = "";
	private SharedPreferences  settings;
	private SharedPreferences  spVersion;
	/**
	 * Written on the UI thread and read by the background read loop; it is reset to false only
	 * when update is pressed.
	 */
	private boolean iscancel = false;
	/**
	 * Only this task may continue the chain; onPostExecute of any other task returns at once.
	 */
	private DownloadFileAsync currentTask;
	boolean isEnable = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stored theme is applied before super.onCreate and setContentView so the layout is
		// built with it; -1 means no theme was saved.
		settings = getSharedPreferences("THEME", MODE_PRIVATE);
		int id = settings.getInt("CURRENT_THEME", -1);
		if(id!=-1)
			setTheme(id);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinedata);
		spVersion = getSharedPreferences("DATA_VERSION", MODE_PRIVATE);
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_back.setOnClickListener(this);
		update = (Button) findViewById(R.id.update);
		update.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		city = (TextView) findViewById(R.id.city);
		progressHorizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		isEnableBtn = (Button) findViewById(R.id.is_offlinedata_enable);
		isEnableBtn.setOnClickListener(this);
		// Both the staging and data directories are created up front so later file streams have an
		// existing parent.
		checkAndCreateDirectory(downloadPath);
		checkAndCreateDirectory(dataPath);
		// settings is reassigned here, and the enable toggle reads and writes this preferences
		// file from now on.
		settings = getSharedPreferences("IS_OFFLINEDATA_ENABLE",MODE_PRIVATE);
		isEnable = settings.getBoolean("IS_OFFLINEDATA_ENABLE", false);
		if(isEnable){
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(R.attr.reservation_start, typedValue, true);
			isEnableBtn.setBackgroundResource(typedValue.resourceId);	
		}
	}

	@SuppressLint("HandlerLeak")
	Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

		}

	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.cancel:
			// Only the flag is set; the running task notices it at its next loop check, and its
			// onPostExecute then starts no further stage.
			iscancel = true;
			update.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.INVISIBLE);
			progressHorizontal.setProgress(0);
			break;
		case R.id.update:
			if (Constants.isConnect(this)) {
			    iscancel = false;
			    cancel.setVisibility(View.VISIBLE);
				// The chain starts at whatever stage the fields hold; after a full update they are
				// reset to the version file, stage 1.
				new DownloadFileAsync().execute(fileURL,fileName);
			} else
				Toast.makeText(this, "无法获取网络数据，请检查网络连接！",	Toast.LENGTH_SHORT).show();
			break;
		case R.id.is_offlinedata_enable:
			settings = getSharedPreferences("IS_OFFLINEDATA_ENABLE", MODE_PRIVATE);
			TypedValue typedValue = new TypedValue();
			// The in-memory flag and the stored value are flipped together, and the button
			// background switches to the theme's start or stop drawable.
			if (!isEnable) {
				isEnable = true;
				settings.edit().putBoolean("IS_OFFLINEDATA_ENABLE", true).commit();
				getTheme().resolveAttribute(R.attr.reservation_start, typedValue, true);
				isEnableBtn.setBackgroundResource(typedValue.resourceId);

			} else {
				isEnable = false;
				settings.edit().putBoolean("IS_OFFLINEDATA_ENABLE", false).commit();
				getTheme().resolveAttribute(R.attr.reservation_stop, typedValue, true);
				isEnableBtn.setBackgroundResource(typedValue.resourceId);
			}
			break;
		default:
			break;
		}
	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// execute() runs onPreExecute on the calling thread before returning, so a task
			// chained from onPostExecute becomes current before its predecessor finishes.
			currentTask = this;
		}
		@Override
		protected String doInBackground(String... aurl) {

			try {
				// aurl[0] is the URL and aurl[1] the file name in the download directory; the
				// method returns null on success, or the exception text on any failure, which
				// onPostExecute treats as an error.
				URL url = new URL(aurl[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(true);
				connection.connect();
				int lenghtOfFile = connection.getContentLength();
				// Any existing file with this name is deleted first, so each stage writes into a
				// fresh file.
				File file = new File(rootDir+downloadPath, aurl[1]);
				if(file.exists()){
					file.delete();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				InputStream inputStream = connection.getInputStream();
				byte[] buffer = new byte[1024];
				int len1 = 0;
				long total = 0;
				// iscancel is checked before each read, so a cancel stops the copy after the
				// current 1024-byte block and leaves a partial staging file.
				while ((!iscancel) && (len1 = inputStream.read(buffer)) > 0) {
					total += len1;
					// 每个文件只占总进度条的一部分，服务器没有给出文件长度时不更新进度
					if (lenghtOfFile > 0) {
						// Worked example for stage 3: 600 of 1200 bytes gives 600*100/1200 = 50,
						// divided by 4 gives 12, and onProgressUpdate adds 50 to show 62. Stage 1
						// publishes nothing.
						if(DOWNLOAD_TYPE ==2) 
							publishProgress("" + (int) ((total * 100) / lenghtOfFile)/2);
						else if(DOWNLOAD_TYPE ==3) 
							publishProgress(""	+ (int) ((total * 100) / lenghtOfFile)/4);
						else if(DOWNLOAD_TYPE ==4) 
							publishProgress(""	+ (int) ((total * 100) / lenghtOfFile)/4);
					}
					fileOutputStream.write(buffer, 0, len1);
				}
				fileOutputStream.close();
				inputStream.close();
				connection.disconnect();
			} catch (Exception e) {
				return e.toString();
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			String vlaue = progress[0];
			System.out.println(vlaue);
			// The offsets place each stage in its slice of the bar: stage 2 fills 0–50, stage 3
			// fills 50–75 and stage 4 fills 75–100.
			if(DOWNLOAD_TYPE ==2) 
				progressHorizontal.setProgress(Integer.valueOf(vlaue));
			else if(DOWNLOAD_TYPE ==3) 
				progressHorizontal.setProgress(Integer.valueOf(vlaue)+50);
			else if(DOWNLOAD_TYPE ==4) 
				progressHorizontal.setProgress(Integer.valueOf(vlaue) + 75);
			// An update that arrives after cancel is overridden so the bar stays at 0.
			if(iscancel)
				progressHorizontal.setProgress(0);
		}

		@Override
		protected void onPostExecute(String error) {
			// 只有最后启动的下载继续更新流程；下载出错时像取消一样停止
			if (this != currentTask)
				return;
			// An error acts like pressing cancel: it sets iscancel and restores the buttons, so no
			// later stage starts.
			if (error != null) {
				cancel.performClick();
				Toast.makeText(OfflineDataActivity.this, "无法获取网络数据，请检查网络连接！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!iscancel && DOWNLOAD_TYPE ==1) {
				if(fileName.equals("version.txt")){
					// The version file's trimmed lines are joined and parsed as an integer, then
					// compared with VERSION_CODE (default 0). If 5 is stored, a file holding 6
					// starts stage 2, while a file holding 5 shows a toast and ends the chain.
					sversion = getStringFromFile(rootDir+downloadPath + fileName);
					int iversion = Integer.valueOf(sversion);
					int fversion = spVersion.getInt("VERSION_CODE", 0);
					if (iversion > fversion) {
						fileURL = "http://www.bus-data.example/upload/app/dmb.db3";
					    fileName = "dmb.db3";
					    DOWNLOAD_TYPE =2;
					    new DownloadFileAsync().execute(fileURL,fileName);
					} else {
						Toast.makeText(OfflineDataActivity.this,
								"您当前的数据已经是最新版本", Toast.LENGTH_LONG).show();
					}
			   }
			}
			else if(!iscancel && DOWNLOAD_TYPE ==2) {
				fileURL = "http://www.bus-data.example/upload/app/buscollection.txt"; 
			    fileName = "buscollection.txt";
			    DOWNLOAD_TYPE = 3;
				new DownloadFileAsync().execute(fileURL,fileName);
			}
			else if(!iscancel && DOWNLOAD_TYPE ==3) {
				fileURL = "http://www.bus-data.example/upload/app/bustransfer.txt"; 
			    fileName = "bustransfer.txt";
			    DOWNLOAD_TYPE = 4;
				new DownloadFileAsync().execute(fileURL,fileName);	
			}
			else if(!iscancel && DOWNLOAD_TYPE ==4) {
				// Final stage: the buttons are restored and the fields reset to stage 1, so the
				// next update checks the version first.
				update.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
				fileURL = "http://www.bus-data.example/upload/app/version.txt"; 
			    fileName = "version.txt";
			    DOWNLOAD_TYPE = 1;
			  //移动下载好的文件到data目录下，并覆盖data目录下原有的文件。
				try {
					// Order matters: files go from staging to data, then from data to private
					// storage (the version file only to data), then the staging copies are
					// deleted. An IOException skips all remaining steps, including saving the new
					// version code.
					copyFile(rootDir+downloadPath + "version.txt", rootDir+dataPath + "version.txt");
					copyFile(rootDir+downloadPath + "dmb.db3", rootDir+dataPath + "dmb.db3");
					copyFile(rootDir+downloadPath + "bustransfer.txt", rootDir+dataPath + "bustransfer.txt");
					copyFile(rootDir+downloadPath + "buscollection.txt", rootDir+dataPath + "buscollection.txt");
					//将data目录下的文件复制到应用的files目录下
					copyFile(rootDir+dataPath +"buscollection.txt", getFilesDir()+"/buscollection.txt");
					copyFile(rootDir+dataPath +"bustransfer.txt", getFilesDir()+"/bustransfer.txt");
					copyFile(rootDir+dataPath +"dmb.db3", getFilesDir()+"/dmb.db3");
					//删除download目录下的文件
					delFile(rootDir+downloadPath + "version.txt");
					delFile(rootDir+downloadPath + "dmb.db3");
					delFile(rootDir+downloadPath + "bustransfer.txt");
					delFile(rootDir+downloadPath + "buscollection.txt");
					// sversion still holds the value read in stage 1, because later stages do not
					// change it.
					spVersion.edit().putInt("VERSION_CODE", Integer.valueOf(sversion)).commit();
					RestartDialog();
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("1234", "拷贝文件出错");
					Toast.makeText(OfflineDataActivity.this, "拷贝文件出错", Toast.LENGTH_SHORT).show();
				}      
			}
		}		
	}

	/**
	 * mkdirs also creates missing parent directories; its result is not checked.
	 */
	private void checkAndCreateDirectory(String dirName){
		File new_path = new File(rootDir + dirName);
		if(!new_path.exists()) 	
			new_path.mkdirs();
	}
    
	/**
	 * Returns all lines trimmed and joined with no separator; for example, a file holding " 12 "
	 * followed by a newline gives "12". Returns null on any read error.
	 */
	private String getStringFromFile (String filename) {
		try{
			File f = new File(filename);
	    	BufferedReader bf = new BufferedReader(new FileReader(f));
	    	String line = "";
	        StringBuilder text = new StringBuilder();
	        while (line != null) {
	        	line = bf.readLine();
	        	if (line == null)
	        		break;
	            text.append(line.trim());

	        }
	        bf.close();
	        return text.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
    }
	/**
	 * Deletes an existing target file, then copies in 5120-byte chunks until read returns -1 and
	 * flushes. The finally block closes both streams even when a read or write throws, and the
	 * exception still reaches the caller.
	 */
	private void copyFile(String sourceFile, String targetFile) throws IOException {
        File tfile = new File(targetFile);
        if (tfile.isFile() && tfile.exists()) {
             tfile.delete();
        }
        File sfile = new File(sourceFile);
        BufferedInputStream   bufferedInputStream = null;
        BufferedOutputStream  bufferedOutputStream = null;
        try {
             bufferedInputStream = new BufferedInputStream(new FileInputStream(
                         sfile));
             bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(
                         tfile));
             byte[] buffer = new byte[5120];
             int len;
             while (true) {
                 len = bufferedInputStream.read(buffer);
                 if (len != -1) {
                     bufferedOutputStream.write(buffer, 0, len);
                 } else {
                     bufferedOutputStream.flush();
                     break;
                 }
             }
        } finally {
             if (bufferedInputStream != null) {
                 bufferedInputStream.close();
             }
             if (bufferedOutputStream != null) {
                 bufferedOutputStream.close();
             }
        }
    }

	/**
	 * Deletes only regular files; a missing path or a directory is left alone.
	 */
	private void delFile(String sPath) {
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
	}
	  /**
	   * One-button dialog telling the user to restart so the new data is used; the button only
	   * dismisses it.
	   */
	  private void RestartDialog() {
	        DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(this);
	        customBuilder.setMessage("更新的数据在软件重启以后生效!").setNegativeButton("确认",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.cancel();
	                             }
	                        });
	        customBuilder.create().show();
         }
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // The back key finishes the activity, and the event is still passed to the superclass.
		  if (keyCode == KeyEvent.KEYCODE_BACK   ){
		       finish(); 
		  }
		  return super.onKeyDown(keyCode, event) ;
	  } 
}
