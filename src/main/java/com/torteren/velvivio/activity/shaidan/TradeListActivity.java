/*
 * Lists trade records one page at a time and keeps the users returned with them in a map, so each
 * row can show the user's avatar. onCreate creates the request API, pager and adapter, registers
 * the loading listener, and then starts a refresh. Whenever the container asks for data, the
 * loading listener sends api.request with a page number. The HttpListener merges the returned
 * users into userMap and hands both refresh and load-more handlers to the container, which replace
 * or append rows and advance the pager. A "msg_shaidan_success" broadcast starts another refresh.
 * Row taps open the show detail or the add-show screen, and avatar taps open the user page.
 */
package com.torteren.velvivio.activity.shaidan;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.TradeInfo;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetTradeListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TradeListActivity extends BaseActivity implements View.OnClickListener {

    ObjListAdapter adapter;
    ImageButton backBtn;
    CustomListviewContainer listviewContainer;
    GetTradeListInterface api;
    Pager pager;

    /**
     * Maps user id to UserInfo and grows across every page and refresh, because the shown code
     * never clears it; a later user with the same id replaces the earlier one.
     */
    HashMap<Integer, UserInfo> userMap = new HashMap<Integer, UserInfo>();

    HttpListener listener = new HttpListener() {

        @Override
        public void getTradeListSuccess(final List<TradeInfo> objList, List<UserInfo> bizList) {
            addBizList(bizList);
            // Both outcomes are given to the container: caseRefresh replaces the whole row list
            // and caseLoadMore appends to it.
            listviewContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {

                @Override
                public void caseRefresh(CustomListView listView) {
                    adapter.setObjList(objList);
                    adapter.notifyDataSetChanged();
                    // Resetting and then incrementing once marks the first page as loaded, since a
                    // refresh always requests page 1, so the next load-more asks for the page
                    // after it.
                    pager.reset();
                    pager.incCurrentPage();
                }

                @Override
                public void caseLoadMore(CustomListView listView) {
                    // An empty page marks the end of the data; the pager is not advanced, so rows
                    // and page number stay as they were.
                    if (objList.size() > 0) {
                        adapter.addObjList(objList);
                        adapter.notifyDataSetChanged();
                        pager.incCurrentPage();
                    }
                    else {
                        listviewContainer.setHasMoreData(false);
                    }
                }
            });
        }

        @Override
        public void getTradeListFailure(String errorMsg, int code) {
            // On failure only the container's loading state ends; rows and pager are unchanged, so
            // a retry requests the same page again.
            listviewContainer.getListFinish();
            showToast(errorMsg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_list);
        initView();
        initData();
        initEvent();
        // The first load is started only after initEvent has registered the loading listener,
        // which is what issues the request.
        listviewContainer.manulyRefreshing();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back);
        listviewContainer = (CustomListviewContainer) findViewById(R.id.item_custom_listview_container);
    }

    private void initData() {
        // Results come back through the listener field, which must already exist when this line
        // runs; it is a field initializer, so it does.
        api = new GetTradeListInterface(listener, this);
        pager = new Pager();
        adapter = new ObjListAdapter();
        listviewContainer.setAdapter(adapter);
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        listviewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {

            @Override
            public void caseRefresh(CustomListView listView) {
                // A refresh always fetches from the first page; the pager itself is reset only when
                // the refresh succeeds.
                api.request(1, pager.getPageCount());
            }

            @Override
            public void caseLoadMore(CustomListView listView) {
                // Load-more requests whatever page the pager currently points at, which each
                // successful non-empty response advances by one.
                api.request(pager.getCurrentPage(), pager.getPageCount());
            }
        });
        // Reload the list after a new show has been posted
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_shaidan_success");
        // Matching broadcasts are delivered to onMessageReceive.
        startReciveMessage(intentFilter);
    }

    @Override
    protected void onMessageReceive(Intent intent) {
        if ("msg_shaidan_success".equals(intent.getAction())) {
            // Re-fetches from page 1 so the new show appears and its row changes state.
            listviewContainer.manulyRefreshing();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.back:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * A user that appears on several pages overwrites its earlier entry, so the map holds the most
     * recent UserInfo per id.
     */
    private void addBizList(List<UserInfo> userInfoList) {
        for (UserInfo userInfo : userInfoList) {
            userMap.put(userInfo.getId(), userInfo);
        }
    }

    /**
     * Returns null for ids never received, and both getView and the avatar click handle that case.
     */
    private UserInfo getBizInfo(int id) {
        return userMap.get(id);
    }

    class ObjListAdapter extends BaseAdapter {

        List<TradeInfo> objList;
        /**
         * Holds the holder of the row most recently bound; each row's own holder is kept in its
         * view tag.
         */
        ViewHolder holder;

        View.OnClickListener shaidanClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the row position set in getView, so it indexes the current objList.
                int position = (Integer) v.getTag();
                TradeInfo tradeInfo = objList.get(position);

                if (tradeInfo.isIs_show()) {
                    // The car id becomes the parameter suffix; ShaidanDetailActivity reads
                    // "trade_info" with this same suffix from the Intent extra.
                    String tradeInfoSuffix = "" + tradeInfo.getCar_id();
                    Intent intent = new Intent(TradeListActivity.this, ShaidanDetailActivity.class);
                    intent.putExtra("tradeInfoSuffix", tradeInfoSuffix);
                    // The TradeInfo is stored before the activity starts, so the detail screen's
                    // initData can find it.
                    getApp().setIntentParams("trade_info", tradeInfo, tradeInfoSuffix);
                    startActivity(intent);
                }
                else {
                    // Rows without a show send the int car id as the "carId" extra so a show can
                    // be added for that car.
                    Intent intent = new Intent(TradeListActivity.this, AddCarShowActivity.class);
                    intent.putExtra("carId", tradeInfo.getCar_id());
                    startActivity(intent);
                }
            }
        };

        View.OnClickListener avatarClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the boxed user id that getView sets only for rows whose user was
                // found.
                int bizId = (Integer) v.getTag();
                UserInfo bizInfo = getBizInfo(bizId);

                if (bizInfo != null) {
                    String userSuffix = "" + bizId;
                    Intent intent = new Intent(TradeListActivity.this, UserPageActivity.class);
                    intent.putExtra("userSuffix", userSuffix);
                    getApp().setIntentParams("user_info", bizInfo, userSuffix);
                    startActivity(intent);
                }

            }
        };

        public void setObjList(List<TradeInfo> objList) {
            this.objList = objList;
        }

        /**
         * Creates the list on first use; after setObjList the stored list is the one from the
         * refresh callback, and appends go into that list object.
         */
        public void addObjList(List<TradeInfo> objList) {
            if (this.objList == null)
                this.objList = new ArrayList<TradeInfo>();
            this.objList.addAll(objList);
        }

        @Override
        public int getCount() {
            return objList == null ? 0 : objList.size();
        }

        @Override
        public Object getItem(int position) {
            // Row data is read from objList by position, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New row views get a ViewHolder stored in their tag, and recycled ones reuse it
            // instead of searching the view tree again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_trade_list, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.item_trade_list_avatar);
                holder.carTxt = (TextView) convertView.findViewById(R.id.item_trade_list_car);
                holder.priceTxt = (TextView) convertView.findViewById(R.id.item_trade_list_price);
                holder.dateTxt = (TextView) convertView.findViewById(R.id.item_trade_list_date);
                holder.shaidanBtn = (ImageButton) convertView.findViewById(R.id.item_trade_list_shaidan);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.position = position;
            TradeInfo tradeInfo = objList.get(position);

            // The avatar's tag and listener are set only when the user is known, and cleared otherwise.
            UserInfo biz = getBizInfo(tradeInfo.getBiz_id());
            if (biz != null) {
                ImageLoaderManager.getLoader().displayImage(biz.getAvatar(), holder.avatar);
                holder.avatar.setTag(tradeInfo.getBiz_id());
                holder.avatar.setOnClickListener(avatarClickListener);
            }
            else {
                // Loading null clears the image so a recycled view does not keep the previous
                // row's avatar.
                ImageLoaderManager.getLoader().displayImage(null, holder.avatar);
                holder.avatar.setTag(null);
                holder.avatar.setOnClickListener(null);
            }
            holder.carTxt.setText(tradeInfo.getSeries_name() + tradeInfo.getModel_name());
            holder.priceTxt.setText("交易价格：" + tradeInfo.getDeal_price() + "万");
            // The deal time is shown as a date only, using the yyyy-MM-dd pattern.
            holder.dateTxt.setText(DateUtil.format(tradeInfo.getDeal_time(), "yyyy-MM-dd"));
            // The button image follows isIs_show, the same flag that picks the branch in
            // shaidanClickListener.
            holder.shaidanBtn.setImageResource(tradeInfo.isIs_show()
                    ? R.drawable.btn_yishaidan
                    : R.drawable.btn_shaidan);
            // The tag is reset on every bind because recycled views may hold an older row's
            // position.
            holder.shaidanBtn.setTag(position);
            holder.shaidanBtn.setOnClickListener(shaidanClickListener);
            return convertView;
        }

        class ViewHolder {
            int position;
            ImageView avatar;
            TextView carTxt, priceTxt, dateTxt;
            ImageButton shaidanBtn;
        }
    }
}
