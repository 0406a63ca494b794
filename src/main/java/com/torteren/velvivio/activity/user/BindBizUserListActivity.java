/*
 * Lists UserInfo records fetched from GetBindBizUserListInterface inside a CustomListviewContainer
 * that drives pull-to-refresh and load-more. Both load paths call the same api, and the single
 * HttpListener hands each result back to the container through getListFinish. Its callbacks then
 * either replace the rows and restart the pager, or append the rows and advance it. Tapping a row
 * opens UserPageActivity for that user, with the user's id as an extra and the user object passed
 * through getApp().setIntentParams.
 */
package com.torteren.velvivio.activity.user;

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
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetBindBizUserListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

public class BindBizUserListActivity extends BaseActivity implements View.OnClickListener { 
    ImageButton backBtn;
    CustomListviewContainer listviewContainer;
    ObjListAdapter adapter;
    GetBindBizUserListInterface api;
    Pager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_biz_user_list);
        initView();
        initData();
        initEvent();
        // Runs only after initData and initEvent, so the adapter and loading listener are attached
        // before the first refresh.
        listviewContainer.manulyRefreshing();
    }

    private void initView(){
        backBtn = (ImageButton) findViewById(R.id.back);

        listviewContainer = (CustomListviewContainer) findViewById(R.id.activity_bind_biz_user_list);
    }

    private void initData(){
        api = new GetBindBizUserListInterface(listener,this);
        pager = new Pager();

        adapter = new ObjListAdapter();
        listviewContainer.setAdapter(adapter);
    }

    private void initEvent(){
        backBtn.setOnClickListener(this);

        listviewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {
            @Override
            public void caseRefresh(CustomListView listView) {
                // A pull-to-refresh always starts again from the first page; the pager itself is
                // reset only when the refresh succeeds.
                api.request(1, pager.getPageCount());
            }

            @Override
            public void caseLoadMore(CustomListView listView) {
                // getCurrentPage reflects the incCurrentPage calls made after each successful
                // reply, so a failed load-more asks for the same page again.
                api.request(pager.getCurrentPage(), pager.getPageCount());
            }

        });
    }

    HttpListener listener = new HttpListener() {
        @Override
        public void getBindBizUserListSuccess(final List<UserInfo> userInfos) {
            // A second listener is passed so the container can route this result to the refresh or
            // load-more branch that was in progress.
            listviewContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {
                @Override
                public void caseRefresh(CustomListView listView) {
                    adapter.setObjList(userInfos);
                    adapter.notifyDataSetChanged();
                    // reset followed by incCurrentPage restarts paging from the rows just shown,
                    // so the next load-more continues after this first page.
                    pager.reset();
                    pager.incCurrentPage();
                }

                @Override
                public void caseLoadMore(CustomListView listView) {
                    // On load-more, an empty page stops further loading, while a non-empty one is
                    // appended and advances the pager by one.
                    if (userInfos.size()>0) {
                        adapter.addObjList(userInfos);
                        adapter.notifyDataSetChanged();
                        pager.incCurrentPage();
                    } else {
                        listviewContainer.setHasMoreData(false);
                    }
                }
            });
        }

        @Override
        public void getBindBizUserListFailure(String errorMsg, int errorCode) {
            // Ends the loading state without touching the adapter or pager, so the next attempt
            // repeats the same page.
            listviewContainer.getListFinish();
            showToast(errorMsg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                BindBizUserListActivity.this.finish();
                break;
        }
    }

    class ObjListAdapter extends BaseAdapter {
        List<UserInfo> userInfos;
        ViewHolder holder;
        int viewUserPagePosition;

        public void setObjList(List<UserInfo> userInfoList) {
            // Stores the caller's list itself, so a later addObjList appends into that same list
            // object.
            userInfos = userInfoList;
        }

        public void addObjList(List<UserInfo> userInfoList) {
            // Covers a load-more result that arrives before any refresh has set a list.
            if (userInfos == null) {
                userInfos = new ArrayList<UserInfo>();
            }
            userInfos.addAll(userInfoList);
        }

        @Override
        public int getCount() {
            return userInfos == null ? 0 : userInfos.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns null; getView and the click listener read rows from userInfos
            // directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_bind_biz_user_list, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) view.findViewById(R.id.item_bind_biz_user_list_avatar);
                holder.name = (TextView) view.findViewById(R.id.item_bind_biz_user_list_username);
                holder.title = (TextView) view.findViewById(R.id.item_bind_biz_user_list_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The row's current position is stored in its holder because one shared click listener
            // serves every row, and recycled views change position.
            holder.position = i;
            // getCount bounds i by userInfos.size(), so get(i) stays in range.
            UserInfo userInfo = userInfos.get(i);
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userInfo.getAvatar(), "type=u200&wf=2"), holder.avatar);
            holder.name.setText(userInfo.getShowName());
            holder.title.setText(userInfo.getTitle());
            view.setOnClickListener(onClickListener);
            return view;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the tapped row's tag, which getView refreshes on every
                // bind.
                ViewHolder holder = (ViewHolder) view.getTag();
                int clickPosition = holder.position;
                viewUserPagePosition = clickPosition;
                UserInfo userInfoObj = userInfos.get(clickPosition);
                // The id is converted to a string and used both as the Intent extra and as the
                // value passed with the user object to setIntentParams.
                String userSuffix = userInfoObj.getId() + "";
                Intent intent = new Intent(BindBizUserListActivity.this,  UserPageActivity.class);
                intent.putExtra("userSuffix", userSuffix);
                getApp().setIntentParams("user_info", userInfoObj, userSuffix);
                startActivity(intent);
            }
        };

        class ViewHolder {
            ImageView avatar;
            TextView name;
            TextView title;
            int position;
        }
    }

}
