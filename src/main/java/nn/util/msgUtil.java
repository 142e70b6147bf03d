/*
 * Shows short toasts in custom colours: the first form uses red text on a yellow background, and
 * the second takes the text and background colours as ARGB ints. Colouring needs the toast's own
 * view, and each step checks it for null, so when there is no view the toast still shows in the
 * default style.
 */
package nn.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class msgUtil {
    public static void showToast(Context ctx, String txt) {
        Toast errorToast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
        // a text toast has no view from Android 11 (target 30) on: it then shows plain
        TextView errorTv = errorToast.getView() == null ? null : (TextView) errorToast.getView().findViewById(
                android.R.id.message);
        if (errorTv != null) {
            // Opaque red in ARGB form.
            errorTv.setTextColor(0xffff0000);
        }
        View v = errorToast.getView();
        if (v != null) {
            v.setBackgroundColor(Color.YELLOW);
        }
        errorToast.show();
    }

    public static void showToast(Context ctx, String txt, int textColor,
                                 int bkColor) {
        Toast errorToast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
        // Same null check as above, so the colours are applied only when the toast has a view.
        TextView errorTv = errorToast.getView() == null ? null : (TextView) errorToast.getView().findViewById(
                android.R.id.message);
        if (errorTv != null) {
            errorTv.setTextColor(textColor);
        }
        View v = errorToast.getView();
        if (v != null) {
            v.setBackgroundColor(bkColor);
        }
        errorToast.show();
    }

}
