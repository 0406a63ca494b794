/*
 * Lets the user type a car search term and shows one of three panels under the input: saved search
 * history, suggestions requested on each keystroke, or top search terms fetched from the server.
 * onCreate runs initView, initData and initEvent in that order, because the data step needs the
 * RecyclerViews and the event step needs the adapters and request objects. History is kept through
 * getPu() as one comma-joined string, read into historyDataList at start and rewritten by
 * saveSearchHistory. The search key, the IME search action and a tap on any row all end in
 * doSearch, which stores the word, broadcasts it and closes the activity.
 */
package com.torteren.velvivio.activity.car.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.views.recyclerView.RecyclerViewAdapter;
import com.torteren.velvivio.views.widget.sectionSelector.ClearEditText;
import com.torteren.velvivio.web.entity.TopSearchTerm;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.SearchSuggestionInterface;
import com.torteren.velvivio.web.interfaces.TopSearchInterface;

import java.util.ArrayList;
import java.util.List;

public class SearchCarActivity extends BaseActivity {
    RecyclerView            searchHistoryList;
    SuggestionListAdapter   adapterSuggestion;
    HistoryListAdapter      adapterHistory;
    TopSearchTermsListAdapter   adapterTopSearch;
    ClearEditText           clearEditText;
    /**
     * Set to false in initData and not read anywhere in this class.
     */
    boolean isTextClicked;
    RecyclerView            searchSuggestionList;
    RecyclerView topSearchList;
    SearchSuggestionInterface apiSuggestion;
    TopSearchInterface      apiTopSearch;
    /**
     * Most recent word first; the history adapter reads this list directly, so the adapter must be
     * notified after the list changes.
     */
    List<String>            historyDataList;     //搜索历史
    List<TopSearchTerm>     topSearchTermsList;  //热词列表
    RelativeLayout          historyHeader;
    LinearLayout            topSearch;
    /**
     * Decides what an empty input shows: history when true, top search terms when false. Set from
     * stored history at start, true after any saved search, false after clearing.
     */
    boolean                 hasHistory;
    Button  cancel;
    TextView clearHistory;

    /**
     * Values passed to showList to pick the visible panel.
     */
    static final int MODE_HISTORY       = 0;
    static final int MODE_SUGGESTION    = 1;
    static final int MODE_TOP_SEARCH    = 3;

    /**
     * Shared by both request objects. A success replaces the rows of the matching adapter, and
     * updateDataList ignores a null list. Failures are passed on to the base listener unchanged.
     */
    HttpListener httpListener   = new HttpListener() {
        @Override
        public void getSearchSuggestionSuccess(List<String> result) {
            adapterSuggestion.updateDataList(result);

        }

        @Override
        public void getSearchSuggestionFailure(String errorMsg, int tag) {
            super.getSearchSuggestionFailure(errorMsg, tag);
        }

        @Override
        public void getTopSearchSuccess(List<TopSearchTerm> result) {
            adapterTopSearch.updateDataList(result);
        }

        @Override
        public void getTopSearchFailure(String errorMsg, int tag) {
            super.getTopSearchFailure(errorMsg, tag);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_car);
        initView();
        initData();
        initEvent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            doSearch(clearEditText.getText().toString());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化视图
     */
    protected void initView() {
        // Only this view is looked up with findViewById; the others use the $ helper, and each
        // list gets its own vertical LinearLayoutManager.
        clearEditText = (ClearEditText) findViewById(R.id.activity_search_car_filter);
        searchHistoryList = (RecyclerView) $(R.id.activity_search_car_historyList);
        searchHistoryList.setLayoutManager(new LinearLayoutManager(searchHistoryList.getContext()));

        searchSuggestionList = (RecyclerView) $(R.id.activity_search_car_suggestionList);
        searchSuggestionList.setLayoutManager(new LinearLayoutManager(searchSuggestionList.getContext()));

        topSearchList = (RecyclerView) $(R.id.activity_search_car_top_search_list);
        topSearchList.setLayoutManager(new LinearLayoutManager(topSearchList.getContext()));

        historyHeader = (RelativeLayout) $(R.id.activity_search_car_history_header);

        topSearch = (LinearLayout) $(R.id.activity_search_car_top_search);

        cancel = (Button) $(R.id.activity_search_car_search);

        clearHistory = (TextView) $(R.id.activity_search_car_clear_history);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        // Adapters are attached before any data arrives, so the request callbacks always have an
        // adapter to fill.
        isTextClicked = false;
        adapterHistory = new HistoryListAdapter(this);
        searchHistoryList.setAdapter(adapterHistory);
        adapterSuggestion = new SuggestionListAdapter(this);
        searchSuggestionList.setAdapter(adapterSuggestion);
        adapterTopSearch = new TopSearchTermsListAdapter(this);
        topSearchList.setAdapter(adapterTopSearch);

        historyDataList = new ArrayList<>();
        topSearchTermsList = new ArrayList<>();
        apiSuggestion = new SearchSuggestionInterface(httpListener, this);
        apiTopSearch = new TopSearchInterface(httpListener, this);
        // The top-search request goes out whether or not history exists, so its panel already has
        // content if the user later clears history.
        apiTopSearch.request();

        String history = getPu().getSearchHistory();
        // getSearchHistory's value is split on commas into historyDataList. For example,
        // "bmw,audi" gives ["bmw", "audi"]. This is why saveSearchHistory refuses words that
        // contain a comma.
        if(history.isEmpty()) { //本地没有搜索历史，即用户第一次搜索
            hasHistory = false;
            apiTopSearch.request();
        } else {
            hasHistory = true;
            String[] strs = history.split(",");
            for(String s : strs) {
                historyDataList.add(s);
            }
        }
        // With no saved history the top-search panel shows instead of an empty history list.
        showList(hasHistory ? MODE_HISTORY : MODE_TOP_SEARCH);
    }

    /**
     * 初始化事件
     */
    protected void initEvent() {

        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The panel is chosen from the current text on every change. Non-empty text
                // requests suggestions and shows that panel; old rows stay visible until the
                // response arrives. Empty text shows top searches when there is no history, and
                // otherwise refreshes and shows the history list.
                if(hasHistory == false && s.length() == 0) {  // 用户第一次搜索
                    showList(MODE_TOP_SEARCH);
                } else {
                    if (s.length() > 0) {
                        apiSuggestion.request(s.toString());
                        showList(MODE_SUGGESTION);
                    } else {
                        // Refreshes the history list, since it may have changed after it was last
                        // drawn.
                        adapterHistory.notifyDataSetChanged();
                        showList(MODE_HISTORY);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a search. Returning false leaves the event
                // to the widget's default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(clearEditText.getText().toString());
                }
                return false;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null clears the list, the stored string and the hasHistory flag
                // together, so a later empty input shows top searches.
                saveSearchHistory(null);
                showList(MODE_TOP_SEARCH);
            }
        });

    }

    // 执行搜索
    public void doSearch(String word) {
        // Empty input does nothing. A non-empty word is saved to history before it is broadcast
        // under action "msg_search_car" with extra "key_word", and then the activity finishes.
        if(!word.isEmpty()) {
            saveSearchHistory(word);
            Intent intent = new Intent();
            intent.setAction("msg_search_car");
            intent.putExtra("key_word", word);
            sendBroadcast(intent);
            finish();
        }
    }

    // 显示列表
    public void showList(int which) {
        // All panels are hidden first, so exactly one group ends up visible. An unknown mode value
        // leaves every panel hidden.
        searchHistoryList.setVisibility(View.GONE);
        historyHeader.setVisibility(View.GONE);
        searchSuggestionList.setVisibility(View.GONE);
        topSearch.setVisibility(View.GONE);
        switch(which) {
            case MODE_HISTORY:
                // The history header holds the clear-history control and is shown only with the
                // history list.
                searchHistoryList.setVisibility(View.VISIBLE);
                historyHeader.setVisibility(View.VISIBLE);
                break;
            case MODE_SUGGESTION:
                searchSuggestionList.setVisibility(View.VISIBLE);
                break;
            case MODE_TOP_SEARCH:
                topSearch.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 保存历史搜索，如果参数传null则清空历史记录
     * @param word
     */
    public void saveSearchHistory(String word) {
        // A null word clears everything; any other word without a comma is moved to the front and
        // the whole list is written back.
        if(word == null) {
            historyDataList.clear();
            getPu().setSearchHistory("");
            hasHistory = false;
        } else if (!word.contains(",")) {
            // Removing the word first stops duplicates. For example, with ["a","b","c"] and word
            // "b", the list becomes ["b","a","c"] and is stored as "b,a,c".
            historyDataList.remove(word);
            historyDataList.add(0, word);

            StringBuilder sb = new StringBuilder();
            for(String s : historyDataList) {
                sb.append(s);
                sb.append(",");
            }
            // Drops the trailing comma. The list has at least the word just added, so the builder
            // is never empty here.
            sb.deleteCharAt(sb.length() - 1);

            getPu().setSearchHistory(sb.toString());
            hasHistory = true;
        }
    }

    /**
     * 历史搜索记录适配器
     */
    class HistoryListAdapter extends RecyclerViewAdapter {


        public HistoryListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // The count comes straight from the activity's list, which is why callers notify after
            // changing historyDataList.
            return historyDataList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_search_car, null);
            HistoryViewHolder h = new HistoryViewHolder(v);
            return h;
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, int position) {
            HistoryViewHolder view = (HistoryViewHolder) holder;
            view.text.setText(historyDataList.get(position));
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        public HistoryViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_search_car_name);
            // A tapped history row searches its displayed text again. doSearch then moves that
            // text to the front of the history.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearch(text.getText().toString());
                }
            });
        }
    }

    /**
     * 建议适配器
     */
    class SuggestionListAdapter extends RecyclerViewAdapter {
        List<String> dataList;

        public SuggestionListAdapter(Context context) {
            super(context);
            dataList = new ArrayList<>();
        }

        /**
         * The old rows are replaced rather than appended to, so the panel shows only the latest
         * response. A null response keeps the previous rows.
         */
        public void updateDataList(List<String> list) {
            if(list != null) {
                dataList.clear();
                dataList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_search_car, null);
            SuggestionViewHolder h = new SuggestionViewHolder(v);
            return h;
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, int position) {
            SuggestionViewHolder h = (SuggestionViewHolder) holder;
            h.text.setText(dataList.get(position));
        }
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        public SuggestionViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_search_car_name);
            // Tapping a suggestion searches its exact displayed text.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearch(text.getText().toString());
                }
            });

        }
    }


    /**
     * 热词适配器
     */
    class TopSearchTermsListAdapter extends RecyclerViewAdapter {
        List<TopSearchTerm> dataList;

        public TopSearchTermsListAdapter(Context context) {
            super(context);
            dataList = new ArrayList<>();
        }

        public void updateDataList(List<TopSearchTerm> list) {
            if(list != null) {
                dataList.clear();
                dataList.addAll(list);
                notifyDataSetChanged();
            }
        }


        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_car_top_search, null);
            TopSearchTermsViewHolder h = new TopSearchTermsViewHolder(v);
            return h;
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, int position) {
            TopSearchTermsViewHolder h = (TopSearchTermsViewHolder) holder;
            TopSearchTerm ss = dataList.get(position);
            h.text.setText(ss.getWord());
            // The row shows the term's count followed by a fixed suffix string.
            h.count.setText(ss.getCount() + "位用户关注过");
        }
    }

    class TopSearchTermsViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView count;
        public TopSearchTermsViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_car_top_search_name);
            // Only the word text is clickable. The count line below it is for display only.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearch(text.getText().toString());
                }
            });
            count = (TextView) itemView.findViewById(R.id.item_car_top_search_count);
        }
    }

}
