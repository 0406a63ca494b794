/*
 * Shows a paged list of essence articles inside a CustomListviewContainer that drives
 * pull-to-refresh and load-more. Each container event calls GetEssenceArticleListInterface with a
 * page number and page size from the Pager. The shared HttpListener passes the result to
 * getListFinish, whose callback has a refresh case and a load-more case. onCreate starts an
 * initial refresh once the views, API, pager and adapter are set up, and tapping a row opens
 * CarEssenceDetailActivity for that article.
 */
package com.torteren.velvivio.activity.car.essence;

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
import com.torteren.velvivio.web.entity.EssenceArticle;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.interfaces.GetEssenceArticleListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

public class CarEssenceListActivity extends BaseActivity implements View.OnClickListener {

  ImageButton backBtn;
  CustomListviewContainer listviewContainer;
  ObjListAdapter adapter;
  GetEssenceArticleListInterface api;
  Pager pager;
  HttpListener listener = new HttpListener() {
    @Override
    public void getEssenceArticleListSuccess(final List<EssenceArticle> objList, final List<EssenceArticle> myObjList) {
      listviewContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {
        @Override
        public void caseRefresh(final CustomListView listView) {
          // A refresh replaces the whole list and resets the pager, then advances it once for the
          // page just shown. The next load-more therefore asks for the page after it.
          adapter.setObjList(objList);
          adapter.notifyDataSetChanged();
          pager.reset();
          pager.incCurrentPage();
        }

        @Override
        public void caseLoadMore(final CustomListView listView) {
          // An empty page ends paging: the container is told there is no more data and the pager
          // does not move. Otherwise the rows are appended and the pager advances.
          if (objList.size() > 0) {
            adapter.addObjList(objList);
            adapter.notifyDataSetChanged();
            pager.incCurrentPage();
          } else {
            listviewContainer.setHasMoreData(false);
          }
        }
      });
    }

    @Override
    public void getEssenceArticleListFailure(final String errorMsg, final int code) {
      // Ends the container's loading state even on failure, then shows the error.
      listviewContainer.getListFinish();
      showToast(errorMsg);
    }
  };

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_car_essence_list);

    initView();
    initData();
    initEvent();

    // Starts the first load only after initData has built the API, pager and adapter that the
    // refresh path uses.
    listviewContainer.manulyRefreshing();
  }

  private void initView() {
    backBtn = (ImageButton) findViewById(R.id.back);
    listviewContainer = (CustomListviewContainer) findViewById(R.id.item_custom_listview_container);
    listviewContainer.getListView().setBackgroundResource(R.color.white);
  }

  private void initData() {
    api = new GetEssenceArticleListInterface(listener, this);
    pager = new Pager();
    adapter = new ObjListAdapter();
    listviewContainer.setAdapter(adapter);
  }

  private void initEvent() {
    backBtn.setOnClickListener(this);
    listviewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {
      @Override
      public void caseRefresh(final CustomListView listView) {
        // Asks for the first page, so a refresh always starts over; the pager itself is reset
        // only when the refresh succeeds.
        api.request(1, pager.getPageCount());
      }

      @Override
      public void caseLoadMore(final CustomListView listView) {
        // Asks for the page that the last successful load left in the pager.
        api.request(pager.getCurrentPage(), pager.getPageCount());
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
    }
  }

  class ObjListAdapter extends BaseAdapter {
    List<EssenceArticle> objList;
    ViewHolder holder;

    public void setObjList(List<EssenceArticle> objList) {
      this.objList = objList;
    }

    public void addObjList(List<EssenceArticle> objList) {
      // Creates the list when a load-more arrives before any refresh has set one.
      if (this.objList == null) {
        this.objList = new ArrayList<EssenceArticle>();
      }
      this.objList.addAll(objList);
    }

    @Override
    public int getCount() {
      // An unset list counts as empty, so no rows show before the first load.
      return null == objList ? 0 : objList.size();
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
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.item_essence_article_list, null);
        holder = new ViewHolder();
        holder.cover = (ImageView) convertView.findViewById(R.id.item_essence_article_list_cover);
        holder.title = (TextView) convertView.findViewById(R.id.item_essence_article_list_title);
        holder.remark = (TextView) convertView.findViewById(R.id.item_essence_article_list_remark);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Stores the row position in the holder, which is also the view's tag, so the shared click
      // listener can find the article.
      holder.position = position;
      final EssenceArticle article = objList.get(position);
      ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(article.getCover(), "type=small&wf=2"), holder.cover);
      holder.title.setText(article.getTitle());
      holder.remark.setText(article.getRemark());
      convertView.setOnClickListener(clickListener);
      return convertView;
    }

    class ViewHolder {
      ImageView cover;
      TextView title, remark;
      int position;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Reads the position from the tag set in getView. The article's id goes in as an extra,
        // and the article itself is handed over through getApp().setIntentParams under
        // essence_article.
        EssenceArticle article = objList.get(holder.position);
        Intent intent = new Intent(CarEssenceListActivity.this, CarEssenceDetailActivity.class);
        intent.putExtra("articleId", article.getId());
        getApp().setIntentParams("essence_article", article);
        startActivity(intent);
      }
    };
  }

}
