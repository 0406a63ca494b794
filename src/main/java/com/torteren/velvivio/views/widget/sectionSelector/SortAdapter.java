/*
 * ListView adapter for SortModel rows that shows a letter header above the section start and
 * highlights the row whose name equals the stored city. Rows reuse recycled views through a
 * ViewHolder kept in the view tag.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;

import java.util.List;

public class SortAdapter extends BaseSortAdapter<SortModel> {
    /**
     * Name of the highlighted row; it is empty by default, so only a row with an empty name would
     * match.
     */
    private String city = "";

    public SortAdapter(Context mContext, List<SortModel> list) {
        super(mContext, list);
    }

    public SortAdapter(Context mContext, List<SortModel> list, boolean isSectionShow) {
        super(mContext, list, isSectionShow);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final SortModel mContent = (SortModel) getItem(position);
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its child views are cached in the tag; a recycled row reuses
        // the cached lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.widget_section_selector, null);
            viewHolder.catalog = (TextView) view.findViewById(R.id.widget_section_selector_catalog);
            viewHolder.catalogLine = (TextView) view.findViewById(R.id.widget_section_selector_catalog_line);
            viewHolder.name = (TextView) view.findViewById(R.id.widget_section_selector_name);
            viewHolder.image = (ImageView) view.findViewById(R.id.item_sort_by_type_selected);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        int section = getSectionForPosition(position);

        // A header shows only when this row is the position getPositionForSection returns for its
        // own section, and never when isSectionShow is false; otherwise it is hidden so reused
        // rows drop old headers.
        if (position == getPositionForSection(section) && isSectionShow) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalogLine.setVisibility(View.VISIBLE);

            viewHolder.catalog.setText(mContent.getSortLetters());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
            viewHolder.catalogLine.setVisibility(View.GONE);
        }

        viewHolder.name.setText(this.list.get(position).getName());
        // Both branches set background, text colour and check image, so a recycled row never keeps
        // another row's highlight.
        if (city.equals(this.list.get(position).getName())) {
            viewHolder.name.setBackgroundResource(R.color.sort_bar_item);
            viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.red_2));

            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.name.setBackgroundResource(R.drawable.btn_listview_item);
            viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.select_name));

            viewHolder.image.setVisibility(View.GONE);
        }
        return view;
    }

    final static class ViewHolder {
        TextView catalog;
        TextView catalogLine;
        TextView name;
        ImageView image;
    }

    public String getCity() {
        return city;
    }

    /**
     * Only stores the name; rows change when they are next bound.
     */
    public void setCity(String city) {
        this.city = city;
    }
}
