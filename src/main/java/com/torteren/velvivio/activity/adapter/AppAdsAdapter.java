/*
 * Lists app ads, each with an icon, name, description and download button. The list stays null
 * until setAppAds or addAppAds is called, and getCount reports 0 in that case. Each tap on a
 * download button asks the application's download manager to fetch the ad's link as an .apk into
 * the device store path. A toast is shown when the manager refuses the request.
 */
package com.torteren.velvivio.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.DeviceInfo;
import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.http.download.DownloadFileManagerObserver;
import com.torteren.velvivio.web.entity.AppAds;

import java.util.ArrayList;
import java.util.List;

public class AppAdsAdapter extends BaseAdapter {
	private List<AppAds> mAppAds = null;

	ViewHolderApp holder;
	private BaseActivity activity;

	public AppAdsAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	public void setAppAds(List<AppAds> appAds) {
		mAppAds = appAds;
	}

	/**
	 * Creates the list on first use; otherwise appends to whatever list setAppAds stored.
	 */
	public void addAppAds(List<AppAds> appAds) {
		if (mAppAds == null) {
			mAppAds = new ArrayList<AppAds>();
		}
		mAppAds.addAll(appAds);
	}

	public List<AppAds> getAppAds() {
		return mAppAds;
	}

	public AppAds getAppAds(int pos) {
		return mAppAds.get(pos);
	}

	@Override
	public int getCount() {
		return mAppAds == null ? 0 : mAppAds.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppAds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_app_ads, null);
			holder = new ViewHolderApp();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_app_ads_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_app_ads_icon_name);
			holder.description = (TextView) convertView
					.findViewById(R.id.item_app_ads_icon_description);
			holder.download = (TextView) convertView
					.findViewById(R.id.item_app_ads_icon_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderApp) convertView.getTag();
		}
		final AppAds post = (AppAds) getItem(position);
		// Icons are requested with "type=u200&wf=2" appended to the ad's icon URL.
		ImageLoaderManager.getLoader().displayImage(
				Utils.addUrlParameters(post.getIcon(), "type=u200&wf=2"), holder.icon);

		holder.name.setText(post.getName());
		holder.description.setText(post.getDescription());
		// A new listener is set on each bind, so a recycled row downloads the ad it currently
		// shows.
		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String path = DeviceInfo.getStorePath(activity) + "/";
				final String url = post.getLink();

				// The file is named after the ad with .apk added. The observer callbacks do
				// nothing, so only the return value is acted on.
				boolean added = NiuerApplication.getInstance()
						.getDownloadFileManager()
						.AddDownload(url, path, post.getName() + ".apk",
								post.getName(), new DownloadFileManagerObserver() {
							@Override
							public void DownloadFileStart(int downLoadID) {

							}

							@Override
							public void DownloadFileFinish(int downloadID) {

							}

							@Override
							public void DownloadFileError(String error,
									int downloadID) {

							}
						}, 0);
				// A false return means the manager did not take the task. The user is told there
				// are too many downloads and to try again later.
				if (!added) {
					activity.showToast("下载任务过多，请稍后再试");
				}

			}
		});
		return convertView;

	}

	public class ViewHolderApp {
		ImageView icon;
		TextView name;
		TextView description;
		TextView download;
	}
}
