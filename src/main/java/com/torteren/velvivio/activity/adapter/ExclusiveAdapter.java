/*
 * Shows a list of ExclusiveVo entries, one row each with title, description, icon and a download
 * button that appears only when the entry has a download value. Tapping a row opens
 * WebViewShareActivity on the entry's wap URL. The first tap on the download button after a bind
 * starts a DownloadPdf of that same wap URL into the device store path, named title plus ".pdf",
 * and keeps it in the static downloadFile. Later taps show a toast naming that path. Rows reuse
 * their child views through a ViewHolder stored as the row's tag.
 */
package com.torteren.velvivio.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivio.utils.DeviceInfo;
import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.update.DownloadPdf;
import com.torteren.velvivio.web.entity.ExclusiveVo;

import java.util.ArrayList;
import java.util.List;

public class ExclusiveAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Starts empty, so getCount is 0 before any list is set; setExclusiveVoList swaps in the
     * caller's own list object.
     */
    private List<ExclusiveVo> mExclusiveVoList = new ArrayList<ExclusiveVo>();
    /**
     * Static, so it outlives the adapter and is shared by all instances; each download start
     * replaces it with the newest DownloadPdf.
     */
    public static DownloadPdf downloadFile = null;

    public ExclusiveAdapter(Activity activity) {
        this.activity = activity;

    }

    public List<ExclusiveVo> getExclusiveVoList() {
        return mExclusiveVoList;
    }

    public void setExclusiveVoList(List<ExclusiveVo> exclusiveVoList) {
        this.mExclusiveVoList = exclusiveVoList;
    }

    @Override
    public int getCount() {
        return mExclusiveVoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mExclusiveVoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scratch field reassigned on every getView call; it only refers to the row being bound during
     * that call.
     */
    ViewHolder addHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row, so one is inflated and its four child
        // views are cached in a ViewHolder tag; later binds then skip findViewById.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_exclusive, null);
            addHolder = new ViewHolder();
            addHolder.title = (TextView) convertView.findViewById(R.id.item_exclusive_title);
            addHolder.content = (TextView) convertView.findViewById(R.id.item_exclusive_content);
            addHolder.icon = (ImageView) convertView.findViewById(R.id.item_exclusive_icon);
            addHolder.download = (ImageView) convertView.findViewById(R.id.item_exclusive_download);
            convertView.setTag(addHolder);
        } else {
            addHolder = (ViewHolder) convertView.getTag();
        }

        addHolder.title.setText(mExclusiveVoList.get(position).getTitle());
        addHolder.content.setText(mExclusiveVoList.get(position).getDescription());
        // Null and "" both hide the button, since TextUtils.isEmpty treats them alike.
        if (!TextUtils.isEmpty(mExclusiveVoList.get(position).getDownload())) {
            addHolder.download.setVisibility(View.VISIBLE);
        } else {
            addHolder.download.setVisibility(View.GONE);
        }
        // A recycled row may carry a button disabled by an earlier tap on another entry, so every
        // bind resets it to enabled.
        addHolder.download.setEnabled(true);

        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(mExclusiveVoList.get(position).getImg(), "type=small&wf=2"), addHolder.icon);
        addHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strStoreDownLoadPicPath = DeviceInfo.getStorePath(NiuerApplication.getInstance().getApplicationContext());
                // the clicked download button stays disabled once its download has been started,
                // until the row is bound again
                if (v.isEnabled()) {
                    downloadFile = new DownloadPdf(activity, DownloadPdf.TYPE_HETONG);
                    // The file is fetched from getWap, the same URL the row click opens, and is
                    // named title plus ".pdf", matching the path the toast later shows; for a
                    // title T that is store path + "/T.pdf".
                    downloadFile.StartDownload(mExclusiveVoList.get(position).getWap(), strStoreDownLoadPicPath, mExclusiveVoList.get(position).getTitle() + ".pdf");
                } else {
                    Toast.makeText(activity, "合同下载完成，合同保存在\r\n" + strStoreDownLoadPicPath + "/" + mExclusiveVoList.get(position).getTitle() + ".pdf", Toast.LENGTH_LONG).show();
                }
                // This runs after either branch, so later clicks on this button, until the row is
                // bound again, only show the toast.
                v.setEnabled(false);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebViewShareActivity.class);
                intent.putExtra("url", ((ExclusiveVo) getItem(position)).getWap());
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        ImageView icon;
        ImageView download;
    }
}
