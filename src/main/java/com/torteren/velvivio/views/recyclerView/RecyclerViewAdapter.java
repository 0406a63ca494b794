package com.torteren.velvivio.views.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Adapter with optional header rows before the body rows. Each header has its own view type and
 * a ready holder; subclasses supply only the body through getCount, getViewType, onCreateView and
 * onBindView, with positions counted from the first body row.
 */
public abstract class RecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    // Header holders by view type; a header type must differ from every body type.
    private SparseArray<RecyclerView.ViewHolder> headers = new SparseArray<RecyclerView.ViewHolder>();

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addHeaderView(int headerViewType, RecyclerView.ViewHolder header) {
        headers.put(headerViewType, header);
    }

    public abstract int getCount();

    public int getViewType(int position) {
        return 0;
    }

    public abstract VH onCreateView(ViewGroup parent, int viewType);

    public abstract void onBindView(VH holder, int position);

    @Override
    public int getItemCount() {
        return headers.size() + getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? headers.keyAt(position) : getViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder header = headers.get(viewType);
        return header != null ? header : onCreateView(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) {
            onBindView((VH) holder, position - headers.size());
        }
    }
}
