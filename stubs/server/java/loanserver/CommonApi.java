/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/CommonApi/...: the
 * shared lists. GetLoanConfig serves the option lists of the requirement-book forms and the product
 * filters (keyed by field, each [{"name","value"}], as OptionConfig reads them) from the seed data.
 * getBankList serves the banks a card may be bound with; getAreaList?type=1 the cities loans are
 * offered in (SelectCityActivity).
 */
package loanserver;

import com.google.gson.JsonObject;

final class CommonApi {
    private final State state;

    CommonApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.add("member/CommonApi/GetLoanConfig", this::getLoanConfig);
        routes.add("member/commonapi/getBankList", this::getBankList);
        routes.add("member/commonApi/getAreaList", this::getAreaList);
    }

    /** (no parameters) -> {list: [{name, key}]}. */
    private Reply getBankList(Request req) {
        JsonObject data = new JsonObject();
        data.add("list", state.accounts.banks.deepCopy());
        return Reply.ok(data);
    }

    /** Query {type: "1"} -> {data: [{city (id), name, domain (index letter)}]}, ordered by letter. */
    private Reply getAreaList(Request req) {
        if (!"1".equals(req.param("type"))) {
            return Reply.fail(Reply.FAILED, "地区类型错误");
        }
        JsonObject data = new JsonObject();
        data.add("data", state.cities.deepCopy());
        return Reply.ok(data);
    }

    /** (no parameters) -> {"<field>": [{"name","value"}...], ...}. */
    private Reply getLoanConfig(Request req) {
        return Reply.ok(state.options.deepCopy());
    }
}
