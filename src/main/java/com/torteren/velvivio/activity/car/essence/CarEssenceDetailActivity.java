/*
 * Shows one curated article: a header row with cover, title, date, remark and publisher, followed
 * by the article's cars in one of three layouts picked by the article's show mode. onCreate looks
 * up the views, reads the article id and an optional preloaded article, and starts a refresh. The
 * refresh resets the pager and sends one request. The success callback passes through the list
 * container's getListFinish, fills the adapter and turns off load-more. The cover share and
 * per-car share both end in getShareMessage. Taps on cars and avatars pass objects through the
 * application's intent params, keyed by id. finish opens the car list first when this is the only
 * activity left.
 */
package com.torteren.velvivio.activity.car.essence;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.activity.adapter.AddEssenceAdapter;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.EssenceArticle;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetEssenceArticleInfoInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品汇详情
 */
public class CarEssenceDetailActivity extends ShareActivity implements View.OnClickListener {

	ImageButton backBtn;

	ImageButton shareBtn;

	/**
	 * Created only when a valid article id arrives. Its results come back through listener.
	 */
	GetEssenceArticleInfoInterface api;

	/**
	 * -1 means no id. onCreate starts the first refresh only after initData has replaced it with
	 * the intent extra.
	 */
	int articleId = -1;
	CustomListviewContainer listviewContainer;
	ObjListAdapter adapter;

	/**
	 * Reset before each request. Its current page and page count are sent along with the article
	 * id.
	 */
	Pager pager;
	/**
	 * Starts as the object handed over through the application's intent params and is replaced by
	 * the server's copy when one comes back. The header row and sharing read it.
	 */
	EssenceArticle article;
	boolean isFromPushMsg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_essence_detail);
		// Order matters: initData calls setAdapter on the container that initView looks up, and
		// initEvent registers a listener on the same container.
		initView();
		initData();
		initEvent();
		// When initData found no id it has already called finish, so no request is made.
		if (-1 != articleId) {
			listviewContainer.manulyRefreshing();
		}
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		shareBtn = (ImageButton) findViewById(R.id.icon_share);
		listviewContainer = (CustomListviewContainer) findViewById(R.id.item_custom_listview_container);
	}

	private void initData() {
		// A launch from a push message may carry no preloaded article, so this flag alone lets the
		// activity go on, provided an id is supplied.
		isFromPushMsg = getIntent().getBooleanExtra("isFromPushMsg", false);
		article = (EssenceArticle) getApp().getIntentParams("essence_article");
		if (isFromPushMsg || null != article) {
			articleId = getIntent().getIntExtra("articleId", -1);
			if (-1 != articleId) {
				// api, pager and adapter are only created on this path. Every later use of them
				// depends on the refresh that onCreate starts only when the id is valid.
				api = new GetEssenceArticleInfoInterface(listener, this);
				pager = new Pager();
				adapter = new ObjListAdapter();
				listviewContainer.setAdapter(adapter);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Callbacks for the article request. Both hand control back to the list container so its
	 * loading state ends.
	 */
	HttpListener listener = new HttpListener() {
		@Override
		public void getEssenceArticleInfoSuccess(final List<CarInfo> objList, final UserInfo userInfo,
				final EssenceArticle essenceArticle) {
			// The container calls caseRefresh or caseLoadMore depending on what it was doing. Only
			// the refresh path sends a request, so caseLoadMore is empty.
			listviewContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {

				@Override
				public void caseRefresh(CustomListView listView) {
					// A null article in the response keeps the preloaded one, so the header still
					// has data.
					if (null != essenceArticle) {
						article = essenceArticle;
					}
					if (null != article) {
						// The show mode is set before the list and notifyDataSetChanged so that
						// getCount and getView use the new row rule.
						adapter.setListMode(article.getShow_mode());
					}
					adapter.setObjList(objList);
					adapter.setUserInfo(userInfo);
					adapter.notifyDataSetChanged();

					// Advances the page after a load. Because each refresh resets the pager first,
					// every request asks for the first page.
					pager.incCurrentPage();

					// All of the article's cars arrive in one response, so load-more is switched
					// off.
					listviewContainer.setHasMoreData(false);
				}

				@Override
				public void caseLoadMore(CustomListView listView) {
				}
			});
		}

		@Override
		public void getEssenceArticleInfoFailure(String errorMsg, int code) {
			// The no-argument form ends the loading state without touching the adapter, so any
			// list already shown stays.
			listviewContainer.getListFinish();
			showToast(errorMsg);
		}
	};

	private void initEvent() {
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		listviewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {

			@Override
			public void caseRefresh(CustomListView listView) {
				pager.reset();
				// The article is always fetched from the first page, so a pull-to-refresh reloads
				// everything.
				api.request(articleId, pager.getCurrentPage(), pager.getPageCount());
			}

			@Override
			public void caseLoadMore(CustomListView listView) {
				// Nothing more is fetched; completing right away clears the load-more indicator.
				listView.completeLoadingMore();
			}
		});
	}
	
	/**
	 * Custom share type for the whole article. getShareMessage treats any other custom type as a
	 * single car at shareItemPosition.
	 */
	static int SHARE_CUSTOM_TYPE_COVER = 1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.icon_share:
			// Sharing needs an article. Before one is preloaded or returned, the tap does nothing.
			if(null!=article){
				openShareDialog(SHARE_CUSTOM_TYPE_COVER);
			}
			break;
		case R.id.item_car_info_share:
			// The share button's tag holds its adapter position, header included. getShareMessage
			// later turns it into a car through getCarInfo.
			shareItemPosition = (Integer) v.getTag();
			if(null!=article){
				openShareDialog();
			}
			break;
		}
	}
	
	/**
	 * Adapter position of the last tapped per-car share button. The objList index is this value
	 * minus one for the header.
	 */
	int shareItemPosition;
	
	/**
	 * Builds the payload from the article's own share data for the cover type, and otherwise from
	 * the car at shareItemPosition. For example, position 3 maps to objList index 2.
	 */
	@Override
	protected ShareBuilder.ShareMessage getShareMessage(SHARE_MEDIA type,int customType) {
		ShareBuilder.ShareMessage message = null;
		if(customType==SHARE_CUSTOM_TYPE_COVER){
			message = article.getShare().toShareMessage(type);
		}else{
			CarInfo carInfo = adapter.getCarInfo(shareItemPosition);
			message = carInfo.getShare().toShareMessage(type);
		}
		return message;
	}

	/**
	 * Row 0 is always the article header. The remaining rows show cars, one per row or two per row
	 * depending on listMode.
	 */
	class ObjListAdapter extends BaseAdapter {

		public static final int TYPE_HEAD = 0;
		public static final int TYPE_CARINFO = 1;
		List<CarInfo> objList;
		UserInfo userInfo;
		int listMode = AddEssenceAdapter.SHOW_MODE_IMG;//入参 0 每行1车源或 1 每行2车源
		/**
		 * Holder of the row being bound, reassigned on every getView call.
		 */
		ViewHolder holder;

		public void setObjList(List<CarInfo> objList) {
			this.objList = objList;
		}

		public void addObjList(List<CarInfo> objList) {
			if (null == this.objList) {
				this.objList = new ArrayList<CarInfo>();
			}
			this.objList.addAll(objList);
		}

		public void setUserInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

		public UserInfo getAdapterUserInfo() {
			return userInfo;
		}

		public int getListMode() {
			return listMode;
		}

		public void setListMode(int listMode) {
			this.listMode = listMode;
		}

		@Override
		public int getCount() {
			int size = 0;
			// Two-column rows round up so an odd last car gets its own row: 5 cars give (5+1)/2 =
			// 3 rows plus the header, 4 in all. With no list, only the header row is counted.
			if (listMode == AddEssenceAdapter.SHOW_MODE_TWO_COLUMN) {
				if (null != objList) {
					size = (objList.size() + 1) / 2;
				}
				size++;// 加上头部
			} else {
				if (null != objList) {
					size = objList.size();
				}
				size++;// 加上头部
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Takes an adapter position that counts the header as 0, so position 1 is objList index 0.
		 * In two-column mode, callers pass a car number built on the same 1-based scheme rather
		 * than a row position.
		 */
		private CarInfo getCarInfo(int position) {
			return objList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_HEAD;
			}
			return TYPE_CARINFO;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_HEAD:
				// A recycled view is reused only if its holder was made for the same row type,
				// because a car row's holder lacks the header fields.
				if (null == convertView || ((ViewHolder) convertView.getTag()).type != type) {
					convertView = getLayoutInflater().inflate(R.layout.item_essence_detail_head, null);
					holder = new ViewHolder();

					holder.coverImg = (ImageView) convertView.findViewById(R.id.item_essence_detail_head_cover);
					holder.pubUserAvatar = (ImageView) convertView.findViewById(R.id.item_essence_detail_head_user_avatar);
					holder.pubUserNameTxt = (TextView) convertView.findViewById(R.id.item_essence_detail_head_user_name);
					holder.titleTxt = (TextView) convertView.findViewById(R.id.item_essence_detail_head_title);
					holder.dateTxt = (TextView) convertView.findViewById(R.id.item_essence_detail_head_time);
					holder.remarkTxt = (TextView) convertView.findViewById(R.id.item_essence_detail_head_remark);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.type = type;

				if (null != userInfo) {
					holder.pubUserNameTxt.setText(userInfo.getName());
					ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userInfo.getAvatar(), "type=u200&wf=2"),
							holder.pubUserAvatar);
					// The publisher click listener is attached only when userInfo is present,
					// since the listener reads userInfo's id.
					holder.pubUserAvatar.setOnClickListener(pubUserAvatarOnclickListener);
				}
				if (null != article) {
					ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(article.getCover(), "type=normal&wf=2"),
							holder.coverImg);
					holder.titleTxt.setText(article.getTitle());
					// The creation time is shown as a day-level date; the car rows use their own
					// formats.
					holder.dateTxt.setText(DateUtil.format(article.getCreate_time(), "yyyy-MM-dd"));
					holder.remarkTxt.setText(article.getRemark());
				}
				break;
			case TYPE_CARINFO:
				// The layout is chosen by listMode. Any mode other than the image and two-column
				// ones falls back to the third layout.
				if (null == convertView || ((ViewHolder) convertView.getTag()).type != type) {
					if (listMode == AddEssenceAdapter.SHOW_MODE_IMG) {
						convertView = getLayoutInflater().inflate(R.layout.item_car_info_essence_detail, null);
						holder = new ViewHolder();
						holder.shareBtn = (ImageButton) convertView.findViewById(R.id.item_car_info_share);
						holder.qaImg = (ImageView) convertView.findViewById(R.id.item_car_info_qa);
						holder.qaTypeImg = (ImageView) convertView.findViewById(R.id.item_car_info_qa_type);

						holder.bargain = (ImageView) convertView.findViewById(R.id.item_car_info_bargain);
						holder.carImg = (ImageView) convertView.findViewById(R.id.item_car_info_image);
						holder.userAvatar = (ImageView) convertView.findViewById(R.id.item_car_info_user_avatar);
						holder.mainTitle = (TextView) convertView.findViewById(R.id.item_car_info_title_main);
						holder.subTitle = (TextView) convertView.findViewById(R.id.item_car_info_title_sub);
						holder.price = (TextView) convertView.findViewById(R.id.item_car_info_price);
						holder.priceUnit = (TextView) convertView.findViewById(R.id.item_car_info_price_unit);
						holder.inspect = (View) convertView.findViewById(R.id.item_car_info_inspect);
						holder.carRemarkTxt = (TextView) convertView.findViewById(R.id.item_car_info_remark);
						holder.carSale = (LinearLayout) convertView.findViewById(R.id.item_car_info_sale);
						holder.saleNum = (TextView) convertView.findViewById(R.id.item_car_info_sale_num);
						holder.priceDown = (TextView) convertView.findViewById(R.id.item_car_info_price_down);
						holder.carState = (RelativeLayout) convertView.findViewById(R.id.item_car_info_car_state);
					} else if (listMode == AddEssenceAdapter.SHOW_MODE_TWO_COLUMN) {
						convertView = getLayoutInflater().inflate(R.layout.item_car_info_essence_detail_two, null);
						holder = new ViewHolder();

						holder.carImg = (ImageView) convertView.findViewById(R.id.item_car_info_essence_detail_image_l);
						holder.userAvatar = (ImageView) convertView.findViewById(R.id.item_car_info_essence_detail_avatar_l);
						holder.mainTitle = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_title_main_l);
						holder.subTitle = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_title_sub_l);
						holder.price = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_price_l);
						holder.priceUnit = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_price_unit_l);
						holder.city = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_city_l);
						holder.containerL = (View) convertView.findViewById(R.id.item_car_info_essence_detail_list_container_l);
						holder.containerR = (View) convertView.findViewById(R.id.item_car_info_essence_detail_list_container_r);

						holder.carImgR = (ImageView) convertView.findViewById(R.id.item_car_info_essence_detail_image_r);
						holder.userAvatarR = (ImageView) convertView.findViewById(R.id.item_car_info_essence_detail_avatar_r);
						holder.mainTitleR = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_title_main_r);
						holder.subTitleR = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_title_sub_r);
						holder.priceR = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_price_r);
						holder.priceUnitR = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_price_unit_r);
						holder.cityR = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_city_r);

					} else {
						convertView = getLayoutInflater().inflate(R.layout.item_car_info_essence_detail_three, null);
						holder = new ViewHolder();
						holder.carImg = (ImageView) convertView.findViewById(R.id.item_car_info_essence_detail_image);
						holder.mainTitle = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_title_main);
						holder.subTitle = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_title_sub);
						holder.price = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_price);
						holder.priceUnit = (TextView) convertView.findViewById(R.id.item_car_info_essence_detail_price_unit);
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// position is refreshed on every bind. The row click listener reads it back
				// through the view's tag, so a recycled row opens the car it now shows.
				holder.position = position;
				holder.type = type;
				if (listMode == AddEssenceAdapter.SHOW_MODE_IMG) {
					CarInfo carInfo = getCarInfo(position);
					// 车况说明
					holder.carRemarkTxt.setText(carInfo.getArticle_remark());
					if (!TextUtils.isEmpty(carInfo.getArticle_remark())) {
						holder.carRemarkTxt.setVisibility(View.VISIBLE);
					} else {
						holder.carRemarkTxt.setVisibility(View.GONE);
					}

					// get(0) requires every car to have at least one picture.
					String imgUrl = carInfo.getPictures().get(0).getLink();
					ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrl, "type=normal&wf=2"),
							holder.carImg);
					ImageLoaderManager.getLoader().displayImage(
							Utils.addUrlParameters(carInfo.getBiz().getAvatar(), "type=u200&wf=2"), holder.userAvatar);
					// The tag is the adapter position so avatarClickListener can look up the car.
					holder.userAvatar.setTag(position);
					holder.userAvatar.setOnClickListener(avatarClickListener);//用户头像点击事件
					String mainTitle = carInfo.getSeries_name() + " " + carInfo.getModel_year() + "款 "
							+ carInfo.getModel_name() + " ";
					// Built as mileage, then either the not-registered label for new cars or the
					// registration year and month, then the city name, joined with full-width
					// commas.
					String subTitle = carInfo.getMileageText() + "， ";
					if(carInfo.isIs_newcar()){
						subTitle = subTitle + "未上牌";
					}else{
						subTitle = subTitle + DateUtil.format(carInfo.getRegister_time(), "yyyy年M月");
					}
					subTitle = subTitle + "， " + getConfigObj().getCityName(carInfo.getCity());
					holder.mainTitle.setText(mainTitle);
					holder.subTitle.setText(subTitle);
					holder.price.setText(carInfo.getRetail_priceText());
					holder.priceUnit.setText("万");
					holder.qaImg.setVisibility(carInfo.isIs_qa() ? View.VISIBLE : View.GONE);
					// The expired quality type hides the badge. The origin type shows one icon,
					// and any other value shows the extended icon.
					if (carInfo.getQa() == CarInfo.QUALITY_TYPE_OUT_TIME) {
						holder.qaTypeImg.setVisibility(View.GONE);
					} else {
						holder.qaTypeImg.setVisibility(View.VISIBLE);
						if (carInfo.getQa() == CarInfo.QUALITY_TYPE_ORIGIN) {
							holder.qaTypeImg.setImageResource(R.drawable.icon_quality_origin);
						} else {
							holder.qaTypeImg.setImageResource(R.drawable.icon_quality_ext);
						}
					}
					// 车源状态
					if (carInfo.getState() == CarInfo.STATE_SUCCESS) {
						// INVISIBLE rather than GONE keeps the state overlay's space in the
						// layout.
						holder.carState.setVisibility(View.VISIBLE);
					} else {
						holder.carState.setVisibility(View.INVISIBLE);
					}
					// 验车状态
					if (carInfo.getState() != CarInfo.STATE_SUCCESS && carInfo.hasInspect()) {
						holder.inspect.setVisibility(View.VISIBLE);
					} else {
						holder.inspect.setVisibility(View.GONE);
					}

					// 新车销售状态
					if (carInfo.isIs_newcar()) {
						// The check reads back the price text set just above, so it must come
						// after that setText. The box is hidden when the price shows the
						// price-negotiable text.
						if (carInfo.getState() != CarInfo.STATE_SUCCESS && !holder.price.getText().toString().equals("价格面议")) {
							// The discount is cast to int, dropping any fraction: 1500.8 shows as
							// 1500元.
							holder.saleNum.setText((int) carInfo.getDown_price() + "元");
							holder.saleNum.getPaint().setFakeBoldText(true);
							holder.carSale.setVisibility(View.VISIBLE);
						} else {
							holder.carSale.setVisibility(View.GONE);
						}
						holder.inspect.setVisibility(View.GONE);
						holder.priceDown.setVisibility(View.GONE);
					} else {
						// For used cars, the savings line appears unless the price is the
						// negotiable text.
						if (!holder.price.getText().toString().equals("价格面议")) {
							holder.priceDown.setVisibility(View.VISIBLE);
						} else {
							holder.priceDown.setVisibility(View.GONE);
						}
						holder.priceDown.setText("已省 " + carInfo.getDown_priceText() + "万");
						if (carInfo.isIs_special_supply()) {
							Drawable dr = getResources().getDrawable(R.drawable.icon_new_car_sale);
							// setCompoundDrawables uses the drawable's own bounds, so they are set
							// to its minimum size first. With empty bounds, the icon draws
							// nothing.
							dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
							holder.priceDown.setCompoundDrawables(dr, null, null, null);
							holder.priceDown.setTextColor(getResources().getColor(R.color.main_sale));
						} else {
							Drawable dr = getResources().getDrawable(R.drawable.icon_new_car_sale_white);
							dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
							holder.priceDown.setCompoundDrawables(dr, null, null, null);
							holder.priceDown.setTextColor(getResources().getColor(R.color.white));
						}
						holder.carSale.setVisibility(View.GONE);
					}
					// The share tag uses the adapter position. The activity's onClick copies it
					// into shareItemPosition.
					holder.shareBtn.setTag(position);
					holder.shareBtn.setOnClickListener(CarEssenceDetailActivity.this);
					// The row's tag is its ViewHolder, which onClickListener reads to find the
					// position.
					convertView.setOnClickListener(onClickListener);
				} else if (listMode == AddEssenceAdapter.SHOW_MODE_TWO_COLUMN) {
					// Each two-column row holds the 1-based cars (row-1)*2+1 and that number plus
					// one. Row 1 gives cars 1 and 2 (objList indices 0 and 1). Row 3 with five
					// cars gives car 5 on the left and car 6 on the right; 6 is past the list, so
					// the right cell is hidden.
					int pos = (position - 1) * 2 + 1;
					CarInfo carInfo = getCarInfo(pos);
					String imgUrl = carInfo.getPictures().get(0).getLink();
					ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrl, "type=normal&wf=2"),
							holder.carImg);
					ImageLoaderManager.getLoader().displayImage(
							Utils.addUrlParameters(carInfo.getBiz().getAvatar(), "type=u200&wf=2"), holder.userAvatar);
					holder.userAvatar.setTag(pos);
					holder.userAvatar.setOnClickListener(avatarClickListener);//用户头像点击事件
					String mainTitle = carInfo.getSeries_name() + " " + carInfo.getModel_year() + "款 "
							+ carInfo.getModel_name() + " ";
					String subTitle = carInfo.getMileageText() + "， ";
					if(carInfo.isIs_newcar()){
						subTitle = subTitle + "未上牌";
					}else{
						subTitle = subTitle + DateUtil.format(carInfo.getRegister_time(), "yyyy.MM");
					}
					holder.mainTitle.setText(mainTitle);
					holder.subTitle.setText(subTitle);
					holder.city.setText(getConfigObj().getCityName(carInfo.getCity()));
					holder.price.setText(carInfo.getRetail_priceText());
					holder.priceUnit.setText("万");
					// The left cell keeps its car number in the tag, so the click handler does not
					// depend on the row position.
					holder.containerL.setTag(pos);
					holder.containerL.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							CarInfo carInfo = getCarInfo(position);
							Intent intent = new Intent(CarEssenceDetailActivity.this, CarDetailActivity.class);
							// 把车源对象存储到application中，便于车源详情页面获取车源信息
							String carInfoSuffix = "" + carInfo.getId();
							intent.putExtra("carInfoSuffix", carInfoSuffix);
							getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
							startActivity(intent);
						}
					});

					pos = (position - 1) * 2 + 1 + 1;
					// pos is 1-based, so a value equal to the list size is still the valid last
					// car.
					if (pos <= objList.size()) {
						CarInfo carInfoR = getCarInfo(pos);
						String imgUrlR = carInfoR.getPictures().get(0).getLink();
						ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrlR, "type=normal&wf=2"),
								holder.carImgR);
						ImageLoaderManager.getLoader().displayImage(
								Utils.addUrlParameters(carInfoR.getBiz().getAvatar(), "type=u200&wf=2"),
								holder.userAvatarR);
						holder.userAvatarR.setTag(pos);
						holder.userAvatarR.setOnClickListener(avatarClickListener);//用户头像点击事件
						String mainTitleR = carInfoR.getSeries_name() + " " + carInfoR.getModel_year() + "款 "
								+ carInfoR.getModel_name() + " ";
						String subTitleR = carInfoR.getMileageText() + "， ";
						if(carInfoR.isIs_newcar()){
							subTitleR = subTitleR + "未上牌";
						}else{
							subTitleR = subTitleR + DateUtil.format(carInfoR.getRegister_time(), "yyyy.MM");
						}
						holder.mainTitleR.setText(mainTitleR);
						holder.subTitleR.setText(subTitleR);
						holder.cityR.setText(getConfigObj().getCityName(carInfoR.getCity()));
						holder.priceR.setText(carInfoR.getRetail_priceText());
						holder.priceUnitR.setText("万");
						// Visibility is set back to VISIBLE because a recycled row may have been
						// hidden as an odd last row.
						holder.containerR.setVisibility(View.VISIBLE);
						holder.containerR.setTag(pos);
						holder.containerR.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int position = (Integer) v.getTag();
								CarInfo carInfo = getCarInfo(position);
								Intent intent = new Intent(CarEssenceDetailActivity.this, CarDetailActivity.class);
								// 把车源对象存储到application中，便于车源详情页面获取车源信息
								String carInfoSuffix = "" + carInfo.getId();
								intent.putExtra("carInfoSuffix", carInfoSuffix);
								getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
								startActivity(intent);
							}
						});
					} else {
						// INVISIBLE keeps the right cell's space in the row.
						holder.containerR.setVisibility(View.INVISIBLE);
					}
				} else if (listMode == AddEssenceAdapter.SHOW_MODE_IMG_TXT) {
					// The third layout shows only the picture, titles and price, and its subtitle
					// uses the registration year alone.
					CarInfo carInfo = getCarInfo(position);
					String imgUrl = carInfo.getPictures().get(0).getLink();
					ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrl, "type=normal&wf=2"),
							holder.carImg);
					String mainTitle = carInfo.getSeries_name() + " " + carInfo.getModel_year() + "款 "
							+ carInfo.getModel_name() + " ";
					String subTitle = carInfo.getMileageText() + "， ";
					if(carInfo.isIs_newcar()){
						subTitle = subTitle + "未上牌";
					}else{
						subTitle = subTitle + DateUtil.format(carInfo.getRegister_time(), "yyyy年");
					}
					subTitle = subTitle + "， " + getConfigObj().getCityName(carInfo.getCity());
					holder.mainTitle.setText(mainTitle);
					holder.subTitle.setText(subTitle);
					holder.price.setText(carInfo.getRetail_priceText());
					holder.priceUnit.setText("万");
					convertView.setOnClickListener(onClickListener);
				}
				break;
			}
			return convertView;
		}

		/**
		 * 车源项的点击事件监听（进入详情）
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's tag is its ViewHolder, whose position field is refreshed on every
				// bind.
				ViewHolder holder = (ViewHolder) v.getTag();
				int position = holder.position;
				CarInfo carInfo = getCarInfo(position);
				Intent intent = new Intent(CarEssenceDetailActivity.this, CarDetailActivity.class);
				// 把车源对象存储到application中，便于车源详情页面获取车源信息
				String carInfoSuffix = "" + carInfo.getId();
				intent.putExtra("carInfoSuffix", carInfoSuffix);
				getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
				startActivity(intent);
			}
		};

		/**
		 * 用户头像的点击事件监听
		 */
		View.OnClickListener avatarClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds a 1-based car number, so the same getCarInfo lookup works for
				// single and two-column rows. The seller object travels through the application's
				// intent params, keyed by its id, alongside the id in the intent.
				int position = (Integer) v.getTag();
				CarInfo carInfo = getCarInfo(position);
				String userSuffix = "" + carInfo.getBiz().getId();
				Intent intent = new Intent(CarEssenceDetailActivity.this, UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				getApp().setIntentParams("user_info", carInfo.getBiz(), userSuffix);
				startActivity(intent);
			}
		};
		
		View.OnClickListener pubUserAvatarOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Used only on the header avatar, which gets this listener only when userInfo is
				// set.
				String userSuffix = "" + userInfo.getId();
				Intent intent = new Intent(CarEssenceDetailActivity.this, UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				getApp().setIntentParams("user_info", userInfo, userSuffix);
				startActivity(intent);
			}
		};

		/**
		 * One holder class serves every layout. Only the fields of the inflated layout are filled,
		 * and the rest stay null. type lets getView reject a recycled view of the other row kind.
		 */
		class ViewHolder {
			int type;
			int position;
			// TYPE_HEAD
			ImageView coverImg, pubUserAvatar;
			TextView pubUserNameTxt, titleTxt, dateTxt, remarkTxt;
			// TYPE_CARINFO
			ImageView qaImg, qaTypeImg, bargain;
			ImageView carImg, userAvatar;
			TextView mainTitle, subTitle, price, priceUnit, carRemarkTxt, saleNum, priceDown;
			RelativeLayout carState;
			ImageButton shareBtn;
			View inspect;
			LinearLayout carSale;
			// TYPE_CARINFO listMode == 1
			ImageView carImgR, userAvatarR;
			TextView mainTitleR, subTitleR, priceR, priceUnitR, cityR;
			View containerR;
			View containerL;
			TextView city;
		}

	}

	// 退出时候判断是否需要回转主页
	@Override
	public void finish() {
		// Called from initData as well as from the back button. When the stack manager reports
		// this as the only activity, the car list is started first so closing this page does not
		// leave the app.
		if (getApp().getActivityStackManager().isOnlyActivity(CarEssenceDetailActivity.class)) {
			startActivity(new Intent(this,CarInfoListActivity.class));
		}
		super.finish();
	}

}
