/*
 * Shows a paged list of hotspot news items in a pull-to-refresh container and opens a tapped
 * item's link in WebViewShareActivity. onCreate starts a manual refresh, which requests page 1.
 * The success callback passes through getListFinish, which chooses the refresh or the load-more
 * handling. The shared Pager tracks the next page: it is reset and advanced on a successful
 * refresh and advanced on each non-empty load-more, while an empty page turns further loading off.
 */
package com.torteren.velvivio.activity.car.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.web.entity.Hotspot;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.interfaces.GetHotspotsListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

public class HotspotActivity extends BaseActivity implements View.OnClickListener{

    TextView title;

    ImageButton backBtn;

    CustomListviewContainer listviewContainer;

    ObjListAdapter adapter;

    GetHotspotsListInterface api;

    Pager pager;

    HttpListener listener = new HttpListener(){
        @Override
        public void getHotspotsListSuccess(final List<Hotspot> objList) {
            // getListFinish chooses the case, so the same result list either replaces the
            // adapter's data on refresh or is appended to it on load-more.
            listviewContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {
                @Override
                public void caseRefresh(CustomListView listView) {
                    adapter.setObjList(objList);
                    adapter.notifyDataSetChanged();
                    // The pager is reset and advanced once, so the next load-more asks for the
                    // page after the first. For example, if reset leaves the current page at 1, it
                    // becomes 2.
                    pager.reset();
                    pager.incCurrentPage();
                }

                @Override
                public void caseLoadMore(CustomListView listView) {
                    // An empty page ends paging and leaves the pager unchanged; a later refresh
                    // starts again from page 1.
                    if(objList.size()>0){
                        adapter.addObjList(objList);
                        adapter.notifyDataSetChanged();
                        pager.incCurrentPage();
                    }else{
                        listviewContainer.setHasMoreData(false);
                    }
                }
            });
        }

        @Override
        public void getHotspotsListFailure(String errorMsg, int code) {
            // The no-argument getListFinish ends the loading state without touching the adapter or
            // the pager, so a retry requests the same page.
            listviewContainer.getListFinish();
            showToast(errorMsg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_essence_list);
        initView();
        initData();
        initEvent();
        // Called after initData, so the api, pager and adapter already exist when the first
        // request fires.
        listviewContainer.manulyRefreshing();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.back);
        listviewContainer = (CustomListviewContainer) findViewById(R.id.item_custom_listview_container);
        listviewContainer.getListView().setBackgroundResource(R.color.white);
    }

    private void initData() {
        title.setText("热点资讯");
        api = new GetHotspotsListInterface(listener,this);
        pager = new Pager();
        adapter = new ObjListAdapter();
        listviewContainer.setAdapter(adapter);
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        listviewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {
            @Override
            public void caseRefresh(CustomListView listView) {
                // A refresh always asks for the first page; the pager itself is reset only when it succeeds.
                api.request(1, pager.getPageCount());
            }

            @Override
            public void caseLoadMore(CustomListView listView) {
                // Requests whatever page the last successful load left in the pager.
                api.request(pager.getCurrentPage(), pager.getPageCount());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    class ObjListAdapter extends BaseAdapter {

        /**
         * setObjList keeps the given list itself, so a later addObjList appends to that same list
         * object.
         */
        List<Hotspot> objList;

        /**
         * Scratch field reused inside getView; the click listener reads each row's own holder from
         * the view tag instead.
         */
        ViewHolder holder;

        public void setObjList(List<Hotspot> objList){
            this.objList = objList;
        }

        public void addObjList(List<Hotspot> objList){
            if(this.objList ==null){
                this.objList = new ArrayList<Hotspot>();
            }
            this.objList.addAll(objList);
        }

        @Override
        public int getCount() {
            return objList == null ? 0 : objList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_hotspot_list,null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.item_hotspot_list_img);
                holder.title = (TextView) convertView.findViewById(R.id.item_hotspot_list_title);
                holder.author = (TextView) convertView.findViewById(R.id.item_hotspot_list_author);
                holder.date = (TextView) convertView.findViewById(R.id.item_hotspot_list_date);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Position is reset on every bind because a recycled row carries a holder from an
            // earlier position, and the click listener relies on it.
            holder.position = position;
            Hotspot hotspot = objList.get(position);
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(hotspot.getImg(), "type=small&wf=2"),holder.img);
            holder.title.setText(hotspot.getTitle());
            holder.author.setText(hotspot.getPub_user());
            holder.date.setText(DateUtil.format(hotspot.getCreate_time(), "yyyy-MM-dd"));
            // One listener is shared by all rows; it finds the item through the position in the
            // tagged holder.
            convertView.setOnClickListener(clickListener);
            return convertView;
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the ViewHolder set in getView, so holder.position is the position the
                // row was last bound to.
                ViewHolder holder = (ViewHolder) v.getTag();
                Hotspot hotspot = objList.get(holder.position);
                Intent intent = new Intent(HotspotActivity.this,WebViewShareActivity.class);
                intent.putExtra("url",hotspot.getLink());
                startActivity(intent);
            }
        };

        class ViewHolder{
            int position;

            ImageView img;

            TextView title;

            TextView author;

            TextView date;
        }

    }

}
