// Stand-in for the Umeng social SDK (share / sign-in service, not served): dialog show/close guarded against a closing screen.
package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class SocializeUtils {
    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && !finishing(dialog))
            dialog.show();
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && !finishing(dialog))
            dialog.dismiss();
    }

    /** whether the activity the dialog belongs to is closing */
    private static boolean finishing(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
