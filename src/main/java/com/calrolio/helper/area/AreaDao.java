/*
 * Reads area records from the yz_area table of a local SQLite database and turns them into
 * CityInfo lists, where each row's reid links it to its parent. The database handle comes from the
 * DatabaseHelper singleton when the object is built, and every query uses that one handle.
 * Province rows (reid 1) seed findCityGroups and findDistrictGroups, which call findChildren level
 * by level to build nested lists whose outer indexes follow province order. Each query catches any
 * exception, prints it, and returns what it had so far: an empty list, a blank CityInfo or EMPTY.
 */
package com.calrolio.helper.area;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrolio.util.area.model.CityInfo;
import com.calrolio.util.area.model.HotCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Area数据访问对象
 */
public class AreaDao {
    private static final String EMPTY = "";

    /**
     * The database field below depends on this one, so the two initializers must keep this order.
     */
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    private SQLiteDatabase database = dbHelper.openDatabase(EMPTY);

    /**
     * Asks the helper to open the database again and returns this for chaining; the database field
     * still holds the handle obtained at construction.
     */
    public AreaDao open() {
        dbHelper.openDatabase(EMPTY);
        return this;
    }

    public void close() {
        dbHelper.closeDatabase(EMPTY);
    }

    /**
     * 查询省
     */
    public ArrayList<CityInfo> findProvinces() {
        ArrayList<CityInfo> cities = new ArrayList<>();
        try {
            // Rows whose parent id is 1 count as provinces; the list keeps the order the database
            // returns.
            Cursor cursor = database.rawQuery("select * from yz_area WHERE reid=1;", null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int reid = cursor.getInt(cursor.getColumnIndex("reid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                CityInfo city = new CityInfo(id, reid, name);
                cities.add(city);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * 根据城市id获取城市信息
     * @param cityId 城市id
     */
    public CityInfo findById(String cityId) {
        // Returned even when cityId is null or empty or no row matches, so callers get a default
        // CityInfo rather than null.
        CityInfo city = new CityInfo();
        try {
            if (!TextUtils.isEmpty(cityId)) {
                Cursor cursor = database.rawQuery("SELECT * FROM yz_area WHERE id=?;", new String[]{cityId});
                // If several rows share the id, the last one read overwrites the fields.
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int reid = cursor.getInt(cursor.getColumnIndex("reid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));

                    city.setName(name);
                    city.setId(id);
                    city.setReid(reid);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return city;
    }

    /**
     * 查找给定父级节点的子节点
     * @param parentNode 父级节点
     */
    public ArrayList<CityInfo> findChildren(CityInfo parentNode) {
        ArrayList<CityInfo> cities = new ArrayList<>();
        try {
            // Matches rows whose reid equals parentNode.getCode(), with the value written into the
            // SQL text rather than bound; a null parentNode throws inside the try and yields an
            // empty list.
            Cursor cursor = database.rawQuery("select * from yz_area WHERE reid=" + parentNode.getCode() + ";", null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int reid = cursor.getInt(cursor.getColumnIndex("reid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                CityInfo city = new CityInfo(id, reid, name);
                cities.add(city);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * 获取包含所有城市的二维数组
     */
    public ArrayList<ArrayList<CityInfo>> findCityGroups() {
        ArrayList<ArrayList<CityInfo>> allCities = new ArrayList<>();
        try {
            // One findChildren query per province; index i holds the children of province i, and a
            // province without children still adds an empty list, so the indexes stay aligned.
            ArrayList<CityInfo> provinces = findProvinces();
            if (provinces.size() != 0) {
                for (CityInfo c : provinces) {
                    ArrayList<CityInfo> cities = findChildren(c);
                    allCities.add(cities);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allCities;
    }

    /**
     * 获取包含所有城市及地区的三维数组
     */
    public ArrayList<ArrayList<ArrayList<CityInfo>>> findDistrictGroups() {
        ArrayList<ArrayList<ArrayList<CityInfo>>> allDistricts = new ArrayList<>();
        try {
            ArrayList<CityInfo> provinces = findProvinces();
            // Each second-level row gets its own query, e.g. 2 provinces with 3 children each make
            // 1 + 2 + 6 = 9 queries.
            for (CityInfo c : provinces) {
                ArrayList<ArrayList<CityInfo>> districts = new ArrayList<>();
                ArrayList<CityInfo> cities = findChildren(c);
                for (CityInfo ct : cities) {
                    ArrayList<CityInfo> districtsInner = findChildren(ct);
                    districts.add(districtsInner);
                }
                // An exception ends both loops, so the outer list can hold fewer entries than
                // there are provinces.
                allDistricts.add(districts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allDistricts;
    }

    /**
     * 查找给定父级节点的子节点
     * 包含域名
     * @param parentNode 父级节点
     */
    public List<CityInfo> findChildrenWithDomain(CityInfo parentNode) {
        // Same query as findChildren, but each row also carries its domain column.
        List<CityInfo> cities = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery("select * from yz_area WHERE reid=" + parentNode.getCode() + ";", null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int reid = cursor.getInt(cursor.getColumnIndex("reid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String domain = cursor.getString(cursor.getColumnIndex("domain"));

                CityInfo city = new CityInfo(id, reid, name, domain);
                cities.add(city);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * 获取sort_order为2的地区,按域名升序排列
     */
    public ArrayList<CityInfo> findSortedByDomain() {
        ArrayList<CityInfo> cities = new ArrayList<>();
        try {
            // Not limited to one parent: every row with sort_order 2 is returned, ordered by
            // domain.
            Cursor cursor = database.rawQuery("select * from yz_area WHERE sort_order=2 ORDER BY domain ASC;", null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int reid = cursor.getInt(cursor.getColumnIndex("reid"));
                String domain = cursor.getString(cursor.getColumnIndex("domain"));

                CityInfo city = new CityInfo(id, reid, name, domain);
                cities.add(city);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * 热门城市列表,当前总是返回空列表
     */
    public ArrayList<HotCity> emptyNodes() {
        return new ArrayList<>();
    }

    public String getNameById(int id) {
        // Converts the id to text for the bound query argument, e.g. 110 becomes "110".
        return queryNameById("" + id);
    }

    /**
     * 根据id获取name
     * @param id 地区id
     */
    public String queryNameById(String id) {
        // EMPTY is returned when no row matches or the query fails; with several matches the last
        // name read wins.
        String name = EMPTY;
        try {
            Cursor cursor = database.rawQuery("select name from yz_area  WHERE id=?;", new String[]{id});
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
}
