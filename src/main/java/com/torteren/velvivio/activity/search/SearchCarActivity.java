/*
 * Car search screen that switches among three panels under a ClearEditText: saved search history,
 * live suggestions for the typed text, and top search terms fetched from the server. onCreate runs
 * initView, initData and initEvent in that order, because the adapters need the RecyclerViews and
 * the listeners need the adapters and API objects. Typing drives showList through the TextWatcher,
 * and replies to both requests arrive through httpListener, which refills the matching adapter.
 * Every row tap, hardware search key press or IME search action ends in doSearch, which records
 * the word in history and opens SearchResultActivity. History is held both in historyDataList and
 * as one comma-joined string read and written through getPu().
 */
package com.torteren.velvivio.activity.search;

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

    /**
     * The adapters are inner classes so they can read the activity's state directly; the history
     * adapter has no list of its own and always shows historyDataList.
     */
    HistoryListAdapter adapterHistory;
    SuggestionListAdapter adapterSuggestion;
    TopSearchTermsListAdapter adapterTopSearch;
    ClearEditText clearEditText;

    TextView clearHistory;
    TopSearchInterface apiTopSearch;

    SearchSuggestionInterface apiSuggestion;

    RecyclerView searchHistoryList;
    RecyclerView searchSuggestionList;
    RecyclerView topSearchList;

    /**
     * Despite its name this is bound to the activity_search_car_search view, and its click only
     * finishes the activity.
     */
    Button cancel;
    /**
     * 当前列表模式
     */
    static final int MODE_HISTORY = 0;
    /**
     * These mode values are only compared inside showList; any other value leaves every panel
     * hidden.
     */
    static final int MODE_SUGGESTION = 1;
    static final int MODE_TOP_SEARCH = 3;
    LinearLayout topSearch;

    RelativeLayout historyHeader;
    /**
     * 历史数据
     */
    List<String> historyDataList;
    /**
     * 热门搜索数据
     */
    List<TopSearchTerm> topSearchTermsList;

    boolean isTextClicked;

    /**
     * Decides what an empty input shows: true shows the history panel, false the top-search panel.
     * saveSearchHistory keeps it in step with the stored string.
     */
    boolean hasHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_car);

        initView();
        initData();
        initEvent();
    }

    /**
     * The hardware search key runs the same search as the IME action and consumes the event; other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            doSearch(clearEditText.getText().toString());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each RecyclerView gets a vertical LinearLayoutManager built from its own context, because a
     * RecyclerView without a layout manager lays out no rows.
     */
    protected void initView() {
        clearEditText = (ClearEditText) findViewById(R.id.activity_search_car_filter);

        searchHistoryList = $(R.id.activity_search_car_historyList);
        searchHistoryList.setLayoutManager(new LinearLayoutManager(searchHistoryList.getContext()));

        searchSuggestionList = $(R.id.activity_search_car_suggestionList);
        searchSuggestionList.setLayoutManager(new LinearLayoutManager(searchSuggestionList.getContext()));

        topSearchList = $(R.id.activity_search_car_top_search_list);
        topSearchList.setLayoutManager(new LinearLayoutManager(topSearchList.getContext()));

        historyHeader = $(R.id.activity_search_car_history_header);

        topSearch = $(R.id.activity_search_car_top_search);

        cancel = $(R.id.activity_search_car_search);

        clearHistory = $(R.id.activity_search_car_clear_history);

    }

    /**
     * The adapters are attached before any data exists, so the lists start empty and are filled
     * later by notifyDataSetChanged or the update methods.
     */
    protected void initData() {
        isTextClicked = false;
        adapterHistory = new HistoryListAdapter(this);
        searchHistoryList.setAdapter(adapterHistory);

        adapterSuggestion = new SuggestionListAdapter(this);
        searchSuggestionList.setAdapter(adapterSuggestion);

        adapterTopSearch = new TopSearchTermsListAdapter(this);
        topSearchList.setAdapter(adapterTopSearch);

        historyDataList = new ArrayList<>();
        topSearchTermsList = new ArrayList<TopSearchTerm>();

        // Both API objects report to the shared httpListener, which routes each reply to its
        // adapter.
        apiSuggestion = new SearchSuggestionInterface(httpListener, this);
        apiTopSearch = new TopSearchInterface(httpListener, this);
        apiTopSearch.request();
        // The stored history is a comma-joined string, so "x,y" loads as [x, y] in display order;
        // an empty string means no history.
        String his = getPu().getSearchHistory();
        if (his.isEmpty()) {
            hasHistory = false;
            apiTopSearch.request();
        } else {
            hasHistory = true;
            for (String h : his.split(",")) {
                historyDataList.add(h);
            }
        }
        // The first screen is the history panel when history exists, and the top-search panel
        // otherwise.
        showList(hasHistory ? MODE_HISTORY : MODE_TOP_SEARCH);
    }


    protected void initEvent() {


        // Runs on every edit. Empty text shows top searches when there is no history and the
        // history list otherwise. Non-empty text requests suggestions for the whole current text
        // and shows the suggestion panel at once, so the previous suggestions stay visible until
        // the reply replaces them.
        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!hasHistory && s.length() == 0) {
                    showList(MODE_TOP_SEARCH);
                } else {
                    if (s.length() > 0) {
                        apiSuggestion.request(s.toString());
                        showList(MODE_SUGGESTION);
                    } else {
                        // Refresh before showing, since doSearch may have added or moved entries
                        // in historyDataList while this panel was hidden.
                        adapterHistory.notifyDataSetChanged();
                        showList(MODE_HISTORY);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

        });
        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // 按了键盘上的搜索键时执行搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(clearEditText.getText().toString());
                }
                // Returning false lets the editor carry on with its default action handling after
                // the search starts.
                return false;
            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Passing null clears both the list and the stored string and resets hasHistory, which is
        // why the top-search panel is shown next.
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchHistory(null);
                showList(SearchCarActivity.MODE_TOP_SEARCH);
            }
        });


    }

    /**
     * Empty words are ignored. Otherwise the word is saved to history first, then
     * SearchResultActivity is started with it under the "search_string" extra.
     */
    public void doSearch(String word) {
        if (!word.isEmpty()) {
            saveSearchHistory(word);
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("search_string", word);
            startActivity(intent);
        }
    }


    /**
     * Hides all four views first so that only the chosen panel is visible afterwards; the history
     * panel is two views, the list and its header.
     */
    public void showList(int which) {


        searchHistoryList.setVisibility(View.GONE);
        historyHeader.setVisibility(View.GONE);
        searchSuggestionList.setVisibility(View.GONE);
        topSearch.setVisibility(View.GONE);
        switch (which) {
            case MODE_HISTORY:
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
     * Null clears the history. A word containing a comma is skipped, because commas separate
     * entries in the stored form and such a word would split into several entries on the next
     * load. Any other word moves to the front: list [a, b] with word b gives [b, a], stored as
     * "b,a".
     */
    public void saveSearchHistory(String word) {
        if (word == null) {
            historyDataList.clear();
            getPu().setSearchHistory("");
            hasHistory = false;
        } else if (!word.contains(",")) {
            historyDataList.remove(word);
            historyDataList.add(0, word);

            //save
            StringBuilder sb = new StringBuilder();
            for (String h : historyDataList) {
                sb.append(h);
                sb.append(",");
            }
            // Drops the trailing comma. The list holds at least the word just added, so sb is
            // never empty here.
            sb.deleteCharAt(sb.length() - 1);
            getPu().setSearchHistory(sb.toString());
            hasHistory = true;
        }
    }

    /**
     * A tap searches for the text the row currently shows, which is whatever onBindView last set.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.item_search_car_name);
            this.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearch(text.getText().toString());
                }
            });
        }
    }

    /**
     * Reads historyDataList directly, so every change to that list needs a notifyDataSetChanged
     * before the rows show it.
     */
    class HistoryListAdapter extends RecyclerViewAdapter {

        @Override
        public int getCount() {
            return historyDataList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
            // The view is inflated with a null parent, so the inflater does not apply layout
            // params from the item root.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_search_car, null);
            return new HistoryViewHolder(v);
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, int position) {
            HistoryViewHolder view = (HistoryViewHolder) holder;
            view.text.setText(historyDataList.get(position));
        }

        public HistoryListAdapter(Context context) {
            super(context);
        }
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.item_search_car_name);
            this.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearch(text.getText().toString());
                }
            });
        }
    }

    /**
     * Keeps its own copy of the suggestions; updateDataList with null leaves the previous rows in
     * place.
     */
    class SuggestionListAdapter extends RecyclerViewAdapter {
        List<String> dataList;

        public SuggestionListAdapter(Context context) {
            super(context);
            dataList = new ArrayList<>();
        }

        public void updateDataList(List<String> dataList) {
            if (dataList != null) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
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
            return new SuggestionViewHolder(v);
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, int position) {
            SuggestionViewHolder h = (SuggestionViewHolder) holder;
            h.text.setText(dataList.get(position));
        }
    }

    /**
     * Only the word text is clickable; the count view is display only.
     */
    class TopSearchTermsViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView count;

        public TopSearchTermsViewHolder(View itemView) {
            super(itemView);

            this.text = (TextView) itemView.findViewById(R.id.item_car_top_search_name);
            this.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearch(text.getText().toString());
                }
            });

            this.count = (TextView) itemView.findViewById(R.id.item_car_top_search_count);
        }
    }

    class TopSearchTermsListAdapter extends RecyclerViewAdapter {
        List<TopSearchTerm> dataList;

        public TopSearchTermsListAdapter(Context context) {
            super(context);
            dataList = new ArrayList<>();
        }

        public void updateDataList(List<TopSearchTerm> dataList) {
            if (dataList != null) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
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
            return new TopSearchTermsViewHolder(v);
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, int position) {
            TopSearchTermsViewHolder h = (TopSearchTermsViewHolder) holder;
            TopSearchTerm ss = dataList.get(position);
            h.text.setText(ss.getWord());
            // Shows the count followed by a fixed suffix saying how many users have followed the
            // term.
            h.count.setText(ss.getCount() + "位用户关注过");
        }
    }

    /**
     * 搜索建议及热门搜索获取
     */
    HttpListener httpListener = new HttpListener() {
        // The success callbacks pass the list to the adapter's updateDataList, and the failure
        // overrides only call the HttpListener default.
        @Override
        public void getSearchSuggestionSuccess(List<String> data) {
            adapterSuggestion.updateDataList(data);
        }

        @Override
        public void getSearchSuggestionFailure(String errorMsg, int errorCode) {
            super.getSearchSuggestionFailure(errorMsg, errorCode);
        }

        @Override
        public void getTopSearchSuccess(List<TopSearchTerm> topSearchTerms) {
            adapterTopSearch.updateDataList(topSearchTerms);
        }

        @Override
        public void getTopSearchFailure(String errorMsg, int errorCode) {
            super.getTopSearchFailure(errorMsg, errorCode);
        }
    };
}
