/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/Home/...: the home
 * page (banners, number of applicants, recommended products for the chosen city), the loan products
 * (filtered by city, type and amount) with their details, the loan managers with their products, the
 * credit cards and the cash loans, whose applications are counted.
 * Lists come in pages of PAGE_SIZE.
 */
package loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeApi {
    static final int PAGE_SIZE = 3;

    private final State state;

    HomeApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.add("member/Home/index", this::index);
        routes.add("member/Home/product_list", this::productList);
        routes.add("member/Home/product_detail", this::productDetail);
        routes.add("member/Home/manager_list", this::managerList);
        routes.add("member/Home/manager_detail", this::managerDetail);
        routes.add("member/Home/creditCardList", this::creditCardList);
        routes.addForUser("member/Home/applyCreditCard", this::applyCreditCard);
        routes.add("member/Home/cashLoanList", this::cashLoanList);
        routes.addForUser("member/Home/applyCashLoan", this::applyCashLoan);
    }

    /**
     * Query {city (id; absent = nationwide), token (optional)} -> {banner: [{img, linkUrl,
     * clickAction}], num: total applicants of all products, data: page of the recommended products
     * offered in the city, requirementBookStatus (only for a signed-in user)}.
     */
    private Reply index(Request req) {
        String city = req.param("city");
        int applicants = 0;
        List<JsonObject> recommended = new ArrayList<>();
        for (JsonObject product : state.products) {
            applicants += product.get("num").getAsInt();
            if (product.get("recommend").getAsBoolean() && offeredIn(product, city)) {
                recommended.add(publicFields(product));
            }
        }
        JsonObject data = new JsonObject();
        data.add("banner", state.banners.deepCopy());
        data.addProperty("num", String.valueOf(applicants));
        data.add("data", Reply.page(recommended, "1", Math.max(1, recommended.size())));
        State.User user = state.userByToken(req.param("token"));
        if (user != null) {
            data.addProperty("requirementBookStatus", user.bookStatus);
        }
        return Reply.ok(data);
    }

    /**
     * Query {page, credit (万; empty = any), type (p_type; empty = any), city (id; empty = any)} ->
     * page of the products offered in the city whose amount range holds the credit.
     */
    private Reply productList(Request req) {
        String city = req.param("city");
        String type = req.param("type");
        String credit = req.param("credit");
        double amount;
        try {
            amount = credit.isEmpty() ? 0 : Double.parseDouble(credit);
        } catch (NumberFormatException e) {
            return Reply.fail(Reply.FAILED, "借款额度格式错误");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : state.products) {
            if (offeredIn(product, city) && (type.isEmpty() || type.equals(product.get("p_type").getAsString()))
                    && (credit.isEmpty() || amount >= product.get("p_min_credit").getAsDouble()
                    && amount <= product.get("p_max_credit").getAsDouble())) {
                found.add(publicFields(product));
            }
        }
        return Reply.ok(Reply.page(found, req.param("page"), PAGE_SIZE));
    }

    /** Query {id} -> the product. */
    private Reply productDetail(Request req) {
        JsonObject product = State.find(state.products, "id", req.param("id"));
        return product == null ? Reply.fail(Reply.FAILED, "产品不存在") : Reply.ok(publicFields(product));
    }

    /** Query {page, city (id; empty = any)} -> page of the managers working in the city. */
    private Reply managerList(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject manager : state.managers) {
            if (offeredIn(manager, req.param("city"))) {
                found.add(managerFields(manager));
            }
        }
        return Reply.ok(Reply.page(found, req.param("page"), PAGE_SIZE));
    }

    /** {uid} -> the manager. */
    private Reply managerDetail(Request req) {
        JsonObject manager = State.find(state.managers, "uid", req.param("uid"));
        return manager == null ? Reply.fail(Reply.FAILED, "信贷经理不存在") : Reply.ok(managerFields(manager));
    }

    /** Query {page} -> page of the credit cards. */
    private Reply creditCardList(Request req) {
        return Reply.ok(Reply.page(state.cards, req.param("page"), PAGE_SIZE));
    }

    /** {token, id} -> {apply_num}: the card has one application more. */
    private Reply applyCreditCard(Request req, State.User user) {
        return countApplication(State.find(state.cards, "id", req.param("id")), "apply_num", "信用卡不存在");
    }

    /** Query {page} -> page of the cash loans, with the badge images of the first three (img1..img3). */
    private Reply cashLoanList(Request req) {
        JsonObject data = Reply.page(state.cashLoans, req.param("page"), PAGE_SIZE);
        for (int i = 0; i < state.cashLoanBadges.size(); i++) {
            data.add("img" + (i + 1), state.cashLoanBadges.get(i));
        }
        return Reply.ok(data);
    }

    /** {token, id} -> {click}: the cash loan has one application more. */
    private Reply applyCashLoan(Request req, State.User user) {
        return countApplication(State.find(state.cashLoans, "id", req.param("id")), "click", "产品不存在");
    }

    private static Reply countApplication(JsonObject item, String counter, String unknown) {
        if (item == null) {
            return Reply.fail(Reply.FAILED, unknown);
        }
        item.addProperty(counter, item.get(counter).getAsInt() + 1);
        JsonObject data = new JsonObject();
        data.add(counter, item.get(counter));
        return Reply.ok(data);
    }

    /** The manager as the app sees it, with the name, rate, amounts and type of each of its products. */
    private JsonObject managerFields(JsonObject manager) {
        JsonObject copy = manager.deepCopy();
        copy.remove("cities");
        copy.remove("products");
        JsonArray products = new JsonArray();
        for (JsonElement id : manager.getAsJsonArray("products")) {
            JsonObject product = State.find(state.products, "id", id.getAsString());
            if (product != null) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "p_name", "p_interest_rate", "p_min_credit", "p_max_credit", "p_type"}) {
                    item.add(key, product.get(key));
                }
                products.add(item);
            }
        }
        copy.add("product", products);
        return copy;
    }

    /**
     * A product or manager with no cities serves the whole country; an empty city asks for all of
     * them.
     */
    static boolean offeredIn(JsonObject item, String city) {
        JsonArray cities = item.getAsJsonArray("cities");
        if (city.isEmpty() || cities.size() == 0) {
            return true;
        }
        for (JsonElement c : cities) {
            if (c.getAsString().equals(city)) {
                return true;
            }
        }
        return false;
    }

    /** The product as the app sees it: without the server's own keys. */
    static JsonObject publicFields(JsonObject product) {
        JsonObject copy = product.deepCopy();
        copy.remove("cities");
        copy.remove("recommend");
        return copy;
    }
}
