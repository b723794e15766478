/*
 * Carries one cash-loan entry parsed from a JSON object, with setters so a caller can also fill or
 * change it by hand after the no-argument constructor.
 */
package com.calrolio.ui.home.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class CashBean {
    String id;
    String logoUrl;
    String name;
    String creditAmount;
    int applyNum;
    /**
     * Starts as an empty string and is never read from JSON; only setMarkType changes it.
     */
    String markType = "";
    String url;

    public CashBean() {
    }

    public CashBean(JSONObject jo) {
        if (jo == null) {
            jo = new JSONObject();
        }
        logoUrl = jo.optString("img");
        // The host prefix is added only when "img" is non-empty, so a missing logo stays an empty
        // string rather than becoming a bare host address.
        if (!TextUtils.isEmpty(logoUrl)) {
            logoUrl = "http://www.loanportal.example/" + logoUrl;
        }

        id = jo.optString("id", "");
        name = jo.optString("name");
        // Builds display text from two raw fields: for min_money 1000 and max_money 50000 the
        // label is followed by "1000 - 50000", and missing fields leave empty sides.
        creditAmount = "授信额度:" + jo.optString("min_money") + " - " + jo.optString("max_money");
        // Read from the "click" key, 0 when absent or not numeric.
        applyNum = jo.optInt("click", 0);
        url = jo.optString("url");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "CashBean{" +
                "logoUrl='" + logoUrl + '\'' +
                ", name='" + name + '\'' +
                ", creditAmount='" + creditAmount + '\'' +
                ", applyNum=" + applyNum +
                ", markType='" + markType + '\'' +
                '}';
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setUrl(String url){
        this.url=url;
    }

    public String getUrl(){
        return url;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public int getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(int applyNum) {
        this.applyNum = applyNum;
    }

    public String getMarkType() {
        return markType;
    }

    public void setMarkType(String markType) {
        this.markType = markType;
    }
}
