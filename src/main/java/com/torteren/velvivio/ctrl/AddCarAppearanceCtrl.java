/*
 * Builds the four inspection lists (exterior, interior, frame, handling) from the configured parts
 * and overlays saved parts onto them by p_id. It also turns the lists into checklist rows and
 * manages the selected part's picture file. Set a list from config before setting it from data,
 * because forData only replaces entries that already exist. Select a descriptor before calling
 * isInputAppearance, isInputImage, setLocalPicturePath or startDownload. startDownload writes to
 * tmpPicture, so setLocalPicturePath should run first.
 */
package com.torteren.velvivio.ctrl;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.addcar.AddCarAppearanceActivity;
import com.torteren.velvivio.activity.addcar.AddCarEditImageActivity;
import com.torteren.velvivio.web.entity.AppearanceItem;
import com.torteren.velvivio.web.entity.CarComponentDescriptor;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 车况检查(外观、内饰、骨架、操控)的部件列表. 每个列表按配置的部件顺序排列,
 * 所以标签的序号就是部件在列表中的序号.
 */
public class AddCarAppearanceCtrl {

    /**
     * Used for the storage path, the loading dialog, toasts and starting the image editor for a
     * result.
     */
    private AddCarAppearanceActivity mActivity;

    /**
     * One list per type, 0 to 3. Each starts empty and is replaced as a whole by its
     * setXxxListForConfig method.
     */
    private List<CarComponentDescriptor> mOutList = new ArrayList<CarComponentDescriptor>();
    private List<CarComponentDescriptor> mInList = new ArrayList<CarComponentDescriptor>();
    private List<CarComponentDescriptor> mBaseList = new ArrayList<CarComponentDescriptor>();
    private List<CarComponentDescriptor> mCtrlList = new ArrayList<CarComponentDescriptor>();

    // 选中的部件
    private CarComponentDescriptor mSelectCarComponentDescriptor;

    // 拍照、裁剪、下载用的图片路径
    private String tmpPicture = "";

    public AddCarAppearanceCtrl(AddCarAppearanceActivity activity) {
        mActivity = activity;
    }

    /**
     * 由配置的部件生成列表, type: 0外观 1内饰 2骨架 3操控.
     */
    private static List<CarComponentDescriptor> forConfig(List<ConfigItem> items, int type) {
        List<CarComponentDescriptor> list = new ArrayList<CarComponentDescriptor>();
        // A missing config gives an empty list rather than null, so the getters and toItems never
        // see null.
        if (items == null) {
            return list;
        }
        for (ConfigItem item : items) {
            CarComponentDescriptor descriptor = new CarComponentDescriptor();
            descriptor.setP_id(item.getId());
            descriptor.setP_name(item.getName());
            descriptor.setType(type);
            list.add(descriptor);
        }
        return list;
    }

    /**
     * 已保存的部件(草稿或修改的车辆)替换列表中同一p_id的部件, 名称沿用配置.
     */
    private static void forData(List<CarComponentDescriptor> list, List<CarComponentDescriptor> data) {
        // Each saved part replaces the first entry with the same p_id. Saved parts whose p_id is
        // not configured are dropped. If two saved parts share a p_id, the later one wins, because
        // the slot then holds the earlier one with a matching p_id.
        for (CarComponentDescriptor saved : data) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getP_id() == saved.getP_id()) {
                    // The saved object itself is changed to take the config's name and type, so it
                    // shows the current name.
                    saved.setP_name(list.get(i).getP_name());
                    saved.setType(list.get(i).getType());
                    list.set(i, saved);
                    break;
                }
            }
        }
    }

    /**
     * A part counts as filled when it has a remote link, a local file or a description. Text made
     * only of spaces still counts, since isEmpty checks only the length.
     */
    private static boolean isInput(CarComponentDescriptor descriptor) {
        return !TextUtils.isEmpty(descriptor.getP_link()) || !TextUtils.isEmpty(descriptor.getP_Local())
                || !TextUtils.isEmpty(descriptor.getDescription());
    }

    /**
     * Builds new rows on each call, so changes made to the rows never reach the descriptors.
     */
    private static List<AppearanceItem> toItems(List<CarComponentDescriptor> list) {
        List<AppearanceItem> items = new ArrayList<AppearanceItem>();
        for (CarComponentDescriptor descriptor : list) {
            AppearanceItem item = new AppearanceItem();
            item.setName(descriptor.getP_name());
            // A row is marked ok exactly when its part has no picture and no description.
            item.setOk(!isInput(descriptor));
            items.add(item);
        }
        return items;
    }

    public void setOutListForConfig(List<ConfigItem> items) {
        mOutList = forConfig(items, 0);
    }

    public void setInListForConfig(List<ConfigItem> items) {
        mInList = forConfig(items, 1);
    }

    public void setBaseListForConfig(List<ConfigItem> items) {
        mBaseList = forConfig(items, 2);
    }

    public void setCtrlListForConfig(List<ConfigItem> items) {
        mCtrlList = forConfig(items, 3);
    }

    public void setOutListForData(List<CarComponentDescriptor> data) {
        forData(mOutList, data);
    }

    public void setInListForData(List<CarComponentDescriptor> data) {
        forData(mInList, data);
    }

    public void setBaseListForData(List<CarComponentDescriptor> data) {
        forData(mBaseList, data);
    }

    public void setCtrlListForData(List<CarComponentDescriptor> data) {
        forData(mCtrlList, data);
    }

    public List<CarComponentDescriptor> getOutList() {
        return mOutList;
    }

    public List<CarComponentDescriptor> getInList() {
        return mInList;
    }

    public List<CarComponentDescriptor> getBaseList() {
        return mBaseList;
    }

    public List<CarComponentDescriptor> getCtrlList() {
        return mCtrlList;
    }

    public List<AppearanceItem> getOutAppearanceItemList() {
        return toItems(mOutList);
    }

    public List<AppearanceItem> getInAppearanceItemList() {
        return toItems(mInList);
    }

    public List<AppearanceItem> getBaseAppearanceItemList() {
        return toItems(mBaseList);
    }

    public List<AppearanceItem> getCtrlAppearanceItemList() {
        return toItems(mCtrlList);
    }

    public CarComponentDescriptor getSelectCarComponentDescriptor() {
        return mSelectCarComponentDescriptor;
    }

    public void setSelectCarComponentDescriptor(CarComponentDescriptor descriptor) {
        mSelectCarComponentDescriptor = descriptor;
    }

    /**
     * 选中的部件已填写(有图片或描述).
     */
    public boolean isInputAppearance() {
        // Requires a selected part. With none selected, this throws a NullPointerException.
        return isInput(mSelectCarComponentDescriptor);
    }

    /**
     * 选中的部件已有图片.
     */
    public boolean isInputImage() {
        // Unlike isInputAppearance, a description alone does not count here.
        return !TextUtils.isEmpty(mSelectCarComponentDescriptor.getP_Local())
                || !TextUtils.isEmpty(mSelectCarComponentDescriptor.getP_link());
    }

    /**
     * 每个部件一个图片文件, 上传未完成的图片不会被别的部件覆盖.
     */
    public void setLocalPicturePath() {
        // Example: a part of type 1 with p_id 12 gives "<store>/niuerCar_car_appearance_1_12.jpg".
        // The same part always reuses its file, so a new picture overwrites the earlier one.
        tmpPicture = DeviceInfo.getStorePath(mActivity) + "/niuerCar_car_appearance_"
                + mSelectCarComponentDescriptor.getType() + "_" + mSelectCarComponentDescriptor.getP_id() + ".jpg";
    }

    public String getTmpPicture() {
        return tmpPicture;
    }

    /**
     * 下载部件图片到tmpPicture, 然后打开图片优化.
     */
    public void startDownload(final String urlStr) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                // Shown before the work starts. onPostExecute dismisses it on both outcomes.
                mActivity.showNetLoadingDialog(mActivity.getText(R.string.net_get).toString());
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(urlStr).openConnection();
                    // Waits 10 s between reads and 15 s to connect, after which an exception ends
                    // the task as a failure.
                    conn.setReadTimeout(1000 * 10);
                    conn.setConnectTimeout(1000 * 15);
                    // Any status outside 200 to 299 fails before tmpPicture is opened, so the file
                    // is left as it was.
                    if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
                        return false;
                    }
                    InputStream is = conn.getInputStream();
                    try {
                        // Overwrites tmpPicture. The nested finally blocks close the output and
                        // then the input, even when a write throws.
                        OutputStream os = new FileOutputStream(new File(tmpPicture));
                        try {
                            byte[] buffer = new byte[1024 * 8];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                        } finally {
                            os.close();
                        }
                    } finally {
                        is.close();
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                } finally {
                    // Runs on every path, including the early return for a bad status.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mActivity.dismissNetLoadingDialog();
                if (result) {
                    Intent intent = new Intent(mActivity, AddCarEditImageActivity.class);
                    // The editor gets the downloaded file's path, and its result comes back to the
                    // activity under REQUEST_EDIT.
                    intent.putExtra("image_path", tmpPicture);
                    mActivity.startActivityForResult(intent, AddCarAppearanceActivity.REQUEST_EDIT);
                } else {
                    mActivity.showToast("图片下载失败");
                }
            }
        }.execute();
    }
}
