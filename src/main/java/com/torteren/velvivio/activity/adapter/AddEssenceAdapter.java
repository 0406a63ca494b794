/*
 * Builds the scrolling list for an "add essence" screen. Row 0 is an editable header with the
 * cover, the user's name, title and remark fields and three list-mode buttons. The rows after it
 * show the cars in the activity app's add-essence model in one of three layouts. Every count, row
 * and value is read from activity.getApp().getAddEssence() on each call, so edits made here or in
 * the model show after notifyDataSetChanged. Typing in the header writes straight into the model.
 * Tapping a car's badge gives it the next selection number or takes the number away. Avatar taps
 * open the dealer's page and row taps open the car detail page.
 */
package com.torteren.velvivio.activity.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.car.essence.CarAddEssenceActivity;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.web.entity.CarInfoPicture;
import com.torteren.velvivio.web.entity.CarInfoSort;

public class AddEssenceAdapter extends BaseAdapter {

    /**
     * Cap on selected cars, checked against getSortCar() before a new number is handed out; the
     * toast text repeats the same limit of 20.
     */
    protected static final int MAX_CAR_ESSENCE = 20;//最多添加20辆车

    /**
     * The three SHOW_MODE values are the numbers stored in the model's item list mode; they pick
     * the car row layout in getView and the icon that is highlighted in the header.
     */
    public static final int SHOW_MODE_IMG = 0;

    public static final int SHOW_MODE_TWO_COLUMN = 1;

    public static final int SHOW_MODE_IMG_TXT = 2;

    /**
     * View types returned by getItemViewType; both holder classes store one of these in
     * ViewHolder.type so a recycled view can be checked before reuse.
     */
    public static final int CAR_ADD_TITLE = 0;

    public static final int CAR_ADD_ITEM = 1;

    /**
     * Source of all data (via getApp()), the layout inflater, toasts, the soft keyboard and
     * activity launches.
     */
    protected CarAddEssenceActivity activity;

    /**
     * Created with the adapter, so it posts onto the thread that built it; used only for the
     * delayed focus runnables of the header fields.
     */
    Handler handler = new Handler();
    /**
     * Holder of the most recently bound header and car row; showBitmap, saveDraft and the delayed
     * focus runnables read headHolder from this field, not from a local copy.
     */
    HeadHolder headHolder;
    ItemHolder itemHolder;

    public AddEssenceAdapter(CarAddEssenceActivity carAddEssenceActivity) {
        this.activity = carAddEssenceActivity;
    }

    /**
     * Row count is the header plus one row per car. In two-column mode two cars share a row, so (n
     * + 1) / 2 + 1 gives the header plus ceil(n / 2) rows: with 5 cars, 6 / 2 + 1 = 4 (header,
     * pairs 0-1 and 2-3, then car 4 alone); with 4 cars, 5 / 2 + 1 = 3; with none, 1 / 2 + 1 = 1,
     * the header only.
     */
    @Override
    public int getCount() {
        int size = activity.getApp().getAddEssence().getCases().size();

        size = size + 1;// 头部定义一个
        if (activity.getApp().getAddEssence().getItemListMode() == 1/* 两列不能逐条计算，算做两条数据算 */
        ) {
            size = size / 2 + 1;// 为显示连个
        }

        return size;
    }

    /**
     * Must match the two values getItemViewType can return, or the ListView's recycler would mix
     * header and car views.
     */
    @Override
    public int getViewTypeCount() {
        return 2;// 现在只有标题和车一个item
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? CAR_ADD_TITLE : CAR_ADD_ITEM;
    }

    /**
     * Position 0 yields the whole model and other positions index the case list by position - 1;
     * this lookup does not apply the two-column pairing that getView uses.
     */
    @Override
    public Object getItem(int position) {
        return position == 0 ? activity.getApp().getAddEssence() : activity
                .getApp().getAddEssence().getCases().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds a header or car row. A recycled view is reused only when its holder's type (and, for
     * cars, its list mode) matches, since the four layouts hold different child views.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case CAR_ADD_TITLE:
            	// Both holder types extend ViewHolder, so the cast works for any view this adapter
            	// made and the type check decides whether a new header layout must be inflated.
            	if (convertView == null || ((ViewHolder) convertView.getTag()).type != type) {
            		convertView = activity.getLayoutInflater().inflate(R.layout.item_add_essence_title, null);
            		headHolder = new HeadHolder();
            		headHolder.type = type;
            		headHolder.background = (ImageView) convertView.findViewById(R.id.item_add_essence_head_cover);
            		headHolder.avatar = (ImageView) convertView.findViewById(R.id.item_add_essence_head_avatar);
            		headHolder.name = (TextView) convertView.findViewById(R.id.item_add_essence_head_name);
            		headHolder.title = (EditText) convertView.findViewById(R.id.item_add_essence_head_title);
            		headHolder.content = (EditText) convertView.findViewById(R.id.item_add_essence_head_content);
            		headHolder.listMode1 = (ImageButton) convertView.findViewById(R.id.item_add_essence_head_list_mode_1);
            		headHolder.listMode2 = (ImageButton) convertView.findViewById(R.id.item_add_essence_head_list_mode_2);
            		headHolder.listMode3 = (ImageButton) convertView.findViewById(R.id.item_add_essence_head_list_mode_3);
            		convertView.setTag(headHolder);
            		
            		// The mode buttons carry the header holder as their tag, so the one shared
            		// click listener can reach all three buttons from whichever was tapped.
            		headHolder.listMode1.setTag(headHolder);
            		headHolder.listMode2.setTag(headHolder);
            		headHolder.listMode3.setTag(headHolder);
            	}             
            	else {
            		headHolder = (HeadHolder) convertView.getTag();
            	}

                // /默认图片
                if (!TextUtils.isEmpty(activity.getApp().getAddEssence().getCover())) {
                	// The cover is only drawn when the model has a non-empty path; otherwise the
                	// layout's own image stays.
                	showBitmap(activity.getApp().getAddEssence().getCover());
                }
               

                // 设置头像
             // 图片加载
                ImageLoaderManager.getLoader().displayImage(
                        Utils.addUrlParameters(activity.getApp().getUserInfo().getAvatar(),
                                "type=u200&wf=2"),
                        headHolder.avatar);
                // The avatar image is still requested from the loader, but the view is hidden
                // right after.
                headHolder.avatar.setVisibility(View.GONE);
                // 设置显示名字
                headHolder.name.setText(activity.getApp().getUserInfo().getName());

                // Tapping the cover asks the activity for its image dialog; a chosen image is
                // expected to come back through showBitmap.
                headHolder.background.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击背景
                        activity.showCommitImageDialog();
                    }
                });
                
                // Null or empty title and remark become "", so the later getTitle().length() and
                // getRemark().length() calls in the focus runnables have a string to measure.
                if(TextUtils.isEmpty(activity.getApp().getAddEssence().getTitle())){
                	activity.getApp().getAddEssence().setTitle("");
                }

                if(TextUtils.isEmpty(activity.getApp().getAddEssence().getRemark())){
                	activity.getApp().getAddEssence().setRemark("");
                }
                headHolder.title.setText(activity.getApp().getAddEssence().getTitle());
                headHolder.content.setText(activity.getApp().getAddEssence().getRemark());
                
                // When the title gains focus, the runnable waits 100 ms, requests focus again,
                // puts the cursor after the last character (the model title, which the watcher
                // keeps equal to the field text) and opens the keyboard for that view.
                headHolder.title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(final View v, boolean hasFocus) {
						if(hasFocus) {
			     			// The runnable reads the headHolder field when it runs, so it acts on
			     			// the header holder that is current at that moment.
			     			handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									headHolder.title.requestFocus();
									headHolder.title.setSelection(activity.getApp().getAddEssence().getTitle().length());
									activity.showImm(v);
								}
							}, 100);
						}
					}
				});
                // An EditText keeps every watcher added to it, so the watchersAdded flag makes
                // sure a reused header gets only one title watcher and one remark watcher. Each
                // keystroke copies the full text into the model.
                if (!headHolder.watchersAdded) headHolder.title.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						activity.getApp().getAddEssence().setTitle(s.toString());
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
                
                // Same delayed focus and cursor-to-end handling as the title field, driven by the
                // model's remark length.
                headHolder.content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(final View v, boolean hasFocus) {
						if(hasFocus) {
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									headHolder.content.requestFocus();
									headHolder.content.setSelection(activity.getApp().getAddEssence().getRemark().length());
									activity.showImm(v);
								}
							}, 100);
							
						}
					}
				});
                // Remark watcher, added once per holder for the same reason as the title watcher
                // above.
                if (!headHolder.watchersAdded) headHolder.content.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						activity.getApp().getAddEssence().setRemark(s.toString());
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
                
                // Set only after both watchers are attached, so the next bind of this holder skips
                // adding them.
                headHolder.watchersAdded = true;
                // Listeners are set again on every bind; setOnClickListener replaces the old one,
                // so nothing accumulates.
                headHolder.listMode1.setOnClickListener(onListModeClickListener);
                headHolder.listMode2.setOnClickListener(onListModeClickListener);
                headHolder.listMode3.setOnClickListener(onListModeClickListener);
                
                // Only the current mode's icon is switched to its selected drawable here; the
                // click listener below resets all three before it highlights one.
                switch (activity.getApp().getAddEssence().getItemListMode()) {
                case SHOW_MODE_IMG:
                	headHolder.listMode1.setImageResource(R.drawable.mode1_sel);
                	break;
                case SHOW_MODE_TWO_COLUMN:
                	headHolder.listMode2.setImageResource(R.drawable.mode2_sel);
                	break;
                case SHOW_MODE_IMG_TXT:
                	headHolder.listMode3.setImageResource(R.drawable.mode3_sel);
                	break;
                }
                

                return convertView;
            case CAR_ADD_ITEM:
                // Cached so the layout choice and the reuse check both use the same mode; showPos
                // is the car row's index once the header is left out.
                int mode = activity.getApp().getAddEssence().getItemListMode();
                int showPos = position - 1;
	            // A recycled car view is reused only if it was made for the same list mode. After
	            // a mode switch each row gets a newly inflated layout for the new mode.
	            if (convertView == null || ((ViewHolder) convertView.getTag()).type != type || ((ViewHolder) convertView.getTag()).listMode != mode) {
	            	switch (mode) {
	                case SHOW_MODE_IMG:
	                    // /显示大图
	                    convertView = activity.getLayoutInflater().inflate(R.layout.item_add_essence_car, null);
	                    itemHolder = new ItemHolder();
	                    itemHolder.type = type;
	                    itemHolder.listMode = mode;
	                    itemHolder.carImg = (ImageView) convertView.findViewById(R.id.item_add_essence_car_image);
	                    itemHolder.userAvatar = (ImageView) convertView.findViewById(R.id.item_add_essence_car_avatar);
	                    itemHolder.mainTitle = (TextView) convertView.findViewById(R.id.item_add_essence_car_title_main);
	                    itemHolder.subTitle = (TextView) convertView.findViewById(R.id.item_add_essence_car_title_sub);
	                    itemHolder.price = (TextView) convertView.findViewById(R.id.item_add_essence_car_price);
	                    itemHolder.priceUnit = (TextView) convertView.findViewById(R.id.item_add_essence_car_price_unit);
	                    itemHolder.selectNum = (TextView) convertView.findViewById(R.id.item_add_essence_car_checked);
	                    
	                    break;
	
	                case SHOW_MODE_TWO_COLUMN:
	                    // 两列显示
	                    convertView = activity.getLayoutInflater().inflate(R.layout.item_add_essence_car_two, null);
	                    itemHolder = new ItemHolder();
	                    itemHolder.type = type;
	                    itemHolder.listMode = mode;
	                    itemHolder.carImg = (ImageView) convertView.findViewById(R.id.item_add_essence_car_image_l);
	                    itemHolder.userAvatar = (ImageView) convertView.findViewById(R.id.item_add_essence_car_avatar_l);
	                    itemHolder.mainTitle = (TextView) convertView.findViewById(R.id.item_add_essence_car_title_main_l);
	                    itemHolder.subTitle = (TextView) convertView.findViewById(R.id.item_add_essence_car_title_sub_l);
	                    itemHolder.price = (TextView) convertView.findViewById(R.id.item_add_essence_car_price_l);
	                    itemHolder.priceUnit = (TextView) convertView.findViewById(R.id.item_add_essence_car_price_unit_l);
	                    itemHolder.selectNum = (TextView) convertView.findViewById(R.id.item_add_essence_car_checked_l);
	                    itemHolder.city = (TextView) convertView.findViewById(R.id.item_add_essence_car_city_l);
	                    
	                    itemHolder.containerL = (View)convertView.findViewById(R.id.item_add_essence_car_list_container_l);
	                    
	                    itemHolder.containerR = (View)convertView.findViewById(R.id.item_add_essence_car_list_container_r);
	                    itemHolder.carImgR = (ImageView) convertView.findViewById(R.id.item_add_essence_car_image_r);
	                    itemHolder.userAvatarR = (ImageView) convertView.findViewById(R.id.item_add_essence_car_avatar_r);
	                    itemHolder.mainTitleR = (TextView) convertView.findViewById(R.id.item_add_essence_car_title_main_r);
	                    itemHolder.subTitleR = (TextView) convertView.findViewById(R.id.item_add_essence_car_title_sub_r);
	                    itemHolder.priceR = (TextView) convertView.findViewById(R.id.item_add_essence_car_price_r);
	                    itemHolder.priceUnitR = (TextView) convertView.findViewById(R.id.item_add_essence_car_price_unit_r);
	                    itemHolder.selectNumR = (TextView) convertView.findViewById(R.id.item_add_essence_car_checked_r);
	                    itemHolder.cityR = (TextView) convertView.findViewById(R.id.item_add_essence_car_city_r);
	                    break;
	
	                case SHOW_MODE_IMG_TXT:
	                    // 小图 文字
	                    convertView = activity.getLayoutInflater().inflate(R.layout.item_add_essence_car_three, null);
	                    itemHolder = new ItemHolder();
	                    itemHolder.type = type;
	                    itemHolder.listMode = mode;
	                    itemHolder.carImg = (ImageView) convertView.findViewById(R.id.item_add_essence_car_image);
	                    itemHolder.userAvatar = (ImageView) convertView.findViewById(R.id.item_add_essence_car_avatar);
	                    itemHolder.mainTitle = (TextView) convertView.findViewById(R.id.item_add_essence_car_title_main);
	                    itemHolder.subTitle = (TextView) convertView.findViewById(R.id.item_add_essence_car_title_sub);
	                    itemHolder.price = (TextView) convertView.findViewById(R.id.item_add_essence_car_price);
	                    itemHolder.priceUnit = (TextView) convertView.findViewById(R.id.item_add_essence_car_price_unit);
	                    itemHolder.selectNum = (TextView) convertView.findViewById(R.id.item_add_essence_car_checked);
	                    
	                    break;
	                }   
	            	// The holder is attached whichever case built it, so the next reuse check can
	            	// read type and listMode back.
	            	convertView.setTag(itemHolder);
				}else {
					itemHolder = (ItemHolder) convertView.getTag();
				}

                // Branches on the holder's mode, which equals the current mode here because a
                // mismatched view was inflated anew above.
                if (itemHolder.listMode == SHOW_MODE_IMG) {
                    // One car per row, so showPos maps straight to the case list.
                    final CarInfoSort carInfo = (CarInfoSort) activity.getApp().getAddEssence()
                            .getCases().get(showPos);
                    
                    itemHolder.position = position;
                    // Takes the first picture's link, so the row expects each car to have at least
                    // one picture.
                    String imgUrl = ((CarInfoPicture) carInfo.getCarInfo().getPictures().get(0)).getLink();
                    ImageLoaderManager.getLoader().displayImage(
                            Utils.addUrlParameters(imgUrl, "type=normal&wf=2"),
                            itemHolder.carImg);

                    ImageLoaderManager.getLoader().displayImage(
                            Utils.addUrlParameters(carInfo.getCarInfo().getBiz().getAvatar(),
                                    "type=u200&wf=2"),
                            itemHolder.userAvatar);
                    String mainTitle = carInfo.getCarInfo().getSeries_name() + " "
                            + carInfo.getCarInfo().getModel_name() + " ";
                    // Subtitle is mileage, registration year and city name joined with a
                    // full-width comma; the city id is turned into a name through the app's config
                    // object.
                    String subTitle = carInfo.getCarInfo().getMileageText() + "， "
                            + DateUtil.format(carInfo.getCarInfo().getRegister_time(), "yyyy年")
                            + "， "
                            + activity.getApp().getConfigObj()
                                    .getCityName(carInfo.getCarInfo().getCity());
                    itemHolder.mainTitle.setText(mainTitle);
                    itemHolder.subTitle.setText(subTitle);
                    itemHolder.price.setText(carInfo.getCarInfo().getRetail_priceText());
                    itemHolder.priceUnit.setText("万");
                    // An index of 0 means the car is not selected; any other value is its
                    // selection number and is shown in the red badge.
                    if (carInfo.getIndex() == 0) {
                    	itemHolder.selectNum.setText("");
                    	itemHolder.selectNum.setBackgroundResource(R.drawable.icon_red_unselect);
					}else {
						itemHolder.selectNum.setText(carInfo.getIndex() + "");
	                	itemHolder.selectNum.setBackgroundResource(R.drawable.icon_red_select);
					}
                    
                    // The listener is created for each bind because it captures the car now shown
                    // in this recycled view.
                    itemHolder.selectNum.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(carInfo.getIndex() == 0){
								
								// Selecting past the cap shows a toast and returns at once, which
								// also skips hideImm below.
								if(activity.getApp().getAddEssence().getSortCar() >= MAX_CAR_ESSENCE){
		                    		activity.showToast("最多能选20辆车");
		                    		return;
		                    	}
								
								((TextView)v).setText((activity.getApp().getAddEssence().getSortCar() + 1) + "");
		                    	((TextView)v).setBackgroundResource(R.drawable.icon_red_select);
		                    	// Badge text and stored index are both getSortCar() + 1, read
		                    	// before setIndex runs: if getSortCar() returns 3, the badge shows
		                    	// 4 and the car's index becomes 4. Only this badge is redrawn; no
		                    	// list refresh follows.
		                    	carInfo.setIndex(activity.getApp().getAddEssence().getSortCar() + 1);//记上序号
							}else {
								// Deselecting hands the old number to the model's removeCarSort,
								// then clears this badge.
								activity.getApp().getAddEssence().removeCarSort(carInfo.getIndex());
								((TextView)v).setText("");
		                    	((TextView)v).setBackgroundResource(R.drawable.icon_red_unselect);
		                    	
		                    	// saveDraft copies the header fields into the model and
		                    	// notifyDataSetChanged redraws every row, so each badge is read
		                    	// back from the model's indices after the removal.
		                    	saveDraft();
		                    	notifyDataSetChanged();
							}
							// Closes the keyboard after a select or a deselect.
							activity.hideImm();
						}
					});
                    
                    // Opens the dealer's page: the dealer id as text goes into the intent extra
                    // and the dealer object is also stored in the app under "user_info" with the
                    // same key.
                    itemHolder.userAvatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String userSuffix = carInfo.getCarInfo().getBiz().getId() + "";
                            Intent intent = new Intent(activity, UserPageActivity.class);
                            intent.putExtra("userSuffix", userSuffix);
                            activity.getApp().setIntentParams("user_info",
                                    carInfo.getCarInfo().getBiz(), userSuffix);
                            activity.startActivity(intent);
                        }
                    });
                    // The whole row opens the car detail page, with the car id as the extra and
                    // the car object stored in the app under "car_info".
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(activity, CarDetailActivity.class);
                            String carInfoSuffix = carInfo.getCarInfo().getId() + "";
                            intent.putExtra("carInfoSuffix", carInfoSuffix);
                            activity.getApp().setIntentParams("car_info", carInfo.getCarInfo(),
                                    carInfoSuffix);
                            activity.startActivity(intent);
                        }
                    });
                } 
                else if (itemHolder.listMode == SHOW_MODE_TWO_COLUMN) {

                    // Row showPos holds cars showPos * 2 and showPos * 2 + 1; for example row
                    // position 3 has showPos 2 and shows car 4 on the left.
                    final CarInfoSort carInfo = (CarInfoSort) activity.getApp().getAddEssence()
                            .getCases().get(showPos * 2);
                    
                    itemHolder.position = position;
                    String imgUrl = ((CarInfoPicture) carInfo.getCarInfo().getPictures().get(0)).getLink();
                    ImageLoaderManager.getLoader().displayImage(
                            Utils.addUrlParameters(imgUrl, "type=normal&wf=2"),
                            itemHolder.carImg);

                    ImageLoaderManager.getLoader().displayImage(
                            Utils.addUrlParameters(carInfo.getCarInfo().getBiz().getAvatar(),
                                    "type=u200&wf=2"),
                            itemHolder.userAvatar);
                    String mainTitle = carInfo.getCarInfo().getSeries_name() + " "
                            + carInfo.getCarInfo().getModel_name() + " ";
                    // Two-column subtitle shows year and month of registration; the city has its
                    // own text view instead of being joined in.
                    String subTitle = carInfo.getCarInfo().getMileageText() + "， "
                            + DateUtil.format(carInfo.getCarInfo().getRegister_time(), "yyyy.MM");
                    itemHolder.mainTitle.setText(mainTitle);
                    itemHolder.subTitle.setText(subTitle);
                    itemHolder.city.setText(activity.getApp().getConfigObj().getCityName(carInfo.getCarInfo().getCity()));
                    itemHolder.price.setText(carInfo.getCarInfo().getRetail_priceText());
                    itemHolder.priceUnit.setText("万");
                    if (carInfo.getIndex() == 0) {
                    	itemHolder.selectNum.setText("");
                    	itemHolder.selectNum.setBackgroundResource(R.drawable.icon_red_unselect);
					}else {
						itemHolder.selectNum.setText(carInfo.getIndex() + "");
	                	itemHolder.selectNum.setBackgroundResource(R.drawable.icon_red_select);
					}
                    
                    // Same select and deselect rules as the single-image mode, applied to the left
                    // car.
                    itemHolder.selectNum.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(carInfo.getIndex() == 0){
								if(activity.getApp().getAddEssence().getSortCar() >= MAX_CAR_ESSENCE){
		                    		activity.showToast("最多能选20辆车");
		                    		return;
		                    	}
								
								((TextView)v).setText((activity.getApp().getAddEssence().getSortCar() + 1) + "");
		                    	((TextView)v).setBackgroundResource(R.drawable.icon_red_select);
		                    	carInfo.setIndex(activity.getApp().getAddEssence().getSortCar() + 1);//记上序号
							}else {
								activity.getApp().getAddEssence().removeCarSort(carInfo.getIndex());
								((TextView)v).setText("");
		                    	((TextView)v).setBackgroundResource(R.drawable.icon_red_unselect);
		                    	
		                    	saveDraft();
		                    	notifyDataSetChanged();
							}
							activity.hideImm();
						}
					});

                    itemHolder.userAvatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String userSuffix = carInfo.getCarInfo().getBiz().getId() + "";
                            Intent intent = new Intent(activity, UserPageActivity.class);
                            intent.putExtra("userSuffix", userSuffix);
                            activity.getApp().setIntentParams("user_info",
                                    carInfo.getCarInfo().getBiz(), userSuffix);
                            activity.startActivity(intent);
                        }
                    });
                    // In this layout the left container, not the whole row, opens the left car's
                    // detail page, so each half opens its own car.
                    itemHolder.containerL.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(activity, CarDetailActivity.class);
                            String carInfoSuffix = carInfo.getCarInfo().getId() + "";
                            intent.putExtra("carInfoSuffix", carInfoSuffix);
                            activity.getApp().setIntentParams("car_info", carInfo.getCarInfo(),
                                    carInfoSuffix);
                            activity.startActivity(intent);
                        }
                    });
                    //右边的 空白或显示
                    if ((showPos * 2 + 1) < activity.getApp().getAddEssence().getCases().size()) {
                        // Reached only when a right-hand car exists: with 5 cars, row showPos 2
                        // would need index 5, which is not below 5, so that row falls to the else
                        // branch.
                        final CarInfoSort carInfoR = (CarInfoSort) activity.getApp()
                                .getAddEssence()
                                .getCases().get(showPos * 2 + 1);
                        
                        // Set visible again each time, because an earlier bind of this recycled
                        // view may have hidden the container.
                        itemHolder.containerR.setVisibility(View.VISIBLE);
                        itemHolder.position = position;
                        String imgUrlR = ((CarInfoPicture) carInfoR.getCarInfo().getPictures().get(0)).getLink();
                        ImageLoaderManager.getLoader().displayImage(
                                Utils.addUrlParameters(imgUrlR, "type=normal&wf=2"),
                                itemHolder.carImgR);

                        ImageLoaderManager.getLoader().displayImage(
                                Utils.addUrlParameters(carInfoR.getCarInfo().getBiz().getAvatar(),
                                        "type=u200&wf=2"),
                                itemHolder.userAvatarR);
                        String mainTitleR = carInfoR.getCarInfo().getSeries_name() + " "
                                + carInfoR.getCarInfo().getModel_name() + " ";
                        String subTitleR = carInfoR.getCarInfo().getMileageText() + "， "
                                + DateUtil.format(carInfoR.getCarInfo().getRegister_time(),
                                        "yyyy.MM");
                        itemHolder.mainTitleR.setText(mainTitleR);
                        itemHolder.subTitleR.setText(subTitleR);
                        itemHolder.cityR.setText(activity.getApp().getConfigObj().getCityName(carInfoR.getCarInfo().getCity()));
                        itemHolder.priceR.setText(carInfoR.getCarInfo().getRetail_priceText());
                        itemHolder.priceUnitR.setText("万");
                        if (carInfoR.getIndex() == 0) {
                        	itemHolder.selectNumR.setText("");
                        	itemHolder.selectNumR.setBackgroundResource(R.drawable.icon_red_unselect);
    					}else {
    						itemHolder.selectNumR.setText(carInfoR.getIndex() + "");
    						itemHolder.selectNumR.setBackgroundResource(R.drawable.icon_red_select);
    					}

                        // Selection badge for the right-hand car, under the same cap and numbering
                        // as the left one.
                        itemHolder.selectNumR.setOnClickListener(new View.OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							if(carInfoR.getIndex() == 0){
    								if(activity.getApp().getAddEssence().getSortCar() >= MAX_CAR_ESSENCE){
    		                    		activity.showToast("最多能选20辆车");
    		                    		return;
    		                    	}
    								((TextView)v).setText((activity.getApp().getAddEssence().getSortCar() + 1) + "");
    		                    	((TextView)v).setBackgroundResource(R.drawable.icon_red_select);
    		                    	carInfoR.setIndex(activity.getApp().getAddEssence().getSortCar() + 1);//记上序号
    							}else {
    								activity.getApp().getAddEssence().removeCarSort(carInfoR.getIndex());
    								((TextView)v).setText("");
    		                    	((TextView)v).setBackgroundResource(R.drawable.icon_red_unselect);
    		                    	
    		                    	saveDraft();
    		                    	notifyDataSetChanged();
    							}
    							activity.hideImm();
    						}
    					});
                        
                        itemHolder.userAvatarR.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String userSuffix = carInfoR.getCarInfo().getBiz().getId() + "";
                                Intent intent = new Intent(activity, UserPageActivity.class);
                                intent.putExtra("userSuffix", userSuffix);
                                activity.getApp().setIntentParams("user_info",
                                        carInfoR.getCarInfo().getBiz(), userSuffix);
                                activity.startActivity(intent);
                            }
                        });
                        // Opens the right-hand car's detail page from its own container.
                        itemHolder.containerR.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, CarDetailActivity.class);
                                String carInfoSuffix = carInfoR.getCarInfo().getId() + "";
                                intent.putExtra("carInfoSuffix", carInfoSuffix);
                                activity.getApp().setIntentParams("car_info", carInfoR.getCarInfo(),
                                        carInfoSuffix);
                                activity.startActivity(intent);
                            }
                        });
                    }

                    else {

                        // INVISIBLE rather than GONE, so the empty right half keeps its space in
                        // the layout.
                        itemHolder.containerR.setVisibility(View.INVISIBLE);
                    }

                } else if (itemHolder.listMode == SHOW_MODE_IMG_TXT) {
                    // Small image with text: one car per row like the first mode, but no dealer
                    // avatar is loaded and no avatar listener is set.
                    final CarInfoSort carInfo = (CarInfoSort) activity.getApp().getAddEssence()
                            .getCases().get(showPos);
                    
                    itemHolder.position = position;
                    // Same first-picture rule as the other modes; the year-and-city subtitle
                    // matches the single-image mode.
                    String imgUrl = ((CarInfoPicture) carInfo.getCarInfo().getPictures().get(0)).getLink();
                    ImageLoaderManager.getLoader().displayImage(
                            Utils.addUrlParameters(imgUrl, "type=normal&wf=2"),
                            itemHolder.carImg);

                    String mainTitle = carInfo.getCarInfo().getSeries_name() + " "
                            + carInfo.getCarInfo().getModel_name() + " ";
                    String subTitle = carInfo.getCarInfo().getMileageText() + "， "
                            + DateUtil.format(carInfo.getCarInfo().getRegister_time(), "yyyy年")
                            + "， "
                            + activity.getApp().getConfigObj()
                                    .getCityName(carInfo.getCarInfo().getCity());
                    itemHolder.mainTitle.setText(mainTitle);
                    itemHolder.subTitle.setText(subTitle);
                    itemHolder.price.setText(carInfo.getCarInfo().getRetail_priceText());
                    itemHolder.priceUnit.setText("万");
                    
                    if (carInfo.getIndex() == 0) {
                    	itemHolder.selectNum.setText("");
                    	itemHolder.selectNum.setBackgroundResource(R.drawable.icon_red_unselect);
					}else {
						itemHolder.selectNum.setText(carInfo.getIndex() + "");
	                	itemHolder.selectNum.setBackgroundResource(R.drawable.icon_red_select);
					}
                    
                    // Same select and deselect rules as the other modes.
                    itemHolder.selectNum.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(carInfo.getIndex() == 0){
								if(activity.getApp().getAddEssence().getSortCar() >= MAX_CAR_ESSENCE){
		                    		activity.showToast("最多能选20辆车");
		                    		return;
		                    	}
								((TextView)v).setText((activity.getApp().getAddEssence().getSortCar() + 1) + "");
		                    	((TextView)v).setBackgroundResource(R.drawable.icon_red_select);
		                    	carInfo.setIndex(activity.getApp().getAddEssence().getSortCar() + 1);//记上序号
							}else {
								activity.getApp().getAddEssence().removeCarSort(carInfo.getIndex());
								((TextView)v).setText("");
		                    	((TextView)v).setBackgroundResource(R.drawable.icon_red_unselect);
		                    	
		                    	saveDraft();
		                    	notifyDataSetChanged();
							}
							activity.hideImm();
						}
					});

                    // The whole row opens this car's detail page.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CarDetailActivity.class);
                            String carInfoSuffix = carInfo.getCarInfo().getId() + "";
                            intent.putExtra("carInfoSuffix", carInfoSuffix);
                            activity.getApp().setIntentParams("car_info", carInfo.getCarInfo(),
                                    carInfoSuffix);
                            activity.startActivity(intent);
                        }
                    });

                }
                // Car rows fall through to the shared return below; the header case returned
                // earlier.
                break;
        }

        return convertView;
    }

    /**
     * Shows the cover from a local file path in the header last bound; it needs getView to have
     * created headHolder first.
     */
    public void showBitmap(String imagePath) {
        // Decodes on the calling thread; BitmapFactory returns null for a file it cannot read,
        // which leaves the cover view empty.
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        headHolder.background.setImageBitmap(image);

    }

    /**
     * Shared by the three mode buttons. It stores the new mode in the model and refreshes the
     * list, so getCount and the car layouts follow the new mode.
     */
    View.OnClickListener onListModeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The holder comes from the button's tag set in getView, not from the headHolder
            // field.
            HeadHolder holder = (HeadHolder) v.getTag();
            int id = v.getId();
            // All icons go back to unselected first, so exactly one of the three ends up
            // highlighted when the id matches a mode button.
            holder.listMode1.setImageResource(R.drawable.mode1);
            holder.listMode2.setImageResource(R.drawable.mode2);
            holder.listMode3.setImageResource(R.drawable.mode3);
            switch (id) {
                case R.id.item_add_essence_head_list_mode_1:

                    activity.getApp().getAddEssence().setItemListMode(SHOW_MODE_IMG);
                    holder.listMode1.setImageResource(R.drawable.mode1_sel);
                    break;
                case R.id.item_add_essence_head_list_mode_2:

                    activity.getApp().getAddEssence().setItemListMode(SHOW_MODE_TWO_COLUMN);
                    holder.listMode2.setImageResource(R.drawable.mode2_sel);
                    break;
                case R.id.item_add_essence_head_list_mode_3:
                    activity.getApp().getAddEssence().setItemListMode(SHOW_MODE_IMG_TXT);
                    holder.listMode3.setImageResource(R.drawable.mode3_sel);
                    break;

                default:
                    break;
            }

            // Triggers getView for every row; the changed mode fails the reuse check, so the car
            // rows are inflated again in the new layout.
            notifyDataSetChanged();
        }
    };

    /**
     * Copies the current header text into the model; it relies on headHolder having been set by a
     * header bind.
     */
    public void saveDraft() {
    	activity.getApp().getAddEssence().setTitle(headHolder.title.getText().toString());
    	activity.getApp().getAddEssence().setRemark(headHolder.content.getText().toString());
	}

    /**
     * Base holder, stored as each row view's tag, so getView can decide whether a recycled view
     * fits the row about to be bound.
     */
    class ViewHolder {
        int type;

        /**
         * Only car holders set this field; for a header holder it stays 0.
         */
        int listMode;

        /**
         * The adapter position this holder was last bound to.
         */
        int position;
    }

    /**
     * Header row views; the three mode buttons also carry this holder as their tag.
     */
    class HeadHolder extends ViewHolder {
        ImageView background;

        ImageView avatar;

        TextView name;

        EditText title;
        
        EditText content;

        /**
         * True once the title and remark watchers are attached to this holder's fields.
         */
        boolean watchersAdded;

        ImageButton listMode1;

        ImageButton listMode2;

        ImageButton listMode3;
    }

    /**
     * Car row views. The fields without an R suffix hold the only car (or the left car in two
     * columns). The R fields, the containers and the city views are filled only by the two-column
     * layout and stay null in the other modes.
     */
    class ItemHolder extends ViewHolder {
        TextView mainTitle;

        TextView subTitle;

        ImageView carImg;

        ImageView userAvatar;

        TextView price;

        TextView priceUnit;

        TextView selectNum;

        TextView city;

        View containerL;

        View containerR;

        ImageView carImgR;

        ImageView userAvatarR;

        TextView mainTitleR;

        TextView subTitleR;

        TextView priceR;

        TextView priceUnitR;

        TextView selectNumR;

        TextView cityR;
    }

}
