/*
 * RecyclerView adapter for SortModel rows, built on BaseSortRecyclerViewAdapter through its
 * onCreateView, onBindView and getViewType hooks. Every row it creates is a body row showing an
 * optional section letter and the item name, highlighted when the name equals the stored name.
 * Each bound name view carries its position in its tag. One shared click listener reads that tag
 * back to report the position and item to an OnItemClickListener.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.views.recyclerView.BaseSortRecyclerViewAdapter;

import java.util.List;

public class SortModelRecyclerViewAdapter extends BaseSortRecyclerViewAdapter<SortModel, RecyclerView.ViewHolder> {
    /**
     * Type keys: this adapter reports only VIEW_BODY, while VIEW_HEADER is the key
     * SortModelRecyclerView passes with header holders.
     */
    public final static int VIEW_BODY = 0;
    public final static int VIEW_HEADER = 1;
    /**
     * Name of the highlighted row; empty by default.
     */
    private String name = "";
    private OnItemClickListener onItemClickListener;

    public SortModelRecyclerViewAdapter(Context mContext, List<SortModel> list) {
        super(mContext, list);
    }

    public SortModelRecyclerViewAdapter(Context mContext, List<SortModel> list, boolean isSectionShow) {
        super(mContext, list, isSectionShow);
    }


    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the row gets RecyclerView layout
        // params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_section_selector, parent, false);
        return new BodyViewHolder(view);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder _holder, int position) {
        int section = getSectionForPosition(position);
        BodyViewHolder holder = (BodyViewHolder) _holder;
        final SortModel item = (SortModel) getItem(position);


        // The letter header shows only when this position is the one getPositionForSection returns
        // for its section and isSectionShow is on; otherwise it is hidden so reused holders drop
        // old headers.
        if (position == getPositionForSection(section) && isSectionShow) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalogLine.setVisibility(View.VISIBLE);

            holder.catalog.setText(item.getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
            holder.catalogLine.setVisibility(View.GONE);
        }

        holder.name.setText(this.list.get(position).getName());
        if (name.equals(this.list.get(position).getName())) {
            holder.name.setBackgroundResource(R.color.sort_bar_item);
            holder.name.setTextColor(getContext().getResources().getColor(R.color.red_2));

            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.name.setBackgroundResource(R.drawable.btn_listview_item);
            holder.name.setTextColor(getContext().getResources().getColor(R.color.select_name));

            holder.image.setVisibility(View.GONE);
        }
        // The tag must be refreshed on every bind because holders are reused for other positions,
        // and the shared listener depends on it.
        holder.name.setTag(position);

        holder.name.setOnClickListener(nameClickListener);
    }

    @Override
    public int getViewType(int position) {
        return VIEW_BODY;
    }

    View.OnClickListener nameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindView; the item is looked up even when
            // no listener is set, and then nothing else happens.
            final int position = (int) v.getTag();
            SortModel model = (SortModel) getItem(position);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, model);
            }
        }
    };

    static final class BodyViewHolder extends RecyclerView.ViewHolder {
        TextView catalog;
        TextView catalogLine;
        TextView name;
        ImageView image;

        public BodyViewHolder(View itemView) {
            super(itemView);
            catalog = (TextView) itemView.findViewById(R.id.widget_section_selector_catalog);
            catalogLine = (TextView) itemView.findViewById(R.id.widget_section_selector_catalog_line);
            name = (TextView) itemView.findViewById(R.id.widget_section_selector_name);
            image = (ImageView) itemView.findViewById(R.id.item_sort_by_type_selected);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Only stores the name; bound rows change when they are rebound.
     */
    public void setName(String name) {
        this.name = name;
    }

    public interface OnItemClickListener {
        void onItemClick(int index, SortModel model);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
