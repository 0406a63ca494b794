/*
 * RecyclerView counterpart of the letter-indexed selector, typed to SortModel items. The
 * constructor inflates the layout, finds the side bar and list, gives the list a vertical
 * LinearLayoutManager, then wires the side bar. init tags the items, optionally sorts them and
 * attaches an adapter, creating a default one when none is given. The side bar and addHeaderView
 * both use the adapter stored by init, so init must come first.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortModelRecyclerView extends LinearLayout {
    protected RecyclerView sortListView;
    protected SideBar sideBar;
    protected TextView dialog;
    protected SortModelRecyclerViewAdapter adapter;

    protected CharacterParser characterParser;
    /**
     * Tagged list kept by init and used as the source for filterData.
     */
    protected List<SortModel> sourceDataList;

    protected PinyinComparator pinyinComparator;

    public SortModelRecyclerView(Context context) {
        super(context);
    }

    public SortModelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation comes before initView so its findViewById calls find the children.
        LayoutInflater.from(context).inflate(
                R.layout.widget_city_location, this, true);
        initView();
        initEvent();
    }

    public SortModelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        }
        return super.dispatchTouchEvent(ev);
    }

    public RecyclerView getSortListView() {
        return sortListView;
    }

    protected void initView() {
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.widget_city_selector_side_bar);
        dialog = (TextView) findViewById(R.id.widget_city_selector_dialog);
        sideBar.setTextView(dialog);
        sortListView = (RecyclerView) findViewById(R.id.widget_city_selector_city);
        // Without a layout manager a RecyclerView lays out no rows.
        sortListView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    protected void initEvent() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Scrolls smoothly to the row the adapter reports for the touched letter; -1 means
                // the letter has no rows and nothing moves.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.smoothScrollToPosition(position);
                }

            }
        });
    }

    public void hideSideBar() {
        sideBar.setVisibility(View.GONE);
    }




    /**
     * Shorthand overloads default useSideBar and preSort to true; a null adapter is allowed.
     */
    public void init(List<SortModel> items, SortModelRecyclerViewAdapter adapter) {
        init(items, adapter, true);
    }

    public void init(List<SortModel> items, SortModelRecyclerViewAdapter adapter, boolean useSideBar) {
        init(items, adapter, useSideBar, true);
    }

    public void init(List<SortModel> items, SortModelRecyclerViewAdapter adapter, boolean useSideBar, boolean preSort) {
        sourceDataList = transformData(items);
        // 根据a-z进行排序源数据
        if (preSort) {
            Collections.sort(sourceDataList, pinyinComparator);
        }
        // A null adapter is replaced by a default SortModelRecyclerViewAdapter built on the tagged
        // list; setList then runs on either one.
        this.adapter = adapter == null ? new SortModelRecyclerViewAdapter(getContext(), sourceDataList) : adapter;
        this.adapter.setList(sourceDataList);
        sortListView.setAdapter(this.adapter);
        sideBar.setVisibility(useSideBar ? View.VISIBLE : View.GONE);
    }

    public void addHeaderView(RecyclerView.ViewHolder headerView) {
        // Needs init first, because adapter is null until then; the holder goes to the adapter
        // together with the VIEW_HEADER type key.
        adapter.addHeaderView(SortModelRecyclerViewAdapter.VIEW_HEADER, headerView);
    }

    public SortModelRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only stores the reference; the RecyclerView keeps its current adapter until init attaches
     * one.
     */
    public void setAdapter(SortModelRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Uses the same tagging as the ListView selector: a spelling starting with 'm' gives 'M', and
     * one starting with a digit or symbol gives '#'. The returned list is new but holds the same,
     * now modified, items, and an empty spelling makes substring(0, 1) throw.
     */
    protected List<SortModel> transformData(List<SortModel> items) {
        List<SortModel> sortList = new ArrayList<SortModel>();
        for (SortModel item : items) {
            String sortString = characterParser
                    .getSpelling(item.getNameForCompare())
                    .substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
            sortList.add(item);
        }
        return sortList;
    }


    // 根据输入框中的值来过滤数据并更新列表
    protected void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // An empty filter means the full source list, which the sort then reorders in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sourceDataList;
        } else {
            filterDateList.clear();
            for (SortModel item : sourceDataList) {
                if (isNameMatch(filterStr, item)) {
                    filterDateList.add(item);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Matches on a substring of the raw name or a prefix of its spelling; both tests are
     * case-sensitive.
     */
    public boolean isNameMatch(String filterStr, SortModel item) {
        String name = item.getNameForCompare();
        if (name.indexOf(filterStr) != -1
                || characterParser.getSpelling(name).startsWith(
                filterStr)) {
            return true;
        }
        return false;
    }
}
