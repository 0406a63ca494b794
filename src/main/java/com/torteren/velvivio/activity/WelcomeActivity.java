/*
 * Runs the launch screen. After a version change it opens FirstGuideActivity once. Otherwise it
 * shows the welcome layout, checks a cached login token and requests a start-up ad, then 1.5
 * seconds later decides whether to show that ad, a previously cached ad or nothing before opening
 * CarInfoListActivity. The asynchronous HttpListener callbacks write the ad fields and flags that
 * startCheck reads later. Every delayed step is posted on one Handler, so the skip button can
 * cancel all pending ones at once.
 */
package com.torteren.velvivio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.shuzilm.aicnt.Main;

import com.velvivio.utils.DeviceInfo;
import com.velvivio.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.PreferencesUtils;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.CheckTokenInterface;
import com.torteren.velvivio.web.interfaces.GetAdInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.io.File;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	ImageView adImageView;
	TextView jmpBtn;
	/**
	 * All delayed runnables go through this handler, which lets onClick cancel the pending
	 * navigation and the skip-button reveal together.
	 */
	Handler handler = new Handler();
	PreferencesUtils pu;
	public String adImg, adWap;
	/**
	 * isAdImgReturn is set only by a successful ad response, and isEmptyImg when that response
	 * carries no image. isAdClicked is set when the user opens the ad, which makes the delayed
	 * step finish this screen instead of opening the list.
	 */
	boolean isAdImgReturn = false, isEmptyImg = false, isAdClicked = false;

	HttpListener listener = new HttpListener() {
		@Override
		public void getStartAdSuccess(String img, String wap) {
			isAdImgReturn = true;
			adImg = img;
			adWap = wap;
			// A non-empty image and its link are stored for later launches and shown now. An empty
			// image sends startCheck to the cached ad instead, and a failed request leaves
			// isAdImgReturn false with the same effect.
			if (!TextUtils.isEmpty(adImg)) {
				pu.setStartAdImg(adImg);
				pu.setStartAdWap(adWap);
				displayAdImg(img, wap);
			} else {
				isEmptyImg = true;
			}
		}

		@Override
		public void getStartAdFailure(String errorMsg, int code) {

		}

		@Override
		public void checkTokenSuccess(boolean tokenValidity, UserInfo userInfo) {
			// An invalid token logs the user out. A valid one replaces the session's user info and
			// writes it to the cache.
			if (!tokenValidity) {
				getApp().logout();
			} else {
				getApp().getUserSession().setUserInfo(userInfo);
				getApp().getUserSession().saveUserInfoToCache(WelcomeActivity.this);
			}
		}

		@Override
		public void checkTokenFailure(String error, int status) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main.go(getApplicationContext());

		processFirstGuide();

	}

	private void processFirstGuide() {
		pu = getPu();
		// A missing stored code reads as 0, so it differs from any non-zero current code and the
		// guide is shown.
		int tempVersionCode = pu.getInt(
				"KEY_VERSION_CODE_FOR_WELECOME", 0);
		int newVersionCode = getApp().getVersionCode();
		if (tempVersionCode != newVersionCode) { // 新版本显示引导页
			// The new code is stored before leaving, so the guide appears once per version. This
			// path returns without setContentView, so no views are created.
			pu.putInt("KEY_VERSION_CODE_FOR_WELECOME",
					newVersionCode);
			Intent intent = new Intent(this, FirstGuideActivity.class);
			startActivity(intent);
			finish();
			return;

		} else {
			// 其它情况则直接进入主页面
			setContentView(R.layout.activity_welcome);
			initView();
			initEvent();

			// The token check runs only when the app reports a login and also holds user info.
			if (getApp().isLogin() && getApp().getUserInfo() != null) {
				// 判断本地用户信息是否有效
				CheckTokenInterface checkTokenInterface = new CheckTokenInterface(
						listener, this);
				checkTokenInterface.request();
			}

			// 从服务器获取广告信息
			GetAdInterface getAdInterface = new GetAdInterface(listener, this);
			getAdInterface.request();
			// startCheck runs 1500 ms later whether or not the ad response has arrived. A response
			// arriving after that point leaves isAdImgReturn false at check time.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startCheck();
				}
			}, 1500);
		}

	}

	private void initView() {
		adImageView = (ImageView) findViewById(R.id.activity_welcome_ad);
		jmpBtn = (TextView) findViewById(R.id.activity_welcome_ad_jmp);
	}

	private void initEvent() {
		jmpBtn.setOnClickListener(this);
	}

	private void startCheck() {
		// Example: with the network up and a response carrying an image, the fresh-ad path is
		// taken. No network, a failed request or an empty image all fall through to the cache
		// lookup below.
		if (DeviceInfo.isNetworkAvailable(this) && isAdImgReturn
				&& !isEmptyImg) {// 请求下来广告图片
			adImageView.setVisibility(View.VISIBLE);
			startAppActivityDelay();
		} else {// 没有请求下来或本次没有显示广告图,查找本地是否有之前缓存过的广告图
			String lastImg = pu.getStartAdImg();
			String lastWap = pu.getStartAdWap();
			if (TextUtils.isEmpty(lastImg)) {// 没有缓存过，则直接进入主页面
				startAppActivity();
			} else {// 之前下载过广告图
				// The file is looked up under the same URL with "type=large&wf=2" that
				// displayAdImg loads, so the key matches what the loader cached on disk.
				File file = new File(ImageLoaderManager.getInstance()
						.getLocalPath(
								Utils.addUrlParameters(lastImg, "type=large&wf=2")));
				if (file.exists()) {
					adImageView.setVisibility(View.VISIBLE);
					// 加载广告图
					displayAdImg(lastImg, lastWap);
					startAppActivityDelay();
				} else {
					startAppActivity();
				}
			}
		}
	}

	private void displayAdImg(String img, String wap) {
		// 填充布局
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false)
				.displayer(new FadeInBitmapDisplayer(618)).build();
		// 加载指定图片规格
		ImageLoaderManager.getLoader().displayImage(
				Utils.addUrlParameters(img, "type=large&wf=2"), adImageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The skip button appears 1200 ms after the image finishes loading, not
						// when the ad view is made visible.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								jmpBtn.setVisibility(View.VISIBLE);
							}
						}, 1200);

					}
				});

		// Tapping the ad does something only when a link exists. It then opens the link in
		// WebViewShareActivity, marked as coming from this screen.
		if (!TextUtils.isEmpty(wap)) {
			adImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isAdClicked = true;
					Intent intent = new Intent(WelcomeActivity.this,
							WebViewShareActivity.class);
					intent.putExtra("url", wap);
					intent.putExtra("fromWelcome", true);
					startActivity(intent);
				}
			});
		}
	}

	private void startAppActivityDelay() {
		// After 2500 ms the screen either just closes, when the ad page was opened, or moves on to
		// the car list.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdClicked) {
					WelcomeActivity.this.finish();
				} else {
					startAppActivity();
				}
			}
		}, 2500);
	}

	private void startAppActivity() {
		Intent intent = new Intent(this, CarInfoListActivity.class);
		startActivity(intent);
		// Finishing here means Back from the list does not return to this screen.
		finish();
	}

	public void createShortCut() {
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(com.velvivio.customviews.R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.ic_launcher); // 获取快捷键的图标
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				getApplicationContext(), WelcomeActivity.class));
		// 发送广播。OK
		sendBroadcast(shortcutIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_welcome_ad_jmp:
			// Pending callbacks are removed first so the delayed step cannot open the list a
			// second time after this tap.
			handler.removeCallbacksAndMessages(null);
			startAppActivity();
			break;
		}
	}

}
