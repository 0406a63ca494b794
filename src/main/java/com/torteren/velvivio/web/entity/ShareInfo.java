/*
 * Holds the shared title, content, picture and link plus optional per-platform overrides, and
 * turns them into a ShareBuilder.ShareMessage for one SHARE_MEDIA platform. toShareMessage fills
 * the message with the shared fields first, then swaps in the chosen platform's ShareItem title
 * and content when those are non-empty; picture and link are never overridden.
 */
package com.torteren.velvivio.web.entity;

import android.text.TextUtils;

import com.torteren.velvivio.component.share.ShareBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareInfo {
	String title;
	String content;
	String pic;
	String link;

	/**
	 * One override per platform; any of them may be null, and toShareMessage then keeps the shared
	 * fields.
	 */
	ShareItem wx;
	ShareItem wx_circle;
	ShareItem weibo;
	ShareItem qzone;

	/**
	 * Example: title "A", wx title "B", wx content empty, platform WEIXIN gives title "B" and the
	 * shared content. For a platform other than the four listed, or a null item, the read inside
	 * the try throws and is caught, leaving all shared values in place.
	 */
	public ShareBuilder.ShareMessage toShareMessage(SHARE_MEDIA platform) {
		ShareBuilder.ShareMessage shareMessage = new ShareBuilder.ShareMessage();
		shareMessage.setSharePic(pic);
		shareMessage.setShareLink(link);
		shareMessage.setShareTitle(title);
		shareMessage.setShareContent(content);
		try {
			ShareItem selectItem = null;

			if (platform == SHARE_MEDIA.WEIXIN) {
				selectItem = wx;
			} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				selectItem = wx_circle;
			} else if (platform == SHARE_MEDIA.SINA) {
				selectItem = weibo;
			} else if (platform == SHARE_MEDIA.QZONE) {
				selectItem = qzone;
			}

			// TextUtils.isEmpty treats null and "" alike, so an empty override never blanks the
			// shared title or content.
			if (!TextUtils.isEmpty(selectItem.getTitle())) {
				shareMessage.setShareTitle(selectItem.getTitle());
			}

			if (!TextUtils.isEmpty(selectItem.getContent())) {
				shareMessage.setShareContent(selectItem.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareMessage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public ShareItem getWx() {
		return wx;
	}

	public void setWx(ShareItem wx) {
		this.wx = wx;
	}

	public ShareItem getWx_circle() {
		return wx_circle;
	}

	public void setWx_circle(ShareItem wx_circle) {
		this.wx_circle = wx_circle;
	}

	public ShareItem getWeibo() {
		return weibo;
	}

	public void setWeibo(ShareItem weibo) {
		this.weibo = weibo;
	}

	public ShareItem getQzone() {
		return qzone;
	}

	public void setQzone(ShareItem qzone) {
		this.qzone = qzone;
	}

	/**
	 * Carries only the title and content that may replace the shared ones for one platform.
	 */
	class ShareItem {
		String title;
		String content;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
