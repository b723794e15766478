/*
 * Exercises each section form of the requirement book. A test opens the form with BookForms.open,
 * fills it through the helpers and saves it. It then reads the fields StubServer recorded for that
 * section and opens the form again to check they are shown. Other tests check that parts of a form
 * appear or hide as choices change, and that a form lacking a required value only shows a toast,
 * so the server records nothing. The credit test also shows that saving basic info with identity 2
 * adds an enterprise part to that form. tapLeft and tapRight click the two halves of a
 * SwitchButton, and every test starts signed in.
 */
package com.calrolio.ui.requirementbook;

import static com.calrolio.ui.requirementbook.BookForms.PHONE;
import static com.calrolio.ui.requirementbook.BookForms.open;
import static com.calrolio.ui.requirementbook.BookForms.pick;
import static com.calrolio.ui.requirementbook.BookForms.pickArea;
import static com.calrolio.ui.requirementbook.BookForms.saveAndClose;
import static com.calrolio.ui.requirementbook.BookForms.shown;
import static com.calrolio.ui.requirementbook.BookForms.text;
import static com.calrolio.ui.requirementbook.BookForms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrolio.R;
import com.calrolio.view.SwitchButton;
import com.google.gson.JsonObject;

import java.util.Calendar;

import loanserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The eleven section forms of the requirement book: each saves its fields, and the next opening shows them. */
@RunWith(RobolectricTestRunner.class)
public class SectionFormsTest {

    /**
     * Runs before every test, so each one starts from the signed-in state that
     * BookForms.signedInWithOptions sets up.
     */
    @Before
    public void signedIn() throws Exception {
        BookForms.signedInWithOptions();
    }

    private static void tapRight(Activity form, int switchId) {
        // A SwitchButton holds two text halves; clicking the right one selects it.
        form.findViewById(switchId).findViewById(R.id.switch_right_tv).performClick();
    }

    private static int hint(Activity form) {
        // The hint color marks a value label that still has no choice. Several tests compare
        // against it to see whether a pick has taken effect.
        return form.getResources().getColor(R.color.black_font_hint_color);
    }

    private static void tapLeft(Activity form, int switchId) {
        form.findViewById(switchId).findViewById(R.id.switch_left_tv).performClick();
    }

    @Test
    public void basicInfoIsSavedAndShownAgain() throws Exception {
        BasicInfoActivity basic = open(BasicInfoActivity.class, "");
        assertEquals(PHONE, text(basic, R.id.act_basic_phone_edt));
        type(basic, R.id.act_basic_name_edt, "张三");
        // Selecting the right half of the sex switch is stored as "女". On reopening, the switch
        // has its right half selected.
        tapRight(basic, R.id.act_basic_sex_sb);
        pick(basic, R.id.act_basic_education, 2);
        pick(basic, R.id.act_basic_identity, 0);
        // The three indices choose province, city and district. The server gets a single area
        // code, and the label joins the three names with commas.
        pickArea(basic, R.id.act_basic_koseki, 2, 0, 1);
        saveAndClose(basic, R.id.act_basic_save_btn);

        JsonObject saved = StubServer.bookSection(PHONE, "basicInfo");
        assertEquals("女", saved.get("gender").getAsString());
        assertEquals("3", saved.get("education").getAsString());
        assertEquals("320104", saved.get("register_area").getAsString());

        basic = open(BasicInfoActivity.class, "");
        assertEquals("张三", text(basic, R.id.act_basic_name_edt));
        assertEquals("本科", text(basic, R.id.act_basic_education_value_tv));
        assertEquals("上班族", text(basic, R.id.act_basic_identity_value_tv));
        assertEquals("江苏省,南京市,秦淮区", text(basic, R.id.act_basic_koseki_value_tv));
        assertFalse(((SwitchButton) basic.findViewById(R.id.act_basic_sex_sb)).isLeftSelected());
    }

    /**
     * A SwitchButton built in code, with no layout attributes, must still select its right half
     * when given the right half's default text "右".
     */
    @Test
    public void aSwitchBuiltInCodeKeepsItsDefaultTextsAndSelectsByThem() {
        SwitchButton sb = new SwitchButton(RuntimeEnvironment.getApplication());
        sb.selectByText("右", true);
        assertFalse(sb.isLeftSelected());
    }

    /**
     * With no identity chosen, its label keeps the hint color. Saving then only shows a toast, and
     * bookSection returns null because nothing reached the server.
     */
    @Test
    public void basicInfoWithoutAnIdentityIsNotSent() throws Exception {
        BasicInfoActivity basic = open(BasicInfoActivity.class, "");
        assertEquals(hint(basic), ((TextView) basic.findViewById(R.id.act_basic_identity_value_tv)).getCurrentTextColor());
        basic.findViewById(R.id.act_basic_save_btn).performClick();
        assertEquals("请先选择您的身份!", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.bookSection(PHONE, "basicInfo"));
    }

    @Test
    public void demandInfoIsSavedAndShownAgain() throws Exception {
        NeedInfoActivity need = open(NeedInfoActivity.class, "");
        // The amount is sent exactly as typed, so "12.5" keeps its decimal part.
        type(need, R.id.act_need_amount_edt, "12.5");
        type(need, R.id.act_need_duration_edt, "24");
        // Purpose index 1 is stored as code "2" and shown again as "装修".
        pick(need, R.id.act_need_purpose, 1);
        // The source was never picked, so its label keeps the hint color, while the picked purpose
        // label no longer does.
        assertEquals(hint(need), ((TextView) need.findViewById(R.id.act_need_source_value_tv)).getCurrentTextColor());
        assertTrue(hint(need) != ((TextView) need.findViewById(R.id.act_need_purpose_value_tv)).getCurrentTextColor());
        // Using next year keeps the picked date ahead of today, whichever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The month argument is one-based and shown zero-padded. For example, year, 6, 15 reads
        // back as year + "-06-15".
        BookForms.pickDate(need, R.id.act_need_date, year, 6, 15);
        saveAndClose(need, R.id.act_need_save_btn);

        JsonObject saved = StubServer.bookSection(PHONE, "demandInfo");
        assertEquals("12.5", saved.get("borrow_money").getAsString());
        assertEquals("2", saved.get("borrow_use").getAsString());

        need = open(NeedInfoActivity.class, "");
        assertEquals("24", text(need, R.id.act_need_duration_edt));
        assertEquals("装修", text(need, R.id.act_need_purpose_value_tv));
        assertEquals(year + "-06-15", text(need, R.id.act_need_date_value_tv));
    }

    /**
     * The duration alone is not enough: a missing amount shows a toast, and nothing is sent.
     */
    @Test
    public void demandWithoutAnAmountIsNotSent() throws Exception {
        NeedInfoActivity need = open(NeedInfoActivity.class, "");
        type(need, R.id.act_need_duration_edt, "24");
        need.findViewById(R.id.act_need_save_btn).performClick();
        assertEquals("贷款金额不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.bookSection(PHONE, "demandInfo"));
    }

    @Test
    public void theLoanCityPickedFromTheCityListIsSavedWithTheDemand() throws Exception {
        NeedInfoActivity need = open(NeedInfoActivity.class, "");
        need.findViewById(R.id.act_need_city).performClick();
        ShadowActivity.IntentForResult pickCity = shadowOf(need).getNextStartedActivityForResult();
        // The city list must be started for a result with request code 1201.
        assertEquals(1201, pickCity.requestCode);
        SelectLocationActivity cities = Robolectric.buildActivity(SelectLocationActivity.class, pickCity.intent).setup().get();
        View bar = cities.findViewById(R.id.side_bar);
        // Aims at the middle of slot 13 out of 27 equal slots in the side bar's padded height. For
        // example, a 540 high bar with no padding gives y = 540 * 13.5 / 27 = 270.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * 13.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Tapping the city row must finish the city list.
        BookForms.tapRow(cities.findViewById(R.id.rv_city_list), "南京市", 0);
        assertTrue(cities.isFinishing());
        // The two activities were built separately, so the city list's result code and intent are
        // handed back to the form by hand.
        shadowOf(need).receiveResult(pickCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("南京市", text(need, R.id.act_need_city_value_tv));
        type(need, R.id.act_need_amount_edt, "30");
        type(need, R.id.act_need_duration_edt, "12");
        saveAndClose(need, R.id.act_need_save_btn);

        // The city is saved as an area code, not its name, and its name shows again on reopening.
        assertEquals("320100", StubServer.bookSection(PHONE, "demandInfo").get("borrow_city").getAsString());
        assertEquals("南京市", text(open(NeedInfoActivity.class, ""), R.id.act_need_city_value_tv));
    }

    @Test
    public void professionalInfoShowsTheRowsOfItsChoicesAndIsShownAgain() throws Exception {
        ProfessionalInfoActivity job = open(ProfessionalInfoActivity.class, "");
        // Choosing type index 0 shows that choice's value row.
        pick(job, R.id.act_professional_type1, 0);
        assertTrue(shown(job, R.id.act_professional_type1_value));
        // Social security choice 3 hides the first value row and shows the second. The saved
        // section then has no social_security_time at all.
        pick(job, R.id.act_professional_socialsecurity, 3);
        assertFalse(shown(job, R.id.act_professional_socialsecurity_value1));
        assertTrue(shown(job, R.id.act_professional_socialsecurity_value2));
        // Index 3 is saved as accumulation_fund_time "4" and shown again as "三年以上".
        pick(job, R.id.act_professional_successive2, 3);
        // Two indices pick a province and a city. The label shows both names, and the server gets
        // one work_city code.
        pickArea(job, R.id.act_professional_workingplace, 2, 1);
        saveAndClose(job, R.id.act_professional_save_btn);

        JsonObject saved = StubServer.bookSection(PHONE, "personalInfo");
        assertEquals("4", saved.get("accumulation_fund_time").getAsString());
        assertFalse(saved.has("social_security_time"));
        assertEquals("320500", saved.get("work_city").getAsString());

        job = open(ProfessionalInfoActivity.class, "");
        assertEquals("三年以上", text(job, R.id.act_professional_successive2_value_tv));
        assertEquals("江苏省,苏州市", text(job, R.id.act_professional_workingplace_value_tv));
    }

    @Test
    public void enterpriseInfoIsSavedAndShownAgain() throws Exception {
        EnterpriseInfoActivity firm = open(EnterpriseInfoActivity.class, "");
        // Share index 2 shows again as "100%".
        pick(firm, R.id.act_enterprise_share, 2);
        // The right half of the representative switch is stored as "否".
        tapRight(firm, R.id.act_enterprise_representative_sb);
        type(firm, R.id.act_enterprise_name_edt, "星河贸易");
        saveAndClose(firm, R.id.act_enterprise_save_btn);

        assertEquals("否", StubServer.bookSection(PHONE, "enterpriseInfo").get("legal_representative").getAsString());
        firm = open(EnterpriseInfoActivity.class, "");
        assertEquals("100%", text(firm, R.id.act_enterprise_share_value_tv));
        assertEquals("星河贸易", text(firm, R.id.act_enterprise_name_edt));
    }

    @Test
    public void creditInfoOffersTheEnterprisePartToBusinessOwnersOnly() throws Exception {
        CreditInfoActivity credit = open(CreditInfoActivity.class, "");
        // The enterprise part stays hidden until basic info holds identity 2, as the reopening
        // after saveBasic("", 2) shows.
        assertFalse(shown(credit, R.id.act_credit_enterprise_credit));
        int hint = hint(credit);
        assertEquals(hint, ((TextView) credit.findViewById(R.id.act_credit_personal_info_visiable_value_tv)).getCurrentTextColor());
        // Choice 3 is stored as "4", shows the overdue rows, and takes the label out of the hint
        // color.
        pick(credit, R.id.act_credit_personal_info_visiable, 3);
        assertTrue(shown(credit, R.id.act_credit_overdue));
        assertTrue(hint != ((TextView) credit.findViewById(R.id.act_credit_personal_info_visiable_value_tv)).getCurrentTextColor());
        type(credit, R.id.act_credit_overdue_total_edt, "2");
        saveAndClose(credit, R.id.act_credit_save_btn);
        assertEquals("4", StubServer.bookSection(PHONE, "creditInfo").get("personal_credit_info").getAsString());

        BookForms.saveBasic("", 2);
        credit = open(CreditInfoActivity.class, "");
        assertTrue(shown(credit, R.id.act_credit_enterprise_credit));
        // The earlier answers survive the identity change and show again.
        assertEquals("一年内逾期少于3次", text(credit, R.id.act_credit_personal_info_visiable_value_tv));
        assertEquals("2", text(credit, R.id.act_credit_overdue_total_edt));
    }

    @Test
    public void houseInfoIsSavedWithItsLoanAndShownAgain() throws Exception {
        HouseInfoActivity house = open(HouseInfoActivity.class, "");
        // The house details stay hidden until the left half of the house switch is selected.
        assertFalse(shown(house, R.id.act_house_house_hidden));
        tapLeft(house, R.id.act_house_house_sb);
        assertTrue(shown(house, R.id.act_house_house_hidden));
        // State index 1 shows the loan balance part, which stays shown when the form is reopened.
        pick(house, R.id.act_house_state, 1);
        assertTrue(shown(house, R.id.act_house_state_hidden));
        type(house, R.id.act_house_state_hidden_balance_edt, "80");
        type(house, R.id.act_house_address_edt, "中山路1号");
        saveAndClose(house, R.id.act_house_save_btn);

        JsonObject saved = StubServer.bookSection(PHONE, "houseInfo");
        // house_info is stored as the number 1, not a string, once the left half is selected.
        assertEquals(1, saved.get("house_info").getAsInt());
        assertEquals("80", saved.get("house_loan_balance").getAsString());

        house = open(HouseInfoActivity.class, "");
        assertTrue(shown(house, R.id.act_house_state_hidden));
        assertEquals("按揭中", text(house, R.id.act_house_state_value_tv));
        assertEquals("中山路1号", text(house, R.id.act_house_address_edt));
    }

    /**
     * Without selecting the left half, the typed address is not sent. The saved section holds
     * exactly one field: house_info set to 0.
     */
    @Test
    public void noHouseSendsNothingButThatFlag() throws Exception {
        HouseInfoActivity house = open(HouseInfoActivity.class, "");
        type(house, R.id.act_house_address_edt, "中山路1号");
        saveAndClose(house, R.id.act_house_save_btn);
        JsonObject saved = StubServer.bookSection(PHONE, "houseInfo");
        assertEquals(1, saved.size());
        assertEquals(0, saved.get("house_info").getAsInt());
    }

    @Test
    public void carInfoIsSavedAndShownAgain() throws Exception {
        CarInfoActivity car = open(CarInfoActivity.class, "");
        // Selecting the left half shows the car details.
        tapLeft(car, R.id.act_car_car_sb);
        // Indices 5 and 0 give a province and city, saved as one car_city code and shown as
        // "四川省,成都市".
        pickArea(car, R.id.act_car_belonging, 5, 0);
        // State index 2 shows as "全款无抵押", and with that state the first hidden part stays hidden.
        pick(car, R.id.act_car_state, 2);
        assertFalse(shown(car, R.id.act_car_hidden1));
        type(car, R.id.act_car_price_edt, "15");
        saveAndClose(car, R.id.act_car_save_btn);

        assertEquals("510100", StubServer.bookSection(PHONE, "carInfo").get("car_city").getAsString());
        car = open(CarInfoActivity.class, "");
        assertTrue(shown(car, R.id.act_car_hidden));
        assertEquals("四川省,成都市", text(car, R.id.act_car_belonging_value_tv));
        assertEquals("全款无抵押", text(car, R.id.act_car_state_value_tv));
    }

    @Test
    public void equipmentInfoIsSavedAndShownAgain() throws Exception {
        DeviceInfoActivity device = open(DeviceInfoActivity.class, "");
        tapLeft(device, R.id.act_device_device_sb);
        type(device, R.id.act_device_age_edt, "36");
        pick(device, R.id.act_device_state, 1);
        saveAndClose(device, R.id.act_device_save_btn);

        // The invoice field was never touched, yet it is saved as "无", so the form sends a default
        // value.
        assertEquals("无", StubServer.bookSection(PHONE, "equipmentInfo").get("equipment_invoice").getAsString());
        device = open(DeviceInfoActivity.class, "");
        assertEquals("36", text(device, R.id.act_device_age_edt));
        // State index 1 shows again as "按揭".
        assertEquals("按揭", text(device, R.id.act_device_state_value_tv));
    }

    @Test
    public void policyInfoIsSavedAndShownAgain() throws Exception {
        PolicyInfoActivity policy = open(PolicyInfoActivity.class, "");
        tapLeft(policy, R.id.act_policy_policy_sb);
        // Company index 1 is stored as "2" and shown again as "中国人寿".
        pick(policy, R.id.act_policy_company, 1);
        type(policy, R.id.act_policy_amount_edt, "500");
        saveAndClose(policy, R.id.act_policy_save_btn);

        assertEquals("2", StubServer.bookSection(PHONE, "policyInfo").get("policy_company").getAsString());
        policy = open(PolicyInfoActivity.class, "");
        assertTrue(shown(policy, R.id.act_policy_hidden));
        assertEquals("中国人寿", text(policy, R.id.act_policy_company_value_tv));
        assertEquals("500", text(policy, R.id.act_policy_amount_edt));
    }

    @Test
    public void otherAssetsAreSavedAndShownAgain() throws Exception {
        OtherInfoActivity other = open(OtherInfoActivity.class, "");
        // Index 2 is stored as "3". This section is recorded under the name "other_assets", unlike
        // the camel-case names of the other sections.
        pick(other, R.id.act_other_other, 2);
        saveAndClose(other, R.id.act_other_save_btn);

        assertEquals("3", StubServer.bookSection(PHONE, "other_assets").get("other_assets").getAsString());
        assertEquals("理财产品", text(open(OtherInfoActivity.class, ""), R.id.act_other_other_value_tv));
    }

    @Test
    public void guaranteeInfoIsSavedAndShownAgain() throws Exception {
        EnsureInfoActivity ensure = open(EnsureInfoActivity.class, "");
        tapLeft(ensure, R.id.act_ensure_ensure_sb);
        // Advantage index 2 is stored as "3" and shows again as "公务员". The hidden part stays shown
        // because the left half was selected.
        pick(ensure, R.id.act_ensure_advantage, 2);
        saveAndClose(ensure, R.id.act_ensure_save_btn);

        assertEquals("3", StubServer.bookSection(PHONE, "guaranteeInfo").get("guarantee_advantage").getAsString());
        ensure = open(EnsureInfoActivity.class, "");
        assertTrue(shown(ensure, R.id.act_ensure_hidden));
        assertEquals("公务员", text(ensure, R.id.act_ensure_advantage_value_tv));
    }
}
