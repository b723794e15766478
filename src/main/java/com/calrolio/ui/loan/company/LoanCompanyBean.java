/*
 * Holds one lending company's listing details as strings plus an integer type, filled through
 * setters and read back through getters. setLogoUrl is the only setter that changes its input: it
 * prefixes a relative logo path with a fixed host and ignores empty or "null" values. toString
 * lists every field for logging.
 */
package com.calrolio.ui.loan.company;

import android.text.TextUtils;

public class LoanCompanyBean {
    /**
     * Stored as given by setId; getId turns it into text through concatenation.
     */
    private String id;
    private String logoUrl;  //公司logo
    private String name;   //公司名
    private String applyNum; //申请人数
    private String releaseTime; //上线时间
    private String monthRate; //月利息
    private String minAmount; //最低借款额
    private String maxAmount; //最高借款额
    /**
     * Integer kind code with no range check, 0 until setType is called.
     */
    private int type;


    public LoanCompanyBean() {

    }

    /**
     * Uses the index as a text id, so index 3 gives id "3".
     */
    public LoanCompanyBean(int index) {
        setId(index + "");
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getMonthRate() {
        return monthRate;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public int getType() {
        return type;
    }


    public void setId(String id) {
        this.id = id;
    }

    /**
     * Empty or null input, or the literal text "null", is ignored and keeps any earlier logo URL.
     * Otherwise a relative path such as "img/a.png" is appended to the fixed host prefix, so
     * callers pass a path rather than a full URL.
     */
    public void setLogoUrl(String logoUrl) {
        if (!TextUtils.isEmpty(logoUrl) && !"null".equals(logoUrl)) {
            this.logoUrl = "http://www.lendinghub.example/" + logoUrl;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setMonthRate(String monthRate) {
        this.monthRate = monthRate;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Concatenating with an empty string means the result is never null: an unset id comes back as
     * the text "null".
     */
    public String getId() {
        return id + "";
    }

    @Override
    public String toString() {
        return "LoanCompanyBean{" +
                "id='" + id + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", name='" + name + '\'' +
                ", applyNum='" + applyNum + '\'' +
                ", releaseTime='" + releaseTime + '\'' +
                ", monthRate='" + monthRate + '\'' +
                ", minAmount='" + minAmount + '\'' +
                ", maxAmount='" + maxAmount + '\'' +
                ", type=" + type +
                '}';
    }
}
