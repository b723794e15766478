/*
 * Maps one loan product from a JSON object onto string fields through its own setters, so the
 * image path gets the same host prefixing whether it comes from JSON or from a later setImg call.
 */
package com.calrolio.ui.home.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class LoanProduct {

    String id;
    String name;
    String info;
    String welfare;
    String applyNum;
    String img;
    String yearFee;
    String url;

    /**
     * The object must not be null, because every key is read straight from it; missing keys become
     * empty strings through optString.
     */
    public LoanProduct(JSONObject jo) {
        setId(jo.optString("id"));
        setName(jo.optString("c_name"));
        setInfo(jo.optString("info"));
        setApplyNum(jo.optString("apply_num"));
        setWelfare(jo.optString("welfare"));
        setImg(jo.optString("img"));
        setYearFee(jo.optString("year_fee"));
        setUrl(jo.optString("url"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        // Empty input leaves img unchanged, which is null on a fresh object; any non-empty value
        // gets the host prefix, so passing an address that already has the prefix prefixes it
        // twice.
        if (!TextUtils.isEmpty(img)) {
            this.img = "http://www.loanportal.example/" + img;
        }

    }

    public String getYearFee() {
        return yearFee;
    }

    public void setYearFee(String yearFee) {
        this.yearFee = yearFee;
    }
}
