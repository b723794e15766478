/*
 * Carries a lending company's summary strings plus a list of tag strings for display. The tag list
 * is never null: it starts empty, and setTags replaces a null argument with a new empty list.
 * setLogoUrl prefixes relative logo paths with a fixed host.
 */
package com.calrolio.ui.loan.company;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LoanCompanyInfo {
    private String id;
    private String logoUrl;  //公司logo
    private String name;   //公司名
    private String applyNum; //申请人数
    private String releaseTime; //上线时间
    private String monthRate; //月利息
    private String minAmount; //最低借款额
    private List<String> tags = new ArrayList<>();


    public LoanCompanyInfo() {

    }
    /**
     * Puts the index into the name, not the id, so index 5 gives name "5" and leaves id null.
     */
    public LoanCompanyInfo(int index) {
        setName(index + "");
    }
    public List<String> getTags() {
        return tags;
    }

    /**
     * A non-null list is stored by reference, so later changes the caller makes to it show up
     * through getTags.
     */
    public void setTags(List<String> tags) {
        if (tags != null) {
            this.tags = tags;
        } else {
            this.tags = new ArrayList<>();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Empty or null input, or the literal text "null", is ignored and keeps the earlier value.
     * Otherwise the path is appended to the fixed host prefix.
     */
    public void setLogoUrl(String logoUrl) {
        if (!TextUtils.isEmpty(logoUrl) && !"null".equals(logoUrl)) {
            this.logoUrl = "http://www.lendinghub.example/" + logoUrl;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getMonthRate() {
        return monthRate;
    }

    public void setMonthRate(String monthRate) {
        this.monthRate = monthRate;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }
}
