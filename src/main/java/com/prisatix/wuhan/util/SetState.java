/*
 * Makes an Activity's status bar translucent and tints it with the title bar colour. The
 * two-argument method sets or clears FLAG_TRANSLUCENT_STATUS on the window. The one-argument
 * method turns the flag on only on KitKat and later, then applies the SystemBarTintManager tint on
 * every version. Both cast the Context to Activity, so callers must pass an Activity.
 */
package com.prisatix.wuhan.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.view.SystemBarTintManager;

/*
*设置状态栏透明
 */
public class SetState {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(boolean on, Context context) {
        Window win = ((Activity) context).getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static void setTranslucentStatus(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true, context);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager((Activity) context);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_background);
    }
}
