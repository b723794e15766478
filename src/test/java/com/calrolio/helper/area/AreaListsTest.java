package com.calrolio.helper.area;

import static org.junit.Assert.assertEquals;

import com.calrolio.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaListsTest {

    @Test
    public void provincesTheirCitiesAndDistrictsComeFromTheShippedDatabase() {
        MyApplication app = MyApplication.getInstance();

        assertEquals("[北京, 上海, 江苏省, 浙江省, 广东省, 四川省]", app.getItems().toString());
        assertEquals("[南京市, 苏州市]", app.getGroups().get(2).toString());
        assertEquals("[玄武区, 秦淮区, 鼓楼区]", app.getNestedGroups().get(2).get(0).toString());
        assertEquals("320100", app.getGroups().get(2).get(0).getCode());
    }
}
