/*
 * Backs a settings screen. The constructor reads the app's version name and code and computes,
 * once, the size of the image loader's disk cache as a string. goMarket opens this app's store
 * page. checkVersion fetches update JSON on a background task; a higher versionCode shows a dialog
 * whose update button downloads the APK through the shared DownloadFile. Calls that show dialogs
 * or toasts need the context to be an Activity, and toasts also cast it to BaseActivity.
 */
package com.torteren.velvivio.ctrl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.update.DownloadFile;
import com.torteren.velvivio.utils.FileSizeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingCtrl {
	
	private String mVersionName = "";
	private int mVersionCode = 0;
	private String mCache = "";
	
	private Context mContext;
	
	/**
	 * Static, so the download stays reachable after this controller is gone; each confirmed update
	 * replaces it.
	 */
	public static DownloadFile downloadFile = null;
	
	public SettingCtrl(Context context) {
		mContext = context;
		mVersionName = DeviceInfo.getAppVersionName(mContext);
		mVersionCode = DeviceInfo.getVersionCode(mContext);
		ImageLoaderManager.getInstance();
		// The size is computed only here; after the cache is cleared, setCache must be used to
		// refresh the shown value.
		String path = ImageLoaderManager.getLoader().getDiskCache().getDirectory().getAbsolutePath();
		mCache = "" + FileSizeUtil.getFileOrFilesSize(path, 3);
	}
	
	public void goMarket(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			ComponentName cn = new ComponentName("com.qihoo.appstore",
					"com.qihoo.appstore.activities.SearchDistributionActivity");
			intent.setComponent(cn);
			String packageName = context.getPackageName();
			Uri marketUri = Uri.parse("market://details?id=" + packageName);
			intent.setData(marketUri);
			if (this.hasActivityFor(context, intent)) {
				context.startActivity(intent);
			} else {
				Intent fallback = new Intent(Intent.ACTION_VIEW,
						marketUri);
				// NEW_TASK lets the fallback start even when the context is not an Activity.
				fallback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (this.hasActivityFor(context, fallback)) {
					context.startActivity(fallback);
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * True as soon as at least one activity matches the intent.
	 */
	public boolean hasActivityFor(Context context, Intent intent) {
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(
				intent, PackageManager.GET_INTENT_FILTERS);
		if ((activities == null) || (activities.size() <= 0)) {
			return false;
		} else {
			return true;
		}
	}
	
	public void checkVersion() {
		CheckVersionTask checkVersionTask = new CheckVersionTask();
		checkVersionTask.execute("https://api.secondhand-app.example/sh/update");
	}
	

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}

	public String getCache() {
		return mCache;
	}

	public void setCache(String cache) {
		this.mCache = cache;
	}
	
	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int versionCode) {
		this.mVersionCode = versionCode;
	}

	class CheckVersionTask extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and dismissed in doInBackground's finally block.
		 */
		private ProgressDialog sending;

		@Override
		protected void onPreExecute() {
			sending = new ProgressDialog(mContext);
			sending.setMessage("检查版本，请稍后...");
			sending.show();
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Stays empty on a non-2xx status or an I/O error. The empty string then makes
			// JSONObject throw, which shows the failure toast.
			String resultData = "";  
	        HttpURLConnection conn = null;  
	        InputStreamReader is = null; 
	        
			try {  
				URL url = new URL(params[0]);  
				conn = (HttpURLConnection) url.openConnection();  
				// 设置读取数据的超时时间  
				conn.setReadTimeout(10 * 1000);  
				// 设置连接网络的超时时间  
				conn.setConnectTimeout(15 * 1000);  
				// 设置网络请求参数的方式  
				conn.setRequestMethod("GET");  
				// 当前连接需要读取数据时，设为true  
				conn.setDoInput(true);  
				// Sends the installed version, e.g. name "2.1.0" gives header "Ver:
				// android_2.1.0".
				conn.setRequestProperty("Ver", "android_" + mVersionName);
				// 开始连接网络  
				conn.connect();  
				int response = conn.getResponseCode();  
				// 当响应码为2xx时才整条件都符合，开始读取数据  
				if (response >= 200  
						&& response < 300) {  
					is = new InputStreamReader(conn.getInputStream());  
					BufferedReader buffer = new BufferedReader(is);  
					String inputLine;  
					while (null != (inputLine = buffer.readLine())) {  
						resultData += inputLine + "\n";  
					}  
				}  
			} catch (MalformedURLException e) {  
				//urlStr有问题  
			} catch (IOException e) {  
			} finally { 
				try { 
					// In finally so the dialog closes on success and on every error path.
					sending.dismiss();
					if (is != null) {  
						is.close();  
					}  
					if (conn != null) {  
						conn.disconnect();  
					}  
				} catch (Exception e) { }  
			}
			
			return resultData;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				return;
			}

			try {
				JSONObject json = new JSONObject(result);

				// The keys versionCode, url and feature are all required; any missing one throws
				// JSONException and shows the failure toast.
				final int verCode = json.getInt("versionCode");
				final String dlUrl = json.getString("url");
				String feature = json.getString("feature");
				// E.g. installed 5 and server 6 shows the dialog, while 6 and 6 shows the
				// up-to-date toast.
				if (mVersionCode < verCode) { // 检测到新版本
					AlertDialog.Builder checkVerBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.shareDialog));
					checkVerBuilder.setTitle("更新提示");
					checkVerBuilder.setMessage(feature);
					// The update action sits on the negative button and cancel on the positive
					// one.
					checkVerBuilder.setNegativeButton("更新",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// The APK is saved as niuer.apk in the store path of the
									// application context.
									String path = DeviceInfo.getStorePath(NiuerApplication.getInstance().getApplicationContext());
									downloadFile = new DownloadFile(mContext);
								    downloadFile.StartDownload(dlUrl, path, "niuer.apk");
								}
							});
					checkVerBuilder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}

							});
					checkVerBuilder.show();
				} else { // 未检测到新版本
					((BaseActivity)mContext).showToast("目前版本为最新版本");
				} 
			} catch (JSONException e) {
				((BaseActivity)mContext).showToast("获取失败，请稍后再试");
			}

			super.onPostExecute(result);
		}
	}
}
