/*
 * Shows a paged list of CarInfoBuyObj entries with pull-to-refresh and load-more through
 * CustomListviewContainer. A refresh reloads page 1 and restarts the pager, and a non-empty
 * load-more appends its rows and advances the pager. The screen also listens for one broadcast
 * action. When that broadcast arrives, the entry described by its extras is inserted at the top of
 * the list locally, without a new request. Depending on flags kept by getPu(), an SMS request and
 * a SmsDialog may follow. The add button opens CarBuyActivity.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.car.browse.CarBuyActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.views.dialog.SmsDialog;
import com.torteren.velvivio.web.entity.CarInfoBuyObj;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.interfaces.GetCarInfoBuyListInterface;
import com.torteren.velvivio.web.interfaces.GetSmsInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

public class BuyCarListActivity extends BaseActivity implements View.OnClickListener {
    ImageButton backBtn;
    ImageButton addBtn;
    CustomListviewContainer listviewContainer;
    BuyCarListAdapter adapter;
    GetCarInfoBuyListInterface api;
    Pager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_car_list);
        initView();
        initData();
        initEvent();
        // Starts the initial load only after initData and initEvent have attached the adapter and
        // the loading listener.
        listviewContainer.manulyRefreshing();
    }

    private void initView(){
        backBtn = (ImageButton) findViewById(R.id.back);
        addBtn = (ImageButton) findViewById(R.id.activity_buy_car_list_add);

        listviewContainer = (CustomListviewContainer) findViewById(R.id.item_custom_listview_container);
    }

    private void initData(){
        api = new GetCarInfoBuyListInterface(listener,this);
        pager = new Pager();

        adapter = new BuyCarListAdapter();
        listviewContainer.setAdapter(adapter);
    }

    private void initEvent(){
        listviewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {
            @Override
            public void caseRefresh(CustomListView listView) {
                api.request(1, pager.getPageCount());
            }

            @Override
            public void caseLoadMore(CustomListView listView) {
                // The pager moves forward only when a reply has rows, so failures and locally
                // inserted entries leave this page number unchanged.
                api.request(pager.getCurrentPage(), pager.getPageCount());
            }
        });

        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_buy_car_from_buy_car_list");
        // Registers for the broadcast handled in onMessageReceive, and the action string must
        // match the one checked there exactly.
        startReciveMessage(intentFilter);


    }

    @Override
    protected void onMessageReceive(Intent intent) {
        // Any other action that reaches this method is ignored.
        if("msg_buy_car_from_buy_car_list".equals(intent.getAction())){
            CarInfoBuyObj carInfoBuyObj = new CarInfoBuyObj();
            carInfoBuyObj.setBrand_name(intent.getStringExtra("brandName"));
            carInfoBuyObj.setSeries_name(intent.getStringExtra("seriesName"));
            carInfoBuyObj.setModel_name(intent.getStringExtra("modelName"));
            // createTime defaults to the current time in seconds (currentTimeMillis/1000) and is
            // stored as its decimal string.
            carInfoBuyObj.setCreate_time(intent.getLongExtra("createTime", System.currentTimeMillis()/1000)+"");
            // A missing cityId or budget falls back to 0.
            carInfoBuyObj.setCity(intent.getIntExtra("cityId", 0));
            carInfoBuyObj.setBudget(intent.getFloatExtra("budget", 0));
            carInfoBuyObj.setDescription(intent.getStringExtra("description"));

            // 本地刷新数据
            adapter.localRefresh(carInfoBuyObj);

            // The SMS request is sent on each such message until getSmsSuccess records success, so
            // a failed request is tried again on the next message.
            if(!getPu().hasSendSms()){
                new GetSmsInterface(listener,this).request(GetSmsInterface.TYPE_CAR_BUY);
            }
            // The flag is set as soon as the dialog is shown, so later messages skip it whatever
            // the SMS result.
            if(!getPu().hasShowSmsDialog()){
                SmsDialog dialog = new SmsDialog(this, R.style.noTitleDialog);
                dialog.show();
                getPu().setHasShowSmsDialog();
            }
        }
    }

    HttpListener listener = new HttpListener() {
        @Override
        public void getCarInfoBuyListSuccess(final List<CarInfoBuyObj> carInfoBuyObjs) {
            listviewContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {
                @Override
                public void caseRefresh(CustomListView listView) {
                    adapter.setCarInfoBuyObjList(carInfoBuyObjs);
                    adapter.notifyDataSetChanged();
                    pager.reset();
                    pager.incCurrentPage();
                }

                @Override
                public void caseLoadMore(CustomListView listView) {
                    if (carInfoBuyObjs.size()>0) {
                        adapter.addCarInfoBuyObjList(carInfoBuyObjs);
                        adapter.notifyDataSetChanged();
                        pager.incCurrentPage();
                    } else {
                        // An empty load-more page marks the end of data and leaves the pager
                        // alone.
                        listviewContainer.setHasMoreData(false);
                    }
                }
            });
        }

        @Override
        public void getCarInfoBuyListFailure(String errorMsg, int code) {
            listviewContainer.getListFinish();
            showToast(errorMsg);
        }

        @Override
        public void getSmsSuccess() {
            getPu().sethasSendSms();
        }

        @Override
        public void getSmsFailure(String errorMsg, int code) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.back:
                this.finish();
                break;
            case R.id.activity_buy_car_list_add:
                Intent intent = new Intent(BuyCarListActivity.this,CarBuyActivity.class);
                startActivity(intent);
                break;

            default:
                break;

        }

    }


    // 我的求购列表适配器

    class BuyCarListAdapter extends BaseAdapter {
        ViewHolder holder;
        List<CarInfoBuyObj> carInfoBuyObjList;

        public void setCarInfoBuyObjList(List<CarInfoBuyObj> carInfoBuyObjList) {
            this.carInfoBuyObjList = carInfoBuyObjList;
        }

        public void addCarInfoBuyObjList(List<CarInfoBuyObj> carInfoBuyObjList) {
            if (this.carInfoBuyObjList == null) {
                this.carInfoBuyObjList = new ArrayList<CarInfoBuyObj>();
            }
            this.carInfoBuyObjList.addAll(carInfoBuyObjList);
        }

        /**
         * Prepends one entry and creates the list if no page has loaded yet. Unlike
         * setCarInfoBuyObjList and addCarInfoBuyObjList, it calls notifyDataSetChanged itself.
         */
        public void localRefresh(CarInfoBuyObj carInfoBuyObj) {
            if (carInfoBuyObjList == null) {
                carInfoBuyObjList = new ArrayList<CarInfoBuyObj>();
            }
            carInfoBuyObjList.add(0, carInfoBuyObj);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return carInfoBuyObjList == null ? 0 : carInfoBuyObjList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null; getView reads carInfoBuyObjList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_buy_car_list, null);
                holder = new ViewHolder();
                holder.titleTxt = (TextView) convertView.findViewById(R.id.item_buy_car_list_title);
                holder.subTitleTxt = (TextView) convertView.findViewById(R.id.item_buy_car_list_subtitle);
                holder.priceTxt = (TextView) convertView.findViewById(R.id.item_buy_car_list_price);
                holder.descriptionTxt = (TextView) convertView.findViewById(R.id.item_buy_car_list_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CarInfoBuyObj item = carInfoBuyObjList.get(position);
            // The title joins series and model with a space, so the brand name set in
            // onMessageReceive does not appear here.
            holder.titleTxt.setText(item.getSeries_name() + " " + item.getModel_name());
            // The subtitle joins the creation date formatted as yyyy-MM-dd with the city name
            // looked up by city id in the config object.
            holder.subTitleTxt.setText(DateUtil.format(item.getCreate_time(), "yyyy-MM-dd")
                    + " " + getConfigObj().getCityName(item.getCity()));
            // The budget text is followed by the 万元 unit (ten thousand yuan), so a budget text of
            // 8 reads 8万元.
            holder.priceTxt.setText(item.getBudgetText() + "万元");
            holder.descriptionTxt.setText(item.getDescription());
            return convertView;
        }

        class ViewHolder {
            TextView titleTxt;
            TextView subTitleTxt;
            TextView priceTxt;
            TextView descriptionTxt;
        }
    }

}
