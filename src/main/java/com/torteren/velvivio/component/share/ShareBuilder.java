package com.torteren.velvivio.component.share;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

public class ShareBuilder {

	/**
	 * Puts the message into the controller for the next postShare. Without a message the
	 * content is cleared, so the post reports that there is nothing to share.
	 */
	public static void share(UMSocialService controller, Activity activity, ShareMessage msg) {
		if (msg == null) {
			controller.setShareContent(null, null, null, null);
		} else {
			controller.setShareContent(msg.shareTitle, msg.shareContent, msg.sharePic, msg.shareLink);
		}
	}

	/**
	 * Also parsed by Gson from the share JSON of a web page, so the field names are its keys.
	 */
	public static class ShareMessage {
		String shareTitle;
		String shareContent;
		String sharePic;
		String shareLink;

		public String getShareTitle() {
			return shareTitle;
		}

		public void setShareTitle(String shareTitle) {
			this.shareTitle = shareTitle;
		}

		public String getShareContent() {
			return shareContent;
		}

		public void setShareContent(String shareContent) {
			this.shareContent = shareContent;
		}

		public void setSharePic(String sharePic) {
			this.sharePic = sharePic;
		}

		public String getShareLink() {
			return shareLink;
		}

		public void setShareLink(String shareLink) {
			this.shareLink = shareLink;
		}
	}
}
