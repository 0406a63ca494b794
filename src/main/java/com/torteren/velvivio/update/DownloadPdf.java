/*
 * Runs the same background download flow for a contract PDF, using notification id 102. On
 * completion it shows a toast, posted through an optional Handler, and a notification whose text
 * is the saved path. The type given at construction goes into the notification's tap intent for
 * DownloadPdfNotificationActivity. isConnect stops the read loop. isCancel records that cancel was
 * called and is reset at each start.
 */
package com.torteren.velvivio.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.config.GlobalConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadPdf{
  private Context m_Context = null;
  private NotificationManager mNotificationManager;
  private NotificationCompat.Builder progressBuilder;
  private boolean isConnect = false;
  private InputStream is = null;
  private HttpURLConnection conn = null;
  private RandomAccessFile randomAccessFile = null;
  /**
   * Set by cancel, even when no download is running, and cleared by StartDownload.
   */
  boolean isCancel = false;
  public static final int TYPE_HETONG = 0;
  int type;
  /**
   * Optional. When null, completion shows only the notification and no toast.
   */
  private Handler mHandler;
  
  public DownloadPdf(Context ctx, int type){
    m_Context = ctx;    
    this.type = type;
    mNotificationManager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
    progressBuilder = new NotificationCompat.Builder(m_Context);
    Intent intent = new Intent(m_Context,DownloadPdfNotificationActivity.class);
    // The tap intent carries the type so the opened activity can tell which download it belongs
    // to.
    intent.putExtra(GlobalConfig.KEY_DOWNLOAD_PDF_TYPE, type);
    PendingIntent pendIntent = PendingIntent.getActivity(m_Context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    progressBuilder.setContentIntent(pendIntent);
  }
  
  public int getType() {
	return type;
  }

  public boolean isCancel() {
	return isCancel;
  }

public void StartDownload(final String urlStr, final String path, final String name){
	isCancel = false;
    new Thread(new Runnable(){
      @Override
      public void run() {  
        isConnect = true;
        InputStream myIs = null;
        HttpURLConnection myConn = null;
        RandomAccessFile myFile = null;
        try {          
          //从url获取文件 
          URL url = new URL(urlStr);
          conn = myConn = (HttpURLConnection)url.openConnection();
          conn.setReadTimeout(10000);
          conn.setConnectTimeout(15000);
          conn.setRequestMethod("GET");
          conn.setDoInput(true);
          conn.connect();
          
          int response = conn.getResponseCode();
          // Any non-2xx status ends the thread silently.
          if(response >= 200 && response < 300){
            ShowNotification("合同下载","开始下载","开始合同下载");
            
            is = myIs = conn.getInputStream();
            // A value of -1 means the length is unknown, which makes the progress bar
            // indeterminate.
            int allSize = conn.getContentLength();
            int dlSize = 0;   
            
            //保存文件
            File file = new File(path + "/" + name);
            // Deleted first because RandomAccessFile does not truncate an existing longer file.
            if(file.exists()){
              file.delete();
            }
            file.createNewFile();
          
            randomAccessFile = myFile = new RandomAccessFile(file,"rwd");
            byte[] buffer=new byte[512000];               
            
            while(isConnect){
              int size = is.read(buffer);  
              if(size == -1)          
                  break;
              
              randomAccessFile.write(buffer, 0, size);
              dlSize += size;
              //计算百分比并更新
              int per = allSize > 0 ? (int)(((float)dlSize / allSize) * 100) : -1;
              ShowNotificationWithProgress("合同下载","点击取消",per);                    
            }
            //显示下载的文件
            if(isConnect){
            	if(mHandler != null){
            		// The toast is posted to the handler's thread instead of being shown from this
            		// worker thread.
            		mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// 合同下载完成，合同保存在XXXX
							Toast.makeText(m_Context, "合同下载完成，合同保存在\r\n" + path + "/" + name, Toast.LENGTH_LONG).show();
						}
					});
            	}
          	  ShowNotification("合同下载",path + "/" + name, "合同下载完成");
            }            
          }          
        } catch (MalformedURLException e) {  
        } catch (IOException e) {   
          // A cancel makes the read throw with isConnect false, so no failure is shown.
          if(isConnect){
            progressBuilder.setProgress(0, 0, false);
            ShowNotification("合同下载","合同下载失败","合同下载失败");
            if(myFile != null)
              new File(path + "/" + name).delete();
          }
        } finally {           
          // Errors while closing are ignored, since cancel may already have closed these.
          try
          {
            if (myIs != null)
                myIs.close();
            if (myConn != null)
              myConn.disconnect();
            if(myFile != null)
              myFile.close();
          }
          catch (Exception e)
          {
          }
        }
      }          
   }).start();    
  }

  public void ShowNotification(String title, String text, String ticker) {  
    progressBuilder.setSmallIcon(R.drawable.ic_launcher);
    progressBuilder.setContentTitle(title);
    progressBuilder.setContentText(text); 
    progressBuilder.setTicker(ticker);
    progressBuilder.setAutoCancel(true);
    // Uses id 102, separate from the package download's 101, so the two notifications don't
    // replace each other.
    mNotificationManager.notify(102, progressBuilder.build());
  }

  public void ShowNotificationWithProgress(String title, String text, int percentage) {
    progressBuilder.setContentTitle(title);
    progressBuilder.setSmallIcon(R.drawable.ic_launcher);
    progressBuilder.setContentText(text);
    progressBuilder.setAutoCancel(true);
    progressBuilder.setProgress(100, Math.max(percentage, 0), percentage < 0);

    // Not posted after cancel, so progress doesn't reappear once cancel has removed the
    // notification.
    if(isConnect){
      mNotificationManager.notify(102, progressBuilder.build());
    }
       
  }
    
  public void cancel(){
	isCancel = true;
    if(isConnect){
      isConnect = false;
      try
      {
          // Closing the stream unblocks the worker's read, which then ends through the
          // IOException catch.
          if (is != null)
              is.close();
          if (conn != null)
              conn.disconnect();
          if(randomAccessFile != null)
              randomAccessFile.close();            
      }
      catch (Exception e)
      {
      }
      // Removes the progress notification that cancel interrupted.
      mNotificationManager.cancel(102);          
    }
  }

public Handler getHandler() {
	return mHandler;
}

/**
 * Must be set before the download completes, because the worker reads it only at that point.
 */
public void setHandler(Handler handler) {
	this.mHandler = handler;
}
  
}
