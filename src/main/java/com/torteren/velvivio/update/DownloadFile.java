/*
 * Downloads a package file on a background thread into path/name and reports start, progress,
 * failure and completion through one notification (id 101) built from a shared builder.
 * StartDownload sets isConnect, streams the response body to disk and, if the flag is still set
 * and the file's signatures match the running app's, launches the installer and posts a
 * notification whose tap opens the installer again. cancel clears the flag and closes the stream,
 * connection and file held in fields, which stops the worker from the caller's thread. The worker
 * and cancel share those fields and the flag.
 */
package com.torteren.velvivio.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.torteren.car.secondhand.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadFile{
  static final int DOWNLOAD_SUCCEED = 0;
  static final int DOWNLOAD_START = 1;
  static final int DOWNLOAD_PROGRESS = 2;
  static final int DOWNLOAD_ERROR = 3;
  private Context m_Context = null;
  private NotificationManager mNotificationManager;
  private NotificationCompat.Builder progressBuilder;
  /**
   * True while a download runs. cancel sets it false, which stops the read loop and suppresses
   * later progress and failure notifications.
   */
  private boolean isConnect = false;
  /**
   * Kept in fields so cancel can close them from another thread. The worker also keeps local
   * copies, and those are what its finally block closes.
   */
  private InputStream is = null;
  private HttpURLConnection conn = null;
  private RandomAccessFile randomAccessFile = null;
  
  public DownloadFile(Context ctx){
    m_Context = ctx;
    mNotificationManager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
    progressBuilder = new NotificationCompat.Builder(m_Context);
    Intent intent = new Intent(m_Context,DownloadNotificationActivity.class);
    // While downloading, tapping the notification opens DownloadNotificationActivity.
    // ShowNotificationIns later replaces this content intent on the same builder.
    PendingIntent pendIntent = PendingIntent.getActivity(m_Context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    progressBuilder.setContentIntent(pendIntent);
  }
  
  /**
   * Returns at once; results appear only as notifications. A URL error ends the download silently,
   * an I/O error with a failure notification.
   */
  public void StartDownload(final String urlStr, final String path, final String name){    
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
          // Any status outside 200–299 ends the thread with no notification.
          if(response >= 200 && response < 300){
            ShowNotification("版本更新","开始下载","开始更新版本");
            
            is = myIs = conn.getInputStream();
            // This is -1 when the server sends no length, which makes the progress below
            // indeterminate.
            int allSize = conn.getContentLength();
            int dlSize = 0;   
            
            //保存文件
            File file = new File(path + "/" + name);
            // RandomAccessFile writes from offset 0 without truncating. Deleting first keeps the
            // tail of an older, longer file from surviving.
            if(file.exists()){
              file.delete();
            }
            file.createNewFile();
          
            randomAccessFile = myFile = new RandomAccessFile(file,"rwd");
            // Each read may return fewer bytes than this 512000-byte buffer holds; only the
            // returned count is written.
            byte[] buffer=new byte[512000];               
            
            while(isConnect){
              int size = is.read(buffer);  
              if(size == -1)          
                  break;
              
              randomAccessFile.write(buffer, 0, size);
              dlSize += size;
              //计算百分比并更新
              int per = allSize > 0 ? (int)(((float)dlSize / allSize) * 100) : -1;
              ShowNotificationWithProgress("版本更新","点击取消",per);                    
            }
            //安装文件
            if(isConnect && hasSameSignature(path + "/" + name)){
              InstallApk(path + "/" + name);
              ShowNotificationIns("版本更新","点击安装新版本","新版本下载完成",path + "/" + name);
            }            
          }          
        } catch (MalformedURLException e) {  
        } catch (IOException e) {   
          // After cancel, the exception from the closed stream arrives here with isConnect false,
          // so nothing is shown. The partial file is deleted only if it had been opened.
          if(isConnect){
            // Removes the progress bar from the shared builder so the failure notification shows
            // none.
            progressBuilder.setProgress(0, 0, false);
            ShowNotification("版本更新","下载失败","版本更新失败");
            if(myFile != null)
              new File(path + "/" + name).delete();
          }
        } finally {           
          // Errors from closing are ignored, including on resources cancel has already closed.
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

  /**
   * Every notification uses id 101 and the same builder, so each one replaces the last. Settings
   * such as the ticker carry over to later updates.
   */
  public void ShowNotification(String title, String text, String ticker) {
    progressBuilder.setSmallIcon(R.drawable.ic_launcher);
    progressBuilder.setContentTitle(title);
    progressBuilder.setContentText(text); 
    progressBuilder.setTicker(ticker);
    progressBuilder.setAutoCancel(true);
    mNotificationManager.notify(101, progressBuilder.build());
  }

  public void ShowNotificationWithProgress(String title, String text, int percentage) {
    progressBuilder.setContentTitle(title);
    progressBuilder.setSmallIcon(R.drawable.ic_launcher);
    progressBuilder.setContentText(text);
    progressBuilder.setAutoCancel(true);
    // A negative percentage shows an indeterminate bar at position 0.
    progressBuilder.setProgress(100, Math.max(percentage, 0), percentage < 0);       

    // Skips posting once cancelled, so a late progress update can't bring back the notification
    // cancel removed.
    if(isConnect){
      mNotificationManager.notify(101, progressBuilder.build());
    }
       
  }
  
  public void ShowNotificationIns(String title, String text, String ticker, String fileName) {
    progressBuilder.setSmallIcon(R.drawable.ic_launcher);     
    progressBuilder.setContentTitle(title);
    progressBuilder.setContentText(text); 
    progressBuilder.setTicker(ticker);
    progressBuilder.setAutoCancel(true);
    Uri uri = Uri.fromFile(new File(fileName));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    // This content intent replaces the activity intent set in the constructor, so a tap opens the
    // package installer.
    PendingIntent pendIntent = PendingIntent.getActivity(m_Context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    progressBuilder.setContentIntent(pendIntent);
    progressBuilder.setProgress(0, 0, false);
    mNotificationManager.notify(101, progressBuilder.build());
  }
  
  /**
   * Does nothing unless a download is running.
   */
  public void cancel(){
    // Closing the stream from here makes the worker's blocked read throw, which ends the loop
    // through the IOException catch.
    if(isConnect){
      isConnect = false;
      try
      {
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
      mNotificationManager.cancel(101);          
    }
  }
  
  /**
   * Returns without action if the file is missing or its signatures differ from the app's.
   */
  public void InstallApk(String filePath){ 
    File file=new File(filePath);
    if(!file.exists()){
      return;
    }
    if(!hasSameSignature(filePath)){
      return;
    }
    Uri uri = Uri.fromFile(new File(filePath));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    m_Context.startActivity(intent);
  }

  /**
   * Compares both signature lists as sets, so order and duplicates don't matter. Returns false if
   * the archive can't be read, either side has no signatures, or the app's own package isn't
   * found.
   */
  private boolean hasSameSignature(String filePath){
    try {
      PackageManager pm = m_Context.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
      if(archive == null || archive.signatures == null || archive.signatures.length == 0){
        return false;
      }
      PackageInfo own = pm.getPackageInfo(m_Context.getPackageName(), PackageManager.GET_SIGNATURES);
      if(own.signatures == null || own.signatures.length == 0){
        return false;
      }
      return new HashSet<Signature>(Arrays.asList(archive.signatures))
          .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
