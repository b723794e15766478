/*
 * Stand-in for the app's backend (http://www.loanapp.example/member/...): the user's account data
 * beside State.User (balance, password, card and avatar stay there): public settings, withdrawals,
 * loans with their statuses, purchases of the VIP upgrade, and the feedback received. Seeded from
 * seed.json ("banks", and "accounts" by phone number) at start and on StubServer.reset().
 */
package loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Accounts {
    static final class Account {
        /** {bank, small_loan, nongovernmental, P2P, other}: 1 public, 0 not. */
        JsonObject settings = new JsonObject();
        /** Newest first: {w_money, add_time, apply_status, status_name}. */
        final List<JsonObject> withdrawals = new ArrayList<>();
        /**
         * {id, status (0 pending, 1 docking, 2 approval, 3 lending, 4 completed, 5 refused, -1
         * cancelled), m_name, p_name, borrow_money, borrow_term, mobile, buy_time, save_time,
         * back_info, isAppraise (1 may be rated, 0 rated), finan: product ids, agentList}.
         */
        final List<JsonObject> loans = new ArrayList<>();
        /** A VIP purchase paid and not yet used; only a test sets it (StubServer.markVipPaid). */
        boolean vipPaid;
    }

    /** [{name, key}]. */
    JsonArray banks;
    final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, Account> byUid = new HashMap<>();

    void load(JsonObject seed, State state) {
        banks = seed.getAsJsonArray("banks").deepCopy();
        feedback.clear();
        byUid.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("accounts").entrySet()) {
            State.User user = state.user(e.getKey());
            JsonObject o = e.getValue().getAsJsonObject();
            Account account = of(user);
            account.settings = o.getAsJsonObject("settings").deepCopy();
            for (JsonElement loan : o.getAsJsonArray("loans")) {
                account.loans.add(loan.getAsJsonObject().deepCopy());
            }
            if (o.has("card")) {
                user.bankCards.add(o.getAsJsonObject("card").deepCopy());
            }
        }
    }

    Account of(State.User user) {
        Account account = byUid.get(user.uid);
        if (account == null) {
            account = new Account();
            for (String key : new String[]{"bank", "small_loan", "nongovernmental", "P2P", "other"}) {
                account.settings.addProperty(key, 0);
            }
            byUid.put(user.uid, account);
        }
        return account;
    }

    /** The bank's name for its key, or null for an unknown key. */
    String bankName(String key) {
        for (JsonElement e : banks) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    static int status(JsonObject loan) {
        return loan.get("status").getAsInt();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
