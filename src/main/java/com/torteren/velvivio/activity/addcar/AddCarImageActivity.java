/*
 * Runs the photo step of adding or editing a car listing: a grid of template image slots that are
 * filled by camera, album, or a remote download, then cropped or edited and uploaded. onCreate
 * builds the views, and getReadData requests the slot template. In edit mode httpListener chains
 * three requests (template, car info, saved info), and the loading dialog stays up until the last
 * one answers. Tapping a slot records its index in mSelectCarImagePosition and a fresh tmpPicture
 * path, and every later result callback writes into that slot. The next button stores the slots in
 * the app-wide AddCarInfo before opening the base-info step.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.ProcessImageActivity;
import com.torteren.velvivio.activity.adapter.AddCarImageAdapter;
import com.torteren.velvivio.component.db.AddCarImageTable;
import com.torteren.velvivio.config.GlobalConfig;
import com.torteren.velvivio.config.WebConfig;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.web.entity.AddCarInfo;
import com.torteren.velvivio.web.entity.CarImageTemplate;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.CarSaveInfo;
import com.torteren.velvivio.web.interfaces.GetCarImageTemplateInterface;
import com.torteren.velvivio.web.interfaces.GetCarInfoInterface;
import com.torteren.velvivio.web.interfaces.GetCarInfoSaveInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 检测图片
 */
public class AddCarImageActivity extends ProcessImageActivity {
	/**
	 * Request code for the edit screen; onActivityResult handles this code itself and passes any
	 * other code to the superclass.
	 */
	private final static int REQUEST_EDIT = 1;

	private ImageButton mBackButton;
	private ImageButton mNextBtn;
	private GridView mSelectImageView;
	private TextView mNavigationTitle;

	private AddCarImageTable addCarImageTable;

	/**
	 * Target file for the camera, the compressed album copy and a downloaded image; it is
	 * regenerated each time the slot dialog opens.
	 */
	private String tmpPicture = null;
	/**
	 * Slot that result callbacks write into, so it must not change between opening the dialog and
	 * the result arriving.
	 */
	private int mSelectCarImagePosition;
	private AddCarImageAdapter mImageAdapter;
	/**
	 * Stays 0 unless edit mode finds a car in the intent params; later overwritten from the
	 * server's car info.
	 */
	private int carInfoId;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_navigation_bar_back:
				finish();
				break;
			case R.id.layout_navigation_bar_next:
			    // Test mode skips validation and does not copy the images into AddCarInfo.
			    if(GlobalConfig.ADD_CAR_TEST){
	                startActivity(new Intent(AddCarImageActivity.this, AddCarBaseInfoActivity.class));
	                break;
			    }
			    // Order of checks: an empty grid only shows a toast; if a picture tip is
			    // configured and a required slot is empty, a dialog lets the user continue anyway;
			    // otherwise it continues directly. checkImage is not called when no tip is
			    // configured.
			    if (mImageAdapter.isEmptyImage()) {
					showToast("请选择照片");
				} else if(!(getConfigObj().getCar_tip()==null ||  TextUtils.isEmpty(getConfigObj().getCar_tip().getPic_tip())) && 
				        !checkImage()){
				    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AddCarImageActivity.this, R.style.shareDialog));
					builder.setMessage(getConfigObj().getCar_tip().getPic_tip());
					builder.setTitle("提示");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    dialog.dismiss();
	                        AddCarInfo carInfo = getApp().getAddCarInfo();
                            // Any type other than EDIT_CAR becomes NEW_DRAFT_CAR, so an edit keeps
                            // its type through later steps.
                            if (carInfo.getAddCarInfoType() != AddCarInfo.EDIT_CAR) {
                                carInfo.setAddCarInfoType(AddCarInfo.NEW_DRAFT_CAR);
                            }
                            // The next activity reads the slots from the shared AddCarInfo, so
                            // they must be stored before it starts.
                            carInfo.setImageItems(mImageAdapter.getImageItems());
	                        startActivity(new Intent(AddCarImageActivity.this, AddCarBaseInfoActivity.class));
						}
					});
					builder.create().show();
                } else {
                    if (getApp().getAddCarInfo().getAddCarInfoType() != AddCarInfo.EDIT_CAR) {
                        getApp().getAddCarInfo().setAddCarInfoType(AddCarInfo.NEW_DRAFT_CAR);
                    }
                    getApp().getAddCarInfo().setImageItems(mImageAdapter.getImageItems());
                    startActivity(new Intent(AddCarImageActivity.this, AddCarBaseInfoActivity.class));
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_car_image);
		initView();
		initEvent();
	}

	private void initView() {
		mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitle.setText(getText(R.string.add_car_image));
		mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
		mSelectImageView = (GridView) findViewById(R.id.activity_add_car_image_grid);
		mImageAdapter = new AddCarImageAdapter(this);
		// The template request is asynchronous, so the adapter is attached empty and filled later
		// in getCarImageTemplateSuccess.
		getReadData();
		mSelectImageView.setAdapter(mImageAdapter);
	}

	private void initEvent() {
		mSelectImageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A slot counts as empty only when it has neither a remote link nor a local path;
				// empty slots get the short two-item menu.
				if (TextUtils.isEmpty(mImageAdapter.getImageItems().get(position).getLink()) && TextUtils.isEmpty(mImageAdapter.getImageItems().get(position).getLocalPath())) {
					mSelectCarImagePosition = position;
					showCommitImageDialog(1);
				} else {
					mSelectCarImagePosition = position;
					showCommitImageDialog(2);
				}
			}
		});

		mNextBtn.setOnClickListener(clickListener);
        mBackButton.setOnClickListener(clickListener);
	}

	/**
	 * Returns false at the first slot with cps_type 0 that has neither a local path nor a link;
	 * slots of other types are ignored, and an empty list gives true.
	 */
	private boolean checkImage(){
	    for(CarImageTemplate carImageTemplate : mImageAdapter.getImageItems()){
            if(carImageTemplate.getCps_type()==0){
                if(TextUtils.isEmpty(carImageTemplate.getLocalPath()) && TextUtils.isEmpty(carImageTemplate.getLink())){
                    return false;
                }
            }
        }
	    return true;
	}
	/**
	 * 弹出对话框
	 */
	private void showCommitImageDialog(int type) {
		AlertDialog.Builder listBuilder = new AlertDialog.Builder(this);
        List<String> items = new ArrayList<String>();
        items.add("拍照上传");
        items.add("相册选择");
        // Items 2 and 3 exist only for filled slots, so the which values 2 and 3 are reached only
        // for filled slots.
        if(type==2){
            items.add("图片优化");
            items.add("删除图片");
        }
		// A new file path is built on every opening, before any option is picked.
		getLocalPicturePath();
		listBuilder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {// 拍照
					startCamera(tmpPicture);
					break;
				}
				case 1: {// 相册选择
					startPhoto();
					break;
				}
				case 2: {
					// Without a local path the image exists only remotely; it is first downloaded
					// into tmpPicture, and the edit screen is opened from onPostExecute.
					if(TextUtils.isEmpty(mImageAdapter.getImageItems().get(mSelectCarImagePosition).getLocalPath())){
						startDownload(mImageAdapter.getImageItems().get(mSelectCarImagePosition).getLink());
					} else {
						Intent intent = new Intent(AddCarImageActivity.this, AddCarEditImageActivity.class);
						intent.putExtra("image_path", mImageAdapter.getImageItems().get(mSelectCarImagePosition).getLocalPath());
						startActivityForResult(intent, REQUEST_EDIT);
					}
					break;
				}
				case 3: {
				    // After a delete, the changed list is written to the draft table as well.
				    mImageAdapter.deleteImageItem(mSelectCarImagePosition);
				    mImageAdapter.notifyDataSetChanged();
				    setImageToDB();
				    break;
				}
				}
			}
		});
		listBuilder.create();
		listBuilder.show();
	}

	public void getLocalPicturePath() {
		tmpPicture = DeviceInfo.getStorePath(this) + "/niuerCar_car_iamge_" + DateUtil.getCurrentTime() + ".jpg";
	}

	public void getReadData() {
	    // In edit mode the car passed through the app's intent params is taken and cleared, so it
	    // is used only once; if it is absent, carInfoId keeps its current value.
	    if (getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.EDIT_CAR) {
	    	CarInfo carInfo = (CarInfo) getApp().getIntentParams("car_info_modify");
	    	if (carInfo != null) {
	            getApp().setIntentParams("car_info_modify",null);
	            carInfoId = carInfo.getId();
	        } 
	    }

		// In edit mode this dialog stays open across the chained requests and is dismissed by the
		// last callback.
		showNetLoadingDialog(getText(R.string.net_get).toString());
		GetCarImageTemplateInterface templateInterface = new GetCarImageTemplateInterface(httpListener, this);
		templateInterface.request(carInfoId);
	}

	HttpListener httpListener = new HttpListener() {

		@Override
		public void getCarImageTemplateSuccess(List<CarImageTemplate> carImageList) {
	         // Edit mode starts the car-info request here; for new cars the loading ends now.
	         if (getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.EDIT_CAR) {
	                GetCarInfoInterface carInfoInterface = new GetCarInfoInterface(httpListener, AddCarImageActivity.this);
	                carInfoInterface.request(carInfoId);
	        } else {
                dismissNetLoadingDialog();
            }
			if (carImageList.size() != 0) {
                // For a new or draft car that has a saved draft, the slots are rebuilt from the
                // local table against this template; otherwise the server template is used as is.
                if((getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_CAR 
                        || getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR)&& 
                        getApp().getAddCarInfo().isHasDraft(AddCarImageActivity.this)){
                    getApp().getAddCarInfo().setImageItemsForDB(AddCarImageActivity.this, carImageList);
                }else{
                    getApp().getAddCarInfo().setImageItems(carImageList);
                }
				mImageAdapter.setImageItems(getApp().getAddCarInfo().getImageItems());
				mImageAdapter.notifyDataSetChanged();
				// Slots with a local file but no uploaded URL have their upload restarted, which
				// resumes uploads that did not finish before.
				for(CarImageTemplate carImageTemplate:mImageAdapter.getImageItems()){
				    if(!TextUtils.isEmpty(carImageTemplate.getFilePath()) && TextUtils.isEmpty(carImageTemplate.getFileUrl())){
				        getApp().getHttpUploadManager().startUploadFile(carImageTemplate, "https://img.upload.example/upload",WebConfig.getUploadImageHeader(AddCarImageActivity.this), WebConfig.getUploadImageBodyParams());
				    }
				}
			}
		}

		@Override
		public void getCarImageTemplateFailure(String errorMsg, int code) {
			dismissNetLoadingDialog();
			showToast(errorMsg + "，请重试");
			finish();
		}

		@Override
		public void getCarInfoSuccess(CarInfo carInfo) {
			getApp().getAddCarInfo().setCarBaseInfoForCarInfo(carInfo);
			// The bug lists are read by position: 0 out, 1 in, 2 base, 3 ctrl; at least four
			// entries are expected.
			getApp().getAddCarInfo().setOutList(carInfo.getBugs().get(0));
			getApp().getAddCarInfo().setInList(carInfo.getBugs().get(1));
			getApp().getAddCarInfo().setBaseList(carInfo.getBugs().get(2));
			getApp().getAddCarInfo().setCtrlList(carInfo.getBugs().get(3));
			// The id parsed into the base info is used for the saved-info request that ends the
			// chain.
			carInfoId = getApp().getAddCarInfo().getCarBaseInfo().getId();

			GetCarInfoSaveInterface carsaveinterface = new GetCarInfoSaveInterface(httpListener, AddCarImageActivity.this);
			carsaveinterface.request(getApp().getAddCarInfo().getCarBaseInfo().getId());
		}

		@Override
		public void getCarInfoFailure(String errorMsg, int code) {
			// Unlike the other failures, this one leaves the screen open with the template grid.
			dismissNetLoadingDialog();
			showToast(errorMsg + "，请重试");
		}

		@Override
		public void getCarSaveInfoSuccess(CarSaveInfo carSaveInfo) {
			dismissNetLoadingDialog();
			// The photo fields are converted to their string form before being stored in
			// AddCarInfo.
			carSaveInfo.setCin_photo_ImageForString();
			carSaveInfo.setExamine_photo_ImageForString();
			carSaveInfo.setInvoice_photo_ImageForString();
			carSaveInfo.setDpp_photo_imageForString();
			getApp().getAddCarInfo().setCarSaveInfo(carSaveInfo);
		}

		@Override
		public void getCarSaveInfoFailure(String errorMsg, int code) {
			dismissNetLoadingDialog();
			showToast(errorMsg + "，请重试");
			finish();
		}

	};

	/**
	 * Downloads urlStr into tmpPicture on a background thread, then opens the edit screen with
	 * that file.
	 */
	private void startDownload(final String urlStr) {
        new AsyncTask<Void, Void, String>(){
        	
        	// The connection and streams are fields of the task so the finally block can close
        	// them.
        	HttpURLConnection conn = null;
    		InputStream is = null;
    		RandomAccessFile randomAccessFile = null;

    		@Override
    		protected void onPreExecute() {
    			showNetLoadingDialog(getText(R.string.net_get).toString());
    		}
    		
        	@Override
        	protected String doInBackground(Void... params) {
        		try {
					URL url = new URL(urlStr);
					// 连接服务器
					conn = (HttpURLConnection) url.openConnection();
					// Read timeout is 10 s and connect timeout is 15 s.
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					// 响应码为2xx表示请求成功
					int respCode = conn.getResponseCode();
					// Only 2xx responses are read; any other code returns null and leads to the
					// failure toast.
					if (respCode >= 200 && respCode < 300) {
						// 获取输入流
						is = conn.getInputStream();
						// 文件长度
						int allSize = conn.getContentLength();
						int progress = 0; // 当前进度
						File file  = new File(tmpPicture);
						// The old file is deleted and recreated because RandomAccessFile writes do
						// not truncate, so a shorter download would otherwise keep stale trailing
						// bytes.
						if(file.exists()){
							file.delete();
						}
						file.createNewFile();
						// IO流，用来读取服务器中的文件，将文件写入本地来
						randomAccessFile = new RandomAccessFile(file, "rwd");
						// Reads in chunks of up to 500 KB (512000 bytes).
						byte[] buffer = new byte[500 * 1024];
						int temp = 0; // 读数据时的临时变量
						int dlSize = 0; // 已经读取的字节数
						while ((temp = is.read(buffer)) != -1) {
							// 将读到的数据写出
							randomAccessFile.write(buffer, 0, temp);
							// 读数据时持续更新dlSize,与allSize比较
							dlSize += temp;
							// 更新下载的进度
							progress = (int) (((float) dlSize / ((float) allSize)) * 100);
						}
					} else {
						return null;
					}
				} catch (MalformedURLException e) {
					return null;
				} catch (IOException e) {
					return null;
				} finally {
					// Close errors are swallowed, so the result depends only on the try block.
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
					} catch (Exception e) {
					}
				}
        		// Returns the target path only after a 2xx response was fully read; otherwise null.
        		return tmpPicture;
    		}
        	
        	@Override
        	protected void onPostExecute(String result) {
				dismissNetLoadingDialog();
				// A null result covers bad URLs, I/O errors and non-2xx responses alike.
				if (result == null) {
					showToast("下载失败，请重试");
					return;
				}
				Intent intent = new Intent(AddCarImageActivity.this, AddCarEditImageActivity.class);
				intent.putExtra("image_path", tmpPicture);
				startActivityForResult(intent, REQUEST_EDIT);
        	}
        }.execute();
    }
	
	@Override
	protected void cameraResult(String photoPath) {
		// A return of 5001 from the compressor means the image is too large: a toast is shown and
		// the GC is hinted; otherwise the crop reads photoPath and writes to tmpPicture.
		int result = ImageUtil.compressImgCameraAndZoom(photoPath);
		if (result == 5001) {
			showToast("图片过大，请调低照片分辨率");
            System.gc();
		} else {
		    startCropImage(photoPath, tmpPicture);
		}
	}

	@Override
	protected void photoResult(String photoPath) {
		// The compressed album copy is written to tmpPicture and then cropped in place.
		int result = ImageUtil.compressImgPhotoAndZoom(photoPath, tmpPicture);
		if (result == 5001) {
			showToast("图片过大，请调低照片分辨率");
            System.gc();
		} else {
		    startCropImage(tmpPicture, tmpPicture);
		}
	}

	@Override
    protected void cropImageResult(String photoPath) {
        // The cropped file fills the selected slot, the draft is saved, and the upload starts for
        // that slot.
        mImageAdapter.setImageItem(mSelectCarImagePosition, photoPath);
        mImageAdapter.notifyDataSetChanged();
        setImageToDB();
        getApp().getHttpUploadManager().startUploadFile(mImageAdapter.getImageItems().get(mSelectCarImagePosition), "https://img.upload.example/upload",WebConfig.getUploadImageHeader(this), WebConfig.getUploadImageBodyParams());
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Non-OK results are ignored entirely, including those for other request codes, since
	    // super is called only inside the OK branch.
	    if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	            case REQUEST_EDIT: {
	                String editPicPath = data.getStringExtra("image_path");
	                mImageAdapter.setImageItem(mSelectCarImagePosition, editPicPath);
	                mImageAdapter.notifyDataSetChanged();
	                setImageToDB();
	                getApp().getHttpUploadManager().startUploadFile(mImageAdapter.getImageItems().get(mSelectCarImagePosition), "https://img.upload.example/upload",WebConfig.getUploadImageHeader(this), WebConfig.getUploadImageBodyParams());
	                break;
	            }
	            default:
	                super.onActivityResult(requestCode, resultCode, data);
	                break;
	        }

	    }
	}
    /**
     * Only new and draft cars are persisted locally; in edit mode nothing is written. The table
     * helper is created on first use and then reused.
     */
    private void setImageToDB(){
        if (getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_CAR || getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR) {
            if (addCarImageTable == null) {
                addCarImageTable = new AddCarImageTable(AddCarImageActivity.this);
            }
            addCarImageTable.setCarImageList(mImageAdapter.getImageItems());
        }

    }
}
