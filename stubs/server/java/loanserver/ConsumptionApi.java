/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/Consumption/...: the
 * VIP upgrade, a purchase. No payment can be made here, so the upgrade is refused as unpaid unless a
 * test has marked the user as paid (StubServer.markVipPaid); a paid upgrade uses the payment up.
 */
package loanserver;

final class ConsumptionApi {
    private final State state;

    ConsumptionApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.addForUser("member/Consumption/upgradeVip", this::upgradeVip);
    }

    /** {} -> {resultInfo}, or a refusal while the VIP fee is unpaid. */
    private Reply upgradeVip(Request req, State.User user) {
        Accounts.Account account = state.accounts.of(user);
        if (!account.vipPaid) {
            return Reply.fail(Reply.FAILED, "您尚未支付VIP会员费用,升级失败");
        }
        account.vipPaid = false;
        user.vip = 1;
        return IndexApi.result("升级成功,您已是VIP会员!");
    }
}
