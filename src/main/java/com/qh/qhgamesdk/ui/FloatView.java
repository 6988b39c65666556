/*
 * The constructor attaches the ball to the activity's content frame right away, so it is visible
 * as soon as it is built. show and hide only switch it between VISIBLE and GONE, and nothing here
 * removes it from the layout.
 */
package com.qh.qhgamesdk.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.R;

/**
 * 悬浮球：显示在游戏界面左上角，点击进入用户中心
 */
public class FloatView {

    private ImageView ballView;

    public FloatView(final Activity activity, int forumId, int channel) {
        // 48dp converted to pixels with the screen density, e.g. 144 pixels at density 3.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                activity.getResources().getDisplayMetrics());

        ballView = new ImageView(activity);
        ballView.setImageResource(R.drawable.loginsdk_float_ball);
        ballView.setContentDescription(activity.getString(R.string.loginsdk_float_ball));
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QHManager.goUserCenter(activity);
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        // android.R.id.content holds the activity's layout; FrameLayout parameters with top-left
        // gravity pin the ball to that corner.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(ballView, lp);
    }

    public void show() {
        ballView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        ballView.setVisibility(View.GONE);
    }
}
