/*
 * Shows one posted car show in detail: it takes a TradeInfo from the app's shared intent-parameter
 * store, using the suffix passed in the launching Intent, and fills the title, comment text and a
 * swipeable image pager. If no show data arrives, it opens the car list and closes itself.
 * onCreate looks up views before binding data and setting listeners, because both later steps use
 * those view fields. The avatar is reloaded in every onResume, and either share control opens the
 * ShareActivity dialog, which builds its message with getShareMessage.
 */
package com.torteren.velvivio.activity.shaidan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.user.UserPageModifyActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.views.ExViewPager;
import com.torteren.velvivio.views.ExViewPagerAdapter;
import com.torteren.velvivio.web.entity.ShaidanInfo;
import com.torteren.velvivio.web.entity.TradeInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShaidanDetailActivity extends ShareActivity implements View.OnClickListener {

    ImageButton backBtn, shareBtn1;
    ImageView avatar;
    TextView titleTxt, commentTxt, shareBtn2;
    ExViewPager exViewPager;

    TradeInfo tradeInfo;
    ShaidanInfo shaidanInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shaidan_detail);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserAvatar();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back);
        shareBtn1 = (ImageButton) findViewById(R.id.share);
        avatar = (ImageView) findViewById(R.id.activity_shaidan_detail_avatar);
        titleTxt = (TextView) findViewById(R.id.activity_shaidan_detail_title);
        exViewPager = (ExViewPager) findViewById(R.id.activity_shaidan_detail_img_list);
        commentTxt = (TextView) findViewById(R.id.activity_shaidan_detail_comment);
        shareBtn2 = (TextView) findViewById(R.id.activity_shaidan_detail_share2);
    }

    private void initData() {
        String tradeInfoSuffix = this.getIntent().getStringExtra("tradeInfoSuffix");
        // The key is "trade_info" plus the Intent's suffix, and TradeListActivity stores it under
        // the same key with the car id as the suffix; for car id 42 both sides use the suffix
        // "42".
        tradeInfo = (TradeInfo) getApp().getIntentParams("trade_info", tradeInfoSuffix);

        if (tradeInfo != null && tradeInfo.getShow() != null) {
            shaidanInfo = tradeInfo.getShow();
            ImageAdapter imageAdapter = new ImageAdapter(shaidanInfo.getPic_list());
            exViewPager.setAdapter(imageAdapter);
            exViewPager.refresh();
            // Series and model names are joined with no space, then the price follows after a
            // space with 万 appended; series "A", model "B", price 12.5 gives "AB 12.5万".
            titleTxt.setText(tradeInfo.getSeries_name() + tradeInfo.getModel_name() + " " + tradeInfo.getDeal_price() + "万");
            commentTxt.setText(shaidanInfo.getContent());
        }
        else {
            // No show data passed in: fall back to the car list
            startActivity(new Intent(this, CarInfoListActivity.class));
            // Finishing here means Back from the car list does not return to an empty detail
            // screen.
            this.finish();
        }
    }

    private void refreshUserAvatar() {
        // Runs on every resume, so the image follows whatever avatar getUserInfo() reports when
        // the screen comes back into view.
        ImageLoaderManager.getLoader().displayImage(getUserInfo().getAvatar(), avatar);
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        shareBtn1.setOnClickListener(this);
        avatar.setOnClickListener(this);
        shareBtn2.setOnClickListener(this);
    }

    @Override
    protected ShareBuilder.ShareMessage getShareMessage(SHARE_MEDIA type, int mChosenIndex) {
        // shaidanInfo is set only in the branch of initData where show data exists; the other
        // branch finishes the activity.
        return shaidanInfo.getShare().toShareMessage(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;

        case R.id.share:
        // Both share controls share one branch, so they open the same dialog.
        case R.id.activity_shaidan_detail_share2:
            openShareDialog();
            break;

        case R.id.activity_shaidan_detail_avatar:
            PublicUtils.onEvent(this, "Slidebar_To_Myinformation");
            Intent intent = new Intent(this, UserPageModifyActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * Pages the show's image URLs; with two or more images it also builds one dot per image in the
     * layout's dot container and keeps the dot for the current page checked.
     */
    class ImageAdapter extends ExViewPagerAdapter {

        List<String> imgs;
        List<ImageView> dotList;
        LinearLayout dotContainer;

        public List<String> getImgs() {
            return imgs;
        }

        public ImageAdapter(List<String> imgs) {
            this.imgs = imgs;
            // Page indicator dots are only shown for two or more images
            if (this.getCount() >= 2) {
                // dotList is created only here, so with zero or one image it stays null and
                // onPageSelected must guard on the same count.
                dotContainer = (LinearLayout) findViewById(R.id.activity_shaidan_detail_img_list_dot);
                dotList = new ArrayList<ImageView>();

                for (int i = 0; i < getCount(); ++i) {
                    ImageView img = new ImageView(ShaidanDetailActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Layout margins are in pixels, so each dot sits 20 px right of the one before
                    // it.
                    lp.leftMargin = 20;
                    img.setLayoutParams(lp);
                    // The first dot starts checked because the pager starts on page 0.
                    img.setImageResource(i == 0 ? R.drawable.icon_dot_checked : R.drawable.icon_dot_check);
                    dotList.add(img);
                    dotContainer.addView(img);
                }
            }
        }

        @Override
        public int getCount() {
            // A null picture list counts as zero pages, which also means no dots are built.
            return imgs == null ? 0 : imgs.size();
        }

        @Override
        public View getView(ViewGroup container, View convertView, int position) {
            if (convertView == null) {
                // The item layout's root is cast to ImageView below, so that layout must have an
                // ImageView as its root.
                convertView = getLayoutInflater().inflate(R.layout.item_resize_image_view, null);
            }

            // Each URL is passed through Utils.addUrlParameters with "type=normal&wf=2" before
            // loading, both for new and recycled views.
            ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgs.get(position), "type=normal&wf=2"),
                    (ImageView) convertView);
            return convertView;
        }

        @Override
        protected void onPageSelected(int position) {
            // Re-checks the count because dotList exists only when two or more images were present
            // at construction.
            if (getCount() >= 2) {
                for (int i = 0; i < getCount(); ++i) {
                    ImageView img = dotList.get(i);
                    img.setImageResource(i == position ? R.drawable.icon_dot_checked : R.drawable.icon_dot_check);
                }
            }

        }
    }
}
