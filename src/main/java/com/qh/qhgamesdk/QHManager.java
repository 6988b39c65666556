/*
 * A static front end that a game calls into, with all of its state held in static fields. init
 * stores the Context and copies QHInitInfo into SdkConfig. It then prepares HttpManager and starts
 * the SDK through SdkActions.initSdk, either at once or after a one-time phone-state permission
 * prompt is dismissed. After that it fetches remote config, stores the listener, and sets up
 * Facebook and AppsFlyer. Most other methods forward to SdkActions or FacebookEvents, or open
 * dialogs whose last instance is kept so a repeat call replaces it. init must run first, since
 * setConfig and initSDK read mContext; destroy clears everything and reports onExit.
 */
package com.qh.qhgamesdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.qh.qhgamesdk.Listener.CallbackListener;
import com.qh.qhgamesdk.net.RequestParams;
import com.qh.qhgamesdk.ui.FloatView;
import com.qh.qhgamesdk.ui.RegisterDialog;
import com.qh.qhgamesdk.ui.UserUpdateDialog;
import com.qh.qhgamesdk.ui.UserUpdateTipsDialog;
import com.qh.qhgamesdk.ui.WebDialog;
import com.qh.qhgamesdk.utils.AppInfoUtils;
import com.qh.qhgamesdk.utils.ChannelKeyUtils;
import com.qh.qhgamesdk.utils.DeviceIdUtils;
import com.qh.qhgamesdk.utils.HttpManager;
import com.qh.qhgamesdk.utils.LoginUtils;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkActions;
import com.qh.qhgamesdk.utils.SdkConfig;
import com.qh.qhgamesdk.utils.analytics.AppsFlyerUtils;
import com.qh.qhgamesdk.utils.analytics.FacebookEvents;
import com.qh.qhgamesdk.utils.orderdb.OrderStore;

/**
 * SDK-封装各方法
 * 
 */
public class QHManager {
	/**
	 * Set by init and cleared by destroy; setConfig and initSDK both read it, which is why init
	 * assigns it before calling setConfig.
	 */
	private static Context mContext;

	/**
	 * May stay null (init given null, or after destroy); getCallBackListener then substitutes a
	 * no-op listener so callers never need a null check.
	 */
	private static CallbackListener mListener;
	/**
	 * Holds the dialog last opened by showRegisterUI, so the next call can dismiss it if it is
	 * still showing.
	 */
	private static RegisterDialog mDialogRegister;
	private static UserUpdateTipsDialog mDialogUserUpdateTips;
	private static UserUpdateDialog mDialogUserUpdate;
	/**
	 * Built lazily by the first showFloatView call and reused afterwards; hideFloatView does
	 * nothing while it is null.
	 */
	private static FloatView mFloatView;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            初始化信息
	 * @param listener
	 *            回调监听
	 */
    public static void init(Context context, QHInitInfo info, CallbackListener listener) {
        Log.i("QHManager", "版本号：2.0.0");
        // Dropping the references from an earlier init means the next showRegisterUI or
        // showUpdateTipsUI will not dismiss old dialogs, and showFloatView builds a fresh
        // FloatView.
        mDialogRegister = null;
        mDialogUserUpdateTips = null;
        mFloatView = null;

        mContext = context;

        // 加入全局argument
        setConfig(info);

        HttpManager.init(context);

        // 请求读取电话状态
        showDialogTipUserRequestPermission(context);

        // 线上配置信息
        SdkActions.fetchRemoteConfig(context);

        setCallBackListener(listener);
        // 初始化sdk
        initSDK();
    }

    private static void initSDK() {
        // The Facebook debug flag is read from SdkConfig at this moment, so setDebugMode must be
        // called before init to affect Facebook.
        FacebookSdk.setIsDebugEnabled(SdkConfig.getDebugMode());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerUtils.init(mContext.getApplicationContext());
    }
	
	/**
	 * 获取token
	 * 
	 * @param context
	 *            上下文
	 * @return token，为空时返回null
	 */
	public static String getToken(Context context) {
		// An empty stored token is normalised to null, so callers only have to test one case.
		String token = PrefsUtils.getAccessToken(context);
		if (TextUtils.isEmpty(token)) {
			return null;
		} else {
			return token;
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 *            上下文
	 */
	public static void getUid(Context context) {
		// With no token, the listener receives onGetUid(1, null) at once and no request is made;
		// otherwise SdkActions.requestUid handles the lookup.
		if (TextUtils.isEmpty(getToken(context))) {
			getCallBackListener().onGetUid(1, null);
		} else {
			SdkActions.requestUid(context);
		}
	}

	/**
	 * 创建角色
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            角色信息
	 */
	public static void createRole(Context context, QHRoleInfo info) {
		SdkActions.createRole(context, info);
	}

    /**
     * 退出
     *
     * @param context 上下文
     */
    public static void logout(Context context) {
        SdkActions.logout(context);
    }

	/**
	 * 显示登录页面
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showLoginUI(Context context) {
		SdkActions.showLogin(context);
	}

	/**
	 * 显示注册页面
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showRegisterUI(Context context) {
		// Dismissing the previous visible instance keeps at most one dialog from this method on
		// screen; the new dialog then replaces the reference.
		if (mDialogRegister != null && mDialogRegister.isShowing()) {
			mDialogRegister.dismiss();
		}
		RegisterDialog dialog = new RegisterDialog(context);
		dialog.show();
		mDialogRegister = dialog;
	}

	/**
	 * 进入用户中心
	 * 
	 * @param context
	 *            上下文
	 */
	public static void goUserCenter(Context context) {
		if (LoginUtils.isLoggedIn(context)) {
			// The constructor already fills the common fields, including app_id, so this app_id
			// call only sets the same value again; random is the current time in milliseconds,
			// which makes every URL and its sign differ.
			RequestParams params = new RequestParams();
			String randomStr = System.currentTimeMillis() + "";
			params.addBodyParameter("app_id", SdkConfig.getAppId());
			params.addBodyParameter("random", randomStr);
			// getUrlStr already ends with the sign parameter, so language is appended after it as
			// an unsigned extra. The language value is the one setConfig stores from getLanguageType.
			String str = "api/home/user-center?" + params.getUrlStr() + "&language=" + SdkConfig.getLanguage();
			// The path is relative and is passed to WebDialog with mode 1; the query has the form
			// key=value&...&random=<ms>&sign=<sig>&language=<lang>.
			new WebDialog(context, str, 1).show();
		} else {
			// When no user is logged in, only a toast is shown and no web dialog opens.
			Toast.makeText(context, context.getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动客服界面
	 * 
	 * @param context
	 *            上下文
	 */
	public static void goService(Context context) {
		// Unlike goUserCenter, there is no login check and no signed parameters, only the
		// language; WebDialog gets mode 2.
		String str = "api/home/contact-service?language=" + SdkConfig.getLanguage();
		new WebDialog(context, str, 2).show();
	}

	/**
	 * 用户信息更新提示
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showUpdateTipsUI(Context context) {
		// Same replace-previous pattern as showRegisterUI; JsonResponseCallback also calls this
		// when the server returns code 1008.
		if (mDialogUserUpdateTips != null && mDialogUserUpdateTips.isShowing()) {
			mDialogUserUpdateTips.dismiss();
		}
		UserUpdateTipsDialog dialog = new UserUpdateTipsDialog(context);
		dialog.show();
		mDialogUserUpdateTips = dialog;
	}

	/**
	 * 调用支付接口
	 * 
	 * @param context
	 *            上下文
	 * @param order
	 *            支付信息
	 */
	public static void showPayUI(Context context, OrderInfo order) {
		SdkActions.pay(context, order);
	}

	/**
	 * 解锁成就事件
	 * 
	 * @param context
	 * @param content
	 * @param contentId
	 * @param leveled
	 */
	public static void unlockAchievementEvent(Context context, String content, String contentId, String leveled) {
		FacebookEvents.logAchievement(context, content, contentId, leveled);
	}

	/**
	 * 达到等级事件
	 * 
	 * @param context
	 * @param content
	 * @param contentId
	 * @param leveled
	 */
	public static void reachLevel(Context context, String content, String contentId, String leveled) {
		FacebookEvents.logLevelAchieved(context, content, contentId, leveled);
	}

    /**
     * 广告点击事件
     *
     * @param context 上下文
     * @param content 内容
     */
    public static void adClickEvent(Context context, String content) {
        FacebookEvents.logAdClick(context, content);
    }

	/**
	 * 显示悬浮球
	 * 
	 * @param context
	 */
	public static void showFloatView(Context context, int forumId, int channel) {
		if (mFloatView == null) {
			// The cast requires an Activity. Later calls only call show() on the existing view and
			// ignore the new forumId and channel.
			mFloatView = new FloatView((Activity) context, forumId, channel);
		} else {
			mFloatView.show();
		}
	}

	/**
	 * 隐藏悬浮球
	 */
	public static void hideFloatView() {
		if (mFloatView != null) {
			mFloatView.hide();
		}
	}

	/**
	 * 实名认证(国内)
	 */
	public static void getVerifiedInfo() {
		SdkActions.getVerifiedInfo();
	}

    /**
     * 设置debug模式
     *
     * @param isDebug 打开
     */
    public static void setDebugMode(boolean isDebug) {
        SdkConfig.setDebugMode(isDebug);
    }

	/**
	 * 设置全局元素
	 * 
	 * @param info
	 */
	private static void setConfig(QHInitInfo info) {
		// A null info skips everything here, including the device id, channel, process name and
		// OrderStore set-up.
		if (info != null) {
			// Null fields keep whatever SdkConfig already holds, while the AppsFlyer dev key is
			// written even when null.
			if (info.getAppId() != null) {
				SdkConfig.setAppId(info.getAppId());
			}
			if (info.getAppKey() != null) {
				SdkConfig.setAppKey(info.getAppKey());
			}
			if (info.getClientId() != null) {
				SdkConfig.setClientId(info.getClientId());
			}
			if (info.getClientSecret() != null) {
				SdkConfig.setClientSecret(info.getClientSecret());
			}
			SdkConfig.setAppsFlyerDevKey(info.getAfdev());

			// Device fields are stored once here and then read by RequestParams and ApiService for
			// every request.
			SdkConfig.setMacAddress(DeviceIdUtils.getMacAddress());
			SdkConfig.setDeviceId(DeviceIdUtils.getDeviceId(mContext));
			// This language is appended to the user-center and customer-service URLs.
			SdkConfig.setLanguage(info.getLanguageType());
            String channel = ChannelKeyUtils.resolveKey(mContext, "default_default_1");
            // The stored channel is sent by the RequestParams constructor on every request, and
            // again explicitly by register and verifyDevice.
            SdkConfig.setChannel(channel);
			// RequestParams sends this value as the packageName parameter.
			SdkConfig.setProcessName(AppInfoUtils.getProcessName(mContext));

            // 存储本地订单id
            new OrderStore(mContext);
		}
	}

	/**
	 * 设置回调监听
	 */
	private static void setCallBackListener(CallbackListener listener) {
		mListener = listener;
	}

	/**
	 * 获取回调监听，未设置时返回空实现
	 * 
	 * @return 回调监听
	 */
	public static CallbackListener getCallBackListener() {
		// The no-op listener is created once and kept in mListener, so later calls return the same
		// object until destroy clears it.
		if (mListener == null) {
			mListener = new CallbackListener() {
				public void onPay(int code) {
				}

				public void onLogout(int code) {
				}

				public void onLogin(int code, Object data) {
				}

				public void onInitSDK(int code, Object data) {
				}

				public void onGetUid(int code, Object data) {
				}

				public void onExit(int code) {
				}

				public void onCreateRole(int code, Object data) {
				}

				public void onRegister(int code, Object data) {
				}
			};
		}
		return mListener;
	}

	/**
	 * 请求读取电话状态权限
	 *
     * @param context
	 */
	@SuppressLint("NewApi")
    private static void showDialogTipUserRequestPermission(final Context context) {
        // The prompt appears only while the stored flag is empty and the permission is not
        // granted. The flag is set right after the dialog is shown, whatever button is pressed, so
        // the prompt is shown at most once for the stored preferences.
        if (TextUtils.isEmpty(PrefsUtils.getReadPhoneState(context))
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.login_permission_msg))
                    .setPositiveButton(context.getResources().getString(R.string.login_permission_sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Requires an Activity context; the host activity receives request
                            // code 9000 in its permission result callback.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 9000);
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.login_permission_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // The dialog cannot be cancelled, so it is dismissed only through one of its
                    // buttons, and initSdk runs after either choice.
                    SdkActions.initSdk(context);
                }
            }).show();
            PrefsUtils.markReadPhoneState(context);
        } else {
            SdkActions.initSdk(context);
        }
    }

    /**
     * 销毁sdk
     */
    public static void destroy() {
        // Login is dismissed and all references are dropped. onExit(0) fires only if a listener is
        // currently held, whether the one from init or the no-op one, and it fires before
        // mListener is cleared.
        SdkActions.dismissLogin();
        mDialogRegister = null;
        mDialogUserUpdateTips = null;
        mDialogUserUpdate = null;
        mFloatView = null;
        mContext = null;
        if (mListener != null) {
            mListener.onExit(0);
        }
        mListener = null;
    }
}
