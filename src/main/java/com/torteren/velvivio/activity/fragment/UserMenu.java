/*
 * Side menu panel that shows either a logged-out placeholder or a user's avatar, name and summary,
 * plus a menu list whose layout depends on the user type. It also slides, scales and fades its
 * container between hidden and shown. init must run once before anything else, because it binds
 * the fixed views and stores the shared click listener. updateUserInfo then rebuilds the menu list
 * and rebinds its buttons to that same listener, so hideRedDot and showRedDot work only after it.
 * transform maps a progress from 0 (hidden) to 1 (shown) onto the container, either applied at
 * once or animated over defaultDuration.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.views.BounceScrollView;
import com.torteren.velvivio.web.entity.UserInfo;

public class UserMenu extends FrameLayout {

    View container;
    LinearLayout emptyContainer;
    LinearLayout userInfoContainer;
    ImageView avatar;
    ImageView niurenFlag;
    TextView nameTxt;
    TextView descriptionTxt;
    BounceScrollView menuContainer;
    TextView settingBtn;
    TextView toolBtn;

    LinearLayout carInfoContainer;
    TextView consultBtn;
    TextView buyBtn;
    TextView carInfoBtn;
    TextView commentBtn;
    TextView focusBtn;
    TextView favorBtn;

    LinearLayout tradeContainer;
    TextView tradeBtn;
    TextView exclusiveBtn;
    TextView essenceBtn;
    ImageView redDot;
    TextView hotspotBtn;

    /**
     * Guards init so repeated calls neither rebind views nor replace the listener.
     */
    boolean isInit;
    float containerWidth;
    float containerHeight;
    Context context;
    /**
     * Updated only when a transform ends exactly at 0 or 1, so any progress in between keeps the
     * last settled value.
     */
    boolean isShow = false;
    int defaultDuration = 200;
    /**
     * Container scale when fully hidden; it grows linearly to 1 as progress reaches 1.
     */
    float minScale = 0.8f;
    /**
     * Horizontal offset when hidden, as a fraction of the container width; a negative value moves
     * it left.
     */
    float defaultXTrans = (-0.3f);

    View.OnClickListener onClickListener;

    public UserMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.combine_usermenu, this, true);
    }

    public void init(float width, float height, View.OnClickListener onClickListener) {
        // Later calls are ignored, even with a different listener or size.
        if (!isInit) {
            initView();
            // Stored because initMenuListEvent, which runs on every updateUserInfo, needs the same
            // listener for the rebuilt buttons.
            this.onClickListener = onClickListener;
            this.containerWidth = width;
            // The panel starts in the logged-out state until updateUserInfo supplies a user.
            userInfoContainer.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            initEvent(onClickListener);
            isInit = true;
        }
    }

    public void updateUserInfo(UserInfo userInfo) {
        updateUserInfo(userInfo, true);
    }

    public void updateUserInfo(UserInfo userInfo, boolean isLogin) {
        // This runs even when isLogin is false, so userInfo must be non-null in both branches. It
        // replaces the menu views, so it must come before the listener binding and the container
        // visibility changes below.
        initMenuList(userInfo);
        initMenuListEvent();

        if (!isLogin) {
            userInfoContainer.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            carInfoContainer.setVisibility(View.GONE);
        } else {
            ImageLoaderManager
                    .getLoader()
                    .displayImage(Utils.addUrlParameters(userInfo.getAvatar(), "type=u200&wf=2"), avatar);
            // The badge shows only for TYPE_BIZ users.
            niurenFlag.setVisibility(userInfo.getUser_type() == UserInfo.TYPE_BIZ ? View.VISIBLE : View.GONE);
            nameTxt.setText(userInfo.getName());
            descriptionTxt.setText((userInfo.getSummary()));
            userInfoContainer.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            // The car info section is hidden for TYPE_USER and shown for every other type. The
            // trade section below is hidden only for TYPE_NIU_XIAO_ER.
            if (userInfo.getUser_type() == UserInfo.TYPE_USER) {
                carInfoContainer.setVisibility(View.GONE);
            } else {
                carInfoContainer.setVisibility(View.VISIBLE);
            }

            if (userInfo.getUser_type() == UserInfo.TYPE_NIU_XIAO_ER) {
                tradeContainer.setVisibility(View.GONE);
            } else {
                tradeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        container = findViewById(R.id.combine_usermenu_container);
        emptyContainer = (LinearLayout) findViewById(R.id.combine_usermenu_empty);
        userInfoContainer = (LinearLayout) findViewById(R.id.combine_usermenu_user);
        avatar = (ImageView) findViewById(R.id.combine_usermenu_avatar);
        niurenFlag = (ImageView) findViewById(R.id.combine_usermenu_niuren);
        nameTxt = (TextView) findViewById(R.id.combine_usermenu_name);
        descriptionTxt = (TextView) findViewById(R.id.combine_usermenu_description);
        menuContainer = (BounceScrollView) findViewById(R.id.combine_usermenu_list);
        settingBtn = (TextView) findViewById(R.id.combine_usermenu_setting);
        toolBtn = (TextView) findViewById(R.id.combine_usermenu_tool);
    }

    private void initMenuList(UserInfo userInfo) {
        // The old menu is removed first so that repeated updates don't stack menus in the scroll
        // view.
        menuContainer.removeAllViews();
        int layoutID = userInfo.getUser_type() == UserInfo.TYPE_USER ? R.layout.item_combine_usermenu_user
                : R.layout.item_combien_usermenu_biz;
        LinearLayout innerMenuContainer = (LinearLayout) LayoutInflater.from(context).inflate(layoutID, null);
        menuContainer.addView(innerMenuContainer);

        // These lookups search the whole view tree, so they find the views of the menu just added.
        // Each update reassigns them to the new instances.
        carInfoContainer = (LinearLayout) findViewById(R.id.combine_usermenu_carinfo_container);
        consultBtn = (TextView) findViewById(R.id.combine_usermenu_consult);
        buyBtn = (TextView) findViewById(R.id.combine_usermenu_buy);
        carInfoBtn = (TextView) findViewById(R.id.combine_usermenu_carinfo);
        commentBtn = (TextView) findViewById(R.id.combine_usermenu_comment);
        focusBtn = (TextView) findViewById(R.id.combine_usermenu_focus);
        favorBtn = (TextView) findViewById(R.id.combine_usermenu_favor);

        tradeContainer = (LinearLayout) findViewById(R.id.combine_usermenu_trade_container);
        tradeBtn = (TextView) findViewById(R.id.combine_usermenu_trade);
        exclusiveBtn = (TextView) findViewById(R.id.combine_usermenu_exclusive);
        essenceBtn = (TextView) findViewById(R.id.combine_usermenu_essence);
        redDot = (ImageView) findViewById(R.id.combine_usermenu_exclusive_dot);

        hotspotBtn = (TextView) findViewById(R.id.combine_usermenu_hotspot);
    }

    private void initEvent(View.OnClickListener onClickListener) {
        // Only the fixed views are bound here. The menu buttons are rebound in initMenuListEvent
        // because their views are recreated on each update.
        userInfoContainer.setOnClickListener(onClickListener);
        settingBtn.setOnClickListener(onClickListener);
        toolBtn.setOnClickListener(onClickListener);
    }

    private void initMenuListEvent() {
        consultBtn.setOnClickListener(onClickListener);
        buyBtn.setOnClickListener(onClickListener);
        carInfoBtn.setOnClickListener(onClickListener);
        commentBtn.setOnClickListener(onClickListener);
        focusBtn.setOnClickListener(onClickListener);
        favorBtn.setOnClickListener(onClickListener);
        tradeBtn.setOnClickListener(onClickListener);
        exclusiveBtn.setOnClickListener(onClickListener);
        essenceBtn.setOnClickListener(onClickListener);
        hotspotBtn.setOnClickListener(onClickListener);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Depends on redDot, which only updateUserInfo sets.
     */
    public void hideRedDot() {
        redDot.setVisibility(View.GONE);
    }

    public void showRedDot() {
        redDot.setVisibility(View.VISIBLE);
    }

    public void transfromLeft() {
        transform(0, defaultDuration);
        isShow = false;
    }

    public void transfromRight() {
        transform(1, defaultDuration);
        isShow = true;
    }

    public void transform(float transProgress) {
        // A zero duration applies the given progress immediately, without animating.
        transform(transProgress, 0);
    }

    public void transform(float transProgress, int duration) {
        // Linear interpolation from hidden to shown. For progress 0.5 and a 1000 px wide
        // container: scale = 0.8 + 0.2 × 0.5 = 0.9, tranX = (-0.3 + 0.3 × 0.5) × 1000 = -150 px,
        // and alpha = 0.5. Progress 0 gives 0.8, -300 px and alpha 0.
        float scale = minScale + (1 - minScale) * transProgress;
        float tranX = defaultXTrans + (-defaultXTrans) * transProgress;
        // Uses the laid-out width, so before layout the width is 0 and no offset is applied.
        tranX = tranX * container.getWidth();

        ObjectAnimator xTrans = ObjectAnimator.ofFloat(container, "translationX", tranX);
        ObjectAnimator xScale = ObjectAnimator.ofFloat(container, "scaleX", scale);
        ObjectAnimator yScale = ObjectAnimator.ofFloat(container, "scaleY", scale);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", transProgress);

        xTrans.setDuration(duration);
        xScale.setDuration(duration);
        yScale.setDuration(duration);
        alpha.setDuration(duration);

        // All four animators are chained with "with", so they start together.
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(xTrans);
        animSet.play(xScale).with(xTrans);
        animSet.play(yScale).with(xScale);
        animSet.play(alpha).with(xScale);
        animSet.start();

        // The comparison is exact, so only the exact endpoints 0 and 1 change isShow.
        if (transProgress == 0) {
            isShow = false;
        } else if (transProgress == 1) {
            isShow = true;
        }
    }
}
