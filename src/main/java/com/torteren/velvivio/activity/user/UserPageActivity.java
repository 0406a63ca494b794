/*
 * Shows the profile page of one user, handed in through the application's intent-parameter store,
 * with a blurred avatar as backdrop, a header of profile details and action buttons, and a
 * two-column grid of cars loaded page by page. onCreate runs initView, initData and initEvent,
 * then requests the first page. initData takes the user and builds the adapter with a fixed header
 * holder, and requestBottomList sets the loading flag and picks a business-list or favorites
 * request by user type. Both request kinds answer through the shared HttpListener, which clears
 * the flag, hides the header's loading view, appends cars and advances the Pager. Scrolling near
 * the end fetches the next page, while scroll and over-drag callbacks move the backdrop and list
 * by translation.
 */
package com.torteren.velvivio.activity.user;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velvivio.utils.Utils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.fragment.StarList;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.views.dialog.EssenceAddDialog;
import com.torteren.velvivio.views.recyclerView.OverScrollRecyclerView;
import com.torteren.velvivio.views.recyclerView.RecyclerViewAdapter;
import com.torteren.velvivio.views.widget.stackblur.NativeBlurProcess;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.ConfigItem;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.CarInfoFavorInterface;
import com.torteren.velvivio.web.interfaces.GetCarInfoBizInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UserFocusInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the toolbar buttons and every header button, so
 * onClick dispatches purely on view id.
 */
public class UserPageActivity extends ShareActivity implements View.OnClickListener{

	ImageButton backBtn;
	ImageButton shareBtn;

	ImageView bgImg;

	/**
	 * Reports scroll offset, over-drag and release to the listener set in initEvent, which drives
	 * both paging and the backdrop motion.
	 */
	OverScrollRecyclerView recyclerView;

    View headerView;
    /**
     * Built once in initData and kept out of recycling; the list callbacks call hideLoadingView on
     * this same instance.
     */
    HeaderViewHolder headerViewHolder;

	MyAdapter adapter;
    LinearLayoutManager layoutManager;

    UserFocusInterface userFocusInterface;      //关注/取消关注用户
	CarInfoFavorInterface carInfoFavorInterface;
    GetCarInfoBizInterface getCarInfoBizInterface;

    /**
     * Holds the current page and whether more pages exist; created in initData only when a user
     * was found, so requestBottomList checks it for null.
     */
    Pager pager;

    UserInfo userInfo;

    /**
     * Fixed once in initData from the user type; it picks the header labels and the left button's
     * action, and with TYPE_NIU_XIAO_ER it picks which list request runs.
     */
    boolean isBiz;

    Bitmap blurBgImg;       //作为背景的模糊大图

    /**
     * Set before every page request and cleared by both the success and the failure callback;
     * while it is set the scroll listener starts no further request.
     */
    final int STATE_LOADING = 1;        //正在加载列表尾部数据

    /**
     * Created with the activity, so posted runnables run on the main thread, where the blurred
     * bitmap must be set on the view.
     */
    Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_page);
		initView();
		initData();
		initEvent();
        // First page is requested right after setup; later pages come only from the scroll
        // listener.
        requestBottomList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the blurred copy made in the image-loading callback once the screen is gone.
		recycleBitmap(blurBgImg);
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		shareBtn = (ImageButton) findViewById(R.id.share);
		bgImg = (ImageView) findViewById(R.id.activity_user_page_bg_img);
		recyclerView = (OverScrollRecyclerView) findViewById(R.id.recyclerView);

	}

	private void initData() {
        // The user is stored in the app under "user_info" plus a per-launch suffix from the
        // intent, so several profile screens can hold different users at once.
        String userSuffix = this.getIntent().getStringExtra("userSuffix");
        userInfo = (UserInfo) getApp().getIntentParams("user_info", userSuffix);

        // The entry is cleared after reading so it does not linger; onSaveInstanceState writes it
        // back for a recreated screen.
        getApp().setIntentParams("user_info",null,userSuffix);

        // With no user there is nothing to show, so the car list opens instead and this screen
        // closes.
        if(userInfo == null) {
            startActivity(new Intent(this, CarInfoListActivity.class));
            this.finish();
        }else {
            pager = new Pager();
            userFocusInterface = new UserFocusInterface(listener,this);
            isBiz = (userInfo.getUser_type() == UserInfo.TYPE_BIZ);

            //加载背景图
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userInfo.getAvatar(),"type=u200&wf=2"), bgImg, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {
                    NativeBlurProcess blur = new NativeBlurProcess();
                    // Blurs with radius 15. The source stays with the image loader, which caches it
                    // for the header avatar; the blurred copy is recycled in onDestroy.
                    blurBgImg = blur.blur(loadedImage, 15F);
                    // The blur finishes inside the loader callback; posting through the handler
                    // applies it to the view on the main thread whatever thread delivered the
                    // result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bgImg.setImageBitmap(blurBgImg);
                            bgImg.setVisibility(View.VISIBLE);
                            bgImg.invalidate();
                        }
                    });
                }
            });

            //显示头部+列表
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new MyAdapter(this);
            // Inflated without a parent; the adapter places it as its header row.
            headerView = this.getLayoutInflater().inflate(R.layout.item_userpage_header, null);
            headerViewHolder = new HeaderViewHolder(headerView);
            // The holder is referenced directly by the list callbacks, so it must stay bound to
            // this one view and never be reused for another row.
            headerViewHolder.setIsRecyclable(false);
            // Registered as header 0; all body rows come from getCount and onBindView.
            adapter.addHeaderView(0, headerViewHolder);
            recyclerView.setAdapter(adapter);
        }
	}


	private void initEvent() {
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);

		recyclerView.setOnScrollListener(new OverScrollRecyclerView.OnScrollListenerAdapter() {

            // The backdrop moves by at most (hScaleFactor - 1) of its height over one image height
            // of scrolling: with a 300 px height and 150 px scrolled, factor is 0.5 and the image
            // shifts to -0.5 * 300 * 0.2 = -30 px.
            float hScaleFactor = 1.2f;      //背景图放大倍率

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy, int scrollTop) {
                // Positions include the header row, the same as the total item count they are
                // compared with.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int total = recyclerView.getAdapter().getItemCount();

                // Four conditions must all hold: more pages exist, no request is running, fewer
                // than 4 items lie past the last visible one, and the user scrolls down. With 10
                // items and the last visible at 7, the gap is 3, so the next page loads.
                if (pager.hasMoreData() && ! hasState(STATE_LOADING) && total - lastVisibleItem < 4 && dy>0) {
                    requestBottomList();
                }

                // Once scrolled past the image height the factor reaches 1 and the translation is
                // left where it was last set.
                float factor = ((float)scrollTop) / getBgImgHeight();
                if(!(factor>=1)){
                    float toY = (float)-factor*(getBgImgHeight()*(hScaleFactor-1F));
                    ObjectAnimator yTrans = ObjectAnimator.ofFloat(bgImg,"translationY",toY);
                    // A zero-duration animator sets the translation at once, so the image tracks
                    // the finger with no lag.
                    yTrans.setDuration(0L);
                    bgImg.clearAnimation();
                    yTrans.start();
                }
            }
			
			@Override
			public void onOverDrag(float currentTransY) {
				// The list follows half the drag while the backdrop moves the opposite way by the
				// same half: a drag of 80 px puts the list at +40 and the image at -40.
				float halfTransY = currentTransY/2;
				ObjectAnimator objAnimator = ObjectAnimator.ofFloat(recyclerView,"translationY",halfTransY);
				objAnimator.setDuration(0L).start();

				ObjectAnimator bgImgYAnimator = ObjectAnimator.ofFloat(bgImg,"translationY",-halfTransY);
				bgImgYAnimator.setDuration(0L).start();
			}

			@Override
			public void onRelease() {
                // On release both views spring back to no translation over 100 ms.
                int duration = 100;
				ObjectAnimator objAnimator1 = ObjectAnimator.ofFloat(recyclerView,"translationY",0F);
				objAnimator1.setDuration(duration).start();

				ObjectAnimator objAnimator2 = ObjectAnimator.ofFloat(bgImg,"translationY",0F);
				objAnimator2.setDuration(duration).start();
			}

		});
	}

    /**
     * Pixel height of the empty band above the header; it is the scroll range over which the
     * backdrop shifts.
     */
    private int getBgImgHeight() {
        return this.getResources().getDimensionPixelSize(R.dimen.user_page_top_empty_height);
    }
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Put the user back so a recreated screen can read it again
		if (userInfo != null) {
			// Restores the entry initData cleared, under the same suffix, so a recreated screen
			// reads the user again.
			getApp().setIntentParams("user_info", userInfo, getIntent().getStringExtra("userSuffix"));
		}
	}

	/**
	 * Shared by the focus request and both list requests; each answer arrives through one of these
	 * methods.
	 */
	HttpListener listener = new HttpListener() {
		@Override
		public void addUserFocusSuccess() {
			//关注成功
            userInfo.setIs_focus(true);
			showToast("关注成功");
		}

		@Override
		public void addUserFocusFailure(String errorMsg, int code) {
			showToast(errorMsg);
		}

		@Override
		public void delUserFocusSuccess() {
			userInfo.setIs_focus(false);
			showToast("已取消关注");
		}

		@Override
		public void delUserFocusFailure(String errorMsg, int code) {
			showToast(errorMsg);
		}

        // A non-empty page is appended and the page number advanced; an empty page marks the end.
        // A short but non-empty page still leaves more data set, so one further request runs and
        // returns empty.
        private void getBottomListSuccess(List<CarInfo> carInfoList){
            clearState(STATE_LOADING);
            headerViewHolder.hideLoadingView();
            if(carInfoList.size()>0){
                adapter.addObjList(carInfoList);
                pager.incCurrentPage();
            }else{
                pager.setHasMoreData(false);
            }
        }

        // The page number stays as it was, so the next qualifying scroll asks for the same page
        // again.
        private void getBottomListFailure(String errorMsg, int code){
            clearState(STATE_LOADING);
            headerViewHolder.hideLoadingView();
        }

		@Override
		public void getCarInfoFavorListSuccess(List<CarInfo> carInfoList) {
            getBottomListSuccess(carInfoList);
		}

		@Override
		public void getCarInfoFavorListFailure(String errorMsg, int code) {
            getBottomListFailure(errorMsg,code);
		}


        @Override
        public void getBizCarInfoListSuccess(List<CarInfo> carInfoList, List<ConfigItem> brandList) {
            getBottomListSuccess(carInfoList);
        }

        @Override
        public void getBizCarInfoListFailure(String errorMsg, int code) {
            getBottomListFailure(errorMsg,code);
        }

    };

    private void requestBottomList() {
        // Stops here when initData found no user, since no request can be built.
        if (userInfo == null || pager == null) {
            startActivity(new Intent(this, CarInfoListActivity.class));
            this.finish();
            return;
        }

        setState(STATE_LOADING);
        // Business users and TYPE_NIU_XIAO_ER users get their listed cars; every other user gets
        // their favorites. Each request object is made on first use and then reused.
        if (isBiz || userInfo.getUser_type() == UserInfo.TYPE_NIU_XIAO_ER) {
            if(getCarInfoBizInterface==null){getCarInfoBizInterface = new GetCarInfoBizInterface(listener,this);}
            //获取商户车源
            getCarInfoBizInterface.request(userInfo.getId(), pager.getCurrentPage(), pager.getPageCount());
        } else {
            if(carInfoFavorInterface==null){carInfoFavorInterface = new CarInfoFavorInterface(listener,this);}
            //获取相应车源的列表
            carInfoFavorInterface.requestList(userInfo.getId(), pager.getCurrentPage(), pager.getPageCount());
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.share:
            PublicUtils.onEvent(this,"Expert_To_Share_Button");
            openShareDialog();
			break;

		// The type checked here comes from getUserInfo(), not from the profile shown; the page
		// opened is the shown profile's wap address.
		case R.id.activity_user_page_avatar:
			//当前用户类型为2时，点击头像打开该用户的个人网页
			if (getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER){
				Intent intent = new Intent(UserPageActivity.this,WebViewShareActivity.class);
				intent.putExtra("url",userInfo.getWap());
				startActivity(intent);
			}
			break;


        // For business users the left button opens their reviews; for others it places a call to
        // the shown user's phone.
        case R.id.activity_user_page_left_btn:
            if(isBiz) {
                PublicUtils.onEvent(this, "Expert_Click_Review");
                Intent intent = new Intent(UserPageActivity.this, UserCommentListActivity.class);
                intent.putExtra("bizId", userInfo.getId());
                startActivity(intent);
            } else {
                StatService.onEvent(this, "User_Page_Call_Phone", "pass");
                MobclickAgent.onEvent(this, "User_Page_Call_Phone");
                callPhone(userInfo.getName(), userInfo.getPhone());
            }
			break;

        // The focus change runs only after the login dialog reports success.
        case R.id.activity_user_page_focus:
            PublicUtils.onEvent(this,"Expert_Click_Concern");
            this.showLoginDialog(new BaseActivity.LoginSuccess() {
                @Override
                public void onLoginSuccess() {
                    // Compares the shown profile's id with getUserInfo()'s id and refuses to focus
                    // on oneself.
                    if (userInfo.getId() == getUserInfo().getId()) {
                        UserPageActivity.this.showToast("不能自己关注自己");
                    }else{
                        // The icon and the broadcast change before the server answers; the
                        // listener's success callbacks then flip the local flag.
                        ImageButton focusBtn = (ImageButton)v;
                        if(userInfo.isIs_focus()) {
                            userFocusInterface.requestDelete(userInfo.getId());
                            focusBtn.setImageResource(R.drawable.icon_focus);

                            // 发送广播，通知关注状态已改变（取消关注）
                            Intent intent = new Intent();
                            intent.setAction("msg_focus_change");
                            intent.putExtra("isFocus", false);
                            // Other screens listening for "msg_focus_change" receive the new state
                            // in the isFocus extra.
                            UserPageActivity.this.sendBroadcast(intent);
                        } else {
                            userFocusInterface.requestAdd(userInfo.getId());
                            focusBtn.setImageResource(R.drawable.icon_focused);


                            // 发送广播，通知关注状态已改变（已关注）
                            Intent intent = new Intent();
                            intent.setAction("msg_focus_change");
                            intent.putExtra("isFocus", true);
                            UserPageActivity.this.sendBroadcast(intent);
                        }

                    }
                }
            });

            break;

        // Opens a car search limited to this user, passing the user's id and name.
        case R.id.activity_user_page_car_list_search:
            Intent intent = new Intent(this, UserPageSearchCarActivity.class);
            intent.putExtra("niuren_id",userInfo.getId());
            intent.putExtra("niuren_name",userInfo.getName());
            startActivity(intent);
            break;
        }
	}

    @Override
    protected ShareBuilder.ShareMessage getShareMessage(SHARE_MEDIA type,int customType) {
        // Share text comes from the share data carried by the shown user.
        return userInfo.getShare().toShareMessage(type);
    }

    /**
     * Reads userInfo in its constructor, so it can only be built after initData has loaded the
     * user.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        ImageButton leftBtn;
        TextView leftTxt;
        ImageButton focusBtn;
        ImageView avatar;
        StarList userStar;
        TextView nameTxt;
        TextView titleTxt;
        TextView descriptionTxt;
        TextView carListHint;
        ImageButton searchBtn;

        View loadingView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            leftBtn = (ImageButton) itemView.findViewById(R.id.activity_user_page_left_btn);
            leftTxt = (TextView) itemView.findViewById(R.id.activity_user_page_left_txt);
            focusBtn = (ImageButton) itemView.findViewById(R.id.activity_user_page_focus);
            avatar = (ImageView) itemView.findViewById(R.id.activity_user_page_avatar);
            userStar = (StarList) itemView.findViewById(R.id.activity_user_star);
            nameTxt = (TextView) itemView.findViewById(R.id.activity_user_page_name);
            titleTxt = (TextView) itemView.findViewById(R.id.activity_user_page_title);
            descriptionTxt = (TextView) itemView.findViewById(R.id.activity_user_page_description);
            carListHint = (TextView) itemView.findViewById(R.id.activity_user_page_car_list_hint);
            searchBtn = (ImageButton) itemView.findViewById(R.id.activity_user_page_car_list_search);
            loadingView = itemView.findViewById(R.id.item_userpage_header_loading);

            initData();
            initEvent();
        }

        private void initData(){
            nameTxt.setText(userInfo.getShowName());
            userStar.refreshButtonState(userInfo.getStar());
            titleTxt.setText(userInfo.getTitle());
            descriptionTxt.setText(userInfo.getSummary());
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userInfo.getAvatar(),"type=u200&wf=2"),avatar);
            // The icon reflects the focus flag known at load time; later taps switch it in
            // onClick.
            if(userInfo.isIs_focus())
                focusBtn.setImageResource(R.drawable.icon_focused);
            else
                focusBtn.setImageResource(R.drawable.icon_focus);
            // Business users get a review button and a list labelled as their cars; others get a
            // call button and a list labelled as their favorites.
            if (isBiz) {
                leftBtn.setImageResource(R.drawable.icon_comment);
                leftTxt.setText("评价ta");
                carListHint.setText("ta的车源");
            }else {
                leftBtn.setImageResource(R.drawable.icon_ring);
                leftTxt.setText("联系ta");
                carListHint.setText("ta的收藏");
            }

        }

        /**
         * Every header control forwards to the activity's onClick, which tells them apart by id.
         */
        private void initEvent(){
            focusBtn.setOnClickListener(UserPageActivity.this);

            leftTxt.setOnClickListener(UserPageActivity.this);
            leftBtn.setOnClickListener(UserPageActivity.this);

            avatar.setOnClickListener(UserPageActivity.this);

            searchBtn.setOnClickListener(UserPageActivity.this);
        }

        public void hideLoadingView(){
            loadingView.setVisibility(View.GONE);
        }

    }

	/**
	 * Packs the car list two per row, so a row index and a car index differ by a factor of two.
	 */
	public class MyAdapter extends RecyclerViewAdapter<RecyclerView.ViewHolder> {

		public static final int TYPE_HEADER = 0;
		public static final int TYPE_BODY = 1;
		
		/**
		 * Cars per row; getCount and addObjList use it, and onBindView assumes the same value.
		 */
		final int itemSize = 2;		//列表有几列
		
		public List<CarInfo> objList;
				
		public MyAdapter(Context context) {
			super(context);
		}

		/**
		 * The item count is read before appending, so the insert notification starts where the old
		 * list ended and counts the rows added; a last row that held one car now holds two.
		 */
		public void addObjList(List<CarInfo> objList) {
			if(this.objList==null)
				this.objList = new ArrayList<>();
			int lastCount = this.getItemCount();
			// Example: with 3 cars the last row holds one, so it is redrawn; appending 4 makes 7
			// cars and 4 rows from 2, so 2 rows are inserted.
			boolean lastRowHalf = this.objList.size() % itemSize > 0;
			this.objList.addAll(objList);
			if(lastRowHalf)
				notifyItemChanged(lastCount - 1);
			notifyItemRangeInserted(lastCount, getItemCount() - lastCount);
		}

		/**
		 * Takes a car index, as stored in each card's tag, not a row index.
		 */
		public CarInfo getObj(int position) {
			return objList.get(position);
		}

		@Override
		public int getCount() {
			if(objList != null) {
				// Rows are the ceiling of cars over itemSize: 5 cars give 2 full rows plus 1 half
				// row, 3 in total.
				return objList.size() / itemSize + ((objList.size() % itemSize > 0) ? 1 : 0);
			}
			return 0;
		}

		@Override
		public int getViewType(int position) {
			// Every body row has one layout; the header is handled apart by the base adapter.
			return TYPE_BODY;
		}

		@Override
		public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carinfo_favor_list_user, parent, false);
			return new BodyViewHolder(v);
		}

		@Override
		public void onBindView(RecyclerView.ViewHolder baseholder, int position) {
			BodyViewHolder holder =  (BodyViewHolder)baseholder;

			// Row n holds cars 2n and 2n+1; the tag keeps the car index so click handlers can find
			// the car.
			int index1 = position*2;
			CarInfo carInfo1 = objList.get(index1);
			holder.container1.setTag(index1);
			holder.container1.setOnClickListener(favorClickListener);
            holder.container1.setOnLongClickListener(onLongClickListener);
			holder.title1.setText(carInfo1.getSeries_name());

			// Each car must carry at least one picture, as the first link is read unchecked; this
			// slot loads without the memory cache, while the second slot uses the loader's default
			// options.
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carInfo1.getPictures().get(0).getLink(),"type=small&wf=2"), holder.img1,ImageLoaderManager.getNoCacheMemOptions());

            holder.price1.setText(carInfo1.getRetail_priceText() + "万");

            //车源状态（成交、下架等）
            if(carInfo1.getState() == CarInfo.STATE_SUCCESS){
                holder.shadow1.setVisibility(View.VISIBLE);
                holder.state1.setVisibility(View.VISIBLE);
                holder.state1.setImageResource(R.drawable.icon_car_state_success);       //已成交
            } else if(carInfo1.getState() == CarInfo.STATE_DOWN){
                holder.shadow1.setVisibility(View.VISIBLE);
                holder.state1.setVisibility(View.VISIBLE);
                holder.state1.setImageResource(R.drawable.icon_car_state_xiajia);     //已下架
            } else if(carInfo1.getState() == CarInfo.STATE_AUDIT) {
                 holder.shadow1.setVisibility(View.VISIBLE);
                 holder.state1.setVisibility(View.VISIBLE);
                 holder.state1.setImageResource(R.drawable.icon_car_state_audit);   //待审核
            } else{
                holder.shadow1.setVisibility(View.GONE);
                holder.state1.setVisibility(View.GONE);
            }

			index1++;
			// The second slot is filled only when a car exists at index 2n+1, that is on a full
			// row.
			if (index1 < objList.size()) {
                CarInfo carInfo2 = objList.get(index1);
                holder.container2.setTag(index1);
                holder.container2.setOnClickListener(favorClickListener);
                holder.container2.setOnLongClickListener(onLongClickListener);
                holder.title2.setText(carInfo2.getSeries_name());

                ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carInfo2.getPictures().get(0).getLink(), "type=small&wf=2"), holder.img2);

                holder.price2.setText(carInfo2.getRetail_priceText() + "万");

                //车源状态（成交、下架等）
                if (carInfo2.getState() == CarInfo.STATE_SUCCESS) {
                    holder.shadow2.setVisibility(View.VISIBLE);
                    holder.state2.setVisibility(View.VISIBLE);
                    holder.state2.setImageResource(R.drawable.icon_car_state_success);     //已成交
                } else if (carInfo2.getState() == CarInfo.STATE_DOWN) {
                    holder.shadow2.setVisibility(View.VISIBLE);
                    holder.state2.setVisibility(View.VISIBLE);
                    holder.state2.setImageResource(R.drawable.icon_car_state_xiajia);   //已下架
                } else if (carInfo2.getState() == CarInfo.STATE_AUDIT) {
                    holder.shadow2.setVisibility(View.VISIBLE);
                    holder.state2.setVisibility(View.VISIBLE);
                    holder.state2.setImageResource(R.drawable.icon_car_state_audit);   //待审核
                } else {
                    holder.shadow2.setVisibility(View.GONE);
                    holder.state2.setVisibility(View.GONE);
                }
                holder.container2.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the empty slot's place in the layout and hides whatever a reused
				// row showed there.
				holder.container2.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Holds both slots of one row; layout ids ending in 0 map to the fields ending in 1, and ids
	 * ending in 1 to those ending in 2.
	 */
	public class BodyViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout container1, container2;
		ImageView img1, img2;
		TextView title1, title2;
		TextView price1, price2;
        ImageView shadow1, shadow2;
        ImageView state1, state2;

		public BodyViewHolder(View convertView) {
			super(convertView);
			this.container1 = (RelativeLayout) convertView.findViewById(R.id.item_carinfo_favor_list_container0);
			this.container2 = (RelativeLayout) convertView.findViewById(R.id.item_carinfo_favor_list_container1);
			this.img1 = (ImageView) convertView.findViewById(R.id.item_carinfo_favor_list_img0);
			this.img2 = (ImageView) convertView.findViewById(R.id.item_carinfo_favor_list_img1);
			this.title1 = (TextView) convertView.findViewById(R.id.item_carinfo_favor_list_title0);
			this.title2 = (TextView) convertView.findViewById(R.id.item_carinfo_favor_list_title1);
			this.price1 = (TextView) convertView.findViewById(R.id.item_carinfo_favor_list_price0);
			this.price2 = (TextView) convertView.findViewById(R.id.item_carinfo_favor_list_price1);
            this.shadow1 = (ImageView)  convertView.findViewById(R.id.item_carinfo_favor_list_shadow0);
            this.shadow2 = (ImageView)  convertView.findViewById(R.id.item_carinfo_favor_list_shadow1);
            this.state1 = (ImageView)  convertView.findViewById(R.id.item_carinfo_favor_list_state0);
            this.state2 = (ImageView)  convertView.findViewById(R.id.item_carinfo_favor_list_state1);

		}
	}



    /**
     * Only when getUserInfo() is of type TYPE_NIU_XIAO_ER does a long press show the dialog and
     * add the pressed car to the app's essence collection.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER) {
                    new EssenceAddDialog(UserPageActivity.this, R.style.noTitleDialog).show();
                    int position = (Integer) v.getTag();
                    CarInfo carInfo = adapter.getObj(position);
                    getApp().getAddEssence().addCases(carInfo);
            }

            // Returning true consumes the long press in every case, so the card's click does not
            // also open the car details.
            return true;
        }
    };

	
	/**
	 * Hands the tapped car to the detail screen through the app's parameter store, keyed by
	 * "car_info" and the car id, the same pattern used to receive the user here.
	 */
	View.OnClickListener favorClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            PublicUtils.onEvent(UserPageActivity.this,"Expert_To_Detail");
			int position = (Integer) v.getTag();
			CarInfo carInfo = adapter.getObj(position);
            String carInfoSuffix = "" + carInfo.getId();
			UserPageActivity.this.getApp().setIntentParams("car_info",carInfo,carInfoSuffix);

			Intent intent = new Intent(UserPageActivity.this, CarDetailActivity.class);
            intent.putExtra("carInfoSuffix", carInfoSuffix);
			startActivity(intent);
		}
	};

}
