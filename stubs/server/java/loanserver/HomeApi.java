/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/Home/...: the home
 * page (banners, number of applicants, recommended products for the chosen city). Later features add
 * the product list, product detail, loan managers, credit cards and cash loans here.
 */
package loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeApi {
    private final State state;

    HomeApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.add("member/Home/index", this::index);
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
        data.add("data", Reply.page(recommended, 1, Math.max(1, recommended.size())));
        State.User user = state.userByToken(req.param("token"));
        if (user != null) {
            data.addProperty("requirementBookStatus", user.bookStatus);
        }
        return Reply.ok(data);
    }

    /** A product with no cities is offered nationwide; an empty city asks for every product. */
    static boolean offeredIn(JsonObject product, String city) {
        JsonArray cities = product.getAsJsonArray("cities");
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
