/*
 * Shows one inspection report: the inspector's avatar, name and date, a rating level looked up
 * from a level list, the result text, and a two-column list of checked items marked good or bad.
 * The report comes from the host activity, which must implement both InspectorInterface and
 * View.OnClickListener. onCreateView binds the views, fills them and sets the listeners, in that
 * order. Tapping the panel opens the report's web page when one is given, and tapping the level
 * area is handled by the host activity.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.component.interfaces.InspectorInterface;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.web.entity.InspectLevel;
import com.torteren.velvivio.web.entity.InspectObj;
import com.torteren.velvivio.web.entity.Inspector;

import java.util.List;

public class InspectorFragment extends BaseFragment implements View.OnClickListener{

	InspectObj inspectObj;
	ImageView avatar;
	TextView inspectorNameTxt;
	TextView dateTxt;
	TextView levelCodeTxt;
	View nameContainer;
	TextView levelNameTxt;
	TextView levelDescTxt;
	LinearLayout itemContainer;
	TextView resultHintTxt;
	TextView resultTxt;
	TextView resultDetailHint;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails at runtime if the host activity does not implement InspectorInterface. A
		// null report makes initData hide the whole panel.
		inspectObj = ((InspectorInterface)getActivity()).getInspectObj();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setLayout(inflater.inflate(R.layout.combine_inspector_view,container,false));
		initView();
		initData();
		initEvent();
		return getLayout();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	private void initView(){
		avatar = (ImageView) $(R.id.combine_inspector_view_avatar);
		inspectorNameTxt = (TextView) $(R.id.combine_inspector_view_name);
		dateTxt = (TextView) $(R.id.combine_inspector_view_date);
		levelCodeTxt = (TextView) $(R.id.combine_inspector_view_level_code);
		// Fake bold makes the paint draw the level code and name bold without a bold typeface.
		levelCodeTxt.getPaint().setFakeBoldText(true);
		nameContainer = $(R.id.combine_inspector_view_level_name_container);
		levelNameTxt = (TextView) $(R.id.combine_inspector_view_level_name);
		levelNameTxt.getPaint().setFakeBoldText(true);
		levelDescTxt = (TextView) $(R.id.combine_inspector_view_level_desc);
		itemContainer = (LinearLayout) $(R.id.combine_inspector_view_item_list);
		resultHintTxt = (TextView) $(R.id.combine_inspector_view_level_result_hint);
		resultTxt = (TextView) $(R.id.combine_inspector_view_level_result);
		resultDetailHint = (TextView) $(R.id.combine_inspector_view_level_result_detail_hint);
	}
	
	private void initData(){
		if(inspectObj == null){
			getLayout().setVisibility(View.GONE);
		}else{
			Inspector inspector = inspectObj.getInspector();
			// Requests a small variant of the avatar by appending fixed query parameters to its
			// URL.
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(inspector.getAvatar(), "type=small&wf=2"), avatar);
			inspectorNameTxt.setText("检测师："+inspector.getName());
			dateTxt.setText("检测时间："+DateUtil.format(inspectObj.getTime(), "yyyy年MM月dd日"));
			// Uses the same source order as the icon list: activity config first, then JSON cached
			// under a fixed key.
			List<InspectLevel> inspectLevelList = getBaseActivity().getConfigObj().getInspect_level();
			if(inspectLevelList == null || inspectLevelList.size() == 0){
			    HttpCacheTable cacheTable = new HttpCacheTable(getActivity());
	            Gson gson = new Gson();
	            inspectLevelList = gson.fromJson(cacheTable.getValue("KEY_INSPECT_LEVEL"),new TypeToken<List<InspectLevel>>(){}.getType());
			}
			// The level value is used directly as an index into the level list, so it must be in
			// range. With no level list at all, the level texts stay empty.
			InspectLevel inspectLevel = inspectLevelList != null ? inspectLevelList.get(inspectObj.getLevel()) : new InspectLevel();
			// The level number is stored on the view's tag, so the activity's click listener can
			// read which level was tapped.
			nameContainer.setTag(inspectObj.getLevel());
			levelCodeTxt.setText(inspectLevel.getCode());
			levelNameTxt.setText(inspectLevel.getName());
			levelDescTxt.setText(inspectLevel.getDescription());
			if(TextUtils.isEmpty(inspectObj.getResult())){
				// Invisible keeps the hint's space in the layout, while the empty result text is
				// removed entirely.
				resultHintTxt.setVisibility(View.INVISIBLE);
				resultTxt.setVisibility(View.GONE);
			}else{
				resultTxt.setText(inspectObj.getResult());
			}
			// Without a web page the detail hint is hidden, and onClick also does nothing.
			if(TextUtils.isEmpty(inspectObj.getWap())){
				resultDetailHint.setVisibility(View.GONE);
			}
			int itemSize = inspectObj.getItem().size();
			// Rows needed for two items each, rounded up: 5 items give 2 + 1 = 3 rows.
			int line = itemSize/2 + ((itemSize%2==1)?1:0);
			for(int i =0;i<line;i++){
				int index1 = i*2;
				int index2 = i*2+1;
				View container = LayoutInflater.from(getActivity()).inflate(R.layout.item_two_column_txt, null);
				TextView textView1 = (TextView)container.findViewById(R.id.iem_two_column_txt1);
				TextView textView2 = (TextView)container.findViewById(R.id.iem_two_column_txt2);
				ImageView imageView1 = (ImageView)container.findViewById(R.id.iem_two_column_img1);
				ImageView imageView2 = (ImageView)container.findViewById(R.id.iem_two_column_img2);
				InspectObj.InspectItem inspectItem1 = inspectObj.getItem().get(index1);
				textView1.setText(inspectItem1.getContent());
				// Only failing items get the bad icon; passing items keep whatever the row layout
				// shows by default.
				if(!inspectItem1.is_ok()){
					imageView1.setBackgroundResource(R.drawable.icon_bad);
				}
				// On the last row of an odd count (index2 5 with 5 items), the right cell is made
				// invisible rather than gone, so the left cell keeps its width.
				if(index2 < itemSize){
					InspectObj.InspectItem inspectItem2 = inspectObj.getItem().get(index2);
					textView2.setText(inspectItem2.getContent());
					if(!inspectItem2.is_ok()){
						imageView2.setBackgroundResource(R.drawable.icon_bad);
					}
				}else{
					imageView2.setVisibility(View.INVISIBLE);
					textView2.setVisibility(View.INVISIBLE);
				}
				itemContainer.addView(container);
			}
		}
		
	}
	
	private void initEvent(){
		getLayout().setOnClickListener(this);
		// Clicks on the level area go to the host activity, which must implement
		// View.OnClickListener or this cast fails.
		nameContainer.setOnClickListener((View.OnClickListener)getActivity());
	}

	@Override
	public void onClick(View v) {
		// Passes the report's web address to the share web view under the "url" extra.
		if(inspectObj!=null && !TextUtils.isEmpty(inspectObj.getWap())){
			Intent intent = new Intent(getActivity(),WebViewShareActivity.class);
			intent.putExtra("url", inspectObj.getWap());
			startActivity(intent);
		}
	}
	
}
