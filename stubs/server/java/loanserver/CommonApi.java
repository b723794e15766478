/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/CommonApi/...: the
 * shared lists. GetLoanConfig serves the option lists of the requirement-book forms and the product
 * filters (keyed by field, each [{"name","value"}], as OptionConfig reads them) from the seed data.
 * getBankList serves the banks a card may be bound with. Later features add getAreaList (cities) here.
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
    }

    /** (no parameters) -> {list: [{name, key}]}. */
    private Reply getBankList(Request req) {
        JsonObject data = new JsonObject();
        data.add("list", state.accounts.banks.deepCopy());
        return Reply.ok(data);
    }

    /** (no parameters) -> {"<field>": [{"name","value"}...], ...}. */
    private Reply getLoanConfig(Request req) {
        return Reply.ok(state.options.deepCopy());
    }
}
