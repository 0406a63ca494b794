/*
 * Gives activities a share panel with four platform buttons and posts a message to the chosen
 * platform through one Umeng social controller. Subclasses supply the content in getShareMessage
 * for each platform and custom value, and can react through onShareSuccess and onShareComplete. A
 * tap on a panel button passes its customType to share, which builds the message, posts it and
 * reports the result. onActivityResult forwards SSO login results to the same controller.
 */
package com.torteren.velvivio.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

public abstract class ShareActivity extends BaseActivity {

	/**
	 * Obtained once per activity instance and used both to post in share and to look up SSO
	 * handlers in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	/**
	 * Passed by the no-argument openShareDialog, so subclasses see -1 in getShareMessage when no
	 * custom value was given.
	 */
	protected static int DEFAULT_SHARE_CUSTOM_TYPE = -1;

	/**
	 * Show share panel.
	 */
	@TargetApi(11)
	protected void openShareDialog() {
		openShareDialog(DEFAULT_SHARE_CUSTOM_TYPE);
	}

	protected abstract ShareBuilder.ShareMessage getShareMessage(
			SHARE_MEDIA shareMedia, int customParam);

	protected void openShareDialog(final int customType) {
		View shareContainer = getLayoutInflater().inflate(
				R.layout.item_share_panel, null);
		ImageButton shareWx = (ImageButton) shareContainer
				.findViewById(R.id.share_wx);
		ImageButton shareWb = (ImageButton) shareContainer
				.findViewById(R.id.share_wb);
		ImageButton shareWxCircle = (ImageButton) shareContainer
				.findViewById(R.id.share_wxcircle);
		ImageButton shareQq = (ImageButton) shareContainer
				.findViewById(R.id.share_qq);

		// The dialog is shown before the listeners are attached. All four buttons share one
		// listener, which closes the dialog after any tap.
		final AlertDialog dialog = (new AlertDialog.Builder(this,
				R.style.shareDialog)).create();
		dialog.setView(shareContainer, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		View.OnClickListener shareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps each button id to its SHARE_MEDIA constant. customType is captured from the
				// enclosing call and reaches getShareMessage unchanged.
				switch (v.getId()) {
				case R.id.share_wx:
					share(SHARE_MEDIA.WEIXIN, customType);
					break;
				case R.id.share_wb:
					share(SHARE_MEDIA.SINA, customType);
					break;
				case R.id.share_wxcircle:
					share(SHARE_MEDIA.WEIXIN_CIRCLE, customType);
					break;
				case R.id.share_qq:
					share(SHARE_MEDIA.QZONE, customType);
					break;
				}
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		};

		shareWx.setOnClickListener(shareClickListener);
		shareWb.setOnClickListener(shareClickListener);
		shareWxCircle.setOnClickListener(shareClickListener);
		shareQq.setOnClickListener(shareClickListener);
	}

	/**
	 * Share to specified platform
	 * 
	 * @param share_media
	 *            media type.
	 */
	protected void share(SHARE_MEDIA share_media, int customType) {
		ShareBuilder.ShareMessage msg = getShareMessage(share_media, customType);
		// The message is handed to ShareBuilder with this controller before postShare, so both
		// calls work on the same controller for the chosen platform.
		ShareBuilder.share(mController, this, msg);
		mController.postShare(this, share_media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Only code 200 counts as success and any other code is logged. onShareComplete
				// runs after either branch.
				if (eCode == 200) {
					// share success
					onShareSuccess();
				} else {
					Log.d("test", "share fail!" + eCode);
				}

				onShareComplete();

			}
		});
	}

	/**
	 * Empty hooks for subclasses: onShareSuccess fires only for code 200, and onShareComplete
	 * fires for every reported result.
	 */
	protected void onShareSuccess() {
	}

	protected void onShareComplete() {
	}

	/** 使用SSO授权必须添加如下代码 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler is looked up by request code. A result whose code has no handler gets null
		// here and is not forwarded.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
