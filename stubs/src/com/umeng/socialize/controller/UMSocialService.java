package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK (no registry serves it, and the social networks can't be reached here).
 * It keeps the content set for the next share; postShare reports on the main thread code 200 and records
 * the post when there is content with a link, and code 40000 when there is nothing to share.
 */
public class UMSocialService {
    public static final int CODE_OK = 200;
    public static final int CODE_NO_CONTENT = 40000;

    private String title, content, image, link;
    private final List<String> posted = new ArrayList<String>();
    private final Config config = new Config();

    public void setShareContent(String title, String content, String image, String link) {
        this.title = title;
        this.content = content;
        this.image = image;
        this.link = link;
    }

    public void postShare(Context context, final SHARE_MEDIA media, final SocializeListeners.SnsPostListener listener) {
        final boolean ok = content != null && !content.isEmpty() && link != null && !link.isEmpty();
        final SocializeEntity entity = new SocializeEntity(media + " " + title + " " + content + " " + link + " " + image);
        if (ok) {
            posted.add(entity.getContent());
        }
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(media, ok ? CODE_OK : CODE_NO_CONTENT, entity);
            }
        });
    }

    /** The shares that were posted, oldest first. */
    public List<String> getPosted() {
        return posted;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /** No single sign-on runs here, so no request code belongs to one. */
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }
}
