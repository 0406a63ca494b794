/*
 * Lays out a list of AppearanceItem labels as wrapped rows of inflated tag views, starting a new
 * horizontal row when the next label would push the row past mMaxWidth. Callers set the list, the
 * maximum width and the layout and text view ids, then call reInitView to rebuild. Each tag's
 * click is forwarded with its list index to the registered onClickTextViewItem.
 */
package com.torteren.velvivio.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.utils.DensityUtil;
import com.torteren.velvivio.web.entity.AppearanceItem;

import java.util.List;

/**
 * 多行文本显示的Widget，标签点击事件由外部统一控制.
 */
public class MoreLineLinearLayout extends LinearLayout {

    // 显示的文本列表
    private List<AppearanceItem> mTextList;

    // 最大显示的宽度
    private int mMaxWidth;

    // 用来显示文本的Activity
    private Activity mActivity;

    // 文本view布局id
    private int mLayoutId;

    // 文本ID
    private int mTextViewId;

    // 控制标签点击的接口
    public interface onClickTextViewItem {
        /**
         * postion is the index into the list given to setTextList.
         */
        void clickItem(TextView textView , int postion);
    }

    private onClickTextViewItem monClickTextViewItem;

    public MoreLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置文本列表.
     */
    public void setTextList(List<AppearanceItem> textList) {
        mTextList = textList;
    }

    /**
     * Row width limit in pixels, compared with the running total of label text widths, paddings
     * and margins.
     */
    public void setMaxWidth(int mMaxWidth) {
        this.mMaxWidth = mMaxWidth;
    }

    /**
     * 设置显示文本的view.
     *
     * @param resLayoutId
     *            布局文件
     * @param textViewId
     *            标签对应的textView的id
     */
    public void setView(Activity activity, int resLayoutId, int textViewId) {
        this.mActivity = activity;
        this.mLayoutId = resLayoutId;
        this.mTextViewId = textViewId;
    }

    /**
     * 设置标签点击事件.
     */
    public void setOnClickTextViewItem(onClickTextViewItem onclick) {
        this.monClickTextViewItem = onclick;
    }

    /**
     * 重新创建view，当文本列表变动时调用.
     */
    public void reInitView() {
        // Rows are rebuilt from scratch, so earlier rows and their listeners are dropped.
        removeAllViews();
        int nIndex = 0;
        // 最大行宽
        int maxLayoutWidth;
        // Each pass builds one row; nIndex is left on the first item that did not fit.
        while (nIndex < mTextList.size()) {
            maxLayoutWidth = 0;
            LinearLayout.LayoutParams params;
            LinearLayout hotwords_line = new LinearLayout(getContext());
            hotwords_line.setOrientation(LinearLayout.HORIZONTAL); // 设置为水平方向
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each row sits 5 dp below the one before it.
            params.setMargins(0, DensityUtil.dip2px(getContext(),5), 0, 0);
            hotwords_line.setLayoutParams(params);

            // 填加一行标签
            for (int j = nIndex; j < mTextList.size(); j++, nIndex++) {
                // item布局
                LinearLayout hotword_item = (LinearLayout) mActivity
                        .getLayoutInflater().inflate(mLayoutId, null);
                // The inflated layout's root must be a LinearLayout holding a TextView with
                // mTextViewId; that TextView's layout params are read below as LinearLayout
                // params.
                TextView text_hotword = (TextView) hotword_item
                        .findViewById(mTextViewId);


                // Items that fail the check get the fail shape; the rest keep the background from
                // the layout.
                if(!mTextList.get(j).isOk()){
                    text_hotword.setBackgroundResource(R.drawable.shape_check_fail);
                }



                text_hotword.setText(mTextList.get(j).getName());
                // The list index stored here is what clickListener hands back to the callback.
                text_hotword.setTag(j);
                text_hotword.setOnClickListener(clickListener);

                // 获取标签元素的左右外边距
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) text_hotword
                        .getLayoutParams();
                // Margins are counted first; the float text width below is truncated when added to
                // this int total.
                maxLayoutWidth += p.leftMargin + p.rightMargin;

                TextPaint tp = text_hotword.getPaint();

                // 计算文字宽度
                float fFontLength = tp.measureText(mTextList.get(j).getName())
                        + text_hotword.getPaddingLeft()
                        + text_hotword.getPaddingRight();
                // 累计宽度，如果大于mMaxWidth，换行显示
                maxLayoutWidth += fFontLength;
                // The first label of a row is always added even if wider than mMaxWidth, so each
                // pass uses up at least one item and the loop ends. Breaking skips j++ and
                // nIndex++, so the label that overflowed starts the next row. Example: with
                // mMaxWidth 300 and labels 120 wide, two fit (240) and the third, reaching 360,
                // opens row two.
                if (maxLayoutWidth > mMaxWidth && hotwords_line.getChildCount() > 0) {
                    break;
                } else {
                    // 宽度足够，添加一个元素
                    hotwords_line.addView(hotword_item);
                }
            }
            // 添加该行
            this.addView(hotwords_line);
        }

    }

    /**
     * 处理点击事件.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (monClickTextViewItem != null) {
                TextView textView = (TextView) v;
                // The tag is the Integer index set in reInitView.
                int tag = (Integer) textView.getTag();//获取该控件的索引
                monClickTextViewItem.clickItem(textView,tag);
            }
        }
    };

}
