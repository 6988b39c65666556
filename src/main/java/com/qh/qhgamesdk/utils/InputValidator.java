/*
 * Both checks match the whole string against the same pattern. Null, 5 or 21 characters, or any
 * space or symbol fail, while "player01" passes.
 */
package com.qh.qhgamesdk.utils;

/**
 * 注册规则：账号和密码都是6-20位字母或数字
 */
public class InputValidator {
    public static boolean isValidAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9]{6,20}");
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }
}
