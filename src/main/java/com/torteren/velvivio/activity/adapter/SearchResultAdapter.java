/*
 * Binds a RecyclerView of CarInfo search results and always adds one footer row after the cars.
 * Each row layout holds both a data layout and a loading layout, and onBindViewHolder shows
 * exactly one of them depending on the position and the list state. The footer shows a spinner
 * while hasData is true, and "没有更多了" once hasData is false or when no list has been set. Car rows
 * combine CarInfo fields with a model name from ConfigTable and a city name from the application
 * config. Share, avatar and row taps go to caller-supplied or built-in listeners.
 */
package com.torteren.velvivio.activity.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.CarModelItem;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    /**
     * Null until setSearchCarList is called; getItemCount and onBindViewHolder both treat null as
     * footer only.
     */
    private List<CarInfo> mSearchCarList;
    /**
     * Optional; when null, car rows get no row click listener in onBindViewHolder.
     */
    private RecyclerViewClickItemListener mRecyclerViewClickItemListener;
    /**
     * Attached to every share button; the bound position is stored as the button's tag for this
     * listener to read.
     */
    private View.OnClickListener onClickListener;
    /**
     * Starts true, so the footer shows as loading until setHasData(false) is called.
     */
    private boolean hasData = true;
    /**
     * Built once with the application context and queried on each car bind for the model's
     * complete name.
     */
    ConfigTable configTable;
    protected BaseActivity activity;

    /**
     * 构造参数
     *
     * @param baseActivity
     */
    public SearchResultAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        configTable = new ConfigTable(NiuerApplication.getInstance().getApplicationContext());
    }

    public List<CarInfo> getSearchCarList() {
        return mSearchCarList;
    }

    public RecyclerViewClickItemListener getRecyclerViewClickItemListener() {
        return mRecyclerViewClickItemListener;
    }

    public void setRecyclerViewClickItemListener(RecyclerViewClickItemListener mRecyclerViewClickItemListener) {
        this.mRecyclerViewClickItemListener = mRecyclerViewClickItemListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSearchCarList(List<CarInfo> mSearch_CarList) {
        // Stores the caller's list as is; a null list switches the adapter back to the single
        // footer row.
        this.mSearchCarList = mSearch_CarList;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates against the parent with attachToRoot false, so the parent's layout params apply
        // and RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_result, viewGroup, false);
        SearchResultViewHolder holder = new SearchResultViewHolder(v);
        holder.mDataLayout = (LinearLayout) v.findViewById(R.id.item_search_result_data);
        holder.mLoadingLayout = (LinearLayout) v.findViewById(R.id.item_search_result_car_loading);
        TextView loadingText = (TextView) holder.mLoadingLayout.findViewById(R.id.item_search_result_car_loading_text);
        // The layout's original loading text is saved as the tag, so a footer that was switched to
        // "没有更多了" can restore it when rebound with hasData true.
        loadingText.setTag(loadingText.getText());
        holder.mNewCarView = (ImageView) v.findViewById(R.id.item_search_result_new);
        holder.mCarView = (ImageView) v.findViewById(R.id.item_search_result_image);
        holder.mNameView = (TextView) v.findViewById(R.id.item_search_result_car_name);
        holder.mMileageView = (TextView) v.findViewById(R.id.item_search_result_car_mileage);
        holder.mTimeView = (TextView) v.findViewById(R.id.item_search_result_car_time);
        holder.mLocationView = (TextView) v.findViewById(R.id.item_search_result_car_location);
        holder.mPriceView = (TextView) v.findViewById(R.id.item_search_result_car_price);

        holder.shareBtn = (ImageButton) v.findViewById(R.id.item_search_result_share);
        holder.bargain = (ImageView) v.findViewById(R.id.item_search_result_bargain);
        holder.userAvatar = (ImageView) v.findViewById(R.id.item_search_result_user_avatar);

        holder.mainTitle = (TextView) v.findViewById(R.id.item_search_result_title_main);
        holder.subTitle = (TextView) v.findViewById(R.id.item_search_result_title_sub);
        holder.price = (TextView) v.findViewById(R.id.item_search_result_price);
        holder.priceUnit = (TextView) v.findViewById(R.id.item_search_result_price_unit);
        // Kept as a plain View, as only its visibility is changed.
        holder.inspectImg = v.findViewById(R.id.item_search_result_inspect);
        holder.carSale = (LinearLayout) v.findViewById(R.id.item_search_result_sale);
        holder.saleNum = (TextView) v.findViewById(R.id.item_search_result_sale_num);
        holder.priceDown = (TextView) v.findViewById(R.id.item_search_result_price_down);
        holder.shadow = (ImageView) v.findViewById(R.id.item_search_result_shadow);
        holder.state = (ImageView) v.findViewById(R.id.item_search_result_state);
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder searchResultViewHolder, final int position) {
        // With no list, getItemCount is 1, so this branch binds the single footer row at position
        // 0 and shows the end text without a spinner.
        if (mSearchCarList == null) {
            //空列表
            searchResultViewHolder.mDataLayout.setVisibility(View.GONE);
            searchResultViewHolder.mLoadingLayout.setVisibility(View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) searchResultViewHolder.mLoadingLayout.findViewById(R.id.item_search_result_car_loading_progress);
            TextView textView = (TextView) searchResultViewHolder.mLoadingLayout.findViewById(R.id.item_search_result_car_loading_text);
            progressBar.setVisibility(View.GONE);
            textView.setText("没有更多了");

        } else if (position == mSearchCarList.size()) {
            searchResultViewHolder.mDataLayout.setVisibility(View.GONE);
            searchResultViewHolder.mLoadingLayout.setVisibility(View.VISIBLE);
            // With hasData true, the footer shows the progress bar and the layout's loading text.
            ProgressBar progressBar = (ProgressBar) searchResultViewHolder.mLoadingLayout.findViewById(R.id.item_search_result_car_loading_progress);
            TextView textView = (TextView) searchResultViewHolder.mLoadingLayout.findViewById(R.id.item_search_result_car_loading_text);
            if (!hasData) {
                progressBar.setVisibility(View.GONE);
                textView.setText("没有更多了");
            } else {
                progressBar.setVisibility(View.VISIBLE);
                textView.setText((CharSequence) textView.getTag());
            }
        } else {
            //有数据
            searchResultViewHolder.mDataLayout.setVisibility(View.VISIBLE);
            searchResultViewHolder.mLoadingLayout.setVisibility(View.GONE);
            CarInfo searchCar = mSearchCarList.get(position);
            // Uses the first picture only, so each car needs at least one picture; an empty
            // picture list throws IndexOutOfBoundsException here.
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(searchCar.getPictures().get(0).getLink(),"type=normal&wf=2"), searchResultViewHolder.mCarView);

            // May be null when the table has no entry for this model id; the title then falls back
            // to the car's own model name.
            CarModelItem carModelItem = configTable.getCarModeItem(ConfigTable.CAR_MODEL,searchCar.getModel_id());

            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(searchCar.getBiz().getAvatar(),"type=u200&wf=2"), searchResultViewHolder.userAvatar);
            // avatarClickListener reads this position tag to find the car, so it is reset on every
            // bind of a recycled holder.
            searchResultViewHolder.userAvatar.setTag(position);
            searchResultViewHolder.userAvatar.setOnClickListener(avatarClickListener);
            // The title is the series name, a space, the model name and a trailing space; with a
            // ConfigTable match, the complete model name replaces model_name.
            String mainTitle = searchCar.getSeries_name() + " " + searchCar.getModel_name() + " ";
            if(carModelItem!=null){
                mainTitle = searchCar.getSeries_name() + " " + carModelItem.getCompleteName() + " ";
            }
            // Builds "<mileage text>， <未上牌 or register date as yyyy年M月>， <city name>"; new cars
            // skip the date entirely.
            String subTitle = searchCar.getMileageText() + "， ";
            if (searchCar.isIs_newcar()) {
                subTitle += "未上牌";
            } else {
                subTitle += DateUtil.format(searchCar.getRegister_time(), "yyyy年M月");
            }
            // The city id is turned into a name through the application's config object.
            subTitle = subTitle + "， " + NiuerApplication.getInstance().getConfigObj().getCityName(searchCar.getCity());
            searchResultViewHolder.mainTitle.setText(mainTitle);

            searchResultViewHolder.subTitle.setText(subTitle);

            //价格
            searchResultViewHolder.price.setText(searchCar.getRetail_priceText());
            // The price blocks below compare the text just set against the literal "价格面议", so they
            // depend on getRetail_priceText returning exactly that string.
            searchResultViewHolder.priceUnit.setText("万元");


            //新车
            if (searchCar.isIs_newcar()) {
                //价格底价为空时，不显示
                if(!searchResultViewHolder.price.getText().toString().equals("价格面议")){
                    // The cast drops the fraction of down_price, so 1234.9 shows as "1234元"; the
                    // amount is also drawn fake-bold.
                    searchResultViewHolder.saleNum.setText((int)searchCar.getDown_price() + "元");
                    TextPaint tp =  searchResultViewHolder.saleNum.getPaint();
                    tp.setFakeBoldText(true);
                    searchResultViewHolder.carSale.setVisibility(View.VISIBLE);
                }else{
                    //价格底价为空时
                    searchResultViewHolder.carSale.setVisibility(View.GONE);
                }
                // New cars never show the inspection mark or the saved-amount line.
                searchResultViewHolder.inspectImg.setVisibility(View.GONE);
                searchResultViewHolder.priceDown.setVisibility(View.GONE);
            } else {
                //二手车
                //价格底价为空时，不显示
                if(!searchResultViewHolder.price.getText().toString().equals("价格面议")){
                    searchResultViewHolder.priceDown.setVisibility(View.VISIBLE);
                }else{
                    searchResultViewHolder.priceDown.setVisibility(View.GONE);
                }
                searchResultViewHolder.priceDown.setText("已省 " + searchCar.getDown_priceText() + "万元");
                if(searchCar.isIs_special_supply()){
                    // Special-supply cars get the sale icon and the main_sale text colour; other
                    // used cars get the white icon and white text.
                    Drawable dr = activity.getResources().getDrawable(R.drawable.icon_new_car_sale);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size first; without bounds the icon would not draw.
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    searchResultViewHolder.priceDown.setCompoundDrawables(dr, null, null, null);
                    searchResultViewHolder.priceDown.setTextColor(activity.getResources().getColor(R.color.main_sale));
                }else{
                    Drawable dr = activity.getResources().getDrawable(R.drawable.icon_new_car_sale_white);
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    searchResultViewHolder.priceDown.setCompoundDrawables(dr, null, null, null);
                    searchResultViewHolder.priceDown.setTextColor(activity.getResources().getColor(R.color.white));
                }
                // Used cars never show the new-car sale block.
                searchResultViewHolder.carSale.setVisibility(View.GONE);
                // The inspection mark follows hasInspect for used cars only.
                if(searchCar.hasInspect()){
                    searchResultViewHolder.inspectImg.setVisibility(View.VISIBLE);
                }else{
                    searchResultViewHolder.inspectImg.setVisibility(View.GONE);
                }
            }

            //卖车状态处理(state=3时，卖车成功；state=0，车辆已下架；其他状态正常显示)
            if(searchCar.getState()==CarInfo.STATE_SUCCESS){
                searchResultViewHolder.shadow.setVisibility(View.VISIBLE);
                searchResultViewHolder.state.setVisibility(View.VISIBLE);
                searchResultViewHolder.state.setImageResource(R.drawable.icon_car_state_success);
            }else if(searchCar.getState()==CarInfo.STATE_DOWN){
                searchResultViewHolder.shadow.setVisibility(View.VISIBLE);
                searchResultViewHolder.state.setVisibility(View.VISIBLE);
                searchResultViewHolder.state.setImageResource(R.drawable.icon_car_state_xiajia);
            }else{
                // Any other state hides both the shadow and the overlay, clearing what a recycled
                // holder may have shown.
                searchResultViewHolder.shadow.setVisibility(View.GONE);
                searchResultViewHolder.state.setVisibility(View.GONE);
            }


            // Share taps go to the caller's onClickListener, which can read the car's position
            // from this tag.
            searchResultViewHolder.shareBtn.setTag(position);
            searchResultViewHolder.shareBtn.setOnClickListener(onClickListener);

            if (mRecyclerViewClickItemListener != null) {
                // The listener captures position as bound and reports it to the caller's item
                // listener.
                searchResultViewHolder.mDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRecyclerViewClickItemListener.onRecyclerViewClickItemListener(position);
                    }
                });
            }
        }
    }

    /**
     * Its fields are filled once in onCreateViewHolder and reused for every bind of the holder.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mDataLayout;
        private LinearLayout mLoadingLayout;
        private ImageView mNewCarView;
        private ImageView mCarView;
        private TextView mNameView;
        private TextView mMileageView;
        private TextView mTimeView;
        private TextView mLocationView;
        private TextView mPriceView;
        private ImageButton shareBtn;
        private ImageView bargain;
        private ImageView userAvatar;

        private TextView mainTitle;
        private TextView subTitle;
        private TextView price;
        private TextView priceUnit;
        private View inspectImg;
        private LinearLayout carSale;
        private TextView saleNum;
        private TextView priceDown;
        private ImageView shadow;
        private ImageView state;
        public SearchResultViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the footer; with a null list the footer is the only row,
        // so the count is 1.
        return mSearchCarList == null ? 1 : mSearchCarList.size() + 1;
    }

    /**
     * item点击事件
     */
    public interface RecyclerViewClickItemListener {
        /**
         * Receives the adapter position of a tapped car row.
         */
        public void onRecyclerViewClickItemListener(int position);
    }


    public boolean isHasData() {
        return hasData;
    }

    /**
     * Only changes what the next footer bind shows; this does not notify the RecyclerView itself.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    /**
     * Shared by every avatar. It finds the car from the view's position tag and opens
     * UserPageActivity with the seller id as the "userSuffix" extra. Before that, it hands the biz
     * object to the application under "user_info" with the same suffix.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            CarInfo carinfo = mSearchCarList.get(position);
            // The biz id becomes a string by concatenation, e.g. id 42 gives "42".
            String userSuffix = carinfo.getBiz().getId()+"";
            Intent intent = new Intent(activity, UserPageActivity.class);
            intent.putExtra("userSuffix",userSuffix);
            activity.getApp().setIntentParams("user_info", carinfo.getBiz(), userSuffix);
            activity.startActivity(intent);
        }
    };
}
