/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/CommonApi/...: the
 * shared lists. GetLoanConfig serves the option lists of the requirement-book forms and the product
 * filters (keyed by field, each [{"name","value"}], as OptionConfig reads them) from the seed data.
 * Later features add getAreaList (cities) and getBankList here.
 */
package loanserver;

final class CommonApi {
    private final State state;

    CommonApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.add("member/CommonApi/GetLoanConfig", this::getLoanConfig);
    }

    /** (no parameters) -> {"<field>": [{"name","value"}...], ...}. */
    private Reply getLoanConfig(Request req) {
        return Reply.ok(state.options.deepCopy());
    }
}
