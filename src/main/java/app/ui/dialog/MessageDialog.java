/*
 * Shows a non-cancelable dialog with an optional title, a message and one or two buttons,
 * configured through chainable setters, and reports taps to ButtonListener. onCreate inflates the
 * layout, looks up the views, applies the stored settings and binds the clicks. show applies the
 * settings again, so changes made between shows reach the views. Taps leave dismissal to the
 * listener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavex.psychologist.R;

public class MessageDialog extends Dialog {
    private Button negativeButton;
    private Button positiveButton;
    private View dividerView;

    private ImageView iconView;
    private int iconResource = -1;
    private String title;
    private TextView titleView;
    private String message;
    private TextView messageView;
    private String positiveText;
    private String negativeText;
    private boolean singleButton = false;
    /**
     * Applied to the message text only; defaults to centered.
     */
    private int gravity = Gravity.CENTER;

    /**
     * Public and read at tap time, so it can be replaced while the dialog is showing.
     */
    public ButtonListener listener;

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    private void bindClicks() {
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPositive();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNegative();
            }
        });
    }

    private void findViews() {
        negativeButton = this.findViewById(R.id.negtive);
        positiveButton = this.findViewById(R.id.positive);
        titleView = this.findViewById(R.id.title);
        messageView = this.findViewById(R.id.message);
        dividerView = this.findViewById(R.id.column_line);
    }

    /**
     * Runs on every show, so each branch sets both states. A title that becomes empty is hidden,
     * and turning singleButton off brings back the negative button and the divider.
     */
    private void applyViews() {
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // A null or empty message keeps the TextView's previous text instead of clearing it.
        if (!TextUtils.isEmpty(this.message))
            messageView.setText(this.message);

        // Empty or null labels fall back to 确定 and 取消, so a label cleared after being set shows
        // the default.
        if (!TextUtils.isEmpty(this.positiveText))
            positiveButton.setText(this.positiveText);
        else
            positiveButton.setText("确定");

        if (!TextUtils.isEmpty(this.negativeText))
            negativeButton.setText(this.negativeText);
        else
            negativeButton.setText("取消");

        // Single-button mode hides both the negative button and the divider view, so onNegative
        // can no longer be triggered by a tap.
        if (this.singleButton) {
            dividerView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
        messageView.setGravity(this.gravity);
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getMessage() {
        return message;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSingleButton() {
        return singleButton;
    }

    public MessageDialog setIconResource(int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public MessageDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public MessageDialog setListener(ButtonListener btnListener) {
        this.listener = btnListener;
        return this;
    }

    public MessageDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public MessageDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.common_dialog_layout);
        this.setCanceledOnTouchOutside(false);

        // findViews has to come before applyViews and bindClicks, because both use the views it
        // looks up.
        findViews();
        applyViews();
        bindClicks();
        setCancelable(false);
    }

    @Override
    public void show() {
        // The first show runs onCreate inside super.show, so the settings are applied twice then.
        // Later shows depend on this call alone.
        super.show();

        applyViews();
    }

    public interface ButtonListener {
        void onNegative();

        void onPositive();
    }
}
