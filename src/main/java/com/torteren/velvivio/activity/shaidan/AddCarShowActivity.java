/*
 * Screen for posting a show entry for the car whose id comes in the intent: text plus pictures up
 * to the session's maximum. The pictures live in the user's ImageSelectSession, which onCreate
 * empties and onStart rereads, so pictures picked in ImageSelectActivity or taken with the camera
 * appear when the user returns. Submitting starts a Timer that runs submitTask every 300 ms on the
 * timer thread. Each run restarts uploads that have not started or have failed, until every
 * picture is finished. Then CarAddShowInterface is called on the main thread through handler, and
 * listener reports the outcome.
 */
package com.torteren.velvivio.activity.shaidan;

import android.app.Activity;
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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddCarShowActivity extends BaseActivity implements View.OnClickListener {
    TextView mNavigationTitel;
    ImageButton mNextBtn;
    ImageButton mBackButton;
    TextView mSubmit;
    GridView pictureGridView;
    LinearLayout addShow;
    PictureAddAdapter pictureAddAdapter;
    ImageSelectSession imageSelectSession;
    EditText content;
    /**
     * Holds 0 when the intent has no "carId" extra.
     */
    int carId;

    /**
     * Request code matched in onActivityResult for a photo written to currentCameraTmpPicture.
     */
    private static final int REQUEST_CAMERA = 0x01;

    //当前拍照的临时路径
    String currentCameraTmpPicture = "";
    //当前拍照的临时ID
    String currentCameraTmpPictureId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_show);
        AndroidBug5497Workaround.assistActivity(this);

        carId = getIntent().getIntExtra("carId", 0);
        imageSelectSession = getUserSession().getImageSelectSession();
        // Clears selections left in the shared session from earlier use, so each visit starts with
        // no pictures.
        imageSelectSession.delSelectedImageAll();
        initView();
        initEvent();


    }

    /**
     * Runs on first show and on every return from the picker or preview screens, rebuilding the
     * adapter from the session so adds and removals made there appear.
     */
    @Override
    protected void onStart() {
        super.onStart();
        pictureAddAdapter.setSelectedImageItem(imageSelectSession.getSelectedImageItem());
        pictureAddAdapter.notifyDataSetChanged();
    }

    private void initView() {
        mNavigationTitel = (TextView) findViewById(R.id.layout_navigation_bar_text);
        mNavigationTitel.setText(getText(R.string.add_car_show));
        mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
        mNextBtn.setImageResource(R.drawable.btn_submit);
        mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);

        mSubmit = (TextView) findViewById(R.id.activity_add_car_show_submit);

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
        mSubmit.setOnClickListener(this);
    }

    /**
     * Shows the selected pictures followed by one add tile while fewer than the maximum are
     * chosen.
     */
    class PictureAddAdapter extends BaseAdapter {
        LinkedHashMap<String, ImageItem> selectedImageItem;
        List<ImageItem> selectedImageItemList;

        /**
         * Keeps the session's map and copies its values into a list in insertion order, giving
         * getView access by position.
         */
        public void setSelectedImageItem(LinkedHashMap<String, ImageItem> selectedImageItem) {
            this.selectedImageItem = selectedImageItem;
            selectedImageItemList = new ArrayList<ImageItem>();
            for (ImageItem i : selectedImageItem.values()) {
                selectedImageItemList.add(i);
            }
        }

        /**
         * Returns 0 when nothing is selected, which leaves the grid empty so the separate add
         * button is used. With n pictures it returns n + 1 to make room for the add tile, or n
         * once n reaches the maximum. For example, with a maximum above 3, three pictures give 4
         * cells.
         */
        @Override
        public int getCount() {
            int size = 0;
            if (selectedImageItem != null && selectedImageItem.size() != 0) {
                if (selectedImageItem.size() >= ImageSelectSession.IMAGE_ITEM_MAX_SELECTED) {
                    size = selectedImageItem.size();
                } else {
                    size = selectedImageItem.size() + 1;
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_select_add, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image_select_add_image);
            // Both collections are set together in setSelectedImageItem, so their sizes agree
            // here; a position equal to this count is the add tile, matching getCount.
            int selectedCount = selectedImageItem.size();
            if (selectedCount < ImageSelectSession.IMAGE_ITEM_MAX_SELECTED && position == selectedCount) {
                imageView.setImageResource(R.drawable.btn_add_image);
                convertView.setOnClickListener(selectImageListener);
            } else {
                ImageItem item = selectedImageItemList.get(position);
                ImageLoaderManager.getLoader().displayImage(item.getImageUri(), imageView, ImageLoaderManager.getNoCacheOptions());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview screen reads its start index and list from the session, not
                        // from the intent.
                        imageSelectSession.setCurrentPreviewImageItemIndex(position);
                        imageSelectSession.setCurrentPreviewImageItemList(selectedImageItemList);
                        Intent intent = new Intent(AddCarShowActivity.this, ImageSelectPreviewActivity.class);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        View.OnClickListener selectImageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCarShowActivity.this, ImageSelectActivity.class);
                startActivity(intent);
            }
        };
    }


    /**
     * A single counter for all pictures in one submit, reset on each submit; every restart of an
     * unstarted or failed upload adds one.
     */
    int uploadImageErrorCount = 0;


    /**
     * submitTask gives up once the counter equals this value.
     */
    private static final int UPLOAD_IMAGE_ERROR_MAX = 3;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_navigation_bar_back:
                finish();
                break;
            case R.id.activity_add_car_show_submit:
            case R.id.layout_navigation_bar_next:
                // Final so the TimerTask can read it. The text is captured once here, so edits
                // made during submission are not sent.
                final String contentStr = content.getText().toString();
                if (TextUtils.isEmpty(contentStr)) {
                    showToast("内容不能为空");
                } else {
                    if (imageSelectSession.getSelectedImageItemCount() == 0) {
                        showToast("请添加晒单图片");
                    } else {
                        // Cancelling the loading dialog stops the polling timer.
                        showNetLoadingDialog("正在提交", new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                clearSubmitTimer();
                            }
                        });
                        uploadImageErrorCount = 0;
                        submitTimer = new Timer();
                        submitTaskTimer = new TimerTask() {
                            @Override
                            public void run() {
                                submitTask(contentStr);
                            }
                        };
                        // The first run is immediate, then one every 300 ms on the Timer's own
                        // thread rather than the main thread.
                        submitTimer.schedule(submitTaskTimer, 0, 300);
                    }
                }
                break;
            case R.id.activity_add_car_show_add:
                // The grid's add tile applies the same limit; the toast names nine pictures.
                if (imageSelectSession.getSelectedImageItemCount() >= ImageSelectSession.IMAGE_ITEM_MAX_SELECTED) {
                    showToast("最多能选9张图片");
                    return;
                }
                Intent intent = new Intent(this, ImageSelectActivity.class);
                startActivity(intent);
                break;
        }
    }

    Timer submitTimer;
    TimerTask submitTaskTimer;

    /**
     * Synchronized, like the check in submitTask, so a dialog cancel and the final step cannot
     * both find a live timer. Null fields afterwards mean the submission is over.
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
     * Runs on the timer thread. Each pass checks every selected picture's upload state: 0 and 2
     * restart the upload through sendImageTask, 1 waits, and 3 counts as done. Only a pass that
     * finds every picture in state 3 sends the post.
     */
    private void submitTask(final String content) {
        boolean allImgUploaded = true; //true表示已完成
        Collection<ImageItem> values = imageSelectSession.getSelectedImageItem().values();
        for (ImageItem item : values) {
            switch (item.getUploadState()) {
                case 0:
                case 2:
                    //未开始/上传失败
                    allImgUploaded = false;
                    // With a limit of 3, three restarts bring the counter to 3. The next picture
                    // that needs a restart ends the submit, and the error toast is posted to the
                    // main thread.
                    if (uploadImageErrorCount == UPLOAD_IMAGE_ERROR_MAX) {
                        //提示错误
                        clearSubmitTimer();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissNetLoadingDialog();
                                showToast("上传图片失败，请稍后重试");
                            }
                        });
                        // This return leaves the whole pass, not just the switch, so no further
                        // pictures are touched.
                        return;
                    } else {
                        //重试
                        uploadImageErrorCount++;
                        imageSelectSession.sendImageTask(item);
                    }
                    break;
                case 1:
                    allImgUploaded = false;
                    break;
                case 3:
                    break;
            }
        }//End ForEach Item
        //图片全部上传完毕
        if (allImgUploaded) {
            // If the dialog was cancelled, the timer is already null and nothing is sent.
            // Otherwise the timer is stopped before the request, so only one pass sends it.
            synchronized (this) {
                if (submitTimer == null) {
                    return;
                }
                clearSubmitTimer();
            }
            final CarAddShowInterface showInterface = new CarAddShowInterface(listener, this);
            // The request is started on the main thread through handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showInterface.request(carId, content, imageSelectSession.selectedPictureToList());
                }
            });
        }

    }


    /**
     * For a camera result, the photo at currentCameraTmpPicture is decoded with inSampleSize 6 and
     * rotated by the angle ImageUtil.readPictureDegree reads from the file. It is then rewritten
     * in place as JPEG at quality 80 and added to the session as a confirmed item whose upload
     * starts at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inSampleSize = 6;
                    Bitmap image = BitmapFactory.decodeFile(currentCameraTmpPicture, op);
                    if (image != null) {
                        int degree = ImageUtil.readPictureDegree(currentCameraTmpPicture);
                        Bitmap rotatedImage = ImageUtil.rotatingImageView(degree, image);

                        FileOutputStream stream = null;
                        try {
                            stream = new FileOutputStream(currentCameraTmpPicture);
                            if (rotatedImage.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
                                stream.flush();
                                stream.close();
                                ImageItem imageItem = new ImageItem();
                                imageItem.setType(1);
                                imageItem.setImageId(currentCameraTmpPictureId);
                                imageItem.setImageUri("file://" + currentCameraTmpPicture);
                                imageItem.setConfirm(true);
                                imageSelectSession.sendImageTask(imageItem);
                                imageSelectSession.addSelectedImageItem(imageItem);
                            }
                        } catch (Exception e) {

                        } finally {
                            // Runs on every path; after a successful compress the stream was
                            // already closed, and any error from closing again is ignored.
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    private static final int MSG_SUBMIT_FAILED = 0x00;
    private static final int MSG_SUBMIT_SUCCESS = 0x01;

    /**
     * The UI work in both callbacks is posted through handler. Success broadcasts the
     * msg_shaidan_success action, then finishes the activity.
     */
    HttpListener listener = new HttpListener() {
        @Override
        public void sendCaseShowSuccess() {
            dismissNetLoadingDialog();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast("晒单成功");
                    Intent broadcast = new Intent();
                    broadcast.setAction("msg_shaidan_success");
                    sendBroadcast(broadcast);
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
     * Created during activity construction on the main thread, so the runnables posted to it run
     * on the main looper.
     */
    Handler handler = new Handler();
}
