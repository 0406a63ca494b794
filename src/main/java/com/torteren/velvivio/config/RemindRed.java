/*
 * Holds badge state: a my-page flag, a pending publish-reminder flag, and that reminder's web URL.
 * Setting the reminder to true also raises the my-page flag, but clearing it leaves the my-page
 * flag unchanged.
 */
package com.torteren.velvivio.config;

/**
 * 小红点的显示应用类（包含了消息红点内部处理与二手车发布提醒显示的小红点内部处理）<br>
 * 这里只保存小红点，推送消息是否显示小红点的处理由内部处理<br>
 * 
 */
public class RemindRed {

    // 我的牛车 推送消息
    private boolean isMyPage = false;

    private boolean isMyPageWait = false;

    /**
     * Starts as an empty string, not null, so the getter returns non-null until a setter passes
     * null.
     */
    private String myPageWaitWapUrl = "";

    public boolean isMyPage() {
        return isMyPage;
    }

    public void setMyPage(boolean isMyPage) {
        this.isMyPage = isMyPage;
    }

    /**
     * 我的牛车里二手车发布提醒推送消息
     */
    public boolean isMyPageWait() {
        return isMyPageWait;
    }

    public void setMyPageWait(boolean isMyPageWait) {
        this.isMyPageWait = isMyPageWait;
        // 只要二手车发布提醒出现，我的牛车消息也显示推送小红点
        if (isMyPageWait)
            this.isMyPage = isMyPageWait;
    }

    /**
     * 获取推送的二手车发布提醒的URL
     */
    public String getMyPageWaitWapUrl() {
        return myPageWaitWapUrl;
    }

    public void setMyPageWaitWapUrl(String myPageWaitWapUrl) {
        this.myPageWaitWapUrl = myPageWaitWapUrl;
    }

}
