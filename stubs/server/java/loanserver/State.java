/*
 * Stand-in for the app's backend (http://www.loanapp.example/member/...): its data, kept in memory.
 * Loaded from the seed file seed.json (a test resource) at start and on StubServer.reset(); every
 * endpoint answers from here. Users with their passwords, tokens, balance, bank cards and VIP level;
 * captcha codes per cookie session; the SMS codes the server "sends" (there is no SMS gateway on this
 * machine: each code is printed to the log and kept, so that a test can read it); the catalogue data
 * of the seed (option lists, cities, banners, products, credit cards, cash loans, loan managers) and
 * the images the server serves.
 * Beside them the account data (withdrawals, loans...), the requirement books and their deliveries.
 * The endpoint classes call this under the server's lock (StubServer.handle), so nothing here is
 * synchronized itself.
 */
package loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class State {
    static final class User {
        final String uid;
        final String mobile;
        String password;
        /** The one session token of the user, or null when logged out. */
        String token;
        /** Path of the avatar among the served images ("" for none); the app puts its host before it. */
        String headPortrait = "";
        double money;
        int vip;
        /** Bound bank cards, each the fields it was bound with. */
        final List<JsonObject> bankCards = new ArrayList<>();
        /** Id of the user's requirement book ("" while there is none). */
        String commonId = "";
        /** 0 while the requirement book is not published (HomeFragment's requirementBookStatus). */
        int bookStatus;

        User(String uid, String mobile, String password) {
            this.uid = uid;
            this.mobile = mobile;
            this.password = password;
        }
    }

    /** An SMS code sent to a phone: type "1" registration, "2" password reset. */
    static final class SmsCode {
        final String key;
        final String mobile;
        final String type;
        final String code;

        SmsCode(String key, String mobile, String type, String code) {
            this.key = key;
            this.mobile = mobile;
            this.type = type;
            this.code = code;
        }
    }

    final Random random = new Random();

    private final Map<String, User> usersByMobile = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private int nextUid;
    /** Captcha code per cookie session id. */
    private final Map<String, String> captchas = new HashMap<>();
    private String lastCaptcha;
    /** SMS codes by the key handed to the app, in the order sent. */
    private final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    /** Served images by route path (see Routes.normalize). */
    private final Map<String, byte[]> images = new HashMap<>();

    /** Seed catalogue: option lists by key, each [{"name","value"}]. */
    JsonObject options;
    /** Seed catalogue: [{"city","name","domain"}], ordered by domain letter. */
    JsonArray cities;
    /** Seed catalogue: [{"img","linkUrl","clickAction"}]. */
    JsonArray banners;
    /** Loan products, the keys the app reads plus "cities" (ids; empty = nationwide) and "recommend". */
    final List<JsonObject> products = new ArrayList<>();

    /** Settings, withdrawals, loans, VIP purchases and feedback of the users (the account screens). */
    final Accounts accounts = new Accounts();
    /** Credit cards: the keys the app reads ({id, c_name, info, apply_num, welfare, img, year_fee, url}). */
    final List<JsonObject> cards = new ArrayList<>();
    /** Cash loans: the keys the app reads ({id, img, name, min_money, max_money, click, url}). */
    final List<JsonObject> cashLoans = new ArrayList<>();
    /** Badge images of the first three cash loans (image paths). */
    JsonArray cashLoanBadges;
    /** Loan managers: the keys the app reads plus "cities" (ids; empty = nationwide) and "products" (ids). */
    final List<JsonObject> managers = new ArrayList<>();

    /**
     * A requirement book: each section saved, under the flag name the app reads for it (basicInfo,
     * demandInfo, personalInfo...), holding the fields it was saved with; released when published.
     */
    static final class Book {
        final String commonId;
        final User owner;
        final Map<String, JsonObject> sections = new LinkedHashMap<>();
        /** When it was last published (yyyy-MM-dd HH:mm), "" while it never was. */
        String releaseTime = "";

        Book(String commonId, User owner) {
            this.commonId = commonId;
            this.owner = owner;
        }

        /** 2 (enterprise) when the basic section names an owner of a business (identity 3 or 4), else 1. */
        int type() {
            JsonObject basic = sections.get("basicInfo");
            String identity = basic != null && basic.has("identity_type") ? basic.get("identity_type").getAsString() : "";
            return "3".equals(identity) || "4".equals(identity) ? 2 : 1;
        }
    }

    /** A requirement book handed to a loan product (type "2") or a loan manager (type "1"). */
    static final class Delivery {
        final Book book;
        final String type;
        final String target;

        Delivery(Book book, String type, String target) {
            this.book = book;
            this.type = type;
            this.target = target;
        }
    }

    private final Map<String, Book> books = new HashMap<>();
    private int nextBookId;
    final List<Delivery> deliveries = new ArrayList<>();

    void load(JsonObject seed) {
        usersByMobile.clear();
        usersByToken.clear();
        captchas.clear();
        lastCaptcha = null;
        smsCodes.clear();
        images.clear();
        products.clear();
        books.clear();
        deliveries.clear();
        nextBookId = 1;
        nextUid = 10001;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User(o.get("uid").getAsString(), o.get("mobile").getAsString(), o.get("password").getAsString());
            if (o.has("head_portrait")) {
                u.headPortrait = o.get("head_portrait").getAsString();
            }
            if (o.has("money")) {
                u.money = o.get("money").getAsDouble();
            }
            if (o.has("vip")) {
                u.vip = o.get("vip").getAsInt();
            }
            usersByMobile.put(u.mobile, u);
            nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
        }
        options = seed.getAsJsonObject("options").deepCopy();
        cities = seed.getAsJsonArray("cities").deepCopy();
        banners = seed.getAsJsonArray("banners").deepCopy();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.add(e.getAsJsonObject().deepCopy());
        }
        copyObjects(seed.getAsJsonArray("cards"), cards);
        copyObjects(seed.getAsJsonArray("cashLoans"), cashLoans);
        cashLoanBadges = seed.getAsJsonArray("cashLoanBadges").deepCopy();
        copyObjects(seed.getAsJsonArray("managers"), managers);
        for (JsonElement e : seed.getAsJsonArray("images")) {
            JsonObject o = e.getAsJsonObject();
            images.put(Routes.normalize(o.get("path").getAsString()),
                    Images.solid(o.get("width").getAsInt(), o.get("height").getAsInt(), o.get("color").getAsString()));
        }
        accounts.load(seed, this);
    }

    private static void copyObjects(JsonArray from, List<JsonObject> to) {
        to.clear();
        for (JsonElement e : from) {
            to.add(e.getAsJsonObject().deepCopy());
        }
    }

    /** The object of the list whose key holds this value, or null. */
    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    static JsonObject readSeed() {
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path (stubs/server/resources)");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- users and tokens ----

    User user(String mobile) {
        return usersByMobile.get(mobile);
    }

    /** The user holding this token, or null (also for an empty token). */
    User userByToken(String token) {
        return token == null || token.isEmpty() ? null : usersByToken.get(token);
    }

    User addUser(String mobile, String password) {
        User u = new User(String.valueOf(nextUid++), mobile, password);
        usersByMobile.put(mobile, u);
        return u;
    }

    /** Starts a new session: the user's previous token stops working. */
    String newToken(User u) {
        dropToken(u);
        u.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(u.token, u);
        return u.token;
    }

    void dropToken(User u) {
        if (u.token != null) {
            usersByToken.remove(u.token);
            u.token = null;
        }
    }

    // ---- captchas, per cookie session ----

    String newSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Draws a new 4-digit code for the session; it replaces the session's previous one. */
    String newCaptcha(String sessionId) {
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(sessionId, code);
        lastCaptcha = code;
        return code;
    }

    boolean captchaMatches(String sessionId, String code) {
        String expected = sessionId == null ? null : captchas.get(sessionId);
        return expected != null && expected.equalsIgnoreCase(code.trim());
    }

    String lastCaptcha() {
        return lastCaptcha;
    }

    // ---- SMS codes ----

    /** "Sends" a 6-digit code: keeps it under a new key and prints it to the log. */
    SmsCode sendSms(String mobile, String type) {
        SmsCode sms = new SmsCode(UUID.randomUUID().toString().replace("-", ""), mobile, type,
                String.format("%06d", random.nextInt(1000000)));
        smsCodes.put(sms.key, sms);
        StubServer.log("SMS to " + mobile + ": code " + sms.code + " (type " + type + ")");
        return sms;
    }

    /**
     * The code the app refers to: by the key it got back when the code was sent, or, when it sends
     * no key, the latest code sent to that phone for that purpose. Null when there is none.
     */
    SmsCode sentSms(String key, String mobile, String type) {
        if (!key.isEmpty()) {
            return smsCodes.get(key);
        }
        SmsCode latest = null;
        for (SmsCode sms : smsCodes.values()) {
            if (sms.mobile.equals(mobile) && sms.type.equals(type)) {
                latest = sms;
            }
        }
        return latest;
    }

    /** A code works once. */
    void useSms(SmsCode sms) {
        smsCodes.remove(sms.key);
    }

    String lastSmsCode(String mobile) {
        String code = null;
        for (SmsCode sms : smsCodes.values()) {
            if (sms.mobile.equals(mobile)) {
                code = sms.code;
            }
        }
        return code;
    }

    // ---- requirement books ----

    Book book(String commonId) {
        return books.get(commonId);
    }

    /** The user's book, made (empty) the first time the user saves a section. */
    Book bookOf(User u, boolean create) {
        Book book = books.get(u.commonId);
        if (book == null && create) {
            book = new Book(String.valueOf(nextBookId++), u);
            books.put(book.commonId, book);
            u.commonId = book.commonId;
        }
        return book;
    }

    // ---- images ----

    byte[] image(String routePath) {
        return images.get(routePath);
    }

    void putImage(String path, byte[] data) {
        images.put(Routes.normalize(path), data);
    }
}
