/*
 * Lists ConfigItem locations in a RecyclerView, one name per row, and marks the selected one. A
 * row whose item equals mSelectLocation gets the red_2 colour and a visible selection image; every
 * other row gets the select_name colour and a hidden image. Taps report the row position to the
 * RecyclerViewClickItemListener, which the caller must set before any row is tapped.
 */
package com.torteren.velvivio.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.List;

public class SearchResultLocationAdapter extends RecyclerView.Adapter<SearchResultLocationAdapter.SearchResultViewHolder> {

    /**
     * Null until setLocationList is called; getItemCount then returns 0, so nothing is bound.
     */
    private List<ConfigItem> mLocationList;
    /**
     * Must be non-null before rows are bound, since onBindViewHolder calls equals on it; the match
     * relies on ConfigItem.equals.
     */
    private ConfigItem mSelectLocation;
    private RecyclerViewClickItemListener mRecyclerViewClickItemListener;
    private Context mContext;

    public SearchResultLocationAdapter(Context context) {
        this.mContext = context;
    }

    public List<ConfigItem> getLocationList() {
        return mLocationList;
    }

    public void setLocationList(List<ConfigItem> mLocationList) {
        this.mLocationList = mLocationList;
    }

    public ConfigItem getSelectLocation() {
        return mSelectLocation;
    }

    public void setSelectLocation(ConfigItem mSelectLocation) {
        // Changing the selection does not redraw rows by itself; only rows bound afterwards pick
        // up the new highlight.
        this.mSelectLocation = mSelectLocation;
    }

    public RecyclerViewClickItemListener getRecyclerViewClickItemListener() {
        return mRecyclerViewClickItemListener;
    }

    public void setRecyclerViewClickItemListener(RecyclerViewClickItemListener mRecyclerViewClickItemListener) {
        this.mRecyclerViewClickItemListener = mRecyclerViewClickItemListener;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_result_location_one, viewGroup, false);
        SearchResultViewHolder holder = new SearchResultViewHolder(v);
        holder.mRootLayout = (RelativeLayout) v.findViewById(R.id.item_search_result_location_one_root);
        holder.mTextView = (TextView) v.findViewById(R.id.item_search_result_location_one_name);
        holder.mImageView = (ImageView) v.findViewById(R.id.item_search_result_location_one_name_selected);
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder searchResultViewHolder, final int position) {
        ConfigItem location = mLocationList.get(position);
        searchResultViewHolder.mTextView.setText(location.getName());
        //当前选中的城市高亮显示
        if (mSelectLocation.equals(location)) {
            searchResultViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.red_2));
            searchResultViewHolder.mImageView.setVisibility(View.VISIBLE);

        } else {
            searchResultViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.select_name));
            searchResultViewHolder.mImageView.setVisibility(View.GONE);
        }
        searchResultViewHolder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; the listener field is read at click
                // time, so it must not be null then.
                mRecyclerViewClickItemListener.onRecyclerViewClickItemListener(position);
            }
        });
    }

    @Override
    public void onViewRecycled(SearchResultViewHolder holder) {
        // Only defers to the base class; no per-holder cleanup happens here.
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mLocationList == null ? 0 : mLocationList.size();
    }


    /**
     * Caches the root, name and selection image of one row, filled once in onCreateViewHolder.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRootLayout;
        private TextView mTextView;
        private ImageView mImageView;

        public SearchResultViewHolder(View v) {
            super(v);
        }
    }

    /**
     * item点击事件
     */
    public interface RecyclerViewClickItemListener {
        public void onRecyclerViewClickItemListener(int position);
    }
}
