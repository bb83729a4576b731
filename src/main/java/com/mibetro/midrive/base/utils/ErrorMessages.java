/*
 * Turns numeric server error codes into localized message strings taken from the app's resources.
 * It returns null for a null context, for a negative code, or for a code with no case, so callers
 * need their own fallback text.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;

import com.mibetro.midrive.base.R;

public class ErrorMessages {

    public static String getErrorMessage(int errorCode, Context context) {
        String errorMsg = null;
        // Checked first so that getString is never called on a null context.
        if (context == null || errorCode < 0) {
            return null;
        }
        // Both seven-digit codes (5002xxx, 5004xxx) and six-digit codes (500xxx, 501xxx, 503xxx)
        // appear here; they are distinct values and must not be shortened into one another.
        switch (errorCode) {
            case 5002002: // 验证码获取过于频繁
                errorMsg = context.getString(R.string.verift_code_frequent);
                break;


            // Two codes share one message through fall-through; a missing break elsewhere would
            // merge messages the same way.
            case 5002003: // 验证码使用锁定
            case 5002009: // 验证码验证次数超过上限
                errorMsg = context.getString(R.string.verift_code_lock);
                break;

            case 5002004: // 验证码验证过于频繁，请稍后再试
                errorMsg = context.getString(R.string.verift_code_too_many);
                break;

            // 5002005 has no note of its own, but it falls through to the same message as 5002006.
            case 5002005:
            case 5002006: // 验证码错误
                errorMsg = context.getString(R.string.verify_err);
                break;

            case 5002007: // 验证码已过期，请重新获取
                errorMsg = context.getString(R.string.verift_code_expired);
                break;

            case 5002008: // 注册失败，用户已存在
                errorMsg = context.getString(R.string.regist_account_exist);
                break;

            case 5002010: // 验证码获取失败
                errorMsg = context.getString(R.string.verift_code_get_fail);
                break;

            case 5002011: // 登陆失败，账号或密码错误
                errorMsg = context.getString(R.string.login_account_pwd_err);
                break;

            case 5002012: // 邮箱地址格式不正确
                errorMsg = context.getString(R.string.request_email_illegal);
                break;

            case 5002013: // 手机号格式不正确
                errorMsg = context.getString(R.string.request_phone_illegal);
                break;

            case 5004002:
                errorMsg = context.getString(R.string.account_freeze);
                break;

            // 500200 is a different value from the seven-digit 5002xxx codes above.
            case 500200:
                errorMsg = context.getString(R.string.login_account_not_exsit);
                break;

            case 501600:
                errorMsg = context.getString(R.string.request_parameter_illegal);
                break;

            case 500000: // 服务器内部错误
                errorMsg = context.getString(R.string.sever_internal_error);
                break;

            case 500005:
                errorMsg = context.getString(R.string.verift_code_server_error_wait);
                break;

            case 503401: // 用户设备绑定关系发生异常，请联系客服
                errorMsg = context.getString(R.string.device_not_belong_user);
                break;

            case 503004: // 文章中有敏感词
                errorMsg = context.getString(R.string.find_sensitive_word);
                break;

            case 503006: // 系统维护
                errorMsg = context.getString(R.string.community_system_maintenance);
                break;

            // Unlisted codes leave errorMsg null.
            default:
                break;
        }
        return errorMsg;
    }
}
