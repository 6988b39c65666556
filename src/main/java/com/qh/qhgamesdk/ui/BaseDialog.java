/*
 * Base for the SDK's dialogs, built on a themed Dialog; the subclasses here call initWindow after
 * setContentView so the window is sized once the content exists.
 */
package com.qh.qhgamesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * SDK弹窗基类
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 设置窗口大小：宽为屏幕短边的85%，高自适应，居中显示
     */
    protected void initWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The shorter side gives the same width in portrait and landscape; e.g. a 1080x1920 screen
        // yields 918 pixels.
        lp.width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
