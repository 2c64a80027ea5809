/*
 * Confirmation dialog for closing the account, showing its own tip and button texts on the
 * dialog_app_comom layout. A tap on either button closes the dialog and then hands the tapped view
 * to the listener, which tells the buttons apart by id.
 */
package core.lib.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvavex.psychologist.R;

import app.ui.decor.ViewClickListener;

/**
 * 确定注销弹窗: OK (R.id.tv_ok) goes to the listener, both buttons close the dialog.
 */
public class LogOffDialog extends Dialog {
    private ViewClickListener listener;

    public LogOffDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * May be set before or after the dialog is shown, because the click handler reads the field at
     * tap time.
     */
    public void setViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_comom);
        ((TextView) findViewById(R.id.tv_tip)).setText("账号注销后将无法恢复，确定注销吗？");
        ((TextView) findViewById(R.id.tv_ok)).setText("确定注销");
        ((TextView) findViewById(R.id.tv_cancel)).setText("取消");
        // Dismisses before calling the listener. With no listener set, a tap only closes the
        // dialog.
        View.OnClickListener click = v -> {
            dismiss();
            if (listener != null) listener.onClick(v);
        };
        findViewById(R.id.tv_ok).setOnClickListener(click);
        findViewById(R.id.tv_cancel).setOnClickListener(click);
    }
}
