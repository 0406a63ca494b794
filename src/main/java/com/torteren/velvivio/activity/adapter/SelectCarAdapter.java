/*
 * Backs a ListView of plain strings used to pick a car series, a car model or a body colour. Each
 * setStrListBy method clears the single shared list and refills it with names of one kind. The
 * list therefore holds only the last kind set, plus any strings added later with addString.
 * getView shows the string at the given position in a reused row.
 */
package com.torteren.velvivio.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.web.entity.CarModelItem;
import com.torteren.velvivio.web.entity.CarSeriesItem;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系、车型、颜色选择列表
 */
public class SelectCarAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Created empty and never replaced, so getCarBrandItem always returns this same list object.
     */
    private List<String> mStrList = new ArrayList<String>();

    public SelectCarAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<String> getCarBrandItem() {
        return mStrList;
    }

    /**
     * 选择车系
     *
     * @param carSeriesList
     */
    public void setStrListBySerises(List<CarSeriesItem> carSeriesList) {
        mStrList.clear();
        for (int i = 0; i < carSeriesList.size(); i++) {
            mStrList.add(carSeriesList.get(i).getName());
        }
    }

    /**
     * 选择车型
     *
     * @param modelList
     */
    public void setStrListByMode(List<CarModelItem> modelList) {
        mStrList.clear();
        for (int i = 0; i < modelList.size(); i++) {
            // Each model contributes its complete name, in list order.
            mStrList.add(modelList.get(i).getCompleteName());
        }
    }

    /**
     * 车身颜色列表
     *
     * @param carColorList
     */
    public void setStrListByColor(List<ConfigItem> carColorList) {
        mStrList.clear();
        for (int i = 0; i < carColorList.size(); i++) {
            mStrList.add(carColorList.get(i).getName());
        }
    }

    /**
     * 增加车系、车型
     *
     * @param item
     */
    public void addString(String item) {
        // Appends without clearing, so the string follows whatever the last setter loaded.
        mStrList.add(item);
    }


    @Override
    public int getCount() {
        return mStrList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers read a row's text from getCarBrandItem by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scratch field reassigned by every getView call.
     */
    ViewHolder addHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_select_car, null);
            addHolder = new ViewHolder();
            addHolder.carView = (TextView) convertView.findViewById(R.id.item_select_car_text);

            convertView.setTag(addHolder);
        } else {
            addHolder = (ViewHolder) convertView.getTag();
        }
        addHolder.carView.setText(mStrList.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView carView;
    }

}
