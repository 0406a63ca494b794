/*
 * Runs at most two HTTP downloads at once, shows a notification for each stage, and opens the
 * Android package installer when a download finishes. AddDownload and AddDownloadGoOn each build
 * an HttpDownload, which starts its own thread at once and reports back through this class's
 * HttpDownloadObserver callbacks. Each callback finds its task in the static download list by the
 * id taken from a static counter. It then updates the notification and, on finish, error or
 * cancel, removes the task so a slot opens. Finished files are also kept in the install list, so a
 * notification click can rerun the installer by id.
 */
package com.torteren.velvivio.component.http.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.torteren.velvivio.component.http.download.notification.DownloadNotificationManager;
import com.torteren.velvivio.web.entity.DownloadFileInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>Function </b>:下载文件管理<br/>
 * <b>Module </b>: DownloadFileManager<br/>
 * -----------------------------------------<br/> 
 */


public class DownloadFileManager implements HttpDownloadObserver{

	/*下载列表*/
	public  static  List<HttpDownload> m_DownloadFileInfoList;
	/*准备安装APK列表*/
	public  static  List<DownloadFileInfo> m_InstallApkList;
	
	/*存放下载任务数量标识*/
	private static int m_counter = 0;
	/*文件下载Notification管理器*/
	private DownloadNotificationManager m_DownloadNtfManager;

	/*最多同时下载个数*/
	private final int m_DFMax = 2;
	/*context*/
	private Context m_context;
	/*安装监听*/
	private IntentFilter installFilter; 
	
	/**
	 * Returns the fixed limit that both Add methods check against the size of the download list.
	 */
	public int GetDownloadThreadMax(){
		return m_DFMax;
	}

	/**
	 * The two lists are static, so each new manager replaces the lists that every instance and
	 * every callback sees.
	 */
	public DownloadFileManager(Context context){
		m_context = context;
		m_DownloadNtfManager = new DownloadNotificationManager(m_context);
		m_DownloadFileInfoList=new ArrayList<HttpDownload>();
		m_InstallApkList=new ArrayList<DownloadFileInfo>();
		// Matches broadcasts for newly installed packages, whose data URI uses the package scheme.
		installFilter=new IntentFilter();
		installFilter.addAction("android.intent.action.PACKAGE_ADDED");  
		installFilter.addDataScheme("package");
	}

	/**
	 * 
	 * <b>Description: </b>开始下载
	 * <b>Function: </b>添加下载 
	 * @param url 下載地址
	 * @param path 保存路径
	 * @param name 保存文件名
	 * @param iconName 在通知上显示
	 * @param dmObserver 下载完成后执行观察者
	 * @param position 位置，下载完成后用于事件使用，可传入任意值
	 * @return 下载成功绑定
	 */
	public boolean AddDownload(String url,String path,String name,String iconName,DownloadFileManagerObserver dmObserver,int position)
	{
		/*最多2个同时下载*/
		if(m_DownloadFileInfoList.size()<m_DFMax)
		{
			/*检测下载列表是否已存在该文件*/
			for(int i=0;i<m_DownloadFileInfoList.size();i++)
			{
				// A task counts as a duplicate only when both the save directory and the file name
				// match an active task; the url is not compared.
				DownloadFileInfo dfInfo=m_DownloadFileInfoList.get(i).GetDownloadFileInfo();
				if(dfInfo.GetPath().equals(path)&&dfInfo.GetName().equals(name))
				{
					return false;
				}
			}

			// The counter is static and is increased before use, so ids start at 1 and are never
			// reused in the process. The first task gets id 1 and the second gets id 2, and that
			// id is also the notification id.
			m_counter++;
			// Looks up the app's launcher drawable to use as the notification icon; the result is
			// 0 if the reflection lookup fails.
			int res=getRes(m_context,"drawable","ic_launcher");
			DownloadFileInfo dfInfo=new DownloadFileInfo(path,name,iconName,res,m_counter);
			// The constructor starts the download thread at once; false means the download starts
			// from zero and any existing file is deleted first.
			HttpDownload httpDownload=new HttpDownload(url,dfInfo,this,false,dmObserver,position);
			// Callbacks arrive through the task's Handler. When this method runs on that Handler's
			// thread, the task is in the list before DownloadStart looks it up.
			m_DownloadFileInfoList.add(httpDownload);
			return true;
		}
		else
		{
			return false;
		}

	}
	/**
	 * 
	 * <b>Description: </b>开始下载，断点续传
	 * <b>Function: </b>添加下载 
	 * @param url 下載地址
	 * @param path 保存路径
	 * @param name 保存文件名
	 * @param iconName 在通知上显示
	 * @param dmObserver 下载完成后执行观察者
	 * @param position 位置，下载完成后用于事件使用，可传入任意值
	 * @return 下载成功绑定
	 */
	public boolean AddDownloadGoOn(String url,String path,String name,String iconName,DownloadFileManagerObserver dmObserver,int position){
		/*最多2个同时下载*/
		if(m_DownloadFileInfoList.size()<m_DFMax)
		{
			/*检测下载列表是否已存在该文件*/
			for(int i=0;i<m_DownloadFileInfoList.size();i++)
			{
				DownloadFileInfo dfInfo=m_DownloadFileInfoList.get(i).GetDownloadFileInfo();
				// TextUtils.equals accepts null paths or names, while the check in AddDownload
				// calls equals on the stored values.
				if(TextUtils.equals(dfInfo.GetPath(),path)&&TextUtils.equals(dfInfo.GetName(),name))
				{
					return false;
				}
			}

			m_counter++;
			int res=getRes(m_context,"drawable","ic_launcher");
			DownloadFileInfo dfInfo=new DownloadFileInfo(path,name,iconName,res,m_counter);
			// true makes HttpDownload send a Range header from the current file length and append
			// to the file.
			HttpDownload httpDownload=new HttpDownload(url,dfInfo,this,true,dmObserver,position);
			m_DownloadFileInfoList.add(httpDownload);
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void DownloadStart(int id) {
		DownloadFileInfo dfInfo=null;
		for(int i=0;i<m_DownloadFileInfoList.size();i++)
		{
			if(m_DownloadFileInfoList.get(i).GetDownloadFileInfo().GetId()==id)
			{
				dfInfo=m_DownloadFileInfoList.get(i).GetDownloadFileInfo();
				break;
			}
		}
		if(dfInfo!=null)
		{
			// Nothing is shown if the id is no longer in the list, for example after a cancel has
			// removed it.
			m_DownloadNtfManager.ShowNotification(0,
					dfInfo.GetIcon(), 
					"下载提示："+dfInfo.GetIconName(), 
					dfInfo.GetIconName(),"开始下载",
					id);
		}
	}

	@Override
	public void ProgressDownload(int id,int percentage) {
		DownloadFileInfo dfInfo=null;
		for(int i=0;i<m_DownloadFileInfoList.size();i++)
		{
			if(m_DownloadFileInfoList.get(i).GetDownloadFileInfo().GetId()==id)
			{
				dfInfo=m_DownloadFileInfoList.get(i).GetDownloadFileInfo();
				break;
			}
		}
		if(dfInfo!=null)
		{
			// The percentage is the received bytes divided by the content length; 256000 of
			// 1024000 bytes shows 25%.
			m_DownloadNtfManager.ShowNotification(1, 
					dfInfo.GetIcon(), 
					"", 
					dfInfo.GetIconName(), 
					"正在下载，已下载"+percentage+"%",
					id);
		}
	}

	@Override
	public void DownloadFinish(int id) {
		DownloadFileInfo dfInfo=null;
		for(int i=0;i<m_DownloadFileInfoList.size();i++)
		{
			if(m_DownloadFileInfoList.get(i).GetDownloadFileInfo().GetId()==id)
			{
				dfInfo=m_DownloadFileInfoList.get(i).GetDownloadFileInfo();
				// Removing the task frees a slot for the Add methods. The loop then breaks,
				// because the list indexes have shifted.
				m_DownloadFileInfoList.remove(i);
				break;	
			}
		}

		m_DownloadNtfManager.ShowNotification(2,
				dfInfo.GetIcon(), 
				"下载完成！点击安装",
				dfInfo.GetIconName(),
				"下载完成！点击安装", 
				id);
		// Kept here so that InstallApkOnNotification can find the file by the same id later.
		m_InstallApkList.add(dfInfo);
		// Path and name are joined with no separator, so the path must end with one, for example
		// "/sdcard/dl/" + "app.apk".
		InstallApk(dfInfo.GetPath()+dfInfo.GetName());
	}

	@Override
	public void DownloadError(int id, String msg) {
		DownloadFileInfo dfInfo=null;
		for(int i=0;i<m_DownloadFileInfoList.size();i++)
		{
			if(m_DownloadFileInfoList.get(i).GetDownloadFileInfo().GetId()==id)
			{
				dfInfo=m_DownloadFileInfoList.get(i).GetDownloadFileInfo();
				// A failed task is removed but, unlike a finished one, is not added to the install
				// list.
				m_DownloadFileInfoList.remove(i);
				break;	
			}
		}

		m_DownloadNtfManager.ShowNotification(4, 
				dfInfo.GetIcon(), 
				"下载失败！请重新下载", 
				dfInfo.GetIconName(), 
				"下载失败！请重新下载", 
				id);
	}

	@Override
	public void DownloadCancel(int id) {
		for(int i=0;i<m_DownloadFileInfoList.size();i++)
		{
			if(m_DownloadFileInfoList.get(i).GetDownloadFileInfo().GetId()==id)
			{
				// The worker loop stops because HttpDownload.CancelDownload clears its flag before
				// it calls this method.
				m_DownloadFileInfoList.remove(i);
				break;	
			}
		}
		// The notification is cancelled even when no task with this id was found.
		m_DownloadNtfManager.CancelNotification(id);
	}

	/**
	 * Reruns the installer for a finished download chosen by notification id; it does nothing if
	 * the id is unknown.
	 */
	public void InstallApkOnNotification(int id)
	{
		for(int i=0;i<m_InstallApkList.size();i++)
		{
			if(m_InstallApkList.get(i).GetId()==id)
			{
				InstallApk(m_InstallApkList.get(i).GetPath()+m_InstallApkList.get(i).GetName());
				break;	
			}
		}
	}

	/**
	 * 
	 * <b>Description: </b>动态获得图id
	 * <b>Function: </b> 
	 * @param context
	 * @param typeName
	 * @param resourceName 图片名
	 * @return
	 */
	public int getRes(Context context,String typeName,String resourceName) {
		// 获取应用的包名
		String pkgName = context.getPackageName();
		Class<?> cls;
		int resID = 0;
		try {
			boolean isR = false;
			String rClazz = null;
			if(!isR){
				rClazz = pkgName+".R";
			}
			// Builds the nested class name "<package>.R$<typeName>" and reads the named field from
			// it; any reflection failure leaves resID at 0.
			cls = Class.forName(rClazz+"$"+typeName);
			Field field = cls.getField(resourceName);
			field.get(cls.newInstance());
			// Resource ids are static fields, so the value is read with a null receiver.
			resID = field.getInt(null);
		} catch (ClassNotFoundException | SecurityException
				| NoSuchFieldException | IllegalArgumentException
				| IllegalAccessException | InstantiationException e) {
			
		}
		return resID;
	}


	/**
	 * 
	 * <b>Description: 安装apk文件</b>
	 * <b>Function: </b> 
	 * @param filePath
	 */
	public void InstallApk(String filePath)
	{
		  File file = new File(filePath);
		  // Does nothing when the file does not exist.
		  if(file.exists()){
		    // Mode 755 gives other users read access, which a separate installer process needs in
		    // order to open the file.
		    String cmd = "chmod 755 "+filePath;
		    try {
		      Runtime.getRuntime().exec(cmd);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }  
		    
		    Intent intent = new Intent();
		    // NEW_TASK is needed because the stored context may not be an Activity.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setAction(Intent.ACTION_VIEW);
		    String type = "application/vnd.android.package-archive";
		    // A file URI together with the APK MIME type lets the system route the intent to the
		    // package installer.
		    intent.setDataAndType(Uri.parse("file://"+filePath), type);//安装包位置   
		    m_context.startActivity(intent);
		  }
	}

}
