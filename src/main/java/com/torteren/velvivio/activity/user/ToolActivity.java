/*
 * Shows a refreshable list of special-service entries, optionally headed by an ad banner, with a
 * header text that lets ordinary users bind an invite code and business users open their
 * bound-user list. A refresh goes through the container's loading listener, which resets the pager
 * and calls the list API. The API answers through the HttpListener, which hands the results back
 * to the container so the refresh branch replaces the adapter data. ObjListAdapter owns the rows,
 * the per-row PDF downloaders and the click and touch handlers that open web pages, start
 * downloads or ignore taps on the ad corner. Broadcasts for a finished invite-code binding or a
 * cancelled download update the header and the downloaders.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.DeviceInfo;
import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.LogTable;
import com.torteren.velvivio.update.DownloadPdf;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.views.dialog.BindInviteCodeDialog;
import com.torteren.velvivio.web.entity.AdObj;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.SpecialServiceObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetExclusiveListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 工具
 */
public class ToolActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        // initView must run first because initData gives the adapter to listviewContainer and
        // refreshBindCodeContainer reads mBindText, both looked up there. The manual refresh comes
        // last so that pager, api and the loading listener all exist by then.
        initView();
        initData();
        initEvent();
        listviewContainer.manulyRefreshing();
    }

    CustomListviewContainer listviewContainer;

    /**
     * Paging state: set to 20 items per page in initData, reset on every refresh and advanced
     * after each successful result.
     */
    Pager                   pager;
    ObjListAdapter          adapter;
    /**
     * Receives the list API results. On success it passes getListFinish a listener whose branch
     * the container selects, so the same data either replaces or extends the adapter contents.
     */
    HttpListener            listener = new HttpListener() {

        @Override
        public void getSpecialServiceListSuccess(final List<SpecialServiceObj> objList, final AdObj adObj) {
            listviewContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {
                @Override
                public void caseRefresh(CustomListView listView) {
                    // A refresh replaces the whole list and the ad together, then advances the
                    // page and marks the pager as having no more data.
                    adapter.setObjList(objList);
                    adapter.setAdObj(adObj);
                    adapter.notifyDataSetChanged();

                    pager.incCurrentPage();
                    pager.setHasMoreData(false);//没更多数据
                }

                @Override
                public void caseLoadMore(CustomListView listView) {
                    // An empty page on load-more ends paging on the container, not on the pager.
                    if (objList.size() > 0) {
                        adapter.addObjList(objList);
                        adapter.notifyDataSetChanged();
                        pager.incCurrentPage();
                    } else {
                        listviewContainer.setHasMoreData(false);//没更多数据
                    }
                }
            });
        }

        @Override
        public void getSpecialServiceListFailure(String errorMsg, int crmNo) {
            // On failure the container is only told that loading ended, with the data unchanged,
            // and the server message is shown.
            listviewContainer.getListFinish();
            showToast(errorMsg);
        }
    };
    GetExclusiveListInterface api;
    ImageButton             backBtn;
    TextView                mBindText;

    private void initView(){
        backBtn = findViewById(R.id.back);
        mBindText = findViewById(R.id.activity_tool_bind);
        refreshBindCodeContainer();
        listviewContainer = findViewById(R.id.item_custom_listview_container);
    }

    private void refreshBindCodeContainer() {
        // Header text depends on user type. An ordinary user without a biz code sees the bind
        // prompt, and one with a code sees nothing. A business user always sees the own-users
        // text, and the third type hides it. Any other type leaves the view as it was.
        if (getUserInfo().getUser_type() == UserInfo.TYPE_USER) {//普通用户，检查是否有绑定邀请码业务员id
            if (TextUtils.isEmpty(getUserInfo().getBiz_code())) {
                mBindText.setVisibility(View.VISIBLE);
                mBindText.setText(getText(R.string.user_bind));
            } else {
                mBindText.setVisibility(View.GONE);
            }
        } else  if (getUserInfo().getUser_type() == UserInfo.TYPE_BIZ){
            mBindText.setVisibility(View.VISIBLE);
            mBindText.setText(getText(R.string.user_own));
        } else if (getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER) {
            mBindText.setVisibility(View.GONE);
        }
    }

    private void initData(){
        // Results go to listener, which the field initializer has already created by the time this
        // runs.
        api = new GetExclusiveListInterface(listener,this);
        pager = new Pager();
        pager.setPageCount(20);
        adapter = new ObjListAdapter();
        listviewContainer.setAdapter(adapter);
    }

    BindInviteCodeDialog bindInviteCodeDialog;

    private void initEvent(){
        backBtn.setOnClickListener(this);
        mBindText.setOnClickListener(this);
        listviewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {

            // Only a refresh sends a request, always starting from the pager's reset page.
            // Load-more just ends the loading state and sends nothing.
            @Override
            public void caseRefresh(CustomListView listView) {
                pager.reset();
                api.request(pager.getCurrentPage(), pager.getPageCount());
            }

            @Override
            public void caseLoadMore(CustomListView listView) {
                listView.completeLoadingMore();
            }
        });
        // These action strings must match the ones the senders use; matching intents arrive in
        // onMessageReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_bind_invite_code_success");
        intentFilter.addAction("msg_downlaod_pdf_cancel");
        startReciveMessage(intentFilter);
    }

    @Override
    protected void onMessageReceive(Intent intent) {
        String action = intent.getAction();
        if ("msg_bind_invite_code_success".equals(action)) {//绑定成功
            String inviteCode = intent.getStringExtra("inviteCode");
            // The new code goes into the in-memory user info and the cache before the header is
            // redrawn, which hides the bind prompt.
            getUserInfo().setBiz_code(inviteCode);
            getUserSession().saveUserInfoToCache(this);
            refreshBindCodeContainer();
        } else if ("msg_downlaod_pdf_cancel".equals(action)) {//取消下载
            // A missing type extra defaults to 0. Every downloader of that type is cancelled,
            // whichever row it belongs to.
            int type = intent.getIntExtra("download_pdf_type", 0);
            adapter.downloadCancel(type);
        }
    }

    LogTable logTable;

    private LogTable getLogTable() {
        // Created on first use; only the ad touch handler uses it, to mark the ad as read.
        if (logTable == null)
            logTable = new LogTable(this);
        return logTable;
    }

    /**
     * listview 适配器
     */
    class ObjListAdapter extends BaseAdapter {
        /**
         * View types: row 0 is TYPE_AD whenever hasAd holds, and every other row is TYPE_ACTIVITY.
         */
        static final int TYPE_AD = 0;
        static final int TYPE_ACTIVITY = 1;
        List<SpecialServiceObj> objList;
        AdObj adObj;
        /**
         * Reassigned on each getView call; the click handlers read the holder from the view tag
         * instead of this field.
         */
        ViewHolder holder;
        //下载合同
        HashMap<Integer, DownloadPdf> downloadPdfHashMap = new HashMap<>();

        public void downloadCancel(int type) {
            // Scans every entry because the map is keyed by row position, not by downloader type.
            Iterator<Map.Entry<Integer,DownloadPdf>> iter = downloadPdfHashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, DownloadPdf> entry = iter.next();
                DownloadPdf val = entry.getValue();
                if (val.getType() == type) {
                    val.cancel();
                }
            }
        }

        public AdObj getAdObj() {
            return adObj;
        }

        public void setAdObj(AdObj adObj) {
            this.adObj = adObj;
        }

        public void setObjList(List<SpecialServiceObj> objList) {
            this.objList = objList;
        }

        public void addObjList(List<SpecialServiceObj> objList) {
            // Creates the list if it is still null, so appending works even before any refresh has
            // set one.
            if (this.objList == null)
                this.objList = new ArrayList<>();
            this.objList.addAll(objList);
        }

        private boolean hasAd() {
            // An ad counts only if its image URL is non-empty; otherwise there is no header row.
            return adObj != null && !TextUtils.isEmpty(adObj.getImg());
        }

        @Override
        public int getCount() {
            // Example: 3 services plus an ad give 4 rows. A null list plus an ad gives 1 row.
            // Without an ad the result is 3, or 0 for a null list.
            return hasAd()?(objList == null?1:objList.size()+1):(objList == null?0:objList.size());
        }

        @Override
        public Object getItem(int position) {
            // With an ad, positions shift by one: position 0 is the ad and position 2 maps to
            // objList index 1.
            return hasAd()?(position==0?adObj:objList.get(position-1)):objList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return hasAd()?(position==0?TYPE_AD:TYPE_ACTIVITY):(TYPE_ACTIVITY);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
            case TYPE_AD: {
                // BaseAdapter reports one view type by default, so the list may hand back a row
                // built for the other layout. Comparing the tagged type forces a fresh inflate in
                // that case.
                if ((convertView == null) || (((ViewHolder)convertView.getTag()).type != type)) {
                    convertView = getLayoutInflater().inflate(R.layout.item_ad, null);
                    holder = new ViewHolder();
                    holder.adImg = (ImageView) convertView.findViewById(R.id.item_add_img);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.type = type;

                // The ad image is requested with type=normal and wf=2 appended to its URL; row
                // icons further down use type=small.
                ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(adObj.getImg(), "type="+"normal"+"&wf="+"2"), holder.adImg);
                // The ad row relies on this touch listener rather than a click listener, so its
                // navigation happens in adTouchListener.
                convertView.setOnTouchListener(adTouchListener);
                break;
            }
            case TYPE_ACTIVITY: {
                if ((convertView == null) || (((ViewHolder)convertView.getTag()).type != type)) {
                    convertView = getLayoutInflater().inflate(R.layout.item_exclusive, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.item_exclusive_title);
                    holder.content = (TextView) convertView.findViewById(R.id.item_exclusive_content);
                    holder.icon = (ImageView) convertView.findViewById(R.id.item_exclusive_icon);
                    holder.download = (ImageView) convertView.findViewById(R.id.item_exclusive_download);
                    holder.hintContainer = convertView.findViewById(R.id.item_exclusive_info_list);
                    holder.hintTxt = (TextView) convertView.findViewById(R.id.item_exclusive_info_list_hint);
                    holder.redView = (ImageView) convertView.findViewById(R.id.item_exclusive_icon_red);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.type = type;
                // itemClickListener reads this stored position to find the tapped item.
                holder.position = position;
                SpecialServiceObj specialServiceObj = (SpecialServiceObj) getItem(position);
                holder.title.setText(specialServiceObj.getTitle());
                holder.content.setText(specialServiceObj.getDescription());

                //如果下载为空，不显示下载图标
                if (!TextUtils.isEmpty(specialServiceObj.getDownload())) {
                    holder.download.setVisibility(View.VISIBLE);
                } else {
                    holder.download.setVisibility(View.GONE);
                }

                //购买前缀
                List<String> buyInfo = specialServiceObj.getBuy_info();
                if (buyInfo != null && buyInfo.size() > 0) {
                    holder.hintContainer.setVisibility(View.VISIBLE);
                    String hintStr = buyInfo.get(0);
                    // The lines are joined with newlines, e.g. ["a","b","c"] becomes "a\nb\nc".
                    for (int i=1;i<buyInfo.size();i++) {
                        hintStr+="\n"+buyInfo.get(i);
                    }
                    holder.hintTxt.setText(hintStr);
                    if (!TextUtils.isEmpty(specialServiceObj.getSearch())) {
                        // A null tag marks rows without a search URL, and hintClickListener
                        // ignores those.
                        holder.hintContainer.setTag(position);
                    } else {
                        holder.hintContainer.setTag(null);
                    }
                    holder.hintContainer.setOnClickListener(hintClickListener);
                } else {
                    holder.hintContainer.setVisibility(View.GONE);
                }

                ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(specialServiceObj.getImg(), "type="+"small"+"&wf="+"2"), holder.icon);
                holder.download.setOnClickListener(downloadClickListener);
                holder.download.setTag(position);
                convertView.setOnClickListener(itemClickListener);
                // The red dot appears only on a row whose wap URL equals the pending-reminder URL
                // held by the application.
                if (getApp().getRemindRed().getMyPageWaitWapUrl().equals(specialServiceObj.getWap())) {
                    holder.redView.setVisibility(View.VISIBLE);
                } else {
                    holder.redView.setVisibility(View.GONE);
                }
                break;
            }
            }
            return convertView;
        }
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the row view, whose tag is the ViewHolder set in getView.
                ViewHolder holder = (ViewHolder) v.getTag();
                SpecialServiceObj obj = (SpecialServiceObj) getItem(holder.position);
                final String url = obj.getWap();
                // Items flagged as needing login open only after the login dialog reports success;
                // all others open at once.
                if (obj.isIs_login()) {
                    showLoginDialog(new LoginSuccess() {
                        @Override
                        public void onLoginSuccess() {
                            goNewPage(url);
                        }
                    });
                } else {
                    goNewPage(url);
                }
                //我的数字牛资是否有提醒？
                if (getApp().getRemindRed().getMyPageWaitWapUrl().equals(url)) {//我的数字牛资
                    // The reminder flags and URL are cleared right away, even while a login is
                    // still pending. The rows are then redrawn to drop the red dot, and
                    // msg_refresh_my_page is broadcast.
                    getApp().getRemindRed().setMyPageWait(false);
                    getApp().getRemindRed().setMyPage(false);
                    getApp().getRemindRed().setMyPageWaitWapUrl("");
                    notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction("msg_refresh_my_page");
                    sendBroadcast(intent);
                }
            }
        };

        View.OnClickListener hintClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                //没有查询地址的条目不跳转
                if (tag == null) {
                    return;
                }
                int position = (int) tag;
                SpecialServiceObj specialServiceObj = (SpecialServiceObj) getItem(position);
                Intent intent = new Intent(ToolActivity.this,WebViewShareActivity.class);
                intent.putExtra("url",specialServiceObj.getSearch());
                startActivity(intent);
            }
        };


        View.OnClickListener downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position set in getView.
                int position = (int) v.getTag();
                String dir = DeviceInfo.getStorePath(NiuerApplication.getInstance().getApplicationContext());
                SpecialServiceObj specialServiceObj = (SpecialServiceObj) getItem(position);
                DownloadPdf downloadFile = downloadPdfHashMap.get(position);
                // A download starts only if this row never started one or it was cancelled;
                // otherwise the saved file path is shown. New downloaders are created with type 0,
                // and the file URL is the item's download field.
                if (downloadFile == null || downloadFile.isCancel()) {
                    if (downloadFile == null) {
                        downloadFile = new DownloadPdf(ToolActivity.this, DownloadPdf.TYPE_HETONG);
                        // Kept per position so a later tap can see whether this row's download was
                        // cancelled, and so a cancel broadcast can find it by type.
                        downloadPdfHashMap.put(position, downloadFile);
                    }
                    //开始下载
                    showToast("开始下载，请查看通知栏消息。");
                    downloadFile.StartDownload(specialServiceObj.getDownload(), dir, specialServiceObj.getTitle()+".pdf");
                } else {
                    // The reported path uses the same directory and the same title-based file name
                    // that were passed to StartDownload.
                    showToast("合同下载完成，合同保存在\r\n"+dir+"/"+specialServiceObj.getTitle()+".pdf");
                }
            }
        };

        View.OnTouchListener adTouchListener = new View.OnTouchListener() {
            // The excluded area is the top-right square with side width*factor. Example: width
            // 1000 gives rect 200, so a touch counts as inside when x >= 800 and y <= 200.
            float factor = 0.2f;
            // One listener instance serves every ad row, so this flag is shared between them and
            // reset on each press.
            boolean downInRect = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int width = v.getWidth();

                float rect = width * factor;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downInRect = false;
                    boolean xInRect = event.getX()+rect>=width;
                    boolean yInRect = event.getY()<=rect;
                    if (xInRect && yInRect) {
                        downInRect = true;//如果按下的时候在右上角区域，则后面的跳转都不执行
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    boolean xInRect = event.getX()+rect>=width;
                    boolean yInRect = event.getY()<=rect;
                    // Only a press that both starts and ends in the corner is swallowed. A press
                    // that starts there and ends outside still opens the ad.
                    if (downInRect && xInRect && yInRect) {
                        return true;
                    }

                    // The ad is recorded as read for the current user id and ad URL before the
                    // page opens.
                    getLogTable().setAdReaded(getUserInfo().getId(), adObj.getWap());
                    Intent intent = new Intent(ToolActivity.this,WebViewShareActivity.class);
                    intent.putExtra("url",adObj.getWap());
                    startActivity(intent);
                    break;
                }
                }
                // Returning true for every event, ACTION_DOWN included, keeps the rest of the
                // gesture coming to this listener and away from other handlers.
                return true;
            }
        };

        private void goNewPage(String url) {
            Intent intent = new Intent(ToolActivity.this,WebViewShareActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }

        /**
         * Stored as each row's tag. type records which layout the row was built for, and only the
         * fields of that layout are filled.
         */
        class ViewHolder {
            int type;
            int position;
            TextView title;
            TextView content;
            ImageView icon;
            ImageView download;
            ImageView adImg;

            View hintContainer;
            TextView hintTxt;
            ImageView redView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.activity_tool_bind: {//绑定业务号
                showLoginDialog(new LoginSuccess() {
                    @Override
                    public void onLoginSuccess() {
                        // The user type is checked only after login succeeds. The bind dialog is
                        // created once and reused, and user types other than these two do nothing.
                        if (getUserInfo().getUser_type() == UserInfo.TYPE_USER) {
                            if (bindInviteCodeDialog == null)
                                bindInviteCodeDialog = new BindInviteCodeDialog(ToolActivity.this,R.style.noTitleDialog);
                            bindInviteCodeDialog.show();
                        } else if (getUserInfo().getUser_type() == UserInfo.TYPE_BIZ){
                            Intent intent = new Intent(ToolActivity.this,BindBizUserListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                break;
            }
        }
    }
}
