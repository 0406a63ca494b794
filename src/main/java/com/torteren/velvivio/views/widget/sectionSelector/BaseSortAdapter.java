/*
 * Backs a list with sort models and maps rows to sections for a SectionIndexer. Section numbers
 * are character codes: a row's section is the code of the first char of its sort letters.
 * getPositionForSection scans for the first row with that code, which relies on rows with the same
 * letter being adjacent. No section labels are offered.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter over sort models, grouped into sections by the first letter of their sort letters.
 * Subclasses normally supply getView; the plain one shows the compare name.
 */
public class BaseSortAdapter<T extends BaseSortModel> extends BaseAdapter implements SectionIndexer {
    protected Context mContext;
    protected List<T> list;
    protected boolean isSectionShow = true;

    public BaseSortAdapter() {
    }

    public BaseSortAdapter(Context mContext, List<T> list) {
        this(mContext, list, true);
    }

    public BaseSortAdapter(Context mContext, List<T> list, boolean isSectionShow) {
        this.mContext = mContext;
        this.list = list;
        this.isSectionShow = isSectionShow;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    /**
     * Unlike setList, this also tells the list view to redraw.
     */
    public void updateListView(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; anything else gets a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(list.get(position).getNameForCompare());
        return view;
    }

    @Override
    public int getSectionForPosition(int position) {
        // "B" gives 66, the same value getPositionForSection compares against. Empty sort letters
        // throw here.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * The first position whose sort letter is section, or -1 when there is none.
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan that stops at the first hit. For sort letters B, C, C and section 'C' (67)
        // it returns 1.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
