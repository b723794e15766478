/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/loan/...: the signed-in
 * user's requirement book. Each of its eleven sections has a get and a save; a save keeps the fields
 * sent (the first save makes the user's book), flags the section done in demandBook and is what the
 * next get returns. previewInfo shows the book with option codes, area codes and dates made readable.
 */
package loanserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class LoanApi {
    /** The section flags, in the order of the book, as RequirementBookFragment reads them. */
    static final List<String> SECTIONS = Arrays.asList("basicInfo", "demandInfo", "enterpriseInfo", "personalInfo",
            "creditInfo", "houseInfo", "carInfo", "equipmentInfo", "policyInfo", "other_assets", "guaranteeInfo");
    /** Fields that hold an area code (yz_area id). */
    private static final List<String> AREA_KEYS = Arrays.asList("province", "city", "area", "register_province",
            "register_city", "register_area", "work_province", "work_city", "car_province", "car_city", "borrow_city");
    /** Host of the avatars, as the app's AppUpdater puts it before the image path. */
    static final String AVATAR_HOST = "http://www.sample-lender.example/";

    private static JsonObject areas;

    private final State state;

    LoanApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.addForUser("member/loan/demandBook", this::demandBook);
        routes.addForUser("member/loan/previewInfo", this::previewInfo);
        String[][] actions = {{"basicInfo", "saveBasic", "basicInfo"}, {"demandInfo", "saveDemand", "demandInfo"},
                {"personalInfo", "savePersonal", "personalInfo"}, {"enterpriseInfo", "saveEnterprise", "enterpriseInfo"},
                {"creditInfo", "saveCredit", "creditInfo"}, {"houseInfo", "saveHouse", "houseInfo"},
                {"carInfo", "saveCar", "carInfo"}, {"equipmentInfo", "saveEquipment", "equipmentInfo"},
                {"policyInfo", "savePolicy", "policyInfo"}, {"otherAssetsInfo", "saveOtherAssets", "other_assets"},
                {"guaranteeInfo", "saveGuarantee", "guaranteeInfo"}};
        for (final String[] a : actions) {
            routes.addForUser("member/loan/" + a[0], (req, user) -> getSection(req, user, a[2]));
            routes.addForUser("member/loan/" + a[1], (req, user) -> saveSection(req, user, a[2]));
        }
    }

    /**
     * {token} -> {type (0 no book, 1 personal, 2 enterprise), common_id, identity_type, borrow_money,
     * borrow_term, mobile, save_time (last release), head_portrait (URL), and 1/0 per section flag}.
     */
    private Reply demandBook(Request req, State.User user) {
        State.Book book = state.bookOf(user, false);
        JsonObject data = new JsonObject();
        data.addProperty("type", book == null ? 0 : book.type());
        data.addProperty("common_id", book == null ? "" : book.commonId);
        JsonObject basic = book == null ? null : readable(book.sections.get("basicInfo"));
        JsonObject demand = book == null ? null : book.sections.get("demandInfo");
        data.addProperty("identity_type", text(basic, "identity_type"));
        data.addProperty("borrow_money", text(demand, "borrow_money"));
        data.addProperty("borrow_term", text(demand, "borrow_term"));
        data.addProperty("mobile", user.mobile);
        data.addProperty("save_time", book == null ? "" : book.releaseTime);
        data.addProperty("head_portrait", user.headPortrait.isEmpty() ? "" : AVATAR_HOST + user.headPortrait);
        for (String flag : SECTIONS) {
            data.addProperty(flag, book != null && book.sections.containsKey(flag) ? 1 : 0);
        }
        return Reply.ok(data);
    }

    /**
     * {token, common_id (absent: the user's book)} -> the fields last saved in the section ({} when
     * never saved). Basic info falls back to the account's phone; credit info adds the identity
     * type of the basic section (its enterprise part is for identities 3 and 4).
     */
    private Reply getSection(Request req, State.User user, String flag) {
        String id = req.param("common_id");
        State.Book book = id.isEmpty() ? state.bookOf(user, false) : state.book(id);
        if (!id.isEmpty() && (book == null || book.owner != user)) {
            return Reply.fail(Reply.FAILED, "借款需求书不存在");
        }
        JsonObject saved = book == null ? null : book.sections.get(flag);
        JsonObject data = saved == null ? new JsonObject() : saved.deepCopy();
        if ("basicInfo".equals(flag) && !data.has("mobile")) {
            data.addProperty("mobile", user.mobile);
        }
        if ("creditInfo".equals(flag)) {
            data.addProperty("identity_type", text(book == null ? null : book.sections.get("basicInfo"), "identity_type"));
        }
        return Reply.ok(data);
    }

    /** {token, common_id (absent: the user's book, made now if none), fields...} -> {resultInfo}. */
    private Reply saveSection(Request req, State.User user, String flag) {
        String id = req.param("common_id");
        JsonObject fields = req.params().deepCopy();
        fields.remove("token");
        fields.remove("common_id");
        if ("basicInfo".equals(flag) && label("identity_type", text(fields, "identity_type")) == null) {
            return Reply.fail(Reply.FAILED, "请先选择您的身份!");
        }
        if ("demandInfo".equals(flag) && (number(text(fields, "borrow_money")) <= 0 || number(text(fields, "borrow_term")) <= 0)) {
            return Reply.fail(Reply.FAILED, "贷款金额和贷款期限不能为空或0!");
        }
        State.Book book = id.isEmpty() ? state.bookOf(user, true) : state.book(id);
        if (book == null || book.owner != user) {
            return Reply.fail(Reply.FAILED, "借款需求书不存在");
        }
        book.sections.put(flag, fields);
        return IndexApi.result("保存成功!");
    }

    /**
     * {token, common_id, type_info: basic | demand | identity | assets | other} -> that part of the
     * book, readable: {basic_info} | {demand_info} | {identity_info} (the enterprise section for an
     * enterprise book, else the professional one) | {have_house, house_info, have_car, car_info,
     * other_info, other_assets} | {have_policy, policy_info, credit_info, have_guarantee,
     * guarantee_info, have_equipment, equipment_info}.
     */
    private Reply previewInfo(Request req, State.User user) {
        State.Book book = state.book(req.param("common_id"));
        if (book == null || book.owner != user) {
            return Reply.fail(Reply.FAILED, "借款需求书不存在");
        }
        Map<String, JsonObject> s = book.sections;
        JsonObject data = new JsonObject();
        switch (req.param("type_info")) {
            case "basic":
                data.add("basic_info", readable(s.get("basicInfo")));
                break;
            case "demand":
                data.add("demand_info", readable(s.get("demandInfo")));
                break;
            case "identity":
                data.add("identity_info", readable(s.get(book.type() == 2 ? "enterpriseInfo" : "personalInfo")));
                break;
            case "assets":
                data.addProperty("have_house", flag(s.get("houseInfo"), "house_info"));
                data.add("house_info", readable(s.get("houseInfo")));
                data.addProperty("have_car", flag(s.get("carInfo"), "car_info"));
                data.add("car_info", readable(s.get("carInfo")));
                data.addProperty("other_info", text(s.get("other_assets"), "other_assets").isEmpty() ? 0 : 1);
                data.add("other_assets", readable(s.get("other_assets")));
                break;
            case "other":
                data.addProperty("have_policy", flag(s.get("policyInfo"), "policy_info"));
                data.add("policy_info", readable(s.get("policyInfo")));
                data.add("credit_info", readable(s.get("creditInfo")));
                data.addProperty("have_guarantee", flag(s.get("guaranteeInfo"), "guarantee_info"));
                data.add("guarantee_info", readable(s.get("guaranteeInfo")));
                data.addProperty("have_equipment", flag(s.get("equipmentInfo"), "equipment_info"));
                data.add("equipment_info", readable(s.get("equipmentInfo")));
                break;
            default:
                return Reply.fail(Reply.FAILED, "未知的预览类型: " + req.param("type_info"));
        }
        return Reply.ok(data);
    }

    /** The section's fields as a person reads them: option labels, area names, dates. */
    private JsonObject readable(JsonObject fields) {
        JsonObject out = new JsonObject();
        if (fields == null) {
            return out;
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String key = e.getKey();
            String value = text(fields, key);
            String label = label(key, value);
            if (label != null) {
                value = label;
            } else if (AREA_KEYS.contains(key) && areas().has(value)) {
                value = areas().get(value).getAsString();
            } else if ("borrow_time".equals(key) && number(value) > 0) {
                value = new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) number(value) * 1000L));
            }
            out.addProperty(key, value);
        }
        return out;
    }

    /** The name of the option with this value in the list under key, or null. */
    private String label(String key, String value) {
        if (state.options.has(key)) {
            for (JsonElement o : state.options.getAsJsonArray(key)) {
                if (o.getAsJsonObject().get("value").getAsString().equals(value)) {
                    return o.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    private static int flag(JsonObject fields, String key) {
        return number(text(fields, key)) > 0 ? 1 : 0;
    }

    static String text(JsonObject fields, String key) {
        JsonElement e = fields == null ? null : fields.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The number in text, or 0 when there is none. */
    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Area names by code: the backend's copy of the area table the app ships (areas.json). */
    private static synchronized JsonObject areas() {
        if (areas == null) {
            InputStream in = LoanApi.class.getResourceAsStream("/areas.json");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                areas = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return areas;
    }
}
