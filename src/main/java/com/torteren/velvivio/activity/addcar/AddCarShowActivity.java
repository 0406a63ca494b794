/*
 * Lets the user write a car show post, attach up to nine pictures and submit it once every picture
 * has finished uploading. Picked pictures live in the shared ImageSelectSession, which is cleared
 * on create and reread into the grid adapter on every onStart, so returning from the picker or
 * preview screens refreshes the grid. Pressing submit starts a Timer that calls submitTask every
 * 300 ms; that method retries failed uploads and sends the post through CarAddShowInterface once
 * all are done. Network callbacks post their UI work to a Handler created with the activity.
 */
package com.torteren.velvivio.activity.addcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.tools.AndroidBug5497Workaround;
import com.torteren.velvivio.activity.tools.imageSelect.ImageItem;
import com.torteren.velvivio.activity.tools.imageSelect.ImageSelectActivity;
import com.torteren.velvivio.activity.tools.imageSelect.ImageSelectPreviewActivity;
import com.torteren.velvivio.activity.tools.imageSelect.ImageSelectSession;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.web.interfaces.CarAddShowInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddCarShowActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code matched in onActivityResult for a photo taken with the camera.
	 */
	private static final int REQUEST_CAMERA = 1;

	ImageButton mBackButton;
	ImageButton mNextBtn;
	TextView mNavigationTitel;
	GridView pictureGridView;
	LinearLayout addShow;
	EditText content;
	ImageSelectSession imageSelectSession;
	PictureAddAdapter pictureAddAdapter;

	/**
	 * Path of the camera photo file that onActivityResult decodes, rewrites and adds to the
	 * selection; the id below becomes that item's image id.
	 */
	String currentCameraTmpPicture = "";
	String currentCameraTmpPictureId = "";

	/**
	 * Id read from the launching intent (0 when absent) and sent along with the post.
	 */
	int caseId;

	Timer submitTimer;
	TimerTask submitTaskTimer;

	private static final int MSG_SUBMIT_FAILED = 0;
	private static final int MSG_SUBMIT_SUCCESS = 1;
	/**
	 * Retry budget shared by all images over one submit run; it is reset to 0 each time submit is
	 * pressed, not per image.
	 */
	private static final int UPLOAD_IMAGE_ERROR_MAX = 3;
	int uploadImageErrorCount = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car_show);
		AndroidBug5497Workaround.assistActivity(this);

		caseId = getIntent().getIntExtra("caseId", 0);
		imageSelectSession = getUserSession().getImageSelectSession();

		// Starts each screen with an empty selection, so pictures left over in the session from an
		// earlier use are not shown or uploaded.
		imageSelectSession.delSelectedImageAll();

		initView();
		initEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the adapter's list from the session every time the screen becomes visible,
		// picking up pictures added or removed in other activities.
		pictureAddAdapter.setSelectedImageItem(imageSelectSession
				.getSelectedImageItem());
		pictureAddAdapter.notifyDataSetChanged();
	}

	private void initView() {
		mNavigationTitel = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitel.setText(getText(R.string.add_car_show));

		mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
		mNextBtn.setImageResource(R.drawable.btn_submit);

		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);

		pictureGridView = (GridView) findViewById(R.id.activity_add_car_show_gridview);

		content = (EditText) findViewById(R.id.activity_add_car_show_content);

		addShow = (LinearLayout) findViewById(R.id.activity_add_car_show_add);

		pictureAddAdapter = new PictureAddAdapter();
		pictureGridView.setAdapter(pictureAddAdapter);
	}

	private void initEvent() {
		mBackButton.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		addShow.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.layout_navigation_bar_back:
			finish();
			break;
		case R.id.layout_navigation_bar_next:
			final String contentStr = content.getText().toString();
			// Text and at least one picture are both required; either check failing just shows a
			// toast and leaves the form as it is.
			if (TextUtils.isEmpty(contentStr)) {
				showToast("内容不能为空");
				break;
			}
			if (imageSelectSession.getSelectedImageItemCount() == 0) {
				showToast("请添加晒单图片");
				break;
			}
			showNetLoadingDialog("正在提交", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the loading dialog stops the polling, so no post is sent after
					// the user backs out.
					clearSubmitTimer();
				}
			});

			uploadImageErrorCount = 0;

			// Poll the upload state every 300 ms until all images are uploaded
			submitTimer = new Timer();
			submitTaskTimer = new TimerTask() {
				@Override
				public void run() {
					submitTask(contentStr);
				}
			};
			// First run has no delay; later runs follow every 300 ms on the Timer's own thread,
			// not the UI thread.
			submitTimer.schedule(submitTaskTimer, 0, 300);
			break;
		case R.id.activity_add_car_show_add:
			// Caps the selection at nine pictures, the same limit the grid adapter uses for
			// showing its add cell.
			if (imageSelectSession.getSelectedImageItemCount() >= 9) {
				showToast("最多能选9张图片");
				break;
			}

			Intent intent = new Intent(AddCarShowActivity.this,
					ImageSelectActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Synchronized so a cancel from the dialog and a clear from the timer thread cannot
	 * interleave; after it runs both fields are null, which submitTask reads as already stopped.
	 */
	private synchronized void clearSubmitTimer() {
		if (submitTaskTimer != null) {
			submitTaskTimer.cancel();
			submitTaskTimer = null;
		}
		if (submitTimer != null) {
			submitTimer.cancel();
			submitTimer = null;
		}
	}

	/**
	 * Runs on the timer thread. Items in state 3 count as finished, state 1 only marks the set as
	 * unfinished, and states 0 or 2 start a new upload through sendImageTask while budget remains.
	 * Example: one item in state 2 on four ticks in a row uses the three retries on the first
	 * three ticks and stops the submit on the fourth.
	 */
	private void submitTask(String content) {
		boolean allImgUploaded = true;
		Iterator<ImageItem> it = imageSelectSession.getSelectedImageItem()
				.values().iterator();
		while (it.hasNext()) {
			ImageItem one = it.next();
			int state = one.getUploadState();
			if (state == 3) {
				continue;
			} else if (state == 0 || state == 2) {
				allImgUploaded = false;
				if (uploadImageErrorCount == UPLOAD_IMAGE_ERROR_MAX) {
					clearSubmitTimer();
					dismissNetLoadingDialog();
					// The toast is posted to the main-thread handler because this method runs on
					// the timer thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showToast("上传图片失败，请稍后重试");
						}
					});
				} else {
					uploadImageErrorCount++;
					imageSelectSession.sendImageTask(one);// 重试
				}
			} else if (state == 1) {
				allImgUploaded = false;
			}
		}

		if (allImgUploaded) {
			// Checking for a null timer under the lock means the post is sent once only, even if a
			// tick runs after the timer was cleared by a cancel or an earlier tick.
			synchronized (this) {
				if (submitTimer == null) {
					return;
				}
				clearSubmitTimer();
			}
			CarAddShowInterface interfacee = new CarAddShowInterface(listener,
					AddCarShowActivity.this);
			// Sends the text together with the list the session builds from the selected pictures;
			// the result arrives through listener.
			interfacee.request(caseId, content,
					imageSelectSession.selectedPictureToList());
		}
	}

	/**
	 * Callbacks for the post request; each dismisses the loading dialog and hands the toast to
	 * handler, so the toast and finish run on the main thread.
	 */
	HttpListener listener = new HttpListener() {
		@Override
		public void sendCaseShowSuccess() {
			dismissNetLoadingDialog();
			handler.post(new Runnable() {
				@Override
				public void run() {
					showToast("晒单成功");
					finish();
				}
			});
		}

		@Override
		public void sendCaseShowFailure(final String erroMsg) {
			dismissNetLoadingDialog();
			handler.post(new Runnable() {
				@Override
				public void run() {
					showToast(erroMsg);
				}
			});
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so the runnables it receives
	 * run there.
	 */
	Handler handler = new Handler();

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA: {
				// The photo is decoded subsampled to keep memory low, turned upright using the
				// angle read from the file, and written back over the same path as JPEG at quality
				// 80.
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 6;
				final Bitmap image = BitmapFactory.decodeFile(
						currentCameraTmpPicture, options);
				if (image != null) {
					int degree = ImageUtil
							.readPictureDegree(currentCameraTmpPicture);
					Bitmap correctBmp = ImageUtil.rotatingImageView(degree,
							image);

					FileOutputStream out = null;
					try {
						out = new FileOutputStream(
								currentCameraTmpPicture);
						// The item is only built when compression succeeds; any exception is
						// swallowed, so a failed write simply adds no picture.
						if (correctBmp.compress(Bitmap.CompressFormat.JPEG, 80,
								out)) {
							out.flush();
							out.close();

							final ImageItem addItem = new ImageItem();
							addItem.setType(1);
							addItem.setImageId(currentCameraTmpPictureId);
							addItem.setImageUri("file://"
									+ currentCameraTmpPicture);
							addItem.setConfirm(true);
							// Upload starts before the item joins the selection, so submitTask
							// later finds it in progress or finished.
							imageSelectSession.sendImageTask(addItem);
							imageSelectSession.addSelectedImageItem(addItem);
						}
					} catch (Exception ignore) {
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Exception ignore) {
							}
						}
					}
				}
			}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Grid of selected pictures plus an add cell. It holds the session's map and an ordered copy
	 * of its values, so grid positions follow the map's insertion order.
	 */
	class PictureAddAdapter extends BaseAdapter {
		List<ImageItem> selectedImageItemList;
		LinkedHashMap<String, ImageItem> selectedImageItem;

		/**
		 * Must be called before the grid draws a picture cell, since getView reads both fields
		 * without a null check; onStart does this each time.
		 */
		public void setSelectedImageItem(
				LinkedHashMap<String, ImageItem> selectedImageItem) {
			this.selectedImageItem = selectedImageItem;
			this.selectedImageItemList = new ArrayList<ImageItem>();
			Iterator<ImageItem> it = selectedImageItem.values().iterator();
			while (it.hasNext()) {
				ImageItem one = it.next();
				selectedImageItemList.add(one);
			}
		}

		/**
		 * Empty selection gives no cells at all, nine or more give one cell per picture, and
		 * anything between adds one trailing add cell. Example: four pictures give five cells,
		 * with position 4 the add cell.
		 */
		@Override
		public int getCount() {
			if (selectedImageItem == null || selectedImageItem.size() == 0) {
				return 0;
			} else if (selectedImageItem.size() >= 9) {
				return selectedImageItem.size();
			} else {
				return selectedImageItem.size() + 1;
			}
		}

		@Override
		public Object getItem(final int position) {
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(
						R.layout.item_image_select_add, null);
			}

			final ImageView imageview = (ImageView) v
					.findViewById(R.id.item_image_select_add_image);
			int selecteSize = selectedImageItem.size();
			// The cell after the last picture is the "add" button
			if (selecteSize < 9 && position == selecteSize) {
				ImageLoaderManager.getLoader().displayImage(
						"drawable://" + R.drawable.bg_add_photo, imageview);
				v.setOnClickListener(selectImageListener);
			} else {
				ImageItem item = selectedImageItemList.get(position);
				ImageLoaderManager.getLoader().displayImage(
						item.getImageUri(), imageview,
						ImageLoaderManager.getNoCacheOptions());
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hands the tapped position and the ordered list to the session, where the
						// preview screen reads them.
						imageSelectSession
								.setCurrentPreviewImageItemIndex(position);
						imageSelectSession
								.setCurrentPreviewImageItemList(selectedImageItemList);
						Intent intent = new Intent(AddCarShowActivity.this,
								ImageSelectPreviewActivity.class);
						startActivity(intent);
					}
				});
			}

			return v;
		}

		View.OnClickListener selectImageListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				Intent intent = new Intent(AddCarShowActivity.this,
						ImageSelectActivity.class);
				startActivity(intent);
			}
		};

	}
}
