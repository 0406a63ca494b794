/*
 * Gives subclasses three image sources: camera capture to a given file, a gallery pick and an
 * in-app crop. Each is started for result with its own request code, and each successful result
 * goes to an overridable hook that does nothing by default. The camera path is kept in a field and
 * saved in instance state, because the capture result carries no path and the activity may be
 * recreated while the camera is open. Results other than RESULT_OK are dropped before any hook
 * runs.
 */
package com.torteren.velvivio.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.velvivio.utils.DeviceInfo;
import com.velvivio.utils.Utils;
import com.torteren.velvivio.activity.tools.CutImageViewActivity;

import java.io.File;

/**
 * 拍照、相册选择、裁剪图片的基类. 请求码从101起, 子类自己的请求码(1-5)不会与之冲突.
 */
public abstract class ProcessImageActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_PHOTO = 102;
    private static final int REQUEST_CROP = 103;

    private static final String KEY_CAMERA_PATH = "process_image_camera_path";

    // 拍照输出的路径
    private String mCameraPath;

    protected void startCamera(String outPath) {
        mCameraPath = outPath;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight to this file, which is why cameraResult later receives the
        // stored path rather than data from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到相机");
        }
    }

    protected void startPhoto() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    protected void startCropImage(String srcPath, String outPath) {
        Intent intent = new Intent(this, CutImageViewActivity.class);
        // Asks the crop screen for a 4:3 width-to-height frame with 800 as outputX.
        intent.putExtra("weightH", 3);
        intent.putExtra("weightW", 4);
        intent.putExtra("outputX", 800);
        intent.putExtra(CutImageViewActivity.IMAGE_SRC_PATH, srcPath);
        intent.putExtra(CutImageViewActivity.IMAGE_CUT_FILE_PATH, outPath);
        startActivityForResult(intent, REQUEST_CROP);
    }

    protected void cameraResult(String photoPath) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CAMERA_PATH, mCameraPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path already set in this instance takes precedence over the saved one.
        if (mCameraPath == null) {
            mCameraPath = savedInstanceState.getString(KEY_CAMERA_PATH);
        }
    }

    protected void photoResult(String photoPath) {
    }

    protected void cropImageResult(String photoPath) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case REQUEST_CAMERA:
            cameraResult(mCameraPath);
            break;
        case REQUEST_PHOTO:
            if (data != null && data.getData() != null) {
                // Resolves the picked content URI to a file path through the helper, using a fixed
                // temporary file under the store path. A null result means the image could not be
                // read.
                String path = Utils.getFileFormImageUri(this, data.getData(), DeviceInfo.getStorePath(this) + "/niuerCar_photo_tmp.jpg");
                if (path != null) {
                    photoResult(path);
                } else {
                    showToast("图片读取失败");
                }
            }
            break;
        case REQUEST_CROP:
            // The cropped file's path comes back as an extra under the same key used to request
            // it.
            cropImageResult(data.getStringExtra(CutImageViewActivity.IMAGE_CUT_FILE_PATH));
            break;
        default:
            break;
        }
    }
}
