/*
 * Collects a new essence post (cover image, title, text and list layout) into the app-wide draft
 * from getApp().getAddEssence(), then submits it. One header holder is shared by all three list
 * adapters; it writes title and text into the draft as they are typed and lets the user switch the
 * layout. Picking a cover goes from the dialog to the camera or gallery, then cropping, then
 * AddCarEditImageActivity, and the path that screen returns becomes the draft's cover. Submit
 * checks the draft and uploads the cover with up to three sends. It then stores the returned URL
 * and sends the add request; on success it clears the draft and sends a broadcast.
 */
package com.torteren.velvivio.activity.car.essence;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivio.utils.DeviceInfo;
import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.ProcessImageActivity;
import com.torteren.velvivio.activity.adapter.EssenceAdapter;
import com.torteren.velvivio.activity.adapter.EssenceImageTextAdapter;
import com.torteren.velvivio.activity.adapter.EssenceTwoColumnAdapter;
import com.torteren.velvivio.activity.addcar.AddCarEditImageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.web.entity.ImageSendVO;
import com.torteren.velvivio.web.interfaces.CarAddEssenceInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.ImageSendInterface;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class CarAddEssenceActivity extends ProcessImageActivity {
  /**
   * Holds one adapter per list layout, indexed by IMAGE, TWO_COL and IMG_TXT. The draft's item
   * list mode is used directly as the index, so it must stay in the range 0 to 2.
   */
  EssenceAdapter[] adapters = new EssenceAdapter[3];
  RecyclerView mEssenceList;

  private Uri imageUri;
  private static final int IMAGE = 0;
  private String tmpPicture = null;
  /**
   * Counts cover upload sends for the current submit. It is set to 1 before the first send and
   * compared against 3 in uploadImageFailure.
   */
  private int mImageErrorSize = 0;
  private static final int REQUEST_ADD = 1; // 添加图片
  private static final int TWO_COL = 1;
  private static final int IMG_TXT = 2;

  TextView mNavigationTitle;
  ImageButton mNextBtn, mBackButton;
  private ImageSendInterface mImageSendInterface;
  HeaderViewHolder headerViewHolder;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_car_add_essence);

    initView();
    initData();
    initEvent();
  }

  private void initView() {
    mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
    mNavigationTitle.setText(getText(R.string.car_add_essence));

    mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
    mNextBtn.setImageResource(R.drawable.btn_submit);

    mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);

    mEssenceList = (RecyclerView) findViewById(R.id.activity_car_add_essence_list);
  }

  private void initData() {
    LinearLayoutManager lm = new LinearLayoutManager(this);
    mEssenceList.setLayoutManager(lm);
    // The same header holder is added to all three adapters and marked non-recyclable. Switching
    // adapters therefore keeps the same cover, title and text views instead of rebuilding them.
    View headerView = getLayoutInflater().inflate(R.layout.item_add_essence_title, mEssenceList, false);
    headerViewHolder = new HeaderViewHolder(headerView);
    headerViewHolder.setIsRecyclable(false);
    adapters[IMAGE] = new EssenceAdapter(this);
    adapters[IMAGE].addHeaderView(-1, headerViewHolder);

    adapters[TWO_COL] = new EssenceTwoColumnAdapter(this);
    adapters[TWO_COL].addHeaderView(-1, headerViewHolder);
    adapters[IMG_TXT] = new EssenceImageTextAdapter(this);
    adapters[IMG_TXT].addHeaderView(-1, headerViewHolder);
    // Starts in whatever layout the draft last held, so reopening the screen restores the user's
    // choice.
    mEssenceList.setAdapter(adapters[getApp().getAddEssence().getItemListMode()]);
  }

  private void initEvent() {
    mNextBtn.setOnClickListener(clickListener);
    mBackButton.setOnClickListener(clickListener);
  }

  public void getLocalPicturePath() {
    // Uses a fixed file name under the store path, so each new cover pick overwrites the previous
    // temporary file. It is set before the dialog opens so that both the camera and the crop step
    // have a target.
    tmpPicture = DeviceInfo.getStorePath(this) + "/" + "niuerCar_car_essence_cover.jpg";
  }

  public void showCommitImageDialog() {
    AlertDialog.Builder listBuilder = new AlertDialog.Builder(this);
    List<String> items = new ArrayList<String>();
    items.add("拍照上传");
    items.add("相册选择");
    getLocalPicturePath();
    listBuilder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        // Item 0 is the camera and item 1 the gallery, in the order the items were added to the
        // list.
        switch (which) {
          case 0:
            startCamera(tmpPicture);
            break;
          case 1:
            startPhoto();
            break;
          default:
            break;
        }
      }
    });
    listBuilder.create();
    listBuilder.show();
  }

  @Override
  protected void cameraResult(final String photoPath) {
    int result = ImageUtil.compressImgCameraAndZoom(photoPath);
    // The compress helper returning 5001 stops the flow with a toast asking the user to lower the
    // camera's photo quality. Any other result sends the photo on to cropping.
    if (result == 5001) {
      showToast("图片过大，请设置拍照图片质量");
    } else {
      startCropImage(photoPath, tmpPicture);
    }
  }

  @Override
  protected void photoResult(final String photoPath) {
    startCropImage(photoPath, tmpPicture);
  }

  @Override
  protected void cropImageResult(final String photoPath) {
    // The cropped image goes through the edit screen first, and its result comes back under
    // REQUEST_ADD in onActivityResult.
    Intent intent = new Intent(this, AddCarEditImageActivity.class);
    intent.putExtra("image_path", photoPath);
    startActivityForResult(intent,REQUEST_ADD);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK are dropped without reaching the superclass. OK results with
    // any request code except REQUEST_ADD are passed up.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_ADD:
          String addPicPath = data.getStringExtra("image_path");
          // The path is stored in the draft, which is what the submit check reads, and is also
          // shown in the header.
          getApp().getAddEssence().setCover(addPicPath);
          headerViewHolder.showBitmap(addPicPath);
          break;
        default:
          super.onActivityResult(requestCode, resultCode, data);
          break;
      }

    }
  }

  class HeaderViewHolder extends RecyclerView.ViewHolder {
    ImageView background, avatar;
    TextView name;
    EditText title, content;
    LinearLayout listMode;
    ImageButton listMode1, listMode2, listMode3;
    Handler handler = new Handler();

    public HeaderViewHolder(View itemView) {
      super(itemView);
      background = (ImageView) itemView.findViewById(R.id.item_add_essence_head_cover);
      avatar = (ImageView) itemView.findViewById(R.id.item_add_essence_head_avatar);
      name = (TextView) itemView.findViewById(R.id.item_add_essence_head_name);
      title = (EditText) itemView.findViewById(R.id.item_add_essence_head_title);
      content = (EditText) itemView.findViewById(R.id.item_add_essence_head_content);
      listMode = (LinearLayout) itemView.findViewById(R.id.item_add_essence_head_list_mode);
      listMode1 = (ImageButton) itemView.findViewById(R.id.item_add_essence_head_list_mode_1);
      listMode2 = (ImageButton) itemView.findViewById(R.id.item_add_essence_head_list_mode_2);
      listMode3 = (ImageButton) itemView.findViewById(R.id.item_add_essence_head_list_mode_3);

      initData();
      initEvent();
    }

    private void initData() {
      // Restores the draft's cover, title and text into the header, since the draft is held
      // outside this screen.
      if (!TextUtils.isEmpty(getApp().getAddEssence().getCover())) {
        showBitmap(getApp().getAddEssence().getCover());
      }
      ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(getApp().getUserInfo().getAvatar(), "type=u200&wf=2"), avatar);
      avatar.setVisibility(View.GONE);
      name.setText(getApp().getUserInfo().getName());

      background.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showCommitImageDialog();
        }
      });

      // Replacing a null or empty value with "" lets the focus handlers call length() on the
      // stored title and text.
      if (TextUtils.isEmpty(getApp().getAddEssence().getTitle())) {
        getApp().getAddEssence().setTitle("");
      }

      if (TextUtils.isEmpty(getApp().getAddEssence().getRemark())) {
        getApp().getAddEssence().setRemark("");
      }

      title.setText(getApp().getAddEssence().getTitle());
      content.setText(getApp().getAddEssence().getRemark());
    }

    private void initEvent() {
      title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            // After a 100 ms delay, puts the cursor at the end of the stored title and opens the
            // keyboard.
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                title.requestFocus();
                title.setSelection(getApp().getAddEssence().getTitle().length());
                showImm(v);
              }
            }, 100);
          }
        }
      });
      title.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Writes each edit straight into the draft, so the draft holds the current title even if
          // the screen is left without submitting.
          getApp().getAddEssence().setTitle(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });


      content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                content.requestFocus();
                content.setSelection(getApp().getAddEssence().getRemark().length());
                showImm(v);
              }
            }, 100);
          }
        }
      });
      content.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          getApp().getAddEssence().setRemark(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      });


      listMode1.setOnClickListener(onListModeClickListener);
      listMode2.setOnClickListener(onListModeClickListener);
      listMode3.setOnClickListener(onListModeClickListener);

      // Highlights the icon for the saved mode; the other two keep the images set in the layout.
      switch (getApp().getAddEssence().getItemListMode()) {
        case IMAGE:
          listMode1.setImageResource(R.drawable.mode1_sel);
          break;
        case TWO_COL:
          listMode2.setImageResource(R.drawable.mode2_sel);
          break;
        case IMG_TXT:
          listMode3.setImageResource(R.drawable.mode3_sel);
          break;
      }
    }

    View.OnClickListener onListModeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int id = v.getId();
        // All three icons are reset before the clicked one is highlighted, so only one shows as
        // selected. The chosen mode is saved in the draft and its adapter is swapped in.
        listMode1.setImageResource(R.drawable.mode1);
        listMode2.setImageResource(R.drawable.mode2);
        listMode3.setImageResource(R.drawable.mode3);
        switch (id) {
          case R.id.item_add_essence_head_list_mode_1:
            getApp().getAddEssence().setItemListMode(IMAGE);
            listMode1.setImageResource(R.drawable.mode1_sel);
            mEssenceList.setAdapter(adapters[IMAGE]);
            break;
          case R.id.item_add_essence_head_list_mode_2:
            getApp().getAddEssence().setItemListMode(TWO_COL);
            listMode2.setImageResource(R.drawable.mode2_sel);
            mEssenceList.setAdapter(adapters[TWO_COL]);
            break;
          case R.id.item_add_essence_head_list_mode_3:
            getApp().getAddEssence().setItemListMode(IMG_TXT);
            listMode3.setImageResource(R.drawable.mode3_sel);
            mEssenceList.setAdapter(adapters[IMG_TXT]);
            break;
        }
      }
    };

    public void showBitmap(String imagePath) {
      // Decodes the whole file at its full size on every call.
      Bitmap image = BitmapFactory.decodeFile(imagePath);
      background.setImageBitmap(image);
    }

    public void saveDraft() {
      // Copies both fields into the draft, the same values the text watchers already write on each
      // change.
      getApp().getAddEssence().setTitle(title.getText().toString());
      getApp().getAddEssence().setRemark(content.getText().toString());
    }
  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      switch (v.getId()) {
        case R.id.layout_navigation_bar_next:
          // Checks run in this order: cover, title, at least two sorted cars, then text. The first
          // check that fails shows its toast and stops the submit. saveDraft runs before the title
          // check so that the draft matches the fields.
          if (TextUtils.isEmpty(getApp().getAddEssence().getCover())) {
            showToast("请选择专题封面");
            return;
          }

          headerViewHolder.saveDraft();
          if (TextUtils.isEmpty(getApp().getAddEssence().getTitle())) {
            showToast("请输入标题");
            return;
          }

          if (getApp().getAddEssence().getSortCar()<2) {
            showToast("请选择至少2辆车辆");
            return;
          }

          if (TextUtils.isEmpty(getApp().getAddEssence().getRemark())) {
            showToast("请输入内容");
            return;
          }

          showNetLoadingDialog(getText(R.string.network_submit).toString());
          if (mImageSendInterface == null) {
            mImageSendInterface = new ImageSendInterface(httpListener, CarAddEssenceActivity.this);
          }
          try {
            // Resets the send count to 1 for this submit's first send.
            mImageErrorSize = 1;
            mImageSendInterface.sendImage(getApp().getAddEssence().getCover());
          } catch (FileNotFoundException e) {
            dismissNetLoadingDialog();
            showToast("专题封面图片错误，请重新选择");
          }
          break;
        case R.id.layout_navigation_bar_back:
          // Saves the fields so the draft keeps them after the screen closes.
          headerViewHolder.saveDraft();
          finish();
          break;
      }
    }
  };

  HttpListener httpListener = new HttpListener() {
    @Override
    public void uploadImageSuccess(final ImageSendVO imageSendVO) {
      // Stores the returned cover URL in the draft; the add request is sent only after the upload
      // has succeeded.
      getApp().getAddEssence().setCoverUrl(imageSendVO.getUrl());
      CarAddEssenceInterface carAddEssenceInterface = new CarAddEssenceInterface(httpListener, CarAddEssenceActivity.this);
      carAddEssenceInterface.request();
    }

    @Override
    public void uploadImageFailure(final String content, final String path) {
      // Retries until three sends have failed: count 1 fails and becomes 2 with a resend, that
      // fails and becomes 3 with a resend, and that failure stops with a toast.
      if (mImageErrorSize == 3) {
        dismissNetLoadingDialog();
        showToast("上传图片失败，请重试");
      } else {
        mImageErrorSize++;
        try {
          mImageSendInterface.sendImage(getApp().getAddEssence().getCover());
        } catch (FileNotFoundException e) {
          dismissNetLoadingDialog();
          showToast("专题封面图片错误，请重新选择");
        }
      }
    }

    @Override
    public void getAddEssenceSuccess(){
      dismissNetLoadingDialog();
      // Clears the draft so the next add screen starts empty, then broadcasts
      // msg_send_essence_success and closes.
      getApp().setAddEssence(null);
      Intent msg = new Intent();
      msg.setAction("msg_send_essence_success");
      sendBroadcast(msg);
      finish();
    }

    @Override
    public void getAddEssenceFailure(final String errorMsg, final int errorcode) {
      dismissNetLoadingDialog();
      showToast(errorMsg);
    }

  };

}
