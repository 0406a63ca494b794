/*
 * Tracks which image slot the user picked (image, view, number and type), downloads that slot's
 * remote picture into a local file, and then opens either an edit screen or a preview screen for
 * it. The setters must run first: setSelectImageView before setLocalPicturePath, because the file
 * name comes from the view's id, and setLocalPicturePath before startDownload, because the
 * download writes to tmpPicture. saveDB stores the selected image and type in a local table, but
 * only while the app-wide car info is a new car or a new draft.
 */
package com.torteren.velvivio.ctrl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.addcar.AddCarEditImageActivity;
import com.torteren.velvivio.activity.addcar.ImageDetailActivity;
import com.torteren.velvivio.component.db.AddCarImageTable;
import com.torteren.velvivio.config.GlobalConfig;
import com.torteren.velvivio.web.entity.AddCarInfo;
import com.torteren.velvivio.web.entity.CarImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 添加爱车基礎信息
 */
public class AddCarBaseInfoCtrl {
	
	/**
	 * Created lazily by saveDB when nothing has been set through the setter.
	 */
	private AddCarImageTable addCarImageTable;

	// 临时下载图片
	private String tmpPicture = "";
	
	//选中的图片
	private CarImage mSelectCarImage;
	
	//选中图片的ImageView
	private ImageView mSelectImageView;
	
	//选中图片的基础信息序号
	private String mSelectNumber;
	
	//选中的图片类型
	private int mSelectCarImageType;
	
	private Activity mActivity;
	
	
	public AddCarBaseInfoCtrl(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * Needs mSelectImageView set. A view with id 42 gives "<store
	 * path>/niuerCar_car_base_info_42.jpg", so each view has its own file and a later download for
	 * the same view overwrites it.
	 */
	public void setLocalPicturePath() {
		tmpPicture = DeviceInfo.getStorePath(mActivity)
				+ "/niuerCar_car_base_info_" + mSelectImageView.getId() + ".jpg";
	}

	public String getTmpPicture() {
		return tmpPicture;
	}

	public void setTmpPicture(String tmpPicture) {
		this.tmpPicture = tmpPicture;
	}

	public CarImage getSelectCarImage() {
		return mSelectCarImage;
	}

	
	public void setSelectCarImage(CarImage selectCarImage) {
		this.mSelectCarImage = selectCarImage;
	}

	public ImageView getSelectImageView() {
		return mSelectImageView;
	}
	
	public void setSelectImageView(ImageView selectImageView) {
		this.mSelectImageView = selectImageView;
	}

	
	public String getSelectNumber() {
		return mSelectNumber;
	}

	
	public void setSelectNumber(String selectNumber) {
		this.mSelectNumber = selectNumber;
	}

	
	public int getSelectCarImageType() {
		return mSelectCarImageType;
	}

	
	public void setSelectCarImageType(int selectCarImageType) {
		this.mSelectCarImageType = selectCarImageType;
	}

	public AddCarImageTable getAddCarImageTable() {
		return addCarImageTable;
	}

	public void setAddCarImageTable(AddCarImageTable addCarImageTable) {
		this.addCarImageTable = addCarImageTable;
	}
	
	
	/**
	 * 存放编辑图片到本地数据库
	 */
	public void saveDB() {
		// For any other car info type the call does nothing.
		if (NiuerApplication.getInstance().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_CAR
				|| NiuerApplication.getInstance().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR) {
			if (addCarImageTable == null) {
				addCarImageTable = new AddCarImageTable(mActivity);
			}
			// Writes whatever selection type and image are current, so both must be set before
			// this call.
			addCarImageTable.addCarInfoImage(mSelectCarImageType, mSelectCarImage);
		}
	}
	
	/**
	 * 下载图片
	 * @param urlStr
	 * @param type 1==编辑  2==预览
	 */
	public void startDownload(final String urlStr, final int type, final int imageType) {
		// onPreExecute and onPostExecute run on the UI thread and cast mActivity to BaseActivity
		// for the dialog and toast, so the activity passed to the constructor must be one.
		new AsyncTask<Void, Void, String>() {
			
			// Kept as task fields rather than locals so the finally block can close them after any
			// early return.
			HttpURLConnection conn = null;
			InputStream is = null;
	        RandomAccessFile randomAccessFile = null;
	        
			@Override
			protected void onPreExecute() {
				((BaseActivity) mActivity).showNetLoadingDialog(mActivity.getText(R.string.net_get).toString()); 
			}
			
			@Override
			protected String doInBackground(Void... params) {
				try {
					// 设置连接网络的url参数
					URL url = new URL(urlStr);
					conn = (HttpURLConnection) url.openConnection();
					// 设置读取数据的超时时间
					conn.setReadTimeout(1000 * 10);
					// 设置连接网络的超时时间
					conn.setConnectTimeout(1000 * 15);
					// 设置网络请求参数的方式
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					// 开始连接网络
					conn.connect();
					//获得响应码
					int response = conn.getResponseCode();
					// 当响应码为2xx时才整条件都符合，开始读取数据
		            if (response >= 200
		                    && response < 300) {
		            	is = conn.getInputStream();
		            	// HttpURLConnection reports -1 here when the length is unknown.
		            	int allSize = conn.getContentLength();
		            	int dlSize = 0;
		            	int progress = 0;
		            	File file = new File(tmpPicture);
		            	// An older, larger file would keep its trailing bytes, since
		            	// RandomAccessFile writes from offset zero without truncating, so it is
		            	// deleted and recreated.
		            	if (file.exists()) {
		            		file.delete();
		            	}
		            	file.createNewFile();
		                // Mode "rwd" makes each write reach storage synchronously.
		                randomAccessFile = new RandomAccessFile(file, "rwd");
		                byte[] buffer = new byte[1024 * 500];
		                int bytesRead = 0;
		                while ((bytesRead = is.read(buffer)) != -1) {
		                	randomAccessFile.write(buffer, 0, bytesRead);
		                	dlSize += bytesRead;
		                	
		                	// Percentage so far, e.g. 512000 of 1024000 bytes gives 50.
		                	progress = (int)((float)dlSize/allSize * 100);
		                }
		            } else {
		            	// Any non-2xx status ends in null, which onPostExecute turns into the
		            	// failure toast; the finally block still runs.
		            	return null;
		            }
				} catch (MalformedURLException e) {
					//urlStr有问题
					return null;
				} catch (IOException e) {
					return null;
				} finally {
					// Closing errors are ignored so they cannot change the returned result.
					try {
						if (is != null) {
							is.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					    if (randomAccessFile != null) {
					    	randomAccessFile.close();
					    }
					} catch (Exception e) { }
				}
				// Success returns the path of the written file.
				return tmpPicture;
			}
			@Override
			protected void onPostExecute(String result) {
				((BaseActivity) mActivity).dismissNetLoadingDialog();
				if (result == null) {
					((BaseActivity) mActivity).showToast("下载失败，请重试");
					return;
				}
				// Type 1 edits and type 2 previews; any other value just closes the dialog.
				if (type == 1) {
					Intent intent = new Intent(mActivity, AddCarEditImageActivity.class);
					intent.putExtra("image_path", tmpPicture);
					if (mSelectCarImage == null) {
						// Request code 4 means no image was selected yet and 5 means one is being
						// replaced, letting onActivityResult tell them apart.
						mActivity.startActivityForResult(intent, 4);
					} else {
						mActivity.startActivityForResult(intent, 5);
					}
				} else if (type == 2) {
					Intent intent = new Intent(mActivity, ImageDetailActivity.class);
					intent.putExtra(GlobalConfig.INTENT_IMAGE_DETAIL_PATH, tmpPicture);
					intent.putExtra(GlobalConfig.INTENT_IMAGE_DETAIL_NUMBER, mSelectNumber);
					// imageType is passed only to the preview screen.
					intent.putExtra(GlobalConfig.INTENT_IMAGE_DETAIL_TYPE, imageType);
					
					mActivity.startActivity(intent);
				}
				
			}
			
		}.execute();
	}
	

}
