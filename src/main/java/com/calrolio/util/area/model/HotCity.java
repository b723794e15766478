/*
 * A popular-city entry that carries only its display name.
 */
package com.calrolio.util.area.model;

/**
 * 热门城市
 */
public class HotCity {

    private String name;

    public HotCity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
