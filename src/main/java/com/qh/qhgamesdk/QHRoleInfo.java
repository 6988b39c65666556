package com.qh.qhgamesdk;

import com.qh.qhgamesdk.net.RequestParams;

/**
 * 角色信息，游戏用addBodyParameter填入role_id和role_name
 */
public class QHRoleInfo extends RequestParams {
}
