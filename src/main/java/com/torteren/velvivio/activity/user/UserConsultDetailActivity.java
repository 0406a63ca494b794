/*
 * Shows one consult question (asker avatar, car title, optional price, emission standard, city,
 * description and time) and below it the replies loaded from the server. onCreate runs initView,
 * initData and initEvent in that order, because initData fills the views that initView binds.
 * initData takes the ConsultObj from app-level intent params under "consult_info" and the
 * "consultSuffix" extra. If it is present, ConsultInterface asks for the replies and the listener
 * hands them to ObjListAdapter. dataType decides which UserInfo backs the question avatar and the
 * reply avatars, and tapping either avatar passes that user to UserPageActivity.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.web.entity.ConsultObj;
import com.torteren.velvivio.web.entity.ConsultReplyObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.ConsultInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答详情
 *
 */
public class UserConsultDetailActivity extends BaseActivity implements OnClickListener{
	/**
	 * Values of the "dataType" extra. For TYPE_OTHER the question avatar shows the consult's own
	 * user, and for any other value it shows the signed-in user; reply rows use the opposite
	 * pairing.
	 */
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_MY = 1;
	
	ImageButton backBtn;
	ImageView questionAvatar;
	TextView questionTitle;
	TextView questionPrice;
	TextView questionGas;
	TextView questionDischarge;
	TextView questionCity;
	TextView questionTime;
	TextView questionDescription;
	ListView answerList;
	
	ObjListAdapter adapter;
	ConsultObj consultObj;
	ConsultInterface api;
	int dataType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_consult_detail);
		
		initView();
		initData();
		initEvent();
		
		// initData already finished the activity when no consult was passed
		if (consultObj == null) {
			return;
		}
		
		api = new ConsultInterface(listener, this);
		// Only this one request is made, for page 1 with size 50, so the list holds at most that
		// first page.
		api.requestReplyList(consultObj.getId(), 1, 50);
	}
	
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		questionAvatar = (ImageView) findViewById(R.id.activity_user_consult_detail_question_avatar);
		questionTitle = (TextView) findViewById(R.id.activity_user_consult_detail_question_title);
		questionPrice = (TextView) findViewById(R.id.activity_user_consult_detail_question_price);
		questionGas = (TextView) findViewById(R.id.activity_user_consult_detail_question_gas);
		questionDischarge = (TextView) findViewById(R.id.activity_user_consult_detail_question_discharge);
		questionCity = (TextView) findViewById(R.id.activity_user_consult_detail_question_city);
		questionTime = (TextView) findViewById(R.id.activity_user_consult_detail_question_time);
		questionDescription = (TextView) findViewById(R.id.item_consult_list_detail_question_description);
		answerList = (ListView) findViewById(R.id.activity_user_consult_detail_answer_list);
	}

	private void initData() {
		String consultSuffix = getIntent().getStringExtra("consultSuffix");
		consultObj = (ConsultObj) getApp().getIntentParams("consult_info", consultSuffix);
		// The entry is cleared right after it is read. A second read with the same suffix
		// therefore yields null and takes the redirect branch below, unless onSaveInstanceState
		// has put it back for a recreated screen.
		getApp().setIntentParams("consult_info", null, consultSuffix);
		// A missing extra gives TYPE_OTHER.
		dataType = getIntent().getIntExtra("dataType", TYPE_OTHER);
		
		if (consultObj == null) {
			startActivity(new Intent(this, CarInfoListActivity.class));
			finish();
			
		} else {
			
			UserInfo consultUserInfo;
			
			if (dataType == TYPE_OTHER) {
				consultUserInfo = consultObj.getUser();
			} else {
				consultUserInfo = getUserInfo();
			}
			
			//提问头像
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(consultUserInfo.getAvatar(), "type=u200&wf=2"), questionAvatar);
			
			//提问标题
			questionTitle.setText(consultObj.getBrand_name() + " " + consultObj.getSeries_name() + " " + consultObj.getModel_name());
			
			//零售价
			if (consultObj.getRetail_price() != 0f) {
				questionPrice.setText("价格:" + consultObj.getRetail_price());
			} else {
				questionPrice.setVisibility(View.GONE);
			}
			
			//油耗
			questionGas.setVisibility(View.GONE);
			//排放标准
			if (TextUtils.isEmpty(consultObj.getEp_standards())) {
				questionDischarge.setVisibility(View.GONE);
			} else {
				questionDischarge.setText(consultObj.getEp_standards());
			}
			
			//城市
			if (consultObj.getCity() != 0) {
				questionCity.setText(getConfigObj().getCityName(consultObj.getCity()));
			} else {
				questionCity.setVisibility(View.GONE);
			}
			
			if (TextUtils.isEmpty(consultObj.getContent())) {
				questionDescription.setVisibility(View.GONE);
			} else {
				questionDescription.setText(consultObj.getContent());
			}
			
			//提问时间
			long timeLong = Long.parseLong(consultObj.getCreate_time());
			questionTime.setText(DateUtil.format2(timeLong));
			
			
		}
		
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		questionAvatar.setOnClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Put the consult back so a recreated screen can read it again
		if (consultObj != null) {
			// The suffix is the same "consultSuffix" extra, so initData in a recreated instance
			// reads this entry back.
			getApp().setIntentParams("consult_info", consultObj, getIntent().getStringExtra("consultSuffix"));
		}
	}
	
	HttpListener listener = new HttpListener() {

		@Override
		public void consultReplyListSuccess(List<ConsultReplyObj> objList) {
			// Every successful callback builds a new adapter, so the list shows only the latest
			// result.
			adapter = new ObjListAdapter();
			adapter.setObjList(objList);
			answerList.setAdapter(adapter);
			
		}

		@Override
		public void consultReplyListFailure(String errorMsg, int code) {
			// On failure no adapter is set, so the list stays empty.
			showToast(errorMsg);
			
		}
		
	};

	@Override
	public void onClick(View v) {
		UserInfo user;
		Intent intent;
		String userSuffix;
		
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.activity_user_consult_detail_question_avatar:
				// This uses the same choice as the question avatar in initData.
				if (dataType == TYPE_OTHER) {
					user = consultObj.getUser();
				} else {
					user = getUserInfo();
				}
				// The user id as a string is the key suffix. The entry is stored before
				// startActivity so UserPageActivity can read it with the "userSuffix" extra.
				userSuffix = user.getId() + "";
				getApp().setIntentParams("user_info", user, userSuffix);
				intent = new Intent(this, UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				startActivity(intent);
				break;
				
			default:
				break;
				
		}
		
	}
	
	class ObjListAdapter extends BaseAdapter{
		List<ConsultReplyObj> objList;
		
		public void setObjList(List<ConsultReplyObj> objList) {
			this.objList = objList;
		}
		
		public void addObjList(List<ConsultReplyObj> objList) {
			if(this.objList == null){
				this.objList = new ArrayList<ConsultReplyObj>();
			}
			this.objList.addAll(objList);
		}
		
		@Override
		public int getCount() {
			// A list that was never set counts as zero rows.
			return objList == null ? 0 : objList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read objList directly, so getItem is not relied on here and returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * This holder field is shared across getView calls; each call assigns it before using it.
		 */
		ViewHolder holder ;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_consult, null);
				holder = new ViewHolder();
				holder.answerAvatar = (ImageView) convertView.findViewById(R.id.activity_user_consult_detail_answer_avatar);
				holder.answerDescription = (TextView) convertView.findViewById(R.id.item_consult_list_detail_answer_description);
				holder.answerTime = (TextView) convertView.findViewById(R.id.activity_user_consult_detail_answer_time);
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			ConsultReplyObj replyObj = objList.get(position);
			
			UserInfo info;
			// This is the reverse of the question avatar: TYPE_OTHER shows the signed-in user and
			// TYPE_MY shows the consult's user. Every row therefore shows the same avatar.
			if (dataType == TYPE_OTHER) {
				info = getUserInfo();
			} else {
				info = consultObj.getUser();
			}
			
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(info.getAvatar(), "type=u200&wf=2"), holder.answerAvatar);
			// The reply's create_time is formatted as year-month-day.
			holder.answerTime.setText(DateUtil.format(replyObj.getCreate_time(), "yyyy-MM-dd"));
			holder.answerDescription.setText(replyObj.getContent());
			
			// All rows share one listener, which does not look at the tapped row and opens the
			// same user as the row avatar.
			holder.answerAvatar.setOnClickListener(avatarClickListener);
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView answerAvatar;
			TextView answerDescription;
			TextView answerTime;
		}
		
		OnClickListener avatarClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfo userInfo;
				if (dataType == TYPE_OTHER) {
					userInfo = getUserInfo();
				} else {
					userInfo = consultObj.getUser();
				}
				
				String userSuffix = userInfo.getId() + "";
				Intent intent = new Intent(UserConsultDetailActivity.this, UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				getApp().setIntentParams("user_info", userInfo, userSuffix);
				startActivity(intent);
			}
		};
		
	}
	
}
