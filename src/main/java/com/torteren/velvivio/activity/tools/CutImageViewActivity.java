/*
 * Lets the user crop a picture to a fixed width-to-height ratio and saves the crop as a JPEG file
 * for the screen that started it. onCreate reads the ratio, the optional output width and the
 * target path from the intent, and then loads the source picture into the clipping layout. If the
 * picture is too large to load, the screen closes at once. Tapping next crops, optionally scales
 * down, writes the file and finishes with a result code. Tapping back just finishes.
 */
package com.torteren.velvivio.activity.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.views.ClipImageLayout;

import java.io.FileOutputStream;

public class CutImageViewActivity extends BaseActivity {
    ImageButton mNextBtn,mBackButton;
    TextView mNavigationTitle;
    public static final String IMAGE_CUT_FILE_PATH = "image_cut_file_path";
    public static final String IMAGE_SRC_PATH = "image_src_path";
    // 图片裁剪后输出的宽度
    int outputWidth = 0;
    private ClipImageLayout mClipImageLayout;
    
    // 图片裁剪比例高度
    int cutRectH = 3;
    // 图片裁剪比例宽度
    int cutRectW = 4;
    // 裁剪后的图的保存路径
    private String cutBitmapPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_image);
        // The defaults give a 4:3 crop (width weight 4, height weight 3), and an outputX of 0
        // keeps the cropped width unchanged; the save path has no default, so callers must pass
        // IMAGE_CUT_FILE_PATH.
        cutRectH = getIntent().getIntExtra("weightH", 3);
        cutRectW = getIntent().getIntExtra("weightW", 4);
        outputWidth = getIntent().getIntExtra("outputX", 0);
        cutBitmapPath = getIntent().getStringExtra(IMAGE_CUT_FILE_PATH);

        initView();
        initEvent();
    }

    private void initView() {
        // 标题
        mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
        mNavigationTitle.setText(getText(R.string.image_cut));
        // 设置下一步的按钮
        mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
        mNextBtn.setImageResource(R.drawable.btn_submit);
        // 设置返回按钮
        mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.activity_cut_image_image);
        // 5001: 图片过大导致内存不足
        if(mClipImageLayout.setBitmapPath(getIntent().getStringExtra(IMAGE_SRC_PATH)) == ClipImageLayout.ERROR_OUT_OF_MEMORY) {
            showToast("图片过大，请设置拍照图片质量");
            finish();
            return;
        }
        // The width weight goes to the horizontal side and the height weight to the vertical side,
        // so weightW=16 and weightH=9 give a wide crop box.
        mClipImageLayout.setHorizontalWeight(cutRectW);
        mClipImageLayout.setVerticalWeight(cutRectH);
    }
    
    private void initEvent() {
        mNextBtn.setOnClickListener(onClickListener);
        mBackButton.setOnClickListener(onClickListener);
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.layout_navigation_bar_next:
                Bitmap bitmap = mClipImageLayout.clip();
                int quality = 100;
                // The crop is only scaled down, never up, keeping its aspect ratio; for example, a
                // 1200x900 crop with outputX 600 gets zoom 0.5 and becomes 600x450, and Math.max
                // keeps a very flat crop at least 1 pixel high.
                if(outputWidth > 0 && outputWidth < bitmap.getWidth()) {
                    float zoomFloat = outputWidth/(float)bitmap.getWidth();
                    int outputHeight = Math.max(1, (int) (bitmap.getHeight()*zoomFloat));
                    bitmap = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, true);
                }
                boolean saved = false;
                FileOutputStream out = null;
                try {  
                    // Any exception while opening or writing the file leaves saved false, and the
                    // finally block closes the stream on that path too.
                    out = new FileOutputStream(cutBitmapPath);  
                    if(bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)){  
                        out.flush();  
                        out.close();  
                        saved = true;
                    }  
                } catch (Exception e) {
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {}
                    }
                }
                // The launching intent is returned unchanged, so the caller already knows the
                // output path and only needs to check RESULT_OK against RESULT_CANCELED.
                Intent intent = getIntent();
                setResult(saved ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.layout_navigation_bar_back:
                finish();
            default:
                break;
            }
        }
    };
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }
}
