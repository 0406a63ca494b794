/*
 * Builds a dialog for one inspected part: its name, a tappable picture and a description box, with
 * every user action passed on to the onCtrlDialog listener. The name-only constructor finds and
 * wires the views. The descriptor constructor chains to it and then fills in the saved description
 * and picture. The dialog does not pick pictures itself; after clickImage the caller can call
 * setImageView or clearImageView, and it reads the text through getDesInputStr.
 */
package com.torteren.velvivio.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.web.entity.CarComponentDescriptor;

/**
 * 车况检查中一个部件的图片和描述. 点击图片、提交、取消都交给onCtrlDialog处理.
 */
public class AppearanceCheckDialog extends Dialog implements View.OnClickListener {

    TextView title;
    ImageView image;
    EditText desInput;
    TextView commitBtn;
    TextView cancelBtn;

    public interface onCtrlDialog {
        void clickImage();
        void clickCommit();
        void clickCancel();
    }

    onCtrlDialog listener;

    /**
     * 已填写的部件: 显示已有的图片和描述.
     */
    public AppearanceCheckDialog(Context context, int theme, CarComponentDescriptor descriptor, onCtrlDialog listener) {
        // Chaining first is required, because the views filled below are only looked up in the
        // other constructor.
        this(context, theme, descriptor.getP_name(), listener);
        desInput.setText(descriptor.getDescription());
        // A local path takes precedence; the remote link is loaded only when no local path is set.
        if (!TextUtils.isEmpty(descriptor.getP_Local())) {
            setImageView(descriptor.getP_Local());
        } else if (!TextUtils.isEmpty(descriptor.getP_link())) {
            ImageLoaderManager.getLoader().displayImage(descriptor.getP_link(), image);
        }
    }

    public AppearanceCheckDialog(Context context, int theme, String name, onCtrlDialog listener) {
        super(context, theme);
        // The layout must be set before findViewById, or every lookup below returns null.
        setContentView(R.layout.dialog_appearance_check);
        this.listener = listener;
        title = (TextView) findViewById(R.id.dialog_appearance_check_title);
        image = (ImageView) findViewById(R.id.dialog_appearance_check_image);
        desInput = (EditText) findViewById(R.id.dialog_appearance_check_des);
        commitBtn = (TextView) findViewById(R.id.dialog_appearance_check_commit);
        cancelBtn = (TextView) findViewById(R.id.dialog_appearance_check_cancel);
        title.setText(name);
        image.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // 返回键关闭与取消相同
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppearanceCheckDialog.this.listener.clickCancel();
            }
        });
    }

    public void setImageView(String path) {
        image.setImageBitmap(ImageUtil.getFileBitmap(path, 200));
    }

    public void clearImageView() {
        image.setImageResource(R.drawable.add_image);
    }

    public String getDesInputStr() {
        // Reads the live text, so it includes any edits made since the dialog opened.
        return desInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_appearance_check_image:
                listener.clickImage();
                break;
            case R.id.dialog_appearance_check_commit:
                // The dialog is already closed when clickCommit runs; dismiss does not fire the
                // cancel listener, so no clickCancel follows a commit.
                dismiss();
                listener.clickCommit();
                break;
            case R.id.dialog_appearance_check_cancel:
                // cancel rather than dismiss, so the cancel listener runs and clickCancel is
                // called the same way as for the back key.
                cancel();
                break;
            default:
                break;
        }
    }
}
