/*
 * Describes one firmware upgrade request: the mode and bin file names for the main CPU and the 4G
 * module, the deviceType and device4GType pair for third-party models, the electronic dog and rear
 * 4K camera fields, and cancelOtaCgi. Each constructor sets only its own parameters, and every
 * other field stays null, 0 or false until it is assigned directly.
 */
package com.mibetro.dashcam.model.config;

/**
 * 需要升级的固件配置
 * <p>
 * 其中：
 * otaMode 为升级类型,升级类型包括整包升级和差分升级两种
 * otaFileName 是主cpu需要差分升级和整包升级的bin包
 * ota4gFileName 是4g模块进行ota整包升级的bin包
 * deviceType 是第三方OEM的modelId
 * device4GType 是第三方4g模块的类型
 * 普通产品，不需要填写deviceType和device4GType
 */
public class OtaConfig {
    public int otaMode;
    public String otaFileName;
    public String deviceType;
    public String ota4gFileName;
    public String device4GType;
    public boolean cancelOtaCgi;
    //用于升级电子狗的字段
    public String otaElectronicDogFileName;
    /**
     * Boxed, so it is null when not set.
     */
    public Long otaElectronicDogChannel;

    public String otaRear4kCameraType;//dash cam
    public String otaRear4kCameraFileName;

    public OtaConfig() {
    }

    /**
     * This is the only constructor that sets cancelOtaCgi; deviceType stays null, as the class
     * comment allows for ordinary products.
     */
    public OtaConfig(int otaMode, String otaFileName, boolean cancelOtaCgi) {
        this.otaMode = otaMode;
        this.otaFileName = otaFileName;
        this.cancelOtaCgi = cancelOtaCgi;
    }

    public OtaConfig(int otaMode, String otaFileName, String deviceType) {
        this.otaMode = otaMode;
        this.otaFileName = otaFileName;
        this.deviceType = deviceType;
    }

    public OtaConfig(int otaMode, String otaFileName, String deviceType, String ota4gFileName, String device4GType) {
        this.otaMode = otaMode;
        this.otaFileName = otaFileName;
        this.deviceType = deviceType;
        this.ota4gFileName = ota4gFileName;
        this.device4GType = device4GType;
    }

}
