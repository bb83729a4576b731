/*
 * Wraps the outcome of a service call: an error flag, the result body, a numeric errorCode and an
 * errorMessage. isSuccess reads only the error flag. getDisplayErrorStringRes turns errorCode into
 * a string resource to show the user.
 */
package com.mibetro.midrive.base.model;

import androidx.annotation.StringRes;

import com.mibetro.midrive.base.R;

public class MaiCommonResult<T> {

    public boolean error;
    public T resultBodyObject;
    public int errorCode;
    public String errorMessage;

    /**
     * Success depends only on error. A result with error false counts as a success even if
     * errorCode is non-zero.
     */
    public boolean isSuccess() {
        return !error;
    }


    @Override
    public String toString() {
        // resultBodyObject is left out, so logging a result never prints its body.
        return "error: " + this.error + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage;
    }
    @StringRes
    public Integer getDisplayErrorStringRes() {
        // Several codes share one message: 5002005 and 5002006 both give verify_err, and 5002003
        // and 5002009 both give verift_code_lock. Any code not listed, including 0, falls through
        // to net_error.
        switch (errorCode) {
            case 500000:
                return R.string.sever_internal_error;
            case 5002008:
                return R.string.regist_account_exist;
            case 5002002:
                return R.string.verift_code_frequent;
            case 5002011:
                return R.string.login_account_pwd_err;
            case 500200:
                return R.string.login_account_not_exsit;
            case 5002005:
            case 5002006:
                return R.string.verify_err;
            case 5002013:
                return R.string.request_phone_illegal;
            case 5002012:
                return R.string.request_email_illegal;
            case 500005:
                return R.string.verift_code_server_error_wait;
            case 5002004:
                return R.string.verift_code_too_many;
            case 503006:
                return R.string.community_system_maintenance;           //社区服务维护中
            case 503004:
                return R.string.find_sensitive_word;                    //内容包含敏感词
            case 501600:
                return R.string.request_parameter_illegal;  //请求参数不合法
            case 5002007:
                return R.string.verift_code_expired;
            case 5002003:
            case 5002009:
                return R.string.verift_code_lock;
            case 5002010:
                return R.string.verift_code_get_fail;
            case 503401:
                return R.string.device_not_belong_user;

        }
        //网络异常，请稍后重试
        return R.string.net_error;
    }
}
