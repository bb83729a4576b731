package com.tutk.IOTC;

/**
 * Stand-in for the TUTK AV client start options (native SDK, not served).
 */
public class St_AVClientStartInConfig {
    public int iotc_session_id;
    public int iotc_channel_id;
    public int timeout_sec;
    public String account_or_identity;
    public String password_or_token;
    public int resend;
    public int security_mode;
    public int auth_type;
}
