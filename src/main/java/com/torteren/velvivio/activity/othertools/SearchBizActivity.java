/*
 * Lists merchant users fetched from GetAllBizeInterface in a UserSelectorView backed by the inner
 * ObjListAdapter. onCreate runs initView, initData and initEvent, then requests the list, because
 * the request needs the interface and adapter from initData. Tapping a row records its position
 * and fetches that user's info through one shared listener, then opens UserPageActivity on top of
 * this list. A focus-change broadcast updates the focus flag of the last tapped row. A failed or
 * empty load shows an image whose tap retries the load.
 */
package com.torteren.velvivio.activity.othertools;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.fragment.StarList;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.views.widget.sectionSelector.UserSelectorAdapter;
import com.torteren.velvivio.views.widget.sectionSelector.UserSelectorView;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetAllBizeInterface;
import com.torteren.velvivio.web.interfaces.GetUserInfoInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UserFocusInterface;

import java.util.List;

/**
 * Description:  典型商家列表页面
 */
public class SearchBizActivity extends BaseActivity implements View.OnClickListener {

    /** 获取商家列表数据接口 */
    GetAllBizeInterface getAllBizeInterface;
    /** 获取商家主页数据接口 */
    GetUserInfoInterface getUserInfoInterface;
    /** 关注接口 */
    UserFocusInterface userFocusInterface;

    ObjListAdapter adapter;   //列表适配器
    UserSelectorView userSelectorView; //列表视图
    ImageButton backBtn; //返回按钮
    ImageView networkBtn; //连接异常显示图
    ImageView noContentBtn; //暂无数据显示图

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_biz);

        initView();
        initData();
        initEvent();
        // Must follow initData, which creates getAllBizeInterface and the adapter that the success
        // callback hands to the list view.
        getAllBiz();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back);
        userSelectorView = (UserSelectorView) findViewById(R.id.activity_search_biz_list);
        // Kept invisible until the first successful load, so no empty list shows while loading.
        userSelectorView.setVisibility(View.INVISIBLE);
        networkBtn = (ImageView) findViewById(R.id.activity_search_biz_network);
        noContentBtn = (ImageView) findViewById(R.id.activity_search_biz_no_content);
    }

    private void initData() {
        getAllBizeInterface = new GetAllBizeInterface(listener, this);
        adapter = new ObjListAdapter();
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        networkBtn.setOnClickListener(this);
        noContentBtn.setOnClickListener(this);

        // Registers for the focus-change broadcast; matching intents arrive in onMessageReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_focus_change");
        startReciveMessage(intentFilter);
    }

    @Override
    protected void onMessageReceive(Intent intent) {
        if("msg_focus_change".equals(intent.getAction())){
            boolean isFocus = intent.getBooleanExtra("isFocus", false);
            // Applies to the row at viewUserPagePosition, the one last tapped, whose user page may
            // have changed the focus state.
            adapter.refreshFocusState(isFocus);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.activity_search_biz_network:
            case R.id.activity_search_biz_no_content:
                // Both status images are hidden before the retry; the callbacks decide which one,
                // if any, comes back.
                networkBtn.setVisibility(View.GONE);
                noContentBtn.setVisibility(View.GONE);
                getAllBiz();
                break;
        }
    }

    private void getAllBiz(){
        showNetLoadingDialog("正在加载...");
        getAllBizeInterface.request();
    }

    HttpListener listener = new HttpListener(){

        @Override
        public void getAllBizSuccess(List<UserInfo> userInfoList) {
            dismissNetLoadingDialog();
            // Rebinds the view with the fresh list and the same adapter on every successful load.
            userSelectorView.init(userInfoList, adapter, true, false, false);
            userSelectorView.setVisibility(View.VISIBLE);
            // An empty result shows the no-content image while the list stays visible; a size of 3
            // hides it.
            noContentBtn.setVisibility( userInfoList.size() == 0 ? View.VISIBLE : View.GONE);
            networkBtn.setVisibility(View.GONE);
        }

        @Override
        public void getAllBizFailure(String errorMsg, int code) {
            // On failure only the network image shows, and the list keeps whatever it showed
            // before.
            dismissNetLoadingDialog();
            noContentBtn.setVisibility(View.GONE);
            networkBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void getUserInfoSuccess(UserInfo userInfo) {
            dismissNetLoadingDialog();
            String userSuffix = userInfo.getId() + "";
            Intent i = new Intent(SearchBizActivity.this, UserPageActivity.class);
            i.putExtra("userSuffix", userSuffix);
            getApp().setIntentParams("user_info", userInfo, userSuffix);
            // Unlike the redirect screen, this one stays open, so back returns to the list and a
            // focus broadcast can still update it.
            startActivity(i);
        }

        @Override
        public void getUserInfoFailure(String errorMsg, int code) {
            dismissNetLoadingDialog();
            showToast(errorMsg);
        }

        @Override
        public void addUserFocusSuccess() {
            showToast("关注成功");
        }

        @Override
        public void addUserFocusFailure(String errorMsg, int code) {
            showToast(errorMsg);
        }

        @Override
        public void delUserFocusSuccess() {
            showToast("已取消关注");
        }

        @Override
        public void delUserFocusFailure(String errorMsg, int code) {
            showToast(errorMsg);
        }
    };

    /**
     * Supplies row views for UserSelectorView and remembers the last tapped row for focus updates;
     * list and getItem come from UserSelectorAdapter.
     */
    class ObjListAdapter extends UserSelectorAdapter {

        public void refreshFocusState(boolean isFocus){
            // viewUserPagePosition is 0 until a row is tapped, so a broadcast before any tap
            // updates the first row.
            UserInfo userInfo = list.get(viewUserPagePosition);
            userInfo.setIs_focus(isFocus);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_search_biz_list, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.item_search_biz_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.item_search_biz_username);
                holder.starList = (StarList) convertView.findViewById(R.id.item_search_biz_star);
                holder.businessCount = (TextView) convertView.findViewById(R.id.item_search_biz_business);
                holder.carCount = (TextView) convertView.findViewById(R.id.item_search_biz_car);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Stored on the holder because rows are recycled; the shared click listener reads the
            // position back through the view tag.
            holder.position = position;

            UserInfo userInfo = (UserInfo) getItem(position);

            // Size parameters are appended to the avatar URL before loading it into the recycled
            // ImageView.
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userInfo.getAvatar(), "type=u200&wf=2"), holder.avatar);
            // Falls back to the account name when real_name is null or empty, since
            // TextUtils.isEmpty treats both as empty.
            holder.name.setText( TextUtils.isEmpty( userInfo.getReal_name() ) ? userInfo.getName() : userInfo.getReal_name() );
            holder.businessCount.setText( userInfo.getSell_car_count() + "" );
            holder.carCount.setText( userInfo.getAll_car_count() + "");
            holder.starList.refreshButtonState(userInfo.getStar());
            // The same listener instance serves every row; it tells rows apart only by the holder
            // tag.
            convertView.setOnClickListener(onClickListener);
            return convertView;
        }

        /**
         * Holds the holder of the row most recently bound in getView and is used only there.
         */
        ViewHolder holder;
        int viewUserPagePosition;
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The tag is the holder set in getView, so position reflects the item this view
                // currently shows.
                ViewHolder holder = (ViewHolder) v.getTag();
                int position = holder.position;
                // Saved before the request so a later focus broadcast knows which row to update.
                viewUserPagePosition = position;
                UserInfo userInfo = (UserInfo) getItem(position);
                int userId = userInfo.getId();
                // Created lazily on the first tap and reused for later taps; it reports to the
                // activity-level listener.
                if(getUserInfoInterface == null){
                    getUserInfoInterface = new GetUserInfoInterface( listener, SearchBizActivity.this);
                }
                showNetLoadingDialog("正在努力加载...");
                getUserInfoInterface.request(userId);
            }
        };

        class ViewHolder{
            int position;
            ImageView avatar;
            TextView name;
            StarList starList;
            TextView businessCount;
            TextView carCount;
        }
    }

}
