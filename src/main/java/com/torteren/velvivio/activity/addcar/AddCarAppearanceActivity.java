/*
 * Walks the user through four inspection pages of a car (out, in, base and ctrl) inside one
 * screen, and the navigation title text is the only record of which page is showing. On create,
 * the controller is filled with the configured parts for each page and then with any lists already
 * held in the app's AddCarInfo, and each page's CarComponentView and the tag layout show those
 * descriptors. Tapping a component image or a tag selects its descriptor in the controller and
 * opens an AppearanceCheckDialog. The dialog's image button leads to camera, album, edit or
 * delete, and their results land on the selected descriptor. Next saves the page being left and
 * moves forward, while back moves one page back.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.ProcessImageActivity;
import com.torteren.velvivio.activity.fragment.CarComponentView;
import com.torteren.velvivio.component.db.AddCarImageTable;
import com.torteren.velvivio.config.WebConfig;
import com.torteren.velvivio.ctrl.AddCarAppearanceCtrl;
import com.torteren.velvivio.utils.DensityUtil;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.views.AppearanceCheckDialog;
import com.torteren.velvivio.views.MoreLineLinearLayout;
import com.torteren.velvivio.web.entity.AddCarInfo;
import com.torteren.velvivio.web.entity.CarComponentDescriptor;

import java.util.ArrayList;
import java.util.List;

public class AddCarAppearanceActivity extends ProcessImageActivity{

	/**
	 * Every handler compares this text with the four page strings to decide the current page, so
	 * setting any other text here leaves every branch chain unmatched and the buttons do nothing.
	 */
	TextView mNavigationTitel;;
	/**
	 * All four views are filled in initView, and a page change only hides one and shows its
	 * neighbour.
	 */
	CarComponentView mShowImageOut,mShowImageIn,mShowImageBase,mShowImageCtrl;
	ImageButton mNextBtn,mBackButton;
	
	MoreLineLinearLayout mMoreLineLinearLayout;
	
	/**
	 * Holds the four descriptor lists and the single selected descriptor. The tap handlers, the
	 * dialog callbacks and the image results all read and write that shared selection.
	 */
	AddCarAppearanceCtrl mAddCarAppearanceCtrl;
	
	/**
	 * Replaced on every tap. The image results and the delete choice write to whichever dialog was
	 * created last, so a dialog must have been opened before them.
	 */
	AppearanceCheckDialog mAppearanceCheckDialog;
	
	/*消息处理*/
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_navigation_bar_back: 
				multiWayFinish();
				break;
			case R.id.layout_navigation_bar_next:
				// Each forward branch switches the tag list and the visible view first and then
				// saves the page being left. The save reads the controller's list, not the view,
				// so the order affects only the screen.
				if(mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_out))){

					mNavigationTitel.setText(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_in));
					mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getInAppearanceItemList());
					mMoreLineLinearLayout.reInitView();
					mShowImageOut.setVisibility(View.GONE);
					mShowImageIn.setVisibility(View.VISIBLE);
					//保存
					getApp().getAddCarInfo().setOutListForDB(AddCarAppearanceActivity.this, mAddCarAppearanceCtrl.getOutList());
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_in))) {

					mNavigationTitel.setText(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_base));
					mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getBaseAppearanceItemList());
					mMoreLineLinearLayout.reInitView();
					mShowImageIn.setVisibility(View.GONE);
					mShowImageBase.setVisibility(View.VISIBLE);
					//保存
					getApp().getAddCarInfo().setInListForDB(AddCarAppearanceActivity.this, mAddCarAppearanceCtrl.getInList());
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_base))) {
					
					mNavigationTitel.setText(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_ctrl));
					mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getCtrlAppearanceItemList());
					mMoreLineLinearLayout.reInitView();
					mShowImageBase.setVisibility(View.GONE);
					mShowImageCtrl.setVisibility(View.VISIBLE);
					//保存
					getApp().getAddCarInfo().setBaseListForDB(AddCarAppearanceActivity.this, mAddCarAppearanceCtrl.getBaseList());
					
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_ctrl))) {
					//保存
					AddCarInfo addCarInfo = getApp().getAddCarInfo();
					// The last page saves the ctrl list and then picks the next screen instead of
					// another page.
					addCarInfo.setCtrlListForDB(AddCarAppearanceActivity.this, mAddCarAppearanceCtrl.getCtrlList());
					
					AddCarImageTable carImageTable = new AddCarImageTable(AddCarAppearanceActivity.this);
					// When the car is not being edited and no car images are stored, the image
					// screen opens and this one finishes. Otherwise the assess screen opens and
					// this activity stays underneath on the ctrl page.
					if(addCarInfo.getAddCarInfoType() != AddCarInfo.EDIT_CAR 
							&& carImageTable.isCarImagesEmpty()){//如果车辆照片为空，调用上传车辆照片页面
						
						Intent intent = new Intent(AddCarAppearanceActivity.this, AddCarImageActivity.class);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(AddCarAppearanceActivity.this, AddCarAssessActivity.class);
						startActivity(intent);
					}
				}
				break;
			}
		}
	};
	
	View.OnClickListener imageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is expected to be the CarComponentDescriptor attached by setDescriptorsAll,
			// and the cast throws for any other tag.
			mAddCarAppearanceCtrl.setSelectCarComponentDescriptor((CarComponentDescriptor)v.getTag());
			
			// When isInputAppearance is true the dialog gets the whole selected descriptor.
			// Otherwise it gets only the tag's p_name.
			if(mAddCarAppearanceCtrl.isInputAppearance()){
				mAppearanceCheckDialog = new AppearanceCheckDialog(AddCarAppearanceActivity.this, R.style.noTitleDialog, mAddCarAppearanceCtrl.getSelectCarComponentDescriptor(), onCtrlDialog);
			}else{
				mAppearanceCheckDialog = new AppearanceCheckDialog(AddCarAppearanceActivity.this, R.style.noTitleDialog, ((CarComponentDescriptor)v.getTag()).getP_name(), onCtrlDialog);
			}
			
			mAppearanceCheckDialog.show();
		}
	};
	
	AppearanceCheckDialog.onCtrlDialog onCtrlDialog = new AppearanceCheckDialog.onCtrlDialog() {
		
		@Override
		public void clickImage() {
			// isInputImage chooses menu type 2 with four choices or type 1 with only camera and
			// album.
			if(mAddCarAppearanceCtrl.isInputImage()){//已图片
				showCommitImageDialog(2);
			}else{//无图片
				showCommitImageDialog(1);
			}
		}
		
		@Override
		public void clickCommit() {
			// The typed description is stored on the selected descriptor before that descriptor is
			// handed to the upload manager.
			mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().setDescription(mAppearanceCheckDialog.getDesInputStr());
			
			//提交到上传队列
			getApp().getHttpUploadManager().startUploadFile(mAddCarAppearanceCtrl.getSelectCarComponentDescriptor(), "https://img.example/upload", WebConfig.getUploadImageHeader(AddCarAppearanceActivity.this), WebConfig.getUploadImageBodyParams());
			
			// Only the current page's tag list and component view are refreshed with the selected
			// descriptor. reInitView after the chain rebuilds the tags whichever page matched.
			if(mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_out))){
				mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getOutAppearanceItemList());
				mShowImageOut.setDescriptor(mAddCarAppearanceCtrl.getSelectCarComponentDescriptor());
			}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_in))) {
				mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getInAppearanceItemList());
				mShowImageIn.setDescriptor(mAddCarAppearanceCtrl.getSelectCarComponentDescriptor());
			}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_base))) {
				mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getBaseAppearanceItemList());
				mShowImageBase.setDescriptor(mAddCarAppearanceCtrl.getSelectCarComponentDescriptor());
				
			}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_ctrl))) {
				mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getCtrlAppearanceItemList());
				mShowImageCtrl.setDescriptor(mAddCarAppearanceCtrl.getSelectCarComponentDescriptor());
				
			}
			
			mMoreLineLinearLayout.reInitView();
			hideImm();
		}
		
		@Override
		public void clickCancel() {
			// Cancel clears only the local path, so a photo taken but not committed is dropped,
			// while p_link and the description stay as they were.
			mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().setP_Local("");
			hideImm();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView calls findViewById, and the controller must exist
		// before initView fills it.
		setContentView(R.layout.activity_add_car_appearance);
		
		mAddCarAppearanceCtrl = new AddCarAppearanceCtrl(this);
		
		initView();
		initEvent();
	}
	
	
	/**
	 * Request code for the image editor, matched in onActivityResult. Any other code goes to the
	 * superclass.
	 */
	public static final int REQUEST_EDIT=1;
	
	private void initView(){
		mNavigationTitel = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitel.setText(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_out));
		mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
		
		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
		
		mShowImageOut = (CarComponentView) findViewById(R.id.activity_add_car_appearance_image_out);
		mShowImageIn = (CarComponentView) findViewById(R.id.activity_add_car_appearance_image_in);
		mShowImageBase = (CarComponentView) findViewById(R.id.activity_add_car_appearance_image_base);
		mShowImageCtrl = (CarComponentView) findViewById(R.id.activity_add_car_appearance_image_ctrl);
		
		// Config lists are loaded first, and stored data then replaces them page by page, but only
		// when the stored list is non-empty. An empty stored list keeps the config defaults, and
		// swapping the order would let the config overwrite saved work.
		mAddCarAppearanceCtrl.setOutListForConfig(getApp().getConfigObj().getParts().getOut());
		mAddCarAppearanceCtrl.setInListForConfig(getApp().getConfigObj().getParts().getIn());
		mAddCarAppearanceCtrl.setBaseListForConfig(getApp().getConfigObj().getParts().getBone());
		mAddCarAppearanceCtrl.setCtrlListForConfig(getApp().getConfigObj().getParts().getControl());
		
		if(getApp().getAddCarInfo().getOutList().size() != 0){
			mAddCarAppearanceCtrl.setOutListForData(getApp().getAddCarInfo().getOutList());
		}
		
		if(getApp().getAddCarInfo().getInList().size() != 0){
			mAddCarAppearanceCtrl.setInListForData(getApp().getAddCarInfo().getInList());
		}
		
		if(getApp().getAddCarInfo().getBaseList().size() != 0){
			mAddCarAppearanceCtrl.setBaseListForData(getApp().getAddCarInfo().getBaseList());
		}
		
		if(getApp().getAddCarInfo().getCtrlList().size() != 0){
			mAddCarAppearanceCtrl.setCtrlListForData(getApp().getAddCarInfo().getCtrlList());
		}
		
		mMoreLineLinearLayout = (MoreLineLinearLayout) findViewById(R.id.activity_add_car_appearance_check);
		// The tag area may be as wide as the screen less 40 dp. For example, on a 1080 px screen
		// where dip2px gives 120 px, the limit is 960 px.
		mMoreLineLinearLayout.setMaxWidth(DeviceInfo.getScreenWidth(AddCarAppearanceActivity.this) - DensityUtil.dip2px(AddCarAppearanceActivity.this, 40));
		
		mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getOutAppearanceItemList());
		// The item layout and its text id must be set before reInitView builds the tags.
		mMoreLineLinearLayout.setView(this, R.layout.item_check, R.id.item_check_text);
		mMoreLineLinearLayout.reInitView();
		
		// All four views share one image listener, which reads the descriptor from the tapped
		// view's tag rather than from the current page.
		mShowImageOut.setDescriptorsAll(mAddCarAppearanceCtrl.getOutList(), imageClickListener);
		mShowImageIn.setDescriptorsAll(mAddCarAppearanceCtrl.getInList(), imageClickListener);
		mShowImageBase.setDescriptorsAll(mAddCarAppearanceCtrl.getBaseList(), imageClickListener);
		mShowImageCtrl.setDescriptorsAll(mAddCarAppearanceCtrl.getCtrlList(), imageClickListener);
		
		mShowImageOut.setVisibility(View.VISIBLE);
		
	}
	
	private void initEvent(){
		mNextBtn.setOnClickListener(clickListener);
		mBackButton.setOnClickListener(clickListener);
		mMoreLineLinearLayout.setOnClickTextViewItem(new MoreLineLinearLayout.onClickTextViewItem() {
			@Override
			public void clickItem(TextView view,int position) {
				
				
				// position is used directly as an index into the current page's descriptor list,
				// so the tag list and that list must share order and length or get throws.
				if(mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_out))){
					mAddCarAppearanceCtrl.setSelectCarComponentDescriptor(mAddCarAppearanceCtrl.getOutList().get(position));
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_in))) {
					mAddCarAppearanceCtrl.setSelectCarComponentDescriptor(mAddCarAppearanceCtrl.getInList().get(position));
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_base))) {
					mAddCarAppearanceCtrl.setSelectCarComponentDescriptor(mAddCarAppearanceCtrl.getBaseList().get(position));
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_ctrl))) {
					mAddCarAppearanceCtrl.setSelectCarComponentDescriptor(mAddCarAppearanceCtrl.getCtrlList().get(position));
				}
				
				// Every branch here passes the descriptor just selected above, unlike the image
				// path, which passes only p_name when isInputAppearance is false.
				if(mAddCarAppearanceCtrl.isInputAppearance()){
					mAppearanceCheckDialog = new AppearanceCheckDialog(AddCarAppearanceActivity.this, R.style.noTitleDialog, mAddCarAppearanceCtrl.getSelectCarComponentDescriptor(), onCtrlDialog);
				}else if(mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_out))){
					mAppearanceCheckDialog = new AppearanceCheckDialog(AddCarAppearanceActivity.this, R.style.noTitleDialog, mAddCarAppearanceCtrl.getOutList().get(position), onCtrlDialog);
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_in))) {
					mAppearanceCheckDialog = new AppearanceCheckDialog(AddCarAppearanceActivity.this, R.style.noTitleDialog, mAddCarAppearanceCtrl.getInList().get(position), onCtrlDialog);
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_base))) {
					mAppearanceCheckDialog = new AppearanceCheckDialog(AddCarAppearanceActivity.this, R.style.noTitleDialog, mAddCarAppearanceCtrl.getBaseList().get(position), onCtrlDialog);
				}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_ctrl))) {
					mAppearanceCheckDialog = new AppearanceCheckDialog(AddCarAppearanceActivity.this, R.style.noTitleDialog, mAddCarAppearanceCtrl.getCtrlList().get(position), onCtrlDialog);
				}
				
				mAppearanceCheckDialog.show();
			}
		});
	}
	
	
	/**
	 * imageType 1 builds a two-item menu and 2 a four-item one. The switch below maps positions,
	 * so cases 2 and 3 can only be chosen with type 2.
	 */
	private void showCommitImageDialog(final int imageType){

		final AlertDialog.Builder listBuilder=new AlertDialog.Builder(this);
		List<String> items = new ArrayList<String>();
		items.add("拍照上传");
		items.add("相册选择");
		
		// 2: an image is already set, so offer edit and delete as well
		if(imageType == 2){
			items.add("图片优化");
			items.add("删除图片");
		}
		

		// Runs before the menu appears, so it happens even if the user closes the menu without
		// choosing.
		mAddCarAppearanceCtrl.setLocalPicturePath();
		
		listBuilder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0://拍照
					startCamera(mAddCarAppearanceCtrl.getTmpPicture());
					break;
				case 1://相册
					startPhoto();
					break;
				case 2://编辑图片
					// With no local file, the image is fetched from p_link instead of opening the
					// editor. With a local file, the editor gets that path and replies under
					// REQUEST_EDIT.
					if(TextUtils.isEmpty(mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().getP_Local())){
						mAddCarAppearanceCtrl.startDownload(mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().getP_link());
					}else{
						Intent intent = new Intent(AddCarAppearanceActivity.this, AddCarEditImageActivity.class);
						intent.putExtra("image_path", mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().getP_Local());
						startActivityForResult(intent, REQUEST_EDIT);
					}
					break;
				case 3://删除图片
					// Delete clears both the local path and the link, then the dialog's preview,
					// so a later commit sends no image.
					mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().setP_Local("");
					mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().setP_link("");
					mAppearanceCheckDialog.clearImageView();
					break;
				}
			}
		});
		listBuilder.create();
		listBuilder.show();
	}
	
	@Override
	protected void cameraResult(String photoPath) {
		// The camera file is compressed in place. If that returns 5001 a toast is shown and
		// cropping is skipped; otherwise photoPath is cropped into the temp picture.
		int retCode = ImageUtil.compressImgCameraAndZoom(mAddCarAppearanceCtrl.getTmpPicture());
		if (retCode == 5001) {
			showToast("图片过大，请设置拍照图片质量");
		}else{
			startCropImage(photoPath, mAddCarAppearanceCtrl.getTmpPicture());
		}
	}
	
	@Override
	protected void photoResult(String photoPath) {
		// The album file is compressed into the temp picture, which is then cropped onto itself. A
		// 5001 result stops before cropping, as on the camera path.
		int retCode = ImageUtil.compressImgPhotoAndZoom(photoPath, mAddCarAppearanceCtrl.getTmpPicture());
		if (retCode == 5001) {
			showToast("图片过大，请设置拍照图片质量");
		}else{
			startCropImage(mAddCarAppearanceCtrl.getTmpPicture(), mAddCarAppearanceCtrl.getTmpPicture());
		}
	}
	
	@Override
	protected void cropImageResult(String photoPath) {
		// The cropped file becomes the selected descriptor's local path and the preview of the
		// last dialog opened.
		mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().setP_Local(photoPath);
		mAppearanceCheckDialog.setImageView(photoPath);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EDIT:
				// Reads the edited path from the returned intent, so an OK result for REQUEST_EDIT
				// needs non-null data.
				String imgName = data.getStringExtra("image_path");
				mAddCarAppearanceCtrl.getSelectCarComponentDescriptor().setP_Local(imgName);
				mAppearanceCheckDialog.setImageView(imgName);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is routed to the same page-back logic as the back button and consumed by
		// returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
			multiWayFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Steps back one page in the reverse of the forward order. Unlike the next button, it saves
	 * nothing.
	 */
	public void multiWayFinish(){
		
		
		if(mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_ctrl))){

			mNavigationTitel.setText(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_base));
			mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getBaseAppearanceItemList());
			mMoreLineLinearLayout.reInitView();
			mShowImageCtrl.setVisibility(View.GONE);
			mShowImageBase.setVisibility(View.VISIBLE);
		}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_base))) {
			
			mNavigationTitel.setText(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_in));
			mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getInAppearanceItemList());
			mMoreLineLinearLayout.reInitView();
			mShowImageBase.setVisibility(View.GONE);
			mShowImageIn.setVisibility(View.VISIBLE);
		}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_in))) {

			mNavigationTitel.setText(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_out));
			mMoreLineLinearLayout.setTextList(mAddCarAppearanceCtrl.getOutAppearanceItemList());
			mMoreLineLinearLayout.reInitView();
			mShowImageIn.setVisibility(View.GONE);
			mShowImageOut.setVisibility(View.VISIBLE);
			
		}else if (mNavigationTitel.getText().equals(AddCarAppearanceActivity.this.getText(R.string.add_car_appearance_out))) {
			// The activity finishes only from the out page. From any other page, back just moves
			// one page back.
			finish();
		}
	}
}
