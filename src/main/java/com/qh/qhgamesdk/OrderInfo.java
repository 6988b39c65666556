package com.qh.qhgamesdk;

import com.qh.qhgamesdk.net.RequestParams;

/**
 * 订单信息，游戏用addBodyParameter填入product_id、money和ext
 */
public class OrderInfo extends RequestParams {
}
