/*
 * Custom LinearLayout row of five star image buttons inflated from a layout. Tapping the star at
 * index i reports a 1-based rating of i + 1 to the registered listener, then repaints the row so
 * the first i + 1 stars are filled.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torteren.car.secondhand.R;

import java.util.ArrayList;
import java.util.List;

public class StarList extends LinearLayout {

    List<ImageButton> buttonList;
    /**
     * Order matters: a button's index in this array becomes its tag, and so sets the rating it
     * reports.
     */
    int starResIdList[] = { R.id.combine_star_list_0, R.id.combine_star_list_1, R.id.combine_star_list_2,
            R.id.combine_star_list_3, R.id.combine_star_list_4 };
    StarListListener starListListener;

    public StarList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.combine_star_list, this, true);
        initView();
        initEvent();
    }

    private void initView() {
        buttonList = new ArrayList<ImageButton>();
        for (int i = 0; i < starResIdList.length; i++) {
            ImageButton button = (ImageButton) findViewById(starResIdList[i]);
            // The tag holds the 0-based index. The click handler adds one, so the five stars
            // report 1 through 5.
            button.setTag(i);
            buttonList.add(button);
        }
    }

    private void initEvent() {
        for (ImageButton button : buttonList) {
            button.setOnClickListener(onClickListener);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, a tap changes nothing, not even the star images.
            if (starListListener != null) {
                int position = ((Integer) view.getTag()) + 1;
                refreshButtonState(position);
                starListListener.onStarClick(position);
            }
        }
    };

    public void refreshButtonState(int position) {
        for (int i = 0; i < buttonList.size(); i++) {
            // Stars below position are filled and the rest are empty. Position 3 fills indices 0,
            // 1 and 2 and empties 3 and 4; position 0 empties all of them.
            if (i < position) {
                buttonList.get(i).setImageResource(R.drawable.icon_star_yes);
            } else {
                buttonList.get(i).setImageResource(R.drawable.icon_star_no);
            }
        }
    };

    public void setStarListListener(StarListListener starListListener) {
        this.starListListener = starListListener;
    }

    public interface StarListListener {
        public void onStarClick(int position);
    }

}
