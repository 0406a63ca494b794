/*
 * Shows the cars that match a search term passed in from the previous screen, as a paged list that
 * can be re-sorted and filtered by city through a slide-out menu. Every change of sort tab or city
 * resets paging and sends a first-page request, and scrolling to the last row requests the next
 * page. Each request gets an id from newRequestListener, and only the response to the newest id
 * reaches the shared listener. The fields isNet, requestId, loadRequestId, page, netState and the
 * adapter's hasData flag together decide whether a new request may be sent and how its result is
 * applied. The side menu is built once, on the first global layout, because its height needs the
 * root layout's measured size.
 */
package com.torteren.velvivio.activity.search;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivio.customviews.SideMenuView;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.activity.adapter.SearchResultAdapter;
import com.torteren.velvivio.activity.adapter.SearchResultLocationAdapter;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.ConfigItem;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.SearchCarInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * Extends ShareActivity so a single car from the list can be shared, and handles every click in
 * the screen through its own onClick.
 */
public class SearchResultActivity extends ShareActivity implements View.OnClickListener {

    // 排序方式
    /**
     * 默认
     */
    private static final int SORT_DEFAULT = 0;
    /**
     * 价格高
     */
    private static final int SORT_PRICE_HIGHER = 1;
    /**
     * 价格低
     */
    private static final int SORT_PRICE_LESS = 2;
    /**
     * 车辆年份最新
     */
    private static final int SORT_CREATE_TIME_NEWER = 3;
    /**
     * 车辆年份最远
     */
    private static final int SORT_CREATE_TIME_OLDER = 4;
    /**
     * 车辆里程最大
     */
    private static final int SORT_MILEAGE_HIGHER = 5;
    /**
     * 车辆里程最小
     */
    private static final int SORT_MILEAGE_LESS = 6;
    /**
     * 使用时间最短
     */
    private static final int SORT_USE_TIME_SHORTER = 7;
    /**
     * 使用时间最长
     */
    private static final int SORT_USE_TIME_LONGER = 8;
    /**
     * 信息最多
     */
    private static final int SORT_INFO_MORE = 9;
    /**
     * 信息最少
     */
    private static final int SORT_INFO_FEWER = 10;

    /**
     * Tells the shared listener how to apply a result: NET_STATE_NEW replaces the list and updates
     * the result text, and NET_STATE_LOAD appends to the current list.
     */
    private static final int NET_STATE_NEW = 0, NET_STATE_LOAD = 1;

    ///////////////////导航条
    /**
     * 导航条--下一步按钮
     */
    private TextView mNextBtn;
    /**
     * 导航条--返回按钮
     */
    private ImageButton mBackButton;

    /**
     * 跟布局
     */
    private LinearLayout mRootLayout;
    ///////////////////导航条

    //////////////////////////////////////////////////////////关于排序的
    /**
     * 综合按钮的文字
     */
    private TextView mDefaultTextView;
    /**
     * 价格按钮的文字
     */
    private TextView mPriceTextView;
    /**
     * 年份按钮的文字
     */
    private TextView mCreateTimeTextView;
    /**
     * 里程数按钮的文字
     */
    private TextView mMileageLessTextView;
    /**
     * 使用时间按钮的文字
     */
    private TextView mUseTimeTextView;
    /**
     * 信息全按钮的文字
     */
    private TextView mInfoMoreTextView;

    /**
     * 综合按钮下面的线
     */
    private TextView mDefaultLineTextView;
    /**
     * 价格按钮下面的线
     */
    private TextView mPriceLineTextView;
    /**
     * 年份按钮下面的线
     */
    private TextView mCreateTimeLineTextView;
    /**
     * 里程数按钮下面的线
     */
    private TextView mMileageLessLineTextView;
    /**
     * 使用时间按钮下面的线
     */
    private TextView mUseTimeLineTextView;
    /**
     * 信息全按钮下面的线
     */
    private TextView mInfoMoreLineTextView;

    /**
     * Arrow icon beside the price tab, switched by setSortUi between the higher-price, lower-price
     * and hidden icons.
     */
    private ImageView mPriceTypeView;
    //////////////////////////////////////////////////////////关于排序的

    //////////////////////////////////////////////////////////关于搜索结果的文字
    /**
     * 搜索结果的那一行的布局
     */
    private RelativeLayout mResultTextLayout;
    /**
     * 搜索结果
     */
    private TextView mResultTextView;
    /**
     * 搜索结果的那一行的关闭按钮
     */
    private ImageView mResultTextClose;
    //////////////////////////////////////////////////////////关于搜索结果的文字

    //////////////////////////////////////////////////////////关于城市
    /**
     * 城市列表
     */
    private RecyclerView mCityListView;
    /**
     * 全国按钮的布局
     */
    private RelativeLayout mCityAllLayout;
    /**
     * 全国按钮的文字
     */
    private TextView mCityAllTextView;
    /**
     * 全国按钮的图标
     */
    private ImageView mCityImageView;
    //////////////////////////////////////////////////////////关于城市

    /**
     * 内嵌的侧滑菜单的adapter
     */
    private SearchResultLocationAdapter mSearchResultLocationAdapter;

    /**
     * item点击分享按钮之后的位置
     */
    int shareItemPosition;

    /**
     * 侧滑控件
     */
    private SideMenuView mSideMenuView;

    /**
     * 内容列表
     */
    private RecyclerView mRecyclerView;
    // 内容列表的布局管理器
    private LinearLayoutManager linearLayoutManager;
    // 适配器
    private SearchResultAdapter mSearchResultAdapter;

    /**
     * 当前的排序方式
     */
    private int sortType = SORT_DEFAULT;

    /**
     * 上个界面传过来的搜索词
     */
    private String mSearchString = "";

    /**
     * 是否正在联网
     */
    private boolean isNet = false;
    /**
     * 当前请求的编号，以及最后一次加载更多的请求编号
     */
    private int requestId = 0, loadRequestId = 0;

    /**
     * 页码
     */
    private int page = 1;
    /**
     * 每页个数
     */
    private int count = 20;
    /**
     * 联网状态，一个新的还是一个加载
     */
    private int netState = NET_STATE_NEW;

    /**
     * Applies search results to the screen. It is never passed to a request directly; it is
     * reached only through the wrappers from newRequestListener, so a response that has been
     * superseded by a newer request never gets here.
     */
    HttpListener listener = new HttpListener() {
        @Override
        public void getSearchCarSuccess(int totalCount, List<CarInfo> searchCarList) {
            // Hiding the loading dialog, showing the list and clearing isNet happen on every
            // response that gets through, so the next request is allowed.
            dismissNetLoadingDialog();
            mRecyclerView.setVisibility(View.VISIBLE);
            isNet = false;

            // 判断取到的数据是不是小于应该取到的一半
            if (searchCarList == null || searchCarList.size() < count / 2) {
                // Fewer than count / 2 rows ends paging: with count 20 the cut-off is 10, so a
                // page of 9 cars (or a null list) sets hasData false and onScrolled stops asking
                // for more until resetNetState sets it true again.
                mSearchResultAdapter.setHasData(false);
                // Refreshes only the adapter's last row so it reflects the changed hasData flag.
                mSearchResultAdapter.notifyItemChanged(mSearchResultAdapter.getItemCount() - 1);
            }
            // netState is set to NET_STATE_LOAD by onScrolled and back to NET_STATE_NEW by
            // resetNetState, so it records which kind of request this response answers.
            switch (netState) {
                case NET_STATE_LOAD:
                    // An empty or null load-more page leaves the list untouched; anything else is
                    // appended to the adapter's own list, after the cars already shown.
                    if (searchCarList != null && searchCarList.size() != 0) {
                        mSearchResultAdapter.getSearchCarList().addAll(searchCarList);
                        mSearchResultAdapter.notifyDataSetChanged();
                    }
                    break;
                case NET_STATE_NEW:
                    // 搜索结果的文字
                    String searchResultString = "按照条件“%s”搜索，共找到%d辆车";
                    // For example, search term "abc" with totalCount 35 fills the pattern as
                    // 按照条件“abc”搜索，共找到35辆车. totalCount comes from the response, not from the size
                    // of the returned list.
                    mResultTextView.setText(String.format(searchResultString, mSearchString, totalCount));
                    // Shows the result line again even if the user closed it with the close
                    // button.
                    mResultTextLayout.setVisibility(View.VISIBLE);

                    // 更新adapter
                    mSearchResultAdapter.setSearchCarList(searchCarList);
                    // A first-page result replaces the adapter's list outright, so the old sort or
                    // city results are dropped.
                    mSearchResultAdapter.notifyDataSetChanged();

                    // 让listView从上开始
                    mRecyclerView.scrollToPosition(0);
                    break;

            }
        }

        @Override
        public void getSearchCarFailure(String errorMsg, int errorNo) {
            // A failure clears the loading dialog and isNet just like a success, so the user can
            // retry by changing the sort or city.
            dismissNetLoadingDialog();
            mRecyclerView.setVisibility(View.VISIBLE);
            isNet = false;

            // 停止加载更多
            mSearchResultAdapter.setHasData(false);
            // With hasData false, scrolling to the end no longer triggers a load-more after a
            // failure, until resetNetState runs again.
            mSearchResultAdapter.notifyItemChanged(mSearchResultAdapter.getItemCount() - 1);

            // 搜索失败
            showToast(errorMsg);
        }
    };

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_search_result);

        // 取出上个界面传过来的搜索词
        mSearchString = getIntent().getStringExtra("search_string");

        // 初始化
        initView();
        // initData fills the location adapter created in initView, and initEvent attaches
        // listeners to the views found there, so this order has to be kept.
        initData();
        // The side menu and its city views are only assigned later, inside the global layout
        // listener registered by initEvent, not during this call.
        initEvent();

        // 第一次显示的时候调用一下，意思就是综合，也就是默认，因为默认在标签里是显示红色的
        setSortUi(SORT_DEFAULT);

        // 要联网取车源，就是根据用户输入的搜索词，找到最合适的车源，然后联网
        searchWordNet();
    }

    /**
     * 初始化
     */
    private void initView() {
        // 导航条--下一步
        mNextBtn = (TextView) findViewById(R.id.activity_search_result_navigation_bar_next);
        // 导航条--返回
        mBackButton = (ImageButton) findViewById(R.id.activity_search_result_navigation_bar_back);

        // 根布局
        mRootLayout = (LinearLayout) findViewById(R.id.activity_search_result_root);

        // 综合
        mDefaultTextView = (TextView) findViewById(R.id.activity_search_result_sort_default);
        // 价格
        mPriceTextView = (TextView) findViewById(R.id.activity_search_result_sort_price);
        // 年份
        mCreateTimeTextView = (TextView) findViewById(R.id.activity_search_result_sort_create_time);
        // 里程数
        mMileageLessTextView = (TextView) findViewById(R.id.activity_search_result_sort_mileage_less);
        // 使用时间
        mUseTimeTextView = (TextView) findViewById(R.id.activity_search_result_sort_use_time);
        // 综合信息很全按钮
        mInfoMoreTextView = (TextView) findViewById(R.id.activity_search_result_sort_info_more);

        // 综合按钮下面的线
        mDefaultLineTextView = (TextView) findViewById(R.id.activity_search_result_sort_default_line);
        // 价格按钮下面的线
        mPriceLineTextView = (TextView) findViewById(R.id.activity_search_result_sort_price_line);
        // 年份按钮下面的线
        mCreateTimeLineTextView = (TextView) findViewById(R.id.activity_search_result_sort_create_time_line);
        // 里程数按钮下面的线
        mMileageLessLineTextView = (TextView) findViewById(R.id.activity_search_result_sort_mileage_less_line);
        // 使用时间按钮下面的线
        mUseTimeLineTextView = (TextView) findViewById(R.id.activity_search_result_sort_use_time_line);
        // 信息全按钮下面的线
        mInfoMoreLineTextView = (TextView) findViewById(R.id.activity_search_result_sort_info_more_line);

        // 关于价格按钮的上下箭头
        mPriceTypeView = (ImageView) findViewById(R.id.activity_search_result_sort_type);

        // 搜索结果的那一行的布局
        mResultTextLayout = (RelativeLayout) findViewById(R.id.activity_search_result_top_layout);
        // 搜索结果的文字
        mResultTextView = (TextView) findViewById(R.id.activity_search_result_top_text);
        // 搜索结果的关闭按钮
        mResultTextClose = (ImageView) findViewById(R.id.activity_search_result_top_close);

        // 内容的列表
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_search_result_recycler_view);
        // Kept in a field because onScrolled reads its last visible position to decide when to
        // load the next page.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // 适配器
        mSearchResultAdapter = new SearchResultAdapter(this);
        // The list stays invisible until the first response, success or failure, makes it visible.
        mRecyclerView.setAdapter(mSearchResultAdapter);
        // 刚开始是没有数据的，就是说是隐藏状态
        mRecyclerView.setVisibility(View.INVISIBLE);

        // 内嵌的侧滑菜单的adapter
        mSearchResultLocationAdapter = new SearchResultLocationAdapter(this);
        // 默认选中全国
        ConfigItem mSelectLocation = new ConfigItem();
        // Id 0 marks the whole-country entry here and in onClick; this id is what every request
        // sends as the location when no city is chosen.
        mSelectLocation.setId(0);
        // The name is taken from the same string resource that onClick compares against to tell
        // whether the whole-country entry is already selected.
        mSelectLocation.setName(getText(R.string.search_location_all).toString());
        // 将这一个ConfigItem保存到适配器里
        mSearchResultLocationAdapter.setSelectLocation(mSelectLocation);
    }

    /**
     * 初始化内嵌的侧滑菜单的数据
     */
    private void initData() {
        // 为内嵌的侧滑菜单设置数据
        mSearchResultLocationAdapter.setLocationList(getConfigObj().getCar_city());
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // One listener, this activity, handles every view's clicks; onClick routes by view id.
        mNextBtn.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        mDefaultTextView.setOnClickListener(this);
        mPriceTextView.setOnClickListener(this);
        mCreateTimeTextView.setOnClickListener(this);
        mMileageLessTextView.setOnClickListener(this);
        mUseTimeTextView.setOnClickListener(this);
        mInfoMoreTextView.setOnClickListener(this);

        // Hides the result line without touching the list or the search.
        mResultTextClose.setOnClickListener(this);

        // 设置侧滑容器的方法
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Runs on the first layout pass, when mRootLayout has a measured height, and
                    // then removes itself so the side menu and its views are built only once.
                    @Override
                    public void onGlobalLayout() {
                        // 内嵌的侧滑菜单
                        View menu = getLayoutInflater().inflate(R.layout.item_search_result_location, null);

                        // 侧滑菜单的高度：根布局高度减去导航条和分隔线的高度
                        int bottomHeight = mRootLayout.getMeasuredHeight()
                                - (int) getResources().getDimension(R.dimen.item_navigator_height)
                                - (int) getResources().getDimension(R.dimen.line_height_min);
                        // The menu height is the root height minus the navigator height and the
                        // minimum line height, so the menu covers the area below the bar.
                        mSideMenuView = new SideMenuView(SearchResultActivity.this,
                                mNextBtn, // 导航条上的下一步按钮
                                menu, // 里面内嵌的侧滑菜单
                                bottomHeight, // 侧滑菜单的高度
                                6, // 菜单宽度占屏幕的十分之几
                                1); // 此侧滑容器的位置


                        // 关闭不要的
                        LinearLayout closeLayout = (LinearLayout) menu.findViewById(R.id.item_search_result_location_bottom);
                        // 关闭按钮
                        closeLayout.setOnClickListener(SearchResultActivity.this);


                        // 全国布局
                        mCityAllLayout = (RelativeLayout) menu.findViewById(R.id.item_search_result_location_top);
                        // 点击全国的点击事件
                        mCityAllLayout.setOnClickListener(SearchResultActivity.this);
                        // 全国的文字
                        mCityAllTextView = (TextView) menu.findViewById(R.id.item_search_result_location_city_all);
                        // 全国的图标
                        mCityImageView = (ImageView) menu.findViewById(R.id.item_search_result_location_selected);
                        // 默认是全国，所以第一次显示的样子
                        if (sortType == SORT_DEFAULT) {
                            // Marks the whole-country row as selected (red text and check icon) on
                            // the first display, matching the location stored in the adapter by
                            // initView.
                            mCityAllTextView.setTextColor(getResources().getColor(R.color.red_2));
                            mCityImageView.setVisibility(View.VISIBLE);
                        }

                        // 城市的listView
                        mCityListView = (RecyclerView) menu.findViewById(R.id.item_search_result_location_city_container);
                        // A local manager for the city list; it shadows the field of the same
                        // name, which stays bound to the result list.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchResultActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        mCityListView.setLayoutManager(linearLayoutManager);
                        // 设置适配器
                        mCityListView.setAdapter(mSearchResultLocationAdapter);

                        // removeOnGlobalLayoutListener was added in API 16, so older devices need
                        // the older removeGlobalOnLayoutListener name.
                        if (Build.VERSION.SDK_INT < 16) {
                            mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        // recyclerView列表点击事件
        mSearchResultAdapter.setRecyclerViewClickItemListener(new SearchResultAdapter.RecyclerViewClickItemListener() {
            @Override
            public void onRecyclerViewClickItemListener(int postiton) {
                // 点击某辆车之后的事件
                // 得到这个车的对象
                CarInfo carInfo = mSearchResultAdapter.getSearchCarList().get(postiton);
                // 点击之后的事件
                Intent intent = new Intent(SearchResultActivity.this, CarDetailActivity.class);
                // The car's id as a string is both the extra passed to CarDetailActivity and the
                // key paired with the stored CarInfo in setIntentParams.
                String carInfoSuffix = carInfo.getId() + "";
                intent.putExtra("carInfoSuffix", carInfoSuffix);
                // 把这个carInfo放到App里
                getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
                startActivity(intent);
            }
        });

        mSearchResultAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the adapter tagging each share view with its position as an Integer;
                // getShareMessage later reads the car at this position.
                shareItemPosition = (Integer) v.getTag();
                openShareDialog();
            }
        });

        // 侧滑容器里的车辆所在城市的recyclerView的点击事件
        mSearchResultLocationAdapter.setRecyclerViewClickItemListener(new SearchResultLocationAdapter.RecyclerViewClickItemListener() {
            @Override
            public void onRecyclerViewClickItemListener(int postiton) {
                // Cities are compared by id: tapping the already selected city only closes the
                // menu and sends no request.
                ConfigItem selectConfigItem;

                // 取出已经选择的对象
                ConfigItem beforeSelectItem = mSearchResultLocationAdapter.getSelectLocation();
                // 判断前后是否没改变，也就是可能重复点中当前已经被选中的
                if (mSearchResultLocationAdapter.getLocationList().get(postiton).getId() != beforeSelectItem.getId()) {
                    // 全国布局变色
                    mCityAllTextView.setTextColor(getResources().getColor(R.color.select_name));
                    // 全国布局的图标切换
                    mCityImageView.setVisibility(View.GONE);

                    // 得到这个对象
                    selectConfigItem = mSearchResultLocationAdapter.getLocationList().get(postiton);
                    // 设置给适配器
                    mSearchResultLocationAdapter.setSelectLocation(selectConfigItem);
                    // 更新侧滑的界面
                    mSearchResultLocationAdapter.notifyDataSetChanged();

                    // 将选择后的位置放到导航条上的下一步
                    mNextBtn.setText(selectConfigItem.getName());

                    // 重置联网状态，就是说这次联网只能是新加的，不能是加载更多的
                    resetNetState();
                    // 联网搜索
                    searchWordNet();
                }
                // 侧滑关闭
                mSideMenuView.close();
            }
        });

        // Fires on every scroll step, so the hasData, last-row and isNet checks together keep a
        // load-more from being sent again while one is in flight.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 此处判断是否加载更多，最后一行显示出来的时候加载下一页
                if (mSearchResultAdapter.isHasData()) {
                    if (linearLayoutManager.findLastVisibleItemPosition() ==
                            mSearchResultAdapter.getItemCount() - 1) {
                        if (!isNet) { // 判断是否正在联网
                            // page is incremented before sending, so with count 20 the second page
                            // asks for rows 21 to 40; resetNetState puts it back to 1.
                            page++; // 页码加
                            netState = NET_STATE_LOAD; //设置状态为加载
                            isNet = true; // 正在联网

                            // newRequestListener raises requestId while this constructor's
                            // arguments are evaluated, before the next line runs.
                            SearchCarInterface searchCarInterface = new SearchCarInterface(newRequestListener(), SearchResultActivity.this, false);
                            // Records the id of this load-more, e.g. requestId 3 becomes 4 and
                            // loadRequestId is set to 4; searchWordNet uses this equality to tell
                            // a load-more in flight from a first-page request.
                            loadRequestId = requestId;
                            searchCarInterface.request(mSearchString, page, count, mSearchResultLocationAdapter.getSelectLocation().getId(), sortType);
                        }
                    }
                }
                // 父类方法
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles both views in the activity layout and views inside the inflated side menu,
        // because the menu's close and whole-country views were given this listener too.
        switch (v.getId()) {
            case R.id.activity_search_result_navigation_bar_back:
                // 结束自己
                finish();
                break;
            case R.id.activity_search_result_navigation_bar_next:
                // Toggles the side menu, which exists only after the first global layout has run.
                if (mSideMenuView.isMenuShowing()) {
                    // 侧滑已经打开，这个时候点击按钮关闭
                    mSideMenuView.close();
                } else {
                    // 侧滑关闭，这个时候点击按钮打开
                    mSideMenuView.show(0, (int) getResources().getDimension(R.dimen.line_height_min));
                }
                break;

            case R.id.activity_search_result_sort_default: // 综合
                // Every sort tab goes through setSortUi, which also resets paging and sends a new
                // first-page search.
                setSortUi(SORT_DEFAULT);
                break;
            case R.id.activity_search_result_sort_price: // 价格
                // 判断两种情况
                if (sortType == SORT_PRICE_HIGHER) {// 表明现在是价格高，这个时候切换到价格低
                    // The price tab toggles: from any other sort it picks SORT_PRICE_HIGHER, a
                    // second tap gives SORT_PRICE_LESS, and a third goes back to
                    // SORT_PRICE_HIGHER.
                    sortType = SORT_PRICE_LESS;
                    setSortUi(sortType);
                } else { // 表明现在是价格低或者其他，这个时候切换到价格高
                    sortType = SORT_PRICE_HIGHER;
                    setSortUi(sortType);
                }
                break;
            // The year, mileage, use-time and info tabs each always send one fixed order:
            // SORT_CREATE_TIME_OLDER, SORT_MILEAGE_LESS, SORT_USE_TIME_LONGER and
            // SORT_INFO_MORE.
            case R.id.activity_search_result_sort_create_time: // 年份
                setSortUi(SORT_CREATE_TIME_OLDER);
                break;
            case R.id.activity_search_result_sort_mileage_less: // 里程数
                setSortUi(SORT_MILEAGE_LESS);
                break;
            case R.id.activity_search_result_sort_use_time: // 使用时间
                setSortUi(SORT_USE_TIME_LONGER);
                break;
            case R.id.activity_search_result_sort_info_more: // 综合信息很全
                setSortUi(SORT_INFO_MORE);
                break;

            case R.id.activity_search_result_top_close: // 搜索结果的关闭按钮
                // 隐藏搜索结果的那一行
                mResultTextLayout.setVisibility(View.GONE);
                break;

            case R.id.item_search_result_location_top:
                // 首先判断这次点击是否改变选中状态
                if (!mSearchResultLocationAdapter.getSelectLocation().getName().equals(getText(R.string.search_location_all).toString())) {
                    // if成立表示这次点击改变了全国的选中状态
                    // 在适配器里更改选中的item对象
                    ConfigItem mSelectLocation = new ConfigItem();
                    // Same whole-country item as in initView: id 0 and the search_location_all
                    // name.
                    mSelectLocation.setId(0);
                    mSelectLocation.setName(getText(R.string.search_location_all).toString());
                    mSearchResultLocationAdapter.setSelectLocation(mSelectLocation);

                    // 红色
                    mCityAllTextView.setTextColor(getResources().getColor(R.color.red_2));
                    // 现在只有全国的布局上有√
                    mCityImageView.setVisibility(View.VISIBLE);

                    // 更新listView，主要是为了刷新其他布局，把只有√的变成没有√
                    mSearchResultLocationAdapter.notifyDataSetChanged();

                    // 将选择后的位置放到导航条上的下一步
                    mNextBtn.setText("全国");

                    // Paging is reset before the search, so the result replaces the list instead
                    // of being appended.
                    resetNetState();
                    searchWordNet();
                }
                // 这次点击不管是什么情况，都要关闭侧滑
                mSideMenuView.close();
                break;
            case R.id.item_search_result_location_bottom: // 底部的关闭按钮
                // 关闭侧滑
                mSideMenuView.close();
                break;

            default:
                break;
        }
    }

    /**
     * 设置排序方式的UI切换，颜色等
     *
     * @param type
     */
    public void setSortUi(int type) {
        // sortType is stored before the switch, so the request at the end uses the new order even
        // for values the switch does not style.
        sortType = type;
        switch (type) {
            case SORT_DEFAULT:
                // 综合
                mDefaultTextView.setTextColor(getResources().getColor(R.color.red_2));
                mPriceTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mCreateTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mMileageLessTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mUseTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mInfoMoreTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mDefaultLineTextView.setBackgroundResource(R.color.red_2);
                mPriceLineTextView.setBackgroundResource(R.color.sort_text);
                mCreateTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mMileageLessLineTextView.setBackgroundResource(R.color.sort_text);
                mUseTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mInfoMoreLineTextView.setBackgroundResource(R.color.sort_text);

                // In each case, the chosen tab's text and underline turn red_2 and all others get
                // sort_text; the price arrow shows a direction only for the two price orders.
                mPriceTypeView.setBackgroundResource(R.drawable.icon_list_hide);
                break;
            case SORT_PRICE_HIGHER:
                // 价格
                mDefaultTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mPriceTextView.setTextColor(getResources().getColor(R.color.red_2));
                mCreateTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mMileageLessTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mUseTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mInfoMoreTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mDefaultLineTextView.setBackgroundResource(R.color.sort_text);
                mPriceLineTextView.setBackgroundResource(R.color.red_2);
                mCreateTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mMileageLessLineTextView.setBackgroundResource(R.color.sort_text);
                mUseTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mInfoMoreLineTextView.setBackgroundResource(R.color.sort_text);

                // The two price cases differ only in the arrow icon; the price tab itself is
                // highlighted in both.
                mPriceTypeView.setBackgroundResource(R.drawable.icon_price_higher);
                break;
            case SORT_PRICE_LESS:
                // 价格
                mDefaultTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mPriceTextView.setTextColor(getResources().getColor(R.color.red_2));
                mCreateTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mMileageLessTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mUseTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mInfoMoreTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mDefaultLineTextView.setBackgroundResource(R.color.sort_text);
                mPriceLineTextView.setBackgroundResource(R.color.red_2);
                mCreateTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mMileageLessLineTextView.setBackgroundResource(R.color.sort_text);
                mUseTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mInfoMoreLineTextView.setBackgroundResource(R.color.sort_text);

                mPriceTypeView.setBackgroundResource(R.drawable.icon_list_show);
                break;
            case SORT_CREATE_TIME_OLDER:
                // 年份
                mDefaultTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mPriceTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mCreateTimeTextView.setTextColor(getResources().getColor(R.color.red_2));
                mMileageLessTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mUseTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mInfoMoreTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mDefaultLineTextView.setBackgroundResource(R.color.sort_text);
                mPriceLineTextView.setBackgroundResource(R.color.sort_text);
                mCreateTimeLineTextView.setBackgroundResource(R.color.red_2);
                mMileageLessLineTextView.setBackgroundResource(R.color.sort_text);
                mUseTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mInfoMoreLineTextView.setBackgroundResource(R.color.sort_text);

                mPriceTypeView.setBackgroundResource(R.drawable.icon_list_hide);
                break;
            case SORT_MILEAGE_LESS:
                // 里程
                mDefaultTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mPriceTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mCreateTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mMileageLessTextView.setTextColor(getResources().getColor(R.color.red_2));
                mUseTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mInfoMoreTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mDefaultLineTextView.setBackgroundResource(R.color.sort_text);
                mPriceLineTextView.setBackgroundResource(R.color.sort_text);
                mCreateTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mMileageLessLineTextView.setBackgroundResource(R.color.red_2);
                mUseTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mInfoMoreLineTextView.setBackgroundResource(R.color.sort_text);

                mPriceTypeView.setBackgroundResource(R.drawable.icon_list_hide);
                break;
            case SORT_USE_TIME_LONGER:
                // 使用时间
                mDefaultTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mPriceTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mCreateTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mMileageLessTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mUseTimeTextView.setTextColor(getResources().getColor(R.color.red_2));
                mInfoMoreTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mDefaultLineTextView.setBackgroundResource(R.color.sort_text);
                mPriceLineTextView.setBackgroundResource(R.color.sort_text);
                mCreateTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mMileageLessLineTextView.setBackgroundResource(R.color.sort_text);
                mUseTimeLineTextView.setBackgroundResource(R.color.red_2);
                mInfoMoreLineTextView.setBackgroundResource(R.color.sort_text);

                mPriceTypeView.setBackgroundResource(R.drawable.icon_list_hide);
                break;
            case SORT_INFO_MORE:
                // 综合信息很全
                mDefaultTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mPriceTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mCreateTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mMileageLessTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mUseTimeTextView.setTextColor(getResources().getColor(R.color.sort_text));
                mInfoMoreTextView.setTextColor(getResources().getColor(R.color.red_2));
                mDefaultLineTextView.setBackgroundResource(R.color.sort_text);
                mPriceLineTextView.setBackgroundResource(R.color.sort_text);
                mCreateTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mMileageLessLineTextView.setBackgroundResource(R.color.sort_text);
                mUseTimeLineTextView.setBackgroundResource(R.color.sort_text);
                mInfoMoreLineTextView.setBackgroundResource(R.color.red_2);

                mPriceTypeView.setBackgroundResource(R.drawable.icon_list_hide);
                break;
            // Any other value leaves the tab colors and arrow unchanged, but sortType is still
            // stored and a new search is still sent.
            default:
                break;
        }

        // 重置联网状态，就是说这次联网只能是新加的，不能是加载更多的
        resetNetState();
        // As the last step of every call, including the first one from onCreate, the list is
        // reloaded from page 1 in the new order.
        searchWordNet();
    }


    /**
     * 根据搜索词取得车源
     *
     * @desc 联网
     */
    private void searchWordNet() {
        // If a first-page request is in flight, this returns without sending. A load-more request
        // in flight is superseded and its later response is ignored.
        if (!isNet || loadRequestId == requestId) { // 判断是否正在联网
            // Set before the request so onScrolled does not start a load-more on top of this
            // first-page request.
            isNet = true; // 正在联网
            showNetLoadingDialog(getString(R.string.net_get));
            // 联网取得搜索出的车源
            SearchCarInterface searchCarInterface = new SearchCarInterface(newRequestListener(), SearchResultActivity.this, false);
            // The request carries the current page, page size, selected location id and sortType,
            // so all of these must be updated before calling.
            searchCarInterface.request(mSearchString, page, count, mSearchResultLocationAdapter.getSelectLocation().getId(), sortType);
        }
    }

    /**
     * 重置联网状态
     */
    public void resetNetState() {
        // Only paging is reset; isNet and the request ids are left as they are, so searchWordNet
        // still decides whether a request in flight blocks the new one.
        netState = NET_STATE_NEW;
        page = 1;
        // Turns load-more back on after a short page or a failure had turned it off.
        mSearchResultAdapter.setHasData(true);
    }

    /**
     * 为一次请求生成监听，只有最新的请求的结果会交给listener
     */
    private HttpListener newRequestListener() {
        // Pre-increment gives each request a fresh id and makes it the current one. For example, a
        // load-more gets id 4; if a city change then gets id 5, the response for 4 fails the check
        // below and is dropped.
        final int id = ++requestId;
        return new HttpListener() {
            @Override
            public void getSearchCarSuccess(int totalCount, List<CarInfo> searchCarList) {
                if (id == requestId) {
                    listener.getSearchCarSuccess(totalCount, searchCarList);
                }
            }

            @Override
            public void getSearchCarFailure(String errorMsg, int errorNo) {
                // A dropped response leaves isNet as it is; the newer request's own response
                // clears it.
                if (id == requestId) {
                    listener.getSearchCarFailure(errorMsg, errorNo);
                }
            }
        };
    }

    @Override
    protected ShareBuilder.ShareMessage getShareMessage(SHARE_MEDIA share_media, int type) {
        // Reads the car at the position the share click stored, so it depends on the list not
        // having been replaced since that click.
        CarInfo carInfo = mSearchResultAdapter.getSearchCarList().get(shareItemPosition);
        return carInfo.getShare().toShareMessage(share_media);
    }
}
