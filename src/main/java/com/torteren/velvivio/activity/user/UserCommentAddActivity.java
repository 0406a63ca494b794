/*
 * Collects a star rating and a text description for the business whose id came in the launching
 * intent, and submits them through UserCommentInterface. Both submit buttons run the same check
 * and request. The HttpListener callbacks dismiss the loading dialog shown before the request; on
 * success the comment is broadcast and the screen closes.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.fragment.StarList;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UserCommentInterface;

/**
 * 用户自定义评价
 */
public class UserCommentAddActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add_comment);
        initView();
        initData();
        initEvent();
    }

    private void initView(){
        backBtn = findViewById(R.id.back);
        submitBtn1 = findViewById(R.id.activity_user_add_comment_submit1);
        starList = findViewById(R.id.activity_user_add_comment_star);
        descriptionTxt = findViewById(R.id.activity_user_add_comment_description);
        submitBtn2= findViewById(R.id.activity_user_add_comment_submit2);
    }

    UserCommentInterface userCommentInterface;
    int                  bizId;
    private void initData(){
        // If the extra is missing, bizId is 0 and is still sent with the request.
        bizId = getIntent().getIntExtra("bizId", 0);
        userCommentInterface = new UserCommentInterface(listener,this);
    }

    StarList starList;
    /**
     * Stays 0 until a star is tapped; each tap overwrites it with the latest count.
     */
    int                  star;
    private void initEvent(){
        backBtn.setOnClickListener(this);
        submitBtn1.setOnClickListener(this);
        submitBtn2.setOnClickListener(this);

        starList.setStarListListener(new StarList.StarListListener() {
            @Override
            public void onStarClick(int starCount) {
                star = starCount;
            }
        });
    }

    HttpListener listener = new HttpListener() {
        @Override
        public void addUserCommentSuccess() {
            dismissNetLoadingDialog();
            showToast("评价成功");
            Intent intent = new Intent();
            intent.setAction("msg_comment_add");
            // The content is read from the EditText when the reply arrives, not taken from the
            // text that was submitted.
            intent.putExtra("content", descriptionTxt.getText().toString());
            intent.putExtra("star", star);
            sendBroadcast(intent);
            finish();
        }

        @Override
        public void addUserCommnetFailure(String errorMsg, int crmCode) {
            dismissNetLoadingDialog();
            // Shows a fixed retry message; the server's errorMsg is not displayed.
            showToast("提交失败，请重试");
        }
    };

    ImageButton backBtn;
    ImageButton submitBtn1;
    EditText    descriptionTxt;
    TextView submitBtn2;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.activity_user_add_comment_submit1:
            case R.id.activity_user_add_comment_submit2: {
                String content = descriptionTxt.getText().toString();
                // An empty description returns before the loading dialog opens. The rating is not
                // checked, so 0 is accepted.
                if (TextUtils.isEmpty(content)) {
                    showToast("请填写描述");
                    return;
                }
                showNetLoadingDialog("正在努力提交");
                userCommentInterface.requestAdd(bizId, content, star);
                break;
            }
        }
    }
}
