/*
 * Holds one process-wide QHGameListener in a static field; setting replaces the old one, and the
 * getter returns null until set.
 */
package com.qh.qhgamesdk.Listener;

/**
 * 游戏通过getmQhGameListener把onActivityResult和onDestroy转给当前的SDK界面
 */
public class QHGameCallback {
	private static QHGameListener mQhGameListener;

	public static void setmQhGameListener(QHGameListener listener) {
		mQhGameListener = listener;
	}

	public static QHGameListener getmQhGameListener() {
		return mQhGameListener;
	}
}
