/*
 * Shows a non-cancelable consent dialog whose message names the app twice and contains two
 * tappable document titles, and reports the user's choice through AgreementListener. onCreate
 * inflates the layout, then initViews builds the spanned message and looks up the buttons, then
 * bindListeners wires those buttons. The buttons must exist before listeners can be attached to
 * them. The spans and buttons read the listener field at tap time, so it can be set before or
 * after the dialog is shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvavex.psychologist.R;

/**
 * 此弹窗用于协议展示
 */
public class AgreementDialog extends Dialog {

    private Button negativeButton;
    private Button positiveButton;
    private TextView messageView;

    public AgreementListener listener;

    public AgreementDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Resolves the app's label resource id from the package info. Any exception is printed and
     * gives null, including a label declared as plain text, whose labelRes is 0 and cannot be
     * resolved by getString.
     */
    private String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }

                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the agree button, this button dismisses the dialog before it notifies the
                // listener.
                dismiss();

                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
    }

    private void initViews() {
        messageView = findViewById(R.id.message);

        String appName = getAppName(getContext());
        // The span offsets below count characters in this text. 68 fixed characters come before
        // 《隐私政策》, each bracketed title is 6 characters, and one 、 separates the two titles. With a
        // 4-character app name, the first link covers 76 to 82 and the second covers 83 to 89.
        // Rewording this text means recounting those offsets.
        SpannableString messageSpannable = new SpannableString(
                "感谢您选择" + appName + "！\n我们十分重视您的个人信息和隐私保护，我们将竭尽全力保护您的相关信息。为了更好的保障您的利益，在您使用"
                        + appName + "APP之前，请认真阅读《隐私政策》、《用户协议》全部条款，您同意并接受全部条款再使用我们的服务");

        //点击链接
        messageSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    // Passes 1 for the first title, 《隐私政策》; the second span passes 2 for 《用户协议》.
                    listener.onLinkClick("1");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#1677FF"));
            }
        }, appName.length() * 2 + 68, appName.length() * 2 + 68 + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        messageSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onLinkClick("2");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#1677FF"));
            }
        }, appName.length() * 2 + 68 + 7, appName.length() * 2 + 68 + 7 + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        messageView.setText(messageSpannable);
        // LinkMovementMethod delivers taps on the text to the ClickableSpans; without it the links
        // would not respond.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());//添加监听

        negativeButton = findViewById(R.id.negtive);
        positiveButton = findViewById(R.id.positive);

        negativeButton.setText("不同意");
        positiveButton.setText("同意并继续");
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    public interface AgreementListener {

        void onAgree();

        void onDisagree();

        void onLinkClick(String jumpType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_agreement);

        initViews();

        bindListeners();
        // Neither outside taps nor the back key close the dialog, so the user leaves it through
        // one of the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * A span that makes no drawing changes and ignores clicks. Its private constructor lets only
     * AgreementDialog's own code create it.
     */
    public class PlainClickableSpan extends ClickableSpan {
        private PlainClickableSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {

        }
    }
}
