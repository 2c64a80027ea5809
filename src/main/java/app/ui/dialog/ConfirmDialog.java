/*
 * Shows a non-cancelable confirmation with a message and OK and cancel labels, set through
 * chainable setters, and forwards button taps to ConfirmListener. onCreate looks up the views,
 * applies the stored texts and binds the clicks. show applies the texts again, so values changed
 * after the first show appear on the next show call. Taps do not dismiss the dialog; the listener
 * has to do that.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvavex.psychologist.R;

/**
 * 确定弹窗
 */
public class ConfirmDialog extends Dialog {
    private View divider;
    private String message;
    private TextView messageView;
    private String okText;
    private TextView okView;
    private String cancelText;
    private TextView cancelView;

    public ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    private void bindClicks() {
        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConfirmDialog.this.listener != null)
                    listener.onOk();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConfirmDialog.this.listener != null)
                    listener.onCancel();
            }
        });
    }

    private void findViews() {
        //按钮
        cancelView = this.findViewById(R.id.tv_cancel);
        okView = this.findViewById(R.id.tv_ok);
        messageView = this.findViewById(R.id.tv_tip);
    }

    /**
     * A null or empty message keeps the text the TextView already holds, so clearing a message
     * that was shown earlier does not blank it. Empty button labels fall back to 确定 and 取消.
     */
    private void applyTexts() {
        if (!TextUtils.isEmpty(this.message))
            messageView.setText(this.message);

        if (!TextUtils.isEmpty(this.okText))
            okView.setText(this.okText);
        else
            okView.setText("确定");

        if (!TextUtils.isEmpty(this.cancelText))
            cancelView.setText(cancelText);
        else
            cancelView.setText("取消");
    }

    public String getMessage() {
        return message;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getOkText() {
        return okText;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialog setListener(ConfirmListener btnListener) {
        this.listener = btnListener;
        return this;
    }

    public ConfirmDialog setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_app_comom);
        this.setCanceledOnTouchOutside(false);

        findViews();
        applyTexts();
        bindClicks();
        setCancelable(false);
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so the texts are applied twice. Later shows
        // rely on this call alone to refresh the views.
        super.show();

        applyTexts();
    }

    public interface ConfirmListener {
        void onOk();
        void onCancel();
    }
}
