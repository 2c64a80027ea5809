package app.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

    /**
     * The application context keeps the toast from holding on to an activity that may be
     * finishing.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** For failures; shown the same way as any other toast. */
    public static void showErrorToast(Context context, String msg) {
        showToast(context, msg);
    }
}
