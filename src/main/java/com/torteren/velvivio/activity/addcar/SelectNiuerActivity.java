/*
 * Loads a list of NiuROfNiuxrInfo entries from the network and lets the user tap one, returning
 * its show name and id as the activity result. onCreate shows a loading dialog and starts a
 * GetNerxrBizeInterface request whose outcome arrives in listener. Success fills and reveals the
 * NiurenSelectorView through SelectNiuerAdapter; failure shows a network image that re-runs the
 * same request when tapped.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.views.widget.sectionSelector.NiurenSelectorAdapter;
import com.torteren.velvivio.views.widget.sectionSelector.NiurenSelectorView;
import com.torteren.velvivio.web.entity.NiuROfNiuxrInfo;
import com.torteren.velvivio.web.interfaces.GetNerxrBizeInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.List;

public class SelectNiuerActivity extends BaseActivity{
	private TextView         mNavigationTitle;
	private ImageButton      mBackButton;
	
	NiurenSelectorView niurenSelectorView;
	ImageView networkBtn,noContentBtn;
	SelectNiuerAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_niuren);
		initView();
		initEvent();
		
		showNetLoadingDialog(getText(R.string.net_get).toString());
		
		// listener is a field initialized when the activity is constructed, before onCreate runs,
		// so it is already set here.
		GetNerxrBizeInterface getNerxrBizeInterface = new GetNerxrBizeInterface(listener, SelectNiuerActivity.this);
		getNerxrBizeInterface.request();
	}
	
	private void initView() {
		mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitle.setText(getText(R.string.add_car_niuren));
		
		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
		
		((ImageButton) findViewById(R.id.layout_navigation_bar_next)).setVisibility(View.GONE);
	
		niurenSelectorView = (NiurenSelectorView) findViewById(R.id.activity_select_niuren_list);
		// Kept invisible so nothing shows before data arrives; the success callback makes it
		// visible.
		niurenSelectorView.setVisibility(View.INVISIBLE);
		networkBtn=(ImageView)findViewById(R.id.activity_select_niuren_network);
		noContentBtn=(ImageView)findViewById(R.id.activity_select_niuren_content);
		
		adapter=new SelectNiuerAdapter();
	}

	private void initEvent() {
		mBackButton.setOnClickListener(onClickListener);
		networkBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * One listener serves both clickable views and branches on view id; the network image retries
	 * with the same dialog and request as onCreate.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_navigation_bar_back:
				finish();
				break;
			case R.id.activity_select_niuren_network:
				showNetLoadingDialog(getText(R.string.net_get).toString());
				
				GetNerxrBizeInterface getNerxrBizeInterface = new GetNerxrBizeInterface(listener, SelectNiuerActivity.this);
				getNerxrBizeInterface.request();
				break;

			default:
				break;
			}
		}
	};
	HttpListener listener = new HttpListener() {
		
		@Override
		public void getNerxrOurBizSuccess(List<NiuROfNiuxrInfo> niuxrInfoList) {
			dismissNetLoadingDialog();
			niurenSelectorView.init(niuxrInfoList,adapter,true);
			niurenSelectorView.setVisibility(View.VISIBLE);
			
			// An empty result shows the no-content image instead; the network image is hidden
			// either way since the request succeeded.
			noContentBtn.setVisibility(niuxrInfoList.size()!=0?View.GONE:View.VISIBLE);
			networkBtn.setVisibility(View.GONE);
		}
		
		@Override
		public void getNerxrOurBizFailure(String errorMsg, int code) {
			dismissNetLoadingDialog();

			// Failure hides the no-content image and shows the network image, which is the retry
			// button wired in initEvent.
			noContentBtn.setVisibility(View.GONE);
			networkBtn.setVisibility(View.VISIBLE);
		}
	};

	class SelectNiuerAdapter extends NiurenSelectorAdapter {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the ViewHolder stored as the
			// tag spares repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_focus_list, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.item_focus_list_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_focus_list_username);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_focus_list_title);
				holder.focusBtn = (ImageButton) convertView
						.findViewById(R.id.item_focus_list_focus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final NiuROfNiuxrInfo niurenInfo = (NiuROfNiuxrInfo) getItem(position);
			// The avatar URL gets extra query parameters from Utils.addUrlParameters before
			// ImageLoaderManager loads it into the row.
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(niurenInfo.getAvatar(), "type=u200&wf=2"), holder.avatar);

			holder.name.setText(niurenInfo.getShowName());

			holder.title.setText(niurenInfo.getShop_name());

			// The shared row layout includes a focus button, which this list hides.
			holder.focusBtn.setVisibility(View.GONE);
			
			// A new click listener is set on every bind, so a recycled row returns the entry now
			// at its position, not the one it showed before; the result intent carries only
			// niuren_name and niuren_id.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("niuren_name", niurenInfo.getShowName());
					intent.putExtra("niuren_id", niurenInfo.getId());
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
			});

			
			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			TextView name, title;
			ImageButton focusBtn;
		}
	}
}
