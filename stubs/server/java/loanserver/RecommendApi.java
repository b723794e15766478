/*
 * Stand-in for the app's backend, http://www.loanapp.example/member/Home/recommend_list: the loan
 * products recommended for the signed-in user's requirement book (its own class: the rest of the Home
 * controller is HomeApi).
 */
package loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class RecommendApi {
    /** Host of the product logos (the one HomeFragment puts before a logo path). */
    static final String LOGO_HOST = "http://www.lender.example/";

    private final State state;

    RecommendApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.addForUser("member/Home/recommend_list", this::recommendList);
    }

    /**
     * {token} -> {data: [{id, logo (URL), p_name, num, p_lending_time, p_interest_rate, p_min_credit,
     * p_max_credit, p_type}]}: the products offered in the loan city of the book's demand section
     * (or nationwide) whose credit range holds the amount asked for; every product while the book
     * names neither.
     */
    private Reply recommendList(Request req, State.User user) {
        State.Book book = state.bookOf(user, false);
        JsonObject demand = book == null ? null : book.sections.get("demandInfo");
        String city = LoanApi.text(demand, "borrow_city");
        double amount = LoanApi.number(LoanApi.text(demand, "borrow_money"));
        JsonArray list = new JsonArray();
        for (JsonObject p : state.products) {
            boolean inRange = amount <= 0 || (amount >= LoanApi.number(p.get("p_min_credit").getAsString())
                    && amount <= LoanApi.number(p.get("p_max_credit").getAsString()));
            if (HomeApi.offeredIn(p, city) && inRange) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "p_name", "num", "p_lending_time", "p_interest_rate",
                        "p_min_credit", "p_max_credit", "p_type"}) {
                    item.add(key, p.get(key));
                }
                item.addProperty("logo", LOGO_HOST + p.get("logo").getAsString());
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("data", list);
        return Reply.ok(data);
    }
}
