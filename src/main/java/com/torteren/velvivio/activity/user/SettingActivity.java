/*
 * Settings screen made of clickable rows, all handled by one listener that dispatches on the view
 * id. SettingCtrl supplies the version name and cache size and performs the version check and the
 * market call. Sharing goes through the inherited openShareDialog, with the message supplied by
 * getShareMessage. Some rows report a named event through PublicUtils before acting, and other
 * rows simply start another activity.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.torteren.velvivio.ctrl.SettingCtrl;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 设置
 *
 */
public class SettingActivity extends ShareActivity {
    /**
     * The controller must exist before initValue reads from it. Views are bound before listeners
     * are attached.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_setting );
        mCtrl = new SettingCtrl( this );
        initView();
        initEvent();
        initValue();
    }

    ImageButton   mBackButton;

    TextView      mNavigationTitle;

    ImageButton   mNextBtn;

    private SettingCtrl mCtrl;

    private void initView() {
        mNavigationTitle = (TextView) findViewById( R.id.layout_navigation_bar_text );
        mNavigationTitle.setText( getText( R.string.user_setting ) );

        mNextBtn = (ImageButton) findViewById( R.id.layout_navigation_bar_next );
        // This screen has no submit action, so the navigation next button is hidden.
        mNextBtn.setVisibility( View.GONE );

        mBackButton = (ImageButton) findViewById( R.id.layout_navigation_bar_back );

        mVersionLayout = (RelativeLayout) findViewById( R.id.activity_setting_version );

        mShareLayout = (RelativeLayout) findViewById( R.id.activity_setting_share );

        mFavoriteApp = (RelativeLayout) findViewById( R.id.activity_setting_favorite_app );

        mCommentLayout = (RelativeLayout) findViewById( R.id.activity_setting_comment );

        mFeedbackLayout = (RelativeLayout) findViewById( R.id.activity_setting_feedback );

        mAboutLayout = (RelativeLayout) findViewById( R.id.activity_setting_about );

        mCleanCacheLayout = (RelativeLayout) findViewById( R.id.activity_setting_clear_cache );

        mVersionName = (TextView) findViewById( R.id.activity_setting_version_name );

        mCacheSize = (TextView) findViewById( R.id.activity_setting_clean_cache_size );
    }

    private RelativeLayout mVersionLayout;

    private RelativeLayout mShareLayout;

    private RelativeLayout mFavoriteApp;

    private RelativeLayout mCommentLayout;

    private RelativeLayout mFeedbackLayout;

    private RelativeLayout mAboutLayout;

    private RelativeLayout mCleanCacheLayout;

    private TextView       mVersionName;

    private TextView       mCacheSize;

    /**
     * Every row and the back button share clickListener; the hidden next button gets none.
     */
    private void initEvent() {
        mVersionLayout.setOnClickListener( clickListener );
        mShareLayout.setOnClickListener( clickListener );
        mFavoriteApp.setOnClickListener( clickListener );
        mCommentLayout.setOnClickListener( clickListener );
        mFeedbackLayout.setOnClickListener( clickListener );
        mAboutLayout.setOnClickListener( clickListener );
        mCleanCacheLayout.setOnClickListener( clickListener );
        mBackButton.setOnClickListener( clickListener );

    }

    /**
     * Fills both value labels once at creation. After that, only the clear-cache row refreshes the
     * cache label.
     */
    private void initValue() {
        mVersionName.setText( mCtrl.getVersionName() );
        mCacheSize.setText( mCtrl.getCache() );
    }

    // 用户点击
    View.OnClickListener clickListener = new View.OnClickListener() {

                                      @Override
                                      public void onClick( View v ) {
                                          switch ( v.getId() ) {
                                          case R.id.activity_setting_version:
                                              // Only the version, share and clear-cache rows
                                              // report an event, each with its own fixed name.
                                              PublicUtils.onEvent( SettingActivity.this,
                                                      "MySetting_Click_Version" );
                                              mCtrl.checkVersion();
                                              break;
                                          case R.id.activity_setting_share:
                                              PublicUtils.onEvent( SettingActivity.this,
                                                      "MySetting_Click_Appshare" );
                                              openShareDialog();
                                              break;
                                          case R.id.activity_setting_favorite_app:
                                              startActivity( new Intent( SettingActivity.this,
                                                      AppAdsActivity.class ) );
                                              break;
                                          case R.id.activity_setting_comment:
                                              mCtrl.goMarket( SettingActivity.this );
                                              break;

                                          case R.id.activity_setting_feedback:
                                              startActivity( new Intent( SettingActivity.this,
                                                      FeedbackActivity.class ) );
                                              break;
                                          case R.id.activity_setting_about:
                                              startActivity( new Intent( SettingActivity.this,
                                                      AboutActivity.class ) );
                                              break;
                                          case R.id.activity_setting_clear_cache:
                                              PublicUtils.onEvent( SettingActivity.this,
                                                      "MySetting_Click_Clearmomery" );
                                              // Clears the image loader's cache, stores "0" in the
                                              // controller, then reads the value back. The label
                                              // therefore shows whatever getCache returns after
                                              // the reset.
                                              ImageLoaderManager.getInstance().clear();
                                              showToast( "缓存已清除" );
                                              mCtrl.setCache( "0" );
                                              mCacheSize.setText( mCtrl.getCache() );
                                              break;
                                          case R.id.layout_navigation_bar_back:
                                              finish();
                                              break;
                                          default:
                                              break;

                                          }

                                      }
                                  };

    private HttpListener httpListener = new HttpListener() {};

    /**
     * Ignores customType and builds the message for the chosen platform from the app_share entry
     * of the config object.
     */
    @Override
    protected ShareBuilder.ShareMessage getShareMessage( SHARE_MEDIA type , int customType) {
        return getConfigObj().getApp_share().toShareMessage( type );
    }

    /**
     * Returns the controller created in onCreate, which is null before onCreate runs.
     */
    public SettingCtrl getCtrl() {
        return mCtrl;
    }

}
