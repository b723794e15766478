/*
 * Holds one region: its code, the reid value, a display name, pinyin initials and the server city
 * id. The int constructors and setId(int) store the code as decimal text, so callers always read
 * it back as a String. getIndexLetter gives the letter that sorted city lists group the entry
 * under.
 */
package com.calrolio.util.area.model;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 地区（省、市、区）。id 是地区编码，按文本保存；cityId 是服务端城市列表的 city 字段。
 */
public class CityInfo {

    private String id;
    private int reid;
    private String name;
    /** 拼音首字母，用于排序和索引 */
    private String domain;
    private String cityId;

    public CityInfo() {
    }

    public CityInfo(int id, int reid, String name) {
        // Stored as text, so 110000 reads back from getCode as "110000".
        this.id = String.valueOf(id);
        this.reid = reid;
        this.name = name;
    }

    public CityInfo(int id, int reid, String name, String domain) {
        this(id, reid, name);
        this.domain = domain;
    }

    /**
     * Builds an entry from the server city list. id and domain stay null and reid stays 0, so
     * getCode returns null and getIndexLetter returns "#".
     */
    public CityInfo(String cityId, String name) {
        this.cityId = cityId;
        this.name = name;
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    /** 地区编码 */
    public String getCode() {
        return id;
    }

    public void setReid(int reid) {
        this.reid = reid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /** 索引字母：domain 的首字母大写，domain 为空时为 "#" */
    public String getIndexLetter() {
        if (TextUtils.isEmpty(domain)) {
            return "#";
        }
        // Only the first character is kept, upper-cased with Locale.ROOT so the result does not
        // depend on the device locale: "bj" gives "B".
        return domain.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public String toString() {
        // Adapters and lists that show items through toString display the name.
        return name;
    }
}
