/*
 * Two hooks through which the game passes on activity results and its destruction.
 */
package com.qh.qhgamesdk.Listener;

import android.content.Intent;

/**
 * 游戏Activity的onActivityResult和onDestroy交给SDK处理
 */
public interface QHGameListener {
	void sendActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();
}
