/*
 * Full-width dialog anchored to the bottom of the screen, with WeChat, Moments, copy and close
 * buttons. Platform and copy clicks report to the ShareDialogListener and then dismiss the dialog;
 * close only dismisses. The copy button's visibility is kept in showCopy and applied both when
 * onCreate builds the views and on any later setShowCopy call, so the flag can be set before or
 * after the dialog is shown.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvavex.psychologist.R;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private ShareDialogListener listener;
    /**
     * Kept apart from the view because copyLayout does not exist until onCreate runs initViews.
     */
    private boolean showCopy;
    /**
     * Null until initViews runs.
     */
    private RelativeLayout copyLayout;

    public ShareDialog(@NonNull Context context) {
        super(context, R.style.ShareDialog);
    }

    private void initViews() {
        RelativeLayout wechatLayout = findViewById(R.id.rl_wechate);
        RelativeLayout momentsLayout = findViewById(R.id.rl_wechat_moments);
        TextView closeView = findViewById(R.id.tv_close);
        closeView.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        momentsLayout.setOnClickListener(this);
        copyLayout = findViewById(R.id.rl_copy);
        copyLayout.setOnClickListener(this);
        if (showCopy) {
            copyLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the hidden copy button's space in the layout, unlike GONE.
            copyLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public void setShowCopy(boolean showCopy) {
        this.showCopy = showCopy;
        // Before onCreate the layout is still null, so the flag is only stored, and initViews
        // applies it later.
        if (copyLayout != null) {
            if (showCopy) {
                copyLayout.setVisibility(View.VISIBLE);
            } else {
                copyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wechate:
                // With no listener set, the platform and copy clicks do nothing at all, not even
                // dismiss.
                if (listener != null) {
                    listener.onPlatformSelected(ShareManager.TYPE_WECHAT);
                    dismiss();
                }
                break;
            case R.id.rl_wechat_moments:
                if (listener != null) {
                    listener.onPlatformSelected(ShareManager.TYPE_MOMENTS);
                    dismiss();
                }
                break;
            case R.id.rl_copy:
                if (listener != null) {
                    listener.onCopyClicked();
                    dismiss();
                }
                break;
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutInflater().inflate(R.layout.dialog_share, null));
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        WindowManager windowManager = getWindow().getWindowManager();


        // This call applies the attributes before they change; the width and gravity only take
        // effect through the second setAttributes below.
        getWindow().setAttributes(attributes);
        // Width of the default display in pixels, given to the window so the dialog spans the full
        // screen.
        int width = windowManager.getDefaultDisplay().getWidth();


        attributes.width = width;
        attributes.gravity = Gravity.BOTTOM; //设置对话框置底显示

        window.setAttributes(attributes);
        // Must come after setContentView, because findViewById only finds views in the inflated
        // layout.
        initViews();
    }

    /**
     * ShareManager.ShareParams supplies an anonymous implementation that carries on the share flow
     * after the user picks an option.
     */
    public interface ShareDialogListener {
        void onPlatformSelected(@ShareManager.ShareChannel int type);

        void onCopyClicked();
    }
}
