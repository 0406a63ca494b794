package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.util.AttributeSet;

import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.ArrayList;
import java.util.List;

/**
 * City list with letter sections, built from config cities; the selected city is highlighted and
 * a tapped city is handed to the listener.
 */
public class CitySelectorView extends SortModelRecyclerView {
    private String selectCity = "";

    public CitySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect at the next initDataList.
     */
    public void setSelectCity(String selectCity) {
        this.selectCity = selectCity == null ? "" : selectCity;
    }

    public void initDataList(List<ConfigItem> items, CitySelectorViewListener listener) {
        initDataList(items, listener, true);
    }

    public void initDataList(List<ConfigItem> items, final CitySelectorViewListener listener, boolean useSideBar) {
        List<SortModel> models = new ArrayList<SortModel>();
        for (ConfigItem item : items) {
            models.add(item.toSortModel());
        }
        SortModelRecyclerViewAdapter adapter = new SortModelRecyclerViewAdapter(getContext(), models);
        adapter.setName(selectCity);
        adapter.setOnItemClickListener(new SortModelRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, SortModel model) {
                listener.onItemClick(model);
            }
        });
        init(models, adapter, useSideBar);
    }

    /**
     * The list the adapter shows; items added to it are shown too.
     */
    public List<SortModel> getSourceDataList() {
        return sourceDataList;
    }

    public interface CitySelectorViewListener {
        void onItemClick(SortModel item);
    }
}
