/*
 * Shows short or long Toasty toasts in the centre of the screen. The resource-ID overload looks up
 * the text and hands it to the String overload.
 */
package com.talterio.thlogger.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public final class ToastUtils {
    public static void showToast(Context context, int tipID)
    {
        CharSequence tip = context.getResources().getText(tipID);
        ToastUtils.showToast(context, tip.toString());
    }
    public static void showToast(Context context, String tip)
    {
        Toast toast = Toasty.normal(context, tip);
        // Gravity.CENTER with zero x and y offsets places the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static void showLongToast(Context context, String tip)
    {
        Toast toast = Toasty.normal(context, tip, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
