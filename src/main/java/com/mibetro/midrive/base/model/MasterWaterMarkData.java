/*
 * Holds seven string settings, named CCD, HDR, MF, RES, SEN, TF and TM. From them it derives a
 * date pattern and two flags.
 */
package com.mibetro.midrive.base.model;

public class MasterWaterMarkData {

    private String CCD;
    private String HDR;
    private String MF;
    private String RES;
    private String SEN;
    private String TF;
    private String TM;

    public String getTF() {
        return TF;
    }

    public String getRES() {
        return RES;
    }

    public String getCCD() {
        return CCD;
    }

    public String getSEN() {
        return SEN;
    }

    public String getHDR() {
        return HDR;
    }

    public String getMF() {
        return MF;
    }

    public String getTM() {
        return TM;
    }

    public void setCCD(String CCD) {
        this.CCD = CCD;
    }

    public void setHDR(String HDR) {
        this.HDR = HDR;
    }

    public void setTF(String TF) {
        this.TF = TF;
    }

    public void setRES(String RES) {
        this.RES = RES;
    }

    public void setMF(String MF) {
        this.MF = MF;
    }

    public void setSEN(String SEN) {
        this.SEN = SEN;
    }

    public void setTM(String TM) {
        this.TM = TM;
    }

    public String getDatePattern() {
        // Maps TF to a date pattern. "1" gives MM-dd-yyyy HH:mm:ss, "2" gives dd-MM-yyyy HH:mm:ss,
        // and null or any other value keeps yyyy-MM-dd HH:mm:ss.
        String tf = getTF();
        String pattern = "yyyy-MM-dd HH:mm:ss";
        if ("1".equals(tf)) {
            pattern = "MM-dd-yyyy HH:mm:ss";
        } else if ("2".equals(tf)) {
            pattern = "dd-MM-yyyy HH:mm:ss";
        }
        return pattern;
    }

    /**
     * 是否是HDR
     *
     * @return boolean
     */
    public boolean hdr() {
        // Only the exact string A yields true; null, a, or any other value yields false.
        return "A".equals(HDR);
    }

    /**
     * 是否显示MF水印
     *
     * @return boolean
     */
    public boolean supportMark() {
        // Same test as hdr, applied to MF: true only for exactly A.
        return "A".equals(MF);
    }
}
