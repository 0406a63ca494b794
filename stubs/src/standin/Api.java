/*
 * Stand-in for the app's API server: the in-memory state and every sh/... endpoint of
 * http://app.api.example/, the bare sh/update reply of the update hosts, and the upload/file store of
 * the image hosts. Transport and set-up are in StandInServer. Everything starts from the seed file;
 * what clients post is kept in memory only.
 */
package standin;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.function.*;
import java.util.stream.Collectors;

/**
 * Requests enter through call, which turns the token into the calling user and passes the path to
 * handle. Each switch passes paths it does not know to the next through its default: handle to
 * cars, cars to trade, and trade answers 404 接口不存在. A path listed in an earlier switch is
 * therefore never seen by a later one. Stored records are mutable JsonObjects shared by reference:
 * lookups such as car, user and first return the stored object itself, so handlers change state by
 * editing what they get back.
 */
class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An error reply: non-zero code and a Chinese desc. */
    static class Fail extends RuntimeException {
        /**
         * The envelope code that call sends instead of 0; the message passed to super becomes
         * desc.
         */
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** One request: query and form/multipart fields, the caller's token, the host it came to, the uploaded file. */
    static class Req {
        /**
         * Query and form fields, all as strings. A key with an empty value counts as absent for
         * has and need, while updateUser uses p.containsKey to tell a field sent empty from one
         * not sent.
         */
        final Map<String, String> p = new HashMap<>();
        /**
         * The token is looked up in tokens, whose keys are UUID text, so a request without a token
         * runs as an anonymous caller. host and scheme build upload URLs; uuid goes into logs and
         * reports.
         */
        String token = "", host = "", scheme = "http", uuid = "";
        /**
         * Raw bytes of the uploaded file part, read only by upload, which treats null or fewer
         * than 4 bytes as no file.
         */
        byte[] file;

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        /**
         * Fails with 400 缺少参数 when the field is missing or empty, so handlers read required fields
         * without null checks.
         */
        String need(String k) {
            if (!has(k)) throw new Fail(400, "缺少参数：" + k);
            return p.get(k);
        }

        /**
         * Parses after trimming, e.g. " 12.5 " gives 12.5. A missing field fails through need, and
         * text like "abc" fails with 400 参数格式错误.
         */
        double num(String k) {
            try {
                return Double.parseDouble(need(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数格式错误：" + k);
            }
        }

        /**
         * The cast truncates toward zero, so "3.9" gives 3 and "-1.5" gives -1.
         */
        int i(String k) {
            return (int) num(k);
        }

        /**
         * The default applies only when the field is absent or empty; a present but malformed
         * value such as page=x still fails with 400.
         */
        int i(String k, int def) {
            return has(k) ? i(k) : def;
        }
    }

    /** Keys a reply carries even on errors. */
    static final JsonObject KEYS = parse("{'sh/config':{'config':{'biz_list':[]}},'sh/cars':{'cars':[],'rec_biz_list':[]},"
            + "'sh/car/search':{'total':0,'cars':[]},'sh/car/search_suggest':{'word_list':[]},'sh/car/top_search':{'top_search_list':[]},"
            + "'sh/car/recommend':{'cars':[]},'sh/similar_car/series':{'cars':[],'rec_biz_list':[]},"
            + "'sh/similar_car/price':{'cars':[],'rec_biz_list':[]},'sh/similar_car/level':{'cars':[],'rec_biz_list':[]},"
            + "'sh/biz/cars':{'cars':[]},'sh/picture_template':{'template':[]},'sh/car/doc':{'car_doc':{}},"
            + "'sh/user/favor/list':{'favor_list':[]},'sh/user/consult/list':{'consult_list':[]},'sh/biz/consult/list':{'consult_list':[]},"
            + "'sh/car/consult/reply/list':{'reply_list':[]},'sh/car/offer/list':{'offer_list':[]},'sh/user/intent/list':{'intent_list':[]},"
            + "'sh/essence_article/list':{'article_list':[],'my_article_list':[]},'sh/deal/list':{'deal_list':[],'biz_list':[]},"
            + "'sh/logistics/city':{'src_city':[],'dst_city':[]},'sh/user/focus/list':{'focus_list':[]},'sh/bind/list':{'user_list':[]},"
            + "'sh/niuxr/biz_list':{'biz_list':[]},'sh/biz/find':{'biz_list':[]},'sh/biz/comment/list':{'comment_list':[]},"
            + "'sh/user/biz_comment/list':{'comment_list':[]},'sh/wheel':{'wheel':[]},'sh/rec_app':{'app_list':[]},"
            + "'sh/special_service/list':{'service_list':[]},'sh/hot_info/list':{'hot_info_list':[]},'sh/location':{'city':[]},"
            + "'sh/nearest_car_city':{'city':{'id':0,'name':''}}}");
    /** Output shapes (key -> default, which also gives the JSON type): UserInfo, CarInfo, CarSaveInfo, EssenceArticle. */
    static final JsonObject USER = parse("{'id':0,'name':'','real_name':'','avatar':'','title':'','summary':'','phone':'',"
            + "'focus_num':0,'comment_num':0,'star':0,'is_focus':false,'phone400':'','my_code':'','biz_code':'','user_type':0,'wap':''}");
    /**
     * The defaults fix each field's output type in shape: 0.0 makes mileage and retail_price
     * floats, true makes is_yijia a boolean, and 1 makes state a whole number. A car field not
     * listed here is left out of carOut unless carOut adds it itself.
     */
    static final JsonObject CAR = parse("{'id':0,'brand_id':0,'series_id':0,'model_id':0,'model_year':'','model_shift':'',"
            + "'ep_standards':'','displacement':'','use_type':-1,'city':0,'mileage':0.0,'color':-1,'charge':-1,'transfer_num':0,"
            + "'born_time':'','register_time':'','examine_time':'','insurance_time':'','tax_time':'','qa':-1,'qa_text':'','is_qa':false,"
            + "'is_compensate':false,'type':-1,'newcar_cfg':'','car_code':'','vin_photo':[],'vrc_num':'','vrc_photo':[],'drl_num':'',"
            + "'drl_photo':[],'biz_id':0,'description':'','article_remark':'','retail_price':0.0,'modi_link':'','is_special_supply':false,"
            + "'is_bargain':false,'is_yijia':true,'state':1,'car_sn':'','is_newcar':false,'browse_num':0,'create_time':''}");
    /**
     * sh/car/doc shapes a car's stored doc with this, so any field the doc lacks goes out with the
     * default given here, e.g. cin as -1 and cin_photo as [].
     */
    static final JsonObject DOC = parse("{'car_id':0,'host_name':'','host_id':'','agent':'','phone':'','lp_num':'','transfer_num':-1,"
            + "'vin':'','engine_num':'','key_num':-1,'cin':-1,'cin_photo':[],'examine_photo':[],'invoice':-1,'invoice_photo':[],'dpp':-1,"
            + "'dpp_photo':[],'manual':-1,'cir':-1,'cc':-1}");
    /**
     * Used by articleOut; an article's stored cases list is not a key here, so it stays out of
     * article replies.
     */
    static final JsonObject ARTICLE = parse("{'id':0,'title':'','cover':'','remark':'','create_time':'','show_mode':0}");
    /**
     * Names of the part groups in cfg.parts, indexed in carOut by a bug's d value from 0 to 3.
     */
    static final String[] PARTS = {"out", "in", "bone", "control"};

    /**
     * seed is the source for fixed data read on each request (templates, links, ads, version,
     * logistics), so edits to it at run time show in later replies; cfg is its config object.
     */
    final JsonObject seed, cfg;
    /**
     * The seed file's folder; file() reads img and files below it.
     */
    final File dataDir;
    /**
     * users, cars, deals, comments and articles are new lists that hold the seed's own record
     * objects. Changes to a record therefore also change the parsed seed, while added records stay
     * out of it; the other lists start empty.
     */
    final List<JsonObject> users, cars, deals, comments, articles, favors = new ArrayList<>(), follows = new ArrayList<>(),
            consults = new ArrayList<>(), replies = new ArrayList<>(), offers = new ArrayList<>(), intents = new ArrayList<>(),
            reports = new ArrayList<>(), logs = new ArrayList<>();
    /**
     * Built once in the constructor from cfg.cars. Levels below the key's own are null, e.g.
     * "s101" gives {brand, series, null}.
     */
    final Map<String, JsonObject[]> tree = new LinkedHashMap<>(); // "b1" / "s101" / "m10101" -> {brand, series, model}
    /**
     * tokens maps each login token to a user id and keeps it for the life of the process. searches
     * counts search words in first-seen order, starting from the seed's search_words.
     */
    final Map<String, Integer> tokens = new HashMap<>(), searches = new LinkedHashMap<>();
    /**
     * The millis part is the send time; sh/verify uses it for the resend wait and checkCode for
     * the ten-minute expiry.
     */
    final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, millis}
    final Map<String, Object[]> uploads = new HashMap<>(); // file name -> {bytes, content type}
    /**
     * The system property standin.verify.wait gives seconds (60 when unset), kept here in
     * milliseconds; with 0, a new code can be fetched right away.
     */
    final long verifyWait = Long.getLong("standin.verify.wait", 60) * 1000;
    final Random rnd = new Random();
    /**
     * add and upload share this counter, so record ids and upload names come from one sequence;
     * the first value handed out is 1001.
     */
    int seq = 1000; // ids of everything created at run time

    Api(File seedFile) throws IOException {
        // Read as UTF-8 because the seed holds Chinese text.
        seed = parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        dataDir = seedFile.getAbsoluteFile().getParentFile();
        cfg = seed.getAsJsonObject("config");
        users = list(seed, "users");
        cars = list(seed, "cars");
        deals = list(seed, "deals");
        comments = list(seed, "comments");
        articles = list(seed, "articles");
        // search_words is an object mapping each word to its count.
        for (Map.Entry<String, JsonElement> e : sub(seed, "search_words").entrySet()) searches.put(e.getKey(), e.getValue().getAsInt());
        // Indexes every brand, series and model under its prefixed id, so a car's model_id reaches
        // its series and brand in one lookup; if an id repeats at one level, the last entry wins.
        for (JsonObject b : list(cfg, "cars")) {
            tree.put("b" + i(b, "id"), new JsonObject[]{b, null, null});
            for (JsonObject s : list(b, "series")) {
                tree.put("s" + i(s, "id"), new JsonObject[]{b, s, null});
                for (JsonObject m : list(s, "models")) tree.put("m" + i(m, "id"), new JsonObject[]{b, s, m});
            }
        }
        List<JsonObject> slots = list(seed, "picture_template");
        // With seven slots and two URLs, slots 1 and 2 get the links and slots 3 to 7 get ""; URLs
        // beyond the slot count are dropped.
        for (JsonObject c : cars) { // a seed car's pictures fill the photo template slots in order
            JsonArray pics = arr(c, "pictures"), picture = new JsonArray();
            for (int k = 0; k < slots.size(); k++) {
                // Each car gets its own copy of a slot, so removing background here leaves the
                // seed template intact; sh/picture_template still reads backgrounds from it.
                JsonObject t = slots.get(k).deepCopy();
                t.remove("background");
                t.addProperty("link", k < pics.size() ? pics.get(k).getAsString() : "");
                picture.add(t);
            }
            // After this, stored cars carry only picture, the same form putCar stores and carOut
            // reads.
            c.remove("pictures");
            c.add("picture", picture);
            // A seed car without a creator counts its dealer as creator, so owner() holds for the
            // dealer either way.
            if (!c.has("creator_id")) c.add("creator_id", c.get("biz_id"));
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject parse(String s) {
        // Single quotes become double quotes so the JSON written in this class needs no escapes;
        // text passed here must therefore not contain an apostrophe of its own.
        return JsonParser.parseString(s.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * Reads a parameter holding client JSON as is, without the quote swap. A missing field gives
     * 400 from need; unparsable text or a non-object gives 400 参数格式错误.
     */
    static JsonObject json(Req r, String k) {
        String v = r.need(k);
        try {
            return JsonParser.parseString(v).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "参数格式错误：" + k);
        }
    }

    /**
     * Takes alternating keys and values and converts each value with Gson, so a List or Map
     * becomes an array or object; e.g. obj("id", 3, "name", "x") gives {"id":3,"name":"x"}.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    /**
     * Gives "" for a missing key, a JSON null or a null object; a primitive gives its text (2
     * gives "2", true gives "true"); an array or object gives its JSON text.
     */
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Reads any field as a number: numeric text like "1640995200" parses, "true" gives 1, and
     * "false", "" and other text give 0.
     */
    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return s(o, k).equals("true") ? 1 : 0;
        }
    }

    /**
     * Truncates, so 2.9 gives 2.
     */
    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    /**
     * True for a nonzero number or "true"; false for "false", "0" and a missing key.
     */
    static boolean b(JsonObject o, String k) {
        return d(o, k) != 0;
    }

    /**
     * A missing or non-array value gives a fresh empty array that is not attached to o, so adding
     * to it stores nothing.
     */
    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * Like arr, a missing or non-object value gives a detached empty object.
     */
    static JsonObject sub(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /**
     * Returns a new list over the same element objects. A non-object element makes getAsJsonObject
     * throw, which call turns into a 500 reply.
     */
    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsJsonObject());
        return l;
    }

    /**
     * Fails with 404 and the given message when nothing matches, so callers need no null check.
     */
    static JsonObject first(List<JsonObject> l, Predicate<JsonObject> p, String missing) {
        for (JsonObject o : l) if (p.test(o)) return o;
        throw new Fail(404, missing);
    }

    static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    /**
     * Reversing the filtered copy gives newest first and leaves the stored list untouched.
     */
    static List<JsonObject> newest(List<JsonObject> l, Predicate<JsonObject> p) { // stored lists grow in time order
        List<JsonObject> r = where(l, p);
        Collections.reverse(r);
        return r;
    }

    static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(f.apply(o));
        return a;
    }

    /** The slice [(page-1)*count, page*count) of l, mapped by f. */
    static JsonArray page(List<JsonObject> l, Req r, Function<JsonObject, JsonElement> f) {
        // A page below 1 counts as 1, and a count of 0 or less counts as 20. For example, 45 items
        // with page=3 and count=20 give items 40 to 44, and page=4 gives an empty array.
        int p = Math.max(1, r.i("page", 1)), n = r.i("count", 20);
        if (n <= 0) n = 20;
        // The product is computed as a long, so a large page number cannot overflow into a
        // negative start.
        int from = (int) Math.min(l.size(), (long) (p - 1) * n);
        return map(l.subList(from, Math.min(l.size(), from + n)), f);
    }

    /** The keys of def, each from src when there, in def's JSON type (so booleans go out as true/false, strings never null). */
    static JsonObject shape(JsonObject def, JsonObject src) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : def.entrySet()) {
            String k = e.getKey();
            JsonElement v = src.get(k), dv = e.getValue();
            // The default replaces a value that is missing or null, an array where the default is
            // not (or the reverse), or any object, so objects from src are never copied through. A
            // matching array is put in as it is.
            if (v == null || v.isJsonNull() || v.isJsonArray() != dv.isJsonArray() || v.isJsonObject()) v = dv.deepCopy();
            else if (dv.isJsonPrimitive()) {
                JsonPrimitive p = dv.getAsJsonPrimitive();
                // Converts to the default's type. A boolean default gives b(src, k), so 1 becomes
                // true. A string default gives text, so 50201 becomes "50201". A default with a
                // decimal point gives a float and any other number a long, so "1.2" against 0.0
                // gives 1.2 and "2" against 1 gives 2.
                v = p.isBoolean() ? new JsonPrimitive(b(src, k)) : p.isString() ? new JsonPrimitive(v.getAsString())
                        : p.getAsString().contains(".") ? new JsonPrimitive((float) d(src, k)) : new JsonPrimitive((long) d(src, k));
            }
            o.add(k, v);
        }
        return o;
    }

    /** Stores a new record with a fresh id (and create_time unless given). */
    JsonObject add(List<JsonObject> l, Object... kv) {
        // ids come from ++seq. The pairs are added after id, so a pair named id or create_time
        // replaces the generated value.
        JsonObject o = obj("id", ++seq);
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        // now() is in seconds, so new records sort on the same scale as seed records.
        if (!o.has("create_time")) o.addProperty("create_time", now());
        l.add(o);
        return o;
    }

    /**
     * Unix seconds as text, the same form as seed dates such as born_time, so d() and sort treat
     * both alike.
     */
    static String now() {
        return "" + System.currentTimeMillis() / 1000;
    }

    /**
     * Rounds to two decimals as a float, e.g. 2.21239 gives 2.21.
     */
    static float round2(double x) {
        return Math.round(x * 100) / 100f;
    }

    // ---------------------------------------------------------------- lookups

    JsonObject user(int id) {
        // Compares ids as text through userBy, so user(0), as for a missing biz_id, finds no one
        // unless a record's id reads "0".
        return userBy("id", "" + id);
    }

    /**
     * An empty value matches no user, so userBy("phone", "") does not return users who have no
     * phone.
     */
    JsonObject userBy(String k, String v) {
        for (JsonObject u : users) if (!v.isEmpty() && v.equals(s(u, k))) return u;
        return null;
    }

    /**
     * user_type 1 is the type whose cars putCar sends to review.
     */
    List<JsonObject> bizs() {
        return where(users, u -> i(u, "user_type") == 1);
    }

    /**
     * Fails with 401 请先登录 when the caller has no valid token; otherwise returns the user.
     */
    static JsonObject need(JsonObject me) {
        if (me == null) throw new Fail(401, "请先登录");
        return me;
    }

    static String showName(JsonObject u) {
        return s(u, "real_name").isEmpty() ? s(u, "name") : s(u, "real_name");
    }

    /**
     * State 5 marks a deleted car, so a deleted car fails here with 404 just like an unknown id.
     */
    JsonObject car(int id) {
        return first(cars, c -> i(c, "id") == id && i(c, "state") != 5, "车辆不存在或已删除");
    }

    /**
     * Also finds deleted cars and returns null when none matches; used where history must still
     * resolve, such as favourites, consults and deals.
     */
    JsonObject carAny(int id) {
        for (JsonObject c : cars) if (i(c, "id") == id) return c;
        return null;
    }

    /**
     * A car belongs to both its dealer and its creator, so an agent who published it for a dealer
     * can manage it as well as the dealer.
     */
    static boolean owner(JsonObject c, int id) {
        return i(c, "biz_id") == id || i(c, "creator_id") == id;
    }

    /**
     * A missing or deleted car fails first with 404; a car owned by someone else then fails with
     * 403.
     */
    JsonObject ownCar(JsonObject me, int id) {
        JsonObject c = car(id);
        if (!owner(c, i(me, "id"))) throw new Fail(403, "无权操作该车辆");
        return c;
    }

    /**
     * Only state 1, so cars that are off sale (0), under review (2), sold (3, 4) or deleted (5)
     * stay out of the public lists.
     */
    List<JsonObject> onSale(Predicate<JsonObject> p) {
        return where(cars, c -> i(c, "state") == 1 && p.test(c));
    }

    /** brand id (k=0), series id (1) or level (2) of a car, from the brand tree. */
    int bsl(JsonObject c, int k) {
        // A model missing from the tree falls back to the car's stored brand_id and series_id,
        // with level 0.
        JsonObject[] t = tree.get("m" + i(c, "model_id"));
        if (t == null) return k == 0 ? i(c, "brand_id") : k == 1 ? i(c, "series_id") : 0;
        // The level comes from the series object t[1]; brand and series ids come from t[0] and
        // t[1].
        return k == 2 ? i(t[1], "level") : i(t[k], "id");
    }

    /**
     * k picks brand, series or model from the entry, e.g. treeName("m", id, 1) gives a model's
     * series name. An unknown id or a null level gives "".
     */
    String treeName(String kind, int id, int k) {
        JsonObject[] t = tree.get(kind + id);
        return t == null ? "" : s(t[k], "name");
    }

    /**
     * Returns null when not found. Since s(null, k) gives "", callers can chain a lookup and a
     * name read without checks.
     */
    static JsonObject item(JsonObject o, String list, int id) {
        for (JsonObject x : list(o, list)) if (i(x, "id") == id) return x;
        return null;
    }

    /**
     * Fills the {kind} and {id} placeholders of the seed's share_link.
     */
    String link(String kind, int id) {
        return s(seed, "share_link").replace("{kind}", kind).replace("{id}", "" + id);
    }

    static JsonObject share(String title, String content, String pic, String link) {
        return obj("title", title, "content", content, "pic", pic, "link", link);
    }

    // ---------------------------------------------------------------- output of users and cars

    JsonObject userOut(JsonObject u, JsonObject me) {
        // Counts are computed on each call rather than stored, so changes to follows, comments and
        // cars show at once.
        JsonObject o = shape(USER, u);
        int id = i(u, "id");
        // is_focus is false for an anonymous caller.
        o.addProperty("is_focus", me != null && follows.stream().anyMatch(f -> i(f, "from") == i(me, "id") && i(f, "to") == id));
        o.addProperty("focus_num", where(follows, f -> i(f, "to") == id).size());
        List<JsonObject> cm = where(comments, x -> i(x, "biz_id") == id);
        o.addProperty("comment_num", cm.size());
        // The star is the rounded mean of the dealer's comments, e.g. 4, 5 and 5 give 5. With no
        // comments, the star shaped from the record stays.
        if (!cm.isEmpty()) o.addProperty("star", Math.round(cm.stream().mapToInt(x -> i(x, "star")).average().getAsDouble()));
        // Both counts go out as strings. all_car_count counts cars in every state but deleted;
        // sell_car_count counts only sold cars in state 3 or 4.
        o.addProperty("all_car_count", "" + where(cars, c -> owner(c, id) && i(c, "state") != 5).size());
        o.addProperty("sell_car_count", "" + where(cars, c -> owner(c, id) && (i(c, "state") == 3 || i(c, "state") == 4)).size());
        // Added only when niuxr_id names an existing user; the same name goes out as both
        // show_name and showName.
        JsonObject nx = user(i(u, "niuxr_id"));
        if (nx != null) o.add("niuxr", obj("id", i(nx, "id"), "name", s(nx, "name"), "real_name", s(nx, "real_name"),
                "show_name", showName(nx), "showName", showName(nx), "phone", s(nx, "phone")));
        o.addProperty("share_link", link("user", id));
        o.add("share", share(showName(u), s(u, "summary"), s(u, "avatar"), link("user", id)));
        return o;
    }

    /**
     * An unknown id gives a 未知用户 placeholder instead of failing, so lists that name a missing user
     * still render.
     */
    JsonObject userOut(int id, JsonObject me) {
        JsonObject u = user(id);
        return userOut(u != null ? u : obj("id", id, "name", "未知用户"), me);
    }

    /**
     * Starts from the CAR shape and adds names from the tree, derived prices, pictures, grouped
     * bugs, the dealer and the caller's flags.
     */
    JsonObject carOut(JsonObject c, JsonObject me) {
        JsonObject o = shape(CAR, c);
        // If the model is not in the tree, the names come out empty and model reads use an empty
        // object.
        JsonObject[] t = tree.get("m" + i(c, "model_id"));
        JsonObject model = t == null ? new JsonObject() : t[2];
        o.addProperty("brand_id", bsl(c, 0));
        o.addProperty("series_id", bsl(c, 1));
        o.addProperty("brand_name", t == null ? "" : s(t[0], "name"));
        o.addProperty("series_name", t == null ? "" : s(t[1], "name"));
        o.addProperty("model_name", s(model, "name"));
        String[][] fromModel = {{"model_year", "YearName"}, {"model_shift", "shift"}, {"ep_standards", "ep"}, {"displacement", "disp"}};
        // model_year, model_shift, ep_standards and displacement come from the model only when the
        // car's own value is empty.
        for (String[] f : fromModel) if (s(o, f[0]).isEmpty()) o.addProperty(f[0], s(model, f[1]));
        o.addProperty("city_name", s(item(cfg, "citys", i(c, "city")), "name"));
        o.addProperty("color_name", s(item(cfg, "color", i(c, "color")), "name"));
        // Prices are in ten thousands of yuan, since down_price multiplies by 10000 to get yuan.
        // The guide price is the car's own guide_price when positive, else the model's guide.
        // Example with retail 22.5 and guide 25: purchase_tax 25/1.13*0.1 gives 2.21; down_price
        // (25-22.5)*10000 gives 25000; down_payment gives 6.75; month_payment
        // 22.5*0.7*10000*1.15/36 = 5031.25, rounded to 5031.
        double retail = d(c, "retail_price"), guide = d(c, "guide_price") > 0 ? d(c, "guide_price") : d(model, "guide");
        o.addProperty("guide_price", (float) guide);
        o.addProperty("purchase_tax", round2(guide / 1.13 * 0.1));
        // A retail price above guide gives 0 rather than a negative saving, and so does a car with
        // no retail price.
        o.addProperty("down_price", retail > 0 ? (float) Math.max(0, Math.round((guide - retail) * 10000)) : 0f); // saving, in yuan
        o.addProperty("down_payment", round2(Math.max(0, retail) * 0.3)); // 30 % down
        o.addProperty("month_payment", Math.round(Math.max(0, retail) * 0.7 * 10000 * 1.15 / 36)); // 3 years, 15 % interest
        JsonArray pics = new JsonArray();
        // Only slots that have a link are shown.
        for (JsonObject p : list(c, "picture"))
            if (!s(p, "link").isEmpty()) pics.add(obj("id", i(p, "id"), "title", s(p, "title"), "cps_code", s(p, "cps_code"), "link", s(p, "link")));
        // A car with no photo at all gets one placeholder with the seed's default_picture, so
        // pics.get(0) below always has an element.
        if (pics.size() == 0) pics.add(obj("id", 0, "title", "", "cps_code", "", "link", s(seed, "default_picture")));
        o.add("pictures", pics);
        JsonArray bugs = new JsonArray();
        // Bugs are split into four arrays by their d value, each named from cfg.parts under
        // PARTS[d]; a bug with d outside 0 to 3 is left out.
        for (int k = 0; k < 4; k++) {
            JsonArray l = new JsonArray();
            for (JsonObject g : list(c, "bug"))
                if (i(g, "d") == k) l.add(obj("p_id", i(g, "p_id"), "p_link", s(g, "p_link"), "description", s(g, "description"),
                        "p_name", s(item(sub(cfg, "parts"), PARTS[k], i(g, "p_id")), "name")));
            bugs.add(l);
        }
        o.add("bugs", bugs);
        // A car without its own serial gets SC plus its id in six digits, e.g. 1001 gives
        // SC001001; matches() searches the same form.
        if (s(o, "car_sn").isEmpty()) o.addProperty("car_sn", String.format("SC%06d", i(c, "id")));
        // Goes through userOut(int), so a biz_id that names no user gives 未知用户.
        o.add("biz", userOut(i(c, "biz_id"), me));
        o.addProperty("is_favor", me != null && favors.stream().anyMatch(f -> i(f, "user_id") == i(me, "id") && i(f, "car_id") == i(c, "id")));
        o.addProperty("is_manage", me != null && owner(c, i(me, "id"))); // the caller may manage his own (or created) cars
        // Series name, model year and model name, joined as "<series> <year>款 <model>".
        String title = s(o, "series_name") + " " + s(o, "model_year") + "款 " + s(o, "model_name");
        o.addProperty("share_link", link("carinfo", i(c, "id")));
        o.add("share", share(title, s(c, "description"), s(pics.get(0).getAsJsonObject(), "link"), link("carinfo", i(c, "id"))));
        // inspect goes out only when stored, and exactly as stored.
        if (c.has("inspect")) o.add("inspect", c.get("inspect"));
        return o;
    }

    /** A few dealers to recommend: those with cars on sale in the city first, then by star. */
    JsonArray recBiz(int city, JsonObject me) {
        List<JsonObject> l = bizs();
        // Dealers with a car on sale in the city (any city when city is 0 or less) sort first,
        // then by star, highest first.
        l.sort(Comparator.comparingInt((JsonObject u) -> onSale(c -> owner(c, i(u, "id")) && (city <= 0 || i(c, "city") == city)).isEmpty() ? 1 : 0)
                .thenComparingInt(u -> -i(userOut(u, null), "star")));
        // At most four are kept.
        return map(l.subList(0, Math.min(4, l.size())), u -> userOut(u, me));
    }

    /**
     * Numeric keys are read through d(), so date texts in seconds sort by time. The key "info"
     * scores a car by its bugs, its photos with a link, and 1 more for an inspect record.
     */
    void sort(List<JsonObject> l, String key, boolean desc) {
        Comparator<JsonObject> cmp = Comparator.comparingDouble(c -> !key.equals("info") ? d(c, key) : arr(c, "bug").size()
                + list(c, "picture").stream().filter(p -> !s(p, "link").isEmpty()).count() + (c.has("inspect") ? 1 : 0));
        // Ties after the key fall to newer create_time, then higher id, so the order is fixed from
        // page to page.
        l.sort(Comparator.comparing((JsonObject c) -> key.endsWith("time") && s(c, key).isEmpty()) // cars without that date last
                .thenComparing(desc ? cmp.reversed() : cmp).thenComparingDouble(c -> -d(c, "create_time")).thenComparingInt(c -> -i(c, "id")));
    }

    /**
     * Case-insensitive substring search over brand, series and model names, the level name, the
     * description and the SC serial. For example, "abc" matches a model named "ABC 1.5T"; an empty
     * word matches every car.
     */
    boolean matches(JsonObject c, String word) {
        JsonObject[] t = tree.get("m" + i(c, "model_id"));
        String text = (t == null ? "" : s(t[0], "name") + " " + s(t[1], "name") + " " + s(t[2], "name") + " ")
                + s(item(cfg, "level", bsl(c, 2)), "name") + " " + s(c, "description") + " " + String.format("SC%06d", i(c, "id"));
        return text.toLowerCase().contains(word.trim().toLowerCase());
    }

    /**
     * Ranks cities by squared degree distance, with longitude scaled by cos(latitude); this picks
     * the closest city but is not a true distance. With equal distances the first city wins; an
     * empty list gives {id 0, name ""}.
     */
    static JsonObject nearest(double lat, double lon, List<JsonObject> cities) {
        JsonObject best = null;
        double bd = Double.MAX_VALUE;
        for (JsonObject c : cities) {
            double dy = d(c, "lat") - lat, dx = (d(c, "lon") - lon) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bd) {
                bd = dx * dx + dy * dy;
                best = c;
            }
        }
        return best == null ? obj("id", 0, "name", "") : obj("id", i(best, "id"), "name", s(best, "name"));
    }

    /**
     * Cities, in config order, that have at least one car on sale passing p.
     */
    List<JsonObject> carCities(Predicate<JsonObject> p) {
        return where(list(cfg, "citys"), ct -> !onSale(c -> i(c, "city") == i(ct, "id") && p.test(c)).isEmpty());
    }

    // ---------------------------------------------------------------- verify codes and users

    void checkCode(String phone, String code) {
        String[] e = codes.get(phone);
        // A wrong or missing code fails with 112 before its age is checked, so a wrong code after
        // ten minutes still reports 112.
        if (e == null || !e[0].equals(code)) throw new Fail(112, "验证码错误");
        // A correct code older than ten minutes gives 113 and stays stored until sh/verify
        // replaces it.
        if (System.currentTimeMillis() - Long.parseLong(e[1]) > 10 * 60 * 1000) throw new Fail(113, "验证码已过期，请重新获取");
        // Removing the code means each code works once.
        codes.remove(phone);
    }

    JsonObject newUser(String phone, String password) {
        String code;
        // my_code is a random number from 100000000 to 999999999 written in base 36, upper case,
        // always six characters (100000000 gives 1NJCHS). It is drawn again until no user has it.
        do code = Long.toString(100000000L + rnd.nextInt(900000000), 36).toUpperCase(); while (userBy("my_code", code) != null);
        // The phone doubles as the user name; user_type 0 is the type putCar refuses to publish
        // for.
        return add(users, "name", phone, "password", password, "user_type", 0, "phone", phone, "my_code", code, "avatar", s(seed, "default_avatar"));
    }

    /** The caller for the phone+code variants: a checked phone is set on a logged-in user without one, or finds/creates its user. */
    JsonObject phoneUser(JsonObject me, Req r) {
        if (r.has("phone")) {
            String phone = r.s("phone");
            checkCode(phone, r.s("code"));
            // A caller who is not logged in but has a checked phone becomes that phone's user,
            // created on first use.
            if (me == null) me = userBy("phone", phone) != null ? userBy("phone", phone) : newUser(phone, "");
            else if (s(me, "phone").isEmpty()) me.addProperty("phone", phone);
        }
        // Without a phone, this only requires a login. A bad code fails with 112 or 113 before any
        // user is created.
        return need(me);
    }

    JsonObject login(JsonObject u, JsonObject out) {
        String token = UUID.randomUUID().toString().replace("-", "");
        // Each login adds a token, and earlier tokens stay valid.
        tokens.put(token, i(u, "id"));
        out.addProperty("token", token);
        // The user is also passed as the caller, so is_focus refers to following oneself.
        out.add("user", userOut(u, u));
        return out;
    }

    /**
     * Makes one change per call, chosen in the order user_name, phone, then title, summary or
     * avatar; only the first field found is applied.
     */
    void updateUser(JsonObject me, Req r) {
        // Uses containsKey rather than has, so a user_name sent empty fails with 400 instead of
        // falling through to the other fields.
        if (r.p.containsKey("user_name")) {
            String n = r.s("user_name").trim();
            if (n.isEmpty()) throw new Fail(400, "用户名不能为空");
            // Keeping one's own name passes, since the user found is me.
            if (userBy("name", n) != null && userBy("name", n) != me) throw new Fail(115, "该用户名已被使用");
            me.addProperty("name", n);
        } else if (r.has("phone")) {
            // The phone-taken check runs before checkCode, so a taken phone fails with 114 without
            // using up the code.
            if (userBy("phone", r.s("phone")) != null && userBy("phone", r.s("phone")) != me) throw new Fail(114, "该手机号已被其他账号使用");
            checkCode(r.s("phone"), r.s("code"));
            me.addProperty("phone", r.s("phone"));
        } else {
            // title, summary and avatar can be cleared, since only their presence is checked.
            String k = r.p.containsKey("title") ? "title" : r.p.containsKey("summary") ? "summary" : r.p.containsKey("avatar") ? "avatar" : null;
            if (k == null) throw new Fail(400, "没有要修改的内容");
            me.addProperty(k, r.s(k));
        }
    }

    // ---------------------------------------------------------------- requests

    /** An sh/... call in the envelope: code, desc and the keys the client parses, also on errors. */
    JsonObject call(String path, Req r) {
        JsonObject out = obj("code", 0, "desc", "成功");
        try {
            // The caller is resolved once per request. An unknown token gives null, so public
            // paths still answer while need() refuses the rest.
            Integer id = tokens.get(r.token);
            handle(path, r, id == null ? null : user(id), out);
        } catch (Fail f) {
            // A Fail replaces out, dropping anything the handler had already added.
            out = obj("code", f.code, "desc", f.getMessage());
        } catch (RuntimeException e) {
            // Any other runtime error prints its stack trace and gives 500 服务器内部错误.
            e.printStackTrace();
            out = obj("code", 500, "desc", "服务器内部错误");
        }
        JsonObject keys = KEYS.getAsJsonObject(path);
        // Adds the keys the client parses when they are missing, even after errors: a 401 on
        // sh/user/favor/list still carries "favor_list":[]. The copies keep the shared defaults
        // unchanged.
        if (keys != null) for (Map.Entry<String, JsonElement> e : keys.entrySet()) if (!out.has(e.getKey())) out.add(e.getKey(), e.getValue().deepCopy());
        return out;
    }

    /**
     * Handles config, miscellaneous, log-only and user paths; every other path goes on to cars.
     */
    void handle(String path, Req r, JsonObject me, JsonObject out) {
        switch (path) {
        // ---- config, ads, misc
        case "sh/config":
            out.add("config", config(r, me));
            break;
        case "sh/start_ad":
            for (String k : new String[]{"img", "wap"}) out.addProperty(k, s(sub(seed, "start_ad"), k));
            break;
        case "sh/wheel":
            out.add("wheel", arr(seed, "wheel"));
            break;
        case "sh/rec_app":
            // Seed lists are paged as they are, without shaping.
            out.add("app_list", page(list(seed, "rec_app"), r, x -> x));
            break;
        case "sh/special_service/list":
            out.add("service_list", page(list(seed, "special_service"), r, x -> x));
            out.add("ad", sub(seed, "list_ad"));
            break;
        case "sh/hot_info/list": {
            List<JsonObject> l = list(seed, "hot_info");
            // list() returned a new list, so sorting it leaves the seed's order as it was.
            sort(l, "create_time", true);
            out.add("hot_info_list", page(l, r, x -> x));
            break;
        }
        case "sh/location": { // [0] the nearest city, [1] the nearest city with used cars on sale
            double lat = r.num("lat"), lon = r.num("lon");
            // Cities that only hold new cars do not count for the second entry.
            JsonObject here = nearest(lat, lon, list(cfg, "citys")), carCity = nearest(lat, lon, carCities(c -> !b(c, "is_newcar")));
            // When no city has a used car on sale, nearest gives id 0 and the first city is
            // repeated.
            out.add("city", GSON.toJsonTree(Arrays.asList(here, i(carCity, "id") == 0 ? here : carCity)));
            break;
        }
        case "sh/nearest_car_city": {
            JsonObject c = item(cfg, "citys", r.i("city"));
            if (c == null) throw new Fail(404, "城市不存在");
            // The city itself is left out; if no other city has a car on sale, the reply is {id 0,
            // name ""}.
            out.add("city", nearest(d(c, "lat"), d(c, "lon"), where(carCities(x -> true), x -> i(x, "id") != i(c, "id"))));
            break;
        }
        case "sh/feedback": // these are logged with their fields; a call also counts on the dealer
        case "sh/cooperation/put":
        case "sh/stat/push":
        case "sh/sms":
        case "sh/biz/tel": {
            // Path checks run before anything is logged, so a rejected call stores nothing.
            if (path.equals("sh/feedback") && !r.has("content")) throw new Fail(400, "反馈内容不能为空");
            if (path.equals("sh/cooperation/put") && (!r.has("com_name") || !r.has("contact_phone"))) throw new Fail(400, "请填写公司名称和联系电话");
            JsonObject biz = user(r.i("biz_id", 0));
            // A biz_id that names no user fails with 404 on each of these paths.
            if (r.i("biz_id", 0) > 0 && biz == null) throw new Fail(404, "商家不存在");
            // calls is kept on the user record but is not in USER, so userOut does not send it.
            if (biz != null) biz.addProperty("calls", i(biz, "calls") + 1);
            if (path.equals("sh/sms")) System.out.println("[standin] sms type " + r.s("type") + " to " + (me == null ? "" : s(me, "phone")));
            // The whole field map is converted to a JSON object, so the log keeps every parameter
            // of the call.
            add(logs, "kind", path, "uuid", r.uuid, "user_id", me == null ? 0 : i(me, "id"), "fields", r.p);
            break;
        }
        // ---- users
        case "sh/verify": {
            // The code has six digits with leading zeros, e.g. 42 gives 000042.
            String phone = r.s("phone"), code = String.format("%06d", rnd.nextInt(1000000));
            // A phone must be 1 followed by ten more digits.
            if (!phone.matches("1\\d{10}")) throw new Fail(111, "手机号格式不正确");
            String[] old = codes.get(phone);
            // A new request within verifyWait fails with 110; after that, the new code replaces
            // the old one.
            if (old != null && System.currentTimeMillis() - Long.parseLong(old[1]) < verifyWait) throw new Fail(110, "获取验证码过于频繁，请稍后再试");
            codes.put(phone, new String[]{code, "" + System.currentTimeMillis()});
            System.out.println("[standin] verify code for " + phone + ": " + code); // no SMS is sent
            break;
        }
        case "sh/register": {
            String phone = r.need("phone"), pw = r.need("password");
            // The phone check runs before checkCode, so an already registered phone fails with 114
            // and leaves its code unused.
            if (userBy("phone", phone) != null) throw new Fail(114, "该手机号已注册");
            checkCode(phone, r.need("code"));
            login(newUser(phone, pw), out);
            break;
        }
        case "sh/login": {
            String pw = r.need("password");
            // A phone, when sent, takes precedence over user_name.
            JsonObject u = r.has("phone") ? userBy("phone", r.s("phone")) : userBy("name", r.need("user_name"));
            if (u == null) throw r.has("phone") ? new Fail(120, "该手机号未注册") : new Fail(121, "账号不存在");
            // Passwords are stored and compared as plain text.
            if (!pw.equals(s(u, "password"))) throw new Fail(122, "密码错误");
            login(u, out);
            break;
        }
        case "sh/password": {
            String phone = r.need("phone"), pw = r.need("password");
            JsonObject u = userBy("phone", phone);
            if (u == null) throw new Fail(120, "该手机号未注册");
            // Checked after the user lookup, so an unknown phone fails with 120 and keeps its
            // code.
            checkCode(phone, r.need("code"));
            u.addProperty("password", pw);
            break;
        }
        case "sh/user/check": {
            // Checks the token sent as a parameter, not the caller's own token.
            Integer id = tokens.get(r.s("token"));
            // When user_id is given, the token must belong to that user.
            boolean valid = id != null && user(id) != null && (!r.has("user_id") || id == r.i("user_id"));
            out.addProperty("is_valid", valid);
            if (valid) out.add("user", userOut(user(id), user(id)));
            break;
        }
        case "sh/user/info/other": {
            // Unlike userOut(int), an unknown user_id fails here with 404.
            out.add("user", userOut(first(users, u -> i(u, "id") == r.i("user_id"), "用户不存在"), me));
            break;
        }
        case "sh/user/info/update":
            updateUser(need(me), r);
            break;
        case "sh/user/focus/add": {
            int to = i(first(users, u -> i(u, "id") == r.i("user_id"), "用户不存在"), "id"), from = i(need(me), "id");
            // A repeated follow is ignored.
            if (where(follows, f -> i(f, "from") == from && i(f, "to") == to).isEmpty()) add(follows, "from", from, "to", to);
            break;
        }
        case "sh/user/focus/del": {
            int to = r.i("user_id"), from = i(need(me), "id");
            // Unfollowing someone who is not followed does nothing.
            follows.removeIf(f -> i(f, "from") == from && i(f, "to") == to);
            break;
        }
        case "sh/user/focus/list": {
            int from = i(need(me), "id");
            // Newest follow first, each shown as the followed user.
            out.add("focus_list", page(newest(follows, f -> i(f, "from") == from), r, f -> userOut(i(f, "to"), me)));
            break;
        }
        case "sh/bind/set": {
            need(me);
            JsonObject biz = userBy("my_code", r.need("biz_code"));
            // The code must be the my_code of a user_type 1 user; binding again replaces the
            // previous code.
            if (biz == null || i(biz, "user_type") != 1) throw new Fail(404, "邀请码无效");
            me.addProperty("biz_code", s(biz, "my_code"));
            break;
        }
        case "sh/bind/list": {
            String code = s(need(me), "my_code");
            // Users whose biz_code equals the caller's own my_code; an empty my_code gives an
            // empty list.
            out.add("user_list", page(newest(users, u -> !code.isEmpty() && code.equals(s(u, "biz_code"))), r, u -> userOut(u, me)));
            break;
        }
        case "sh/niuxr/biz_list": {
            int id = i(need(me), "id");
            // user_type 1 users whose niuxr_id is the caller; shop_name falls back to the shown
            // name.
            out.add("biz_list", map(where(bizs(), u -> i(u, "niuxr_id") == id), u -> obj("id", i(u, "id"), "user_type", 1, "avatar", s(u, "avatar"),
                    "name", s(u, "name"), "real_name", s(u, "real_name"), "show_name", showName(u), "showName", showName(u),
                    "shop_name", s(u, "shop_name").isEmpty() ? showName(u) : s(u, "shop_name"))));
            break;
        }
        case "sh/biz/find": {
            String w = r.s("real_name").toLowerCase();
            // Case-insensitive substring search over name and real_name; an empty real_name lists
            // every dealer.
            out.add("biz_list", map(where(bizs(), u -> (s(u, "name") + " " + s(u, "real_name")).toLowerCase().contains(w)), u -> userOut(u, me)));
            break;
        }
        case "sh/biz/comment/add": {
            need(me);
            JsonObject biz = user(r.i("biz_id"));
            if (biz == null || i(biz, "user_type") != 1) throw new Fail(404, "商家不存在");
            if (!r.has("content")) throw new Fail(400, "请填写评价内容");
            // The star is truncated before the range check, so "4.7" counts as 4 and "0.5" fails.
            if (r.i("star") < 1 || r.i("star") > 5) throw new Fail(400, "评分应为1到5星");
            add(comments, "biz_id", i(biz, "id"), "user_id", i(me, "id"), "content", r.s("content"), "star", r.i("star"));
            break;
        }
        case "sh/biz/comment/list":
        case "sh/user/biz_comment/list": { // on a dealer, with the writer as user; or mine, with the dealer as user
            boolean mine = path.startsWith("sh/user");
            int id = mine ? i(need(me), "id") : r.i("biz_id");
            // Newest first.
            out.add("comment_list", page(newest(comments, x -> i(x, mine ? "user_id" : "biz_id") == id), r, x -> {
                JsonObject u = userOut(i(x, mine ? "biz_id" : "user_id"), me);
                return obj("id", i(x, "id"), "content", s(x, "content"), "create_time", s(x, "create_time"), "star", i(x, "star"),
                        "user", u, "user_name", showName(u));
            }));
            break;
        }
        default:
            cars(path, r, me, out);
        }
    }

    JsonObject config(Req r, JsonObject me) {
        // cfg is a bit mask selecting parts of the config, e.g. cfg=3 gives citys (1) and cars
        // (2); a missing cfg gives {}.
        int bits = r.i("cfg", 0);
        JsonObject c = new JsonObject();
        // Each entry is bit:key. 16384 sends both inspect keys, and a 4608 entry goes out when
        // either 512 or 4096 is set.
        String[] simple = {"1:citys", "4:parts", "8:level", "16:color", "32:sort", "64:price", "8192:phone400", "16384:inspect_level", "16384:inspect_icon",
                "4608:check", "4608:check1", "4608:car_tip", "4608:app_share"}; // 4608 = 512 | 4096, the check bits
        for (String sk : simple) {
            String[] kv = sk.split(":");
            // cfg's own elements are added without copying; a key absent from cfg goes out as
            // null.
            if ((bits & Integer.parseInt(kv[0])) != 0) c.add(kv[1], cfg.get(kv[1]));
        }
        if ((bits & 2) != 0) { // brands holding any id above the maxima the app has (all when none are sent)
            int mb = r.i("brand_id", -1), ms = r.i("series_id", -1), mm = r.i("model_id", -1);
            // For example, brand_id=5, series_id=503 and model_id=50399 keep brands with an id
            // above 5, or any series above 503, or any model above 50399; each kept brand is sent
            // whole, with all its series.
            c.add("cars", map(where(list(cfg, "cars"), b -> i(b, "id") > mb || list(b, "series").stream().anyMatch(s -> i(s, "id") > ms
                    || list(s, "models").stream().anyMatch(m -> i(m, "id") > mm))), b -> b));
        }
        if ((bits & 256) != 0) {
            // Split by the cars' is_newcar flag: cities with used cars on sale, and cities with
            // new cars on sale.
            c.add("car_city", map(carCities(x -> !b(x, "is_newcar")), x -> obj("id", i(x, "id"), "name", s(x, "name"))));
            c.add("new_car_city", map(carCities(x -> b(x, "is_newcar")), x -> obj("id", i(x, "id"), "name", s(x, "name"))));
        }
        if ((bits & 1024) != 0) c.add("special_service", arr(seed, "special_service"));
        // Bit 2048 gives every dealer, fully shaped by userOut.
        if ((bits & 2048) != 0) c.add("biz_list", map(bizs(), u -> userOut(u, me)));
        return c;
    }

    /**
     * Car listing, search, detail and management paths; other paths go on to trade.
     */
    void cars(String path, Req r, JsonObject me, JsonObject out) {
        switch (path) {
        case "sh/cars": {
            Map<Integer, Integer> cond = new HashMap<>(); // opt -> val: 1 city, 2 level, 3 brand, 4 series, 5 price, 6 sort
            // Malformed cond JSON, or an element without opt or val, fails with 400; a repeated
            // opt keeps its last value.
            if (r.has("cond")) try {
                for (JsonElement e : JsonParser.parseString(r.s("cond")).getAsJsonArray())
                    cond.put(e.getAsJsonObject().get("opt").getAsInt(), e.getAsJsonObject().get("val").getAsInt());
            } catch (RuntimeException e) {
                throw new Fail(400, "筛选条件格式错误");
            }
            boolean isNew = r.i("is_newcar", 0) == 1;
            int[] v = new int[7];
            // Options 1 to 6 default to 0, which the filter below reads as no condition.
            for (int k = 1; k < 7; k++) v[k] = cond.getOrDefault(k, 0);
            // Price bands and sort orders are chosen by their id in cfg. An unknown id gives null,
            // which drops the price filter and sorts by newest.
            JsonObject price = item(cfg, "price", v[5]), so = item(cfg, "sort", v[6]);
            // A price band includes its min and excludes its max; a max of 0 or less leaves it
            // open. For example, min 10 and max 15 takes 10 but not 15.
            List<JsonObject> l = onSale(c -> b(c, "is_newcar") == isNew && (v[1] <= 0 || i(c, "city") == v[1]) && (v[2] <= 0 || bsl(c, 2) == v[2])
                    && (v[3] <= 0 || bsl(c, 0) == v[3]) && (v[4] <= 0 || bsl(c, 1) == v[4]) && (price == null
                    || d(c, "retail_price") >= d(price, "min") && (d(price, "max") <= 0 || d(c, "retail_price") < d(price, "max"))));
            // Without a sort, cars come by create_time descending; a chosen sort uses its own key
            // and desc flag.
            sort(l, so == null ? "create_time" : s(so, "key"), so == null || b(so, "desc"));
            out.add("cars", page(l, r, c -> carOut(c, me)));
            // Dealers are chosen only by the city filter, not by the other conditions.
            out.add("rec_biz_list", recBiz(v[1], me));
            out.add("ad", sub(seed, "list_ad"));
            break;
        }
        case "sh/car/search": { // sort: 0 newest, then pairs (desc, asc) of price, born year, mileage, register time, info
            String w = r.s("word").trim();
            // is_newcar 2 (the default) takes both kinds, 1 only new cars and 0 only used cars.
            int city = r.i("city", 0), nc = r.i("is_newcar", 2), so = r.i("sort", 0);
            // A non-empty word is counted, under an existing word that differs only in case when
            // there is one, e.g. "abc" adds to "ABC".
            if (!w.isEmpty()) searches.merge(searches.keySet().stream().filter(w::equalsIgnoreCase).findFirst().orElse(w), 1, Integer::sum);
            List<JsonObject> l = onSale(c -> (nc == 2 || b(c, "is_newcar") == (nc == 1)) && (city <= 0 || i(c, "city") == city) && matches(c, w));
            String[] keys = {"create_time", "retail_price", "born_time", "mileage", "register_time", "info"};
            // sort 1 and 2 give price descending and ascending, 3 and 4 born_time, and so on up to
            // 9 and 10 for info. For example, 4 gives keys[2] ascending; 0 or anything above 10
            // gives newest first.
            sort(l, keys[so > 0 && so <= 10 ? (so + 1) / 2 : 0], so <= 0 || so > 10 || so % 2 == 1);
            // total counts all matches, before paging.
            out.addProperty("total", l.size());
            out.add("cars", page(l, r, c -> carOut(c, me)));
            break;
        }
        case "sh/car/search_suggest": {
            String w = r.s("word").trim().toLowerCase();
            Set<String> set = new LinkedHashSet<>();
            // Entries without a model are brands or series; brand keys take the name from t[0],
            // series keys from t[1].
            for (JsonObject[] t : tree.values()) if (t[2] == null) set.add(s(t[t[1] == null ? 0 : 1], "name"));
            set.addAll(searches.keySet());
            // Case-insensitive substring match; an empty word empties the list.
            set.removeIf(x -> w.isEmpty() || !x.toLowerCase().contains(w));
            // At most ten, with tree names first and past searches after.
            out.add("word_list", GSON.toJsonTree(set.stream().limit(10).collect(Collectors.toList())));
            break;
        }
        case "sh/car/top_search":
            // The top ten by count; stream sorting is stable, so equal counts keep insertion
            // order.
            out.add("top_search_list", GSON.toJsonTree(searches.entrySet().stream().sorted((a, z) -> z.getValue() - a.getValue()).limit(10)
                    .map(e -> obj("word", e.getKey(), "count", e.getValue())).collect(Collectors.toList())));
            break;
        case "sh/car/get":
            // Deleted or unknown ids fail with 404.
            out.add("car", carOut(car(r.i("car_id")), me));
            break;
        case "sh/car/recommend": { // same series first, then the nearest price within 20 %
            JsonObject c = car(r.i("car_id"));
            double p = d(c, "retail_price");
            // The car itself is excluded by identity. The price window includes its ends, e.g. a
            // price of 20 takes 16 to 24.
            List<JsonObject> l = onSale(x -> x != c && (bsl(x, 1) == bsl(c, 1) || Math.abs(d(x, "retail_price") - p) <= p * 0.2));
            l.sort(Comparator.comparingInt((JsonObject x) -> bsl(x, 1) == bsl(c, 1) ? 0 : 1).thenComparingDouble(x -> Math.abs(d(x, "retail_price") - p)));
            // At most six, unpaged.
            out.add("cars", map(l.subList(0, Math.min(6, l.size())), x -> carOut(x, me)));
            break;
        }
        case "sh/similar_car/series":
        case "sh/similar_car/price":
        case "sh/similar_car/level": { // used cars only: the client shows each row's registration month
            JsonObject c = car(r.i("car_id"));
            String kind = path.substring("sh/similar_car/".length());
            double p = d(c, "retail_price");
            // Any kind other than series or level uses the ±20 % price window.
            List<JsonObject> l = onSale(x -> x != c && !b(x, "is_newcar") && (kind.equals("series") ? bsl(x, 1) == bsl(c, 1)
                    : kind.equals("level") ? bsl(x, 2) == bsl(c, 2) : Math.abs(d(x, "retail_price") - p) <= p * 0.2));
            sort(l, "create_time", true);
            out.add("cars", page(l, r, x -> carOut(x, me)));
            out.add("rec_biz_list", recBiz(i(c, "city"), me));
            break;
        }
        case "sh/car/browse": {
            JsonObject c = car(r.i("car_id"));
            // The count is raised on the stored record; the reply carries nothing else.
            c.addProperty("browse_num", i(c, "browse_num") + 1);
            break;
        }
        case "sh/car/report":
            // The car must exist and not be deleted; reason defaults to 0.
            add(reports, "car_id", i(car(r.i("car_id")), "id"), "reason", r.i("reason", 0), "description", r.s("description"),
                    "user_id", me == null ? 0 : i(me, "id"), "uuid", r.uuid);
            break;
        case "sh/biz/cars": { // a dealer's (or agent's) cars in every state but deleted; state 3 takes in 4
            int biz = r.i("biz_id"), st = r.i("state", -1), brand = r.i("brand_id", 0);
            // A st below 0, as when state is not sent, takes every state except deleted.
            List<JsonObject> mine = where(cars, c -> owner(c, biz) && i(c, "state") != 5 && (st < 0 || i(c, "state") == st || st == 3 && i(c, "state") == 4));
            Map<Integer, JsonObject> brands = new LinkedHashMap<>();
            // brand_list is built from every car in the chosen state before the brand and word
            // filters, so a menu built from it keeps all brands after one is chosen.
            for (JsonObject c : mine) brands.put(bsl(c, 0), obj("id", bsl(c, 0), "name", treeName("b", bsl(c, 0), 0)));
            // An empty word matches every car, so without a word only the brand filter applies.
            List<JsonObject> l = where(mine, c -> (brand <= 0 || bsl(c, 0) == brand) && matches(c, r.s("word")));
            sort(l, "create_time", true);
            out.add("cars", page(l, r, c -> carOut(c, me)));
            out.add("brand_list", GSON.toJsonTree(brands.values()));
            break;
        }
        case "sh/picture_template": { // the seed slots, or the stored slots of a car with the sample picture of their kind
            // Requires a login.
            need(me);
            List<JsonObject> tpl = list(seed, "picture_template");
            // With car_id, the car's stored slots and links are used; otherwise the seed's slots
            // are used.
            out.add("template", map(r.i("car_id", 0) > 0 ? list(car(r.i("car_id")), "picture") : tpl, p -> {
                // orElse(seed) marks a slot whose cps_code has no template; that slot gets the
                // seed's default_picture as its background.
                JsonObject o = p.deepCopy(), t = where(tpl, x -> s(x, "cps_code").equals(s(p, "cps_code"))).stream().findFirst().orElse(seed);
                o.addProperty("link", s(p, "link"));
                o.addProperty("background", s(t, t == seed ? "default_picture" : "background"));
                return o;
            }));
            break;
        }
        case "sh/car/add":
            // Replies with the envelope only, so the new car's id is not returned.
            putCar(need(me), json(r, "car_info"), null);
            break;
        case "sh/car/update": {
            JsonObject info = json(r, "car_info");
            // car_id is read from the top level of car_info. ownCar runs before putCar, so a
            // non-owner fails with 403 before anything changes.
            out.add("car", carOut(putCar(need(me), info, ownCar(me, i(info, "car_id"))), me));
            break;
        }
        case "sh/car/doc": {
            // Stored doc fields outside DOC are dropped, and car_id is set from the car.
            JsonObject c = ownCar(need(me), r.i("car_id")), doc = shape(DOC, sub(c, "doc"));
            doc.addProperty("car_id", i(c, "id"));
            out.add("car_doc", doc);
            break;
        }
        case "sh/car/state": { // 0 down, 1 up (a dealer's car goes to review, 2), 3/4 sold (with price: a deal), 5 deleted
            JsonObject c = ownCar(need(me), r.i("car_id"));
            int st = r.i("state"), id = i(c, "id");
            // State 2 cannot be requested directly; it only results from a request for 1 below.
            if (st < 0 || st > 5 || st == 2) throw new Fail(400, "车辆状态错误");
            if ((st == 3 || st == 4) && r.has("price")) {
                // A sale with a price replaces any earlier deal for the car, so selling twice
                // keeps only the last price.
                deals.removeIf(x -> i(x, "car_id") == id);
                add(deals, "car_id", id, "biz_id", i(c, "biz_id"), "deal_price", (float) r.num("price"), "deal_time", now(),
                        "buyer_phone", r.s("phone"), "is_show", false);
            }
            // Only a user_type 1 caller putting a car on sale sends it to review; for other
            // callers it goes straight to 1.
            c.addProperty("state", st == 1 && i(me, "user_type") == 1 ? 2 : st);
            break;
        }
        case "sh/car/award": {
            JsonObject c = ownCar(need(me), r.i("car_id"));
            // The state parameter is stored as award, and the car goes on sale whatever its
            // previous state.
            c.addProperty("award", r.i("state"));
            c.addProperty("state", 1);
            break;
        }
        default:
            trade(path, r, me, out);
        }
    }

    /**
     * Checks run in order: user_type 0 fails with 403; then the model and city must exist; then a
     * user_type 2 caller must name a user_type 1 dealer whose niuxr_id is the caller. Nothing is
     * stored until all checks pass.
     */
    JsonObject putCar(JsonObject me, JsonObject info, JsonObject c) {
        JsonObject car = sub(info, "car"), b = user(i(car, "biz_id"));
        int type = i(me, "user_type");
        if (type == 0) throw new Fail(403, "普通用户不能发布车辆");
        if (tree.get("m" + i(car, "model_id")) == null) throw new Fail(400, "请选择车型");
        if (item(cfg, "citys", i(car, "city")) == null) throw new Fail(400, "请选择所在城市");
        if (type == 2 && (b == null || i(b, "user_type") != 1 || i(b, "niuxr_id") != i(me, "id"))) throw new Fail(403, "无权为该商家发布车辆");
        // Only sh/car/add creates a record; an update passes in the stored car.
        if (c == null) c = add(cars, "creator_id", i(me, "id"), "browse_num", 0, "is_newcar", false);
        // Server-kept fields are skipped, so client values for id, state, creator_id, create_time,
        // browse_num and is_newcar have no effect; every other field overwrites.
        for (Map.Entry<String, JsonElement> e : car.entrySet())
            if (!Arrays.asList("id", "state", "creator_id", "create_time", "browse_num", "is_newcar").contains(e.getKey())) c.add(e.getKey(), e.getValue());
        // A user_type 2 caller publishes for the named dealer; any other caller publishes for
        // themselves.
        c.addProperty("biz_id", type == 2 ? i(b, "id") : i(me, "id"));
        // An update sets this again, so editing a dealer's on-sale car sends it back to review.
        c.addProperty("state", type == 1 ? 2 : 1); // a dealer's car waits for review, an agent's goes on sale
        // picture, bug and doc come from the top level of the request, beside car, and replace the
        // stored ones when sent.
        for (String k : new String[]{"picture", "bug", "doc"}) if (info.has(k)) c.add(k, info.get(k));
        return c;
    }

    JsonObject consultOut(JsonObject x, JsonObject me, boolean showAsker) {
        // Uses carAny, so a consult on a deleted car still shows that car.
        JsonObject c = carAny(i(x, "car_id")), co = carOut(c, me), o = x.deepCopy();
        // city here is the car's city id, taken from carOut.
        for (String k : new String[]{"brand_name", "series_name", "model_name", "model_shift", "retail_price", "ep_standards", "city"}) o.add(k, co.get(k));
        // Shows the asker in the dealer's list and the dealer in the asker's list.
        o.add("user", userOut(showAsker ? i(x, "user_id") : i(c, "biz_id"), me));
        return o;
    }

    JsonObject dealOut(JsonObject x) {
        // Names come from the model of the deal's car; the show block goes out only once is_show
        // is set.
        JsonObject o = x.deepCopy(), c = carAny(i(x, "car_id")), sh = sub(x, "show").deepCopy();
        o.addProperty("series_name", treeName("m", i(c, "model_id"), 1));
        o.addProperty("model_name", treeName("m", i(c, "model_id"), 2));
        o.addProperty("is_show", b(x, "is_show"));
        o.remove("show");
        if (b(x, "is_show")) {
            JsonArray pics = arr(sh, "pic_list");
            // pic_list is set to an array even when the stored show had none.
            sh.add("pic_list", pics);
            // The share title is the series name plus 晒单; the picture is the first one, or "" when
            // there is none.
            sh.add("share", share(s(o, "series_name") + " 晒单", s(sh, "content"), pics.size() > 0 ? pics.get(0).getAsString() : "", link("show", i(x, "id"))));
            o.add("show", sh);
        }
        return o;
    }

    JsonObject articleOut(JsonObject a) {
        // shape keeps only ARTICLE's keys; share is added afterwards.
        JsonObject o = shape(ARTICLE, a);
        o.add("share", share(s(a, "title"), s(a, "remark"), s(a, "cover"), link("article", i(a, "id"))));
        return o;
    }

    /**
     * Favourites, consults, offers, intents, articles, deals and tools; a path none of the
     * switches knows fails with 404 接口不存在.
     */
    void trade(String path, Req r, JsonObject me, JsonObject out) {
        switch (path) {
        case "sh/car/favor/add": {
            // The car must exist; a repeated favourite is ignored.
            int car = i(car(r.i("car_id")), "id"), id = i(need(me), "id");
            if (where(favors, f -> i(f, "user_id") == id && i(f, "car_id") == car).isEmpty()) add(favors, "user_id", id, "car_id", car);
            break;
        }
        case "sh/car/favor/del": {
            int car = r.i("car_id"), id = i(need(me), "id");
            // There is no car check, so a favourite of a car deleted since can still be removed.
            favors.removeIf(f -> i(f, "user_id") == id && i(f, "car_id") == car);
            break;
        }
        case "sh/user/favor/list": {
            // With user_id, any user's favourites can be read without a login; without it, a login
            // is required.
            int id = r.i("user_id", 0) > 0 ? r.i("user_id") : i(need(me), "id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject fav : newest(favors, f -> i(f, "user_id") == id)) l.add(carAny(i(fav, "car_id")));
            // Deleted cars drop out before paging, so pages stay full.
            l.removeIf(c -> i(c, "state") == 5);
            out.add("favor_list", page(l, r, c -> carOut(c, me)));
            break;
        }
        case "sh/car/consult/add": {
            JsonObject c = car(r.i("car_id"));
            if (!r.has("content")) throw new Fail(400, "请填写咨询内容");
            // Car and content are checked before phoneUser, so a failed request leaves the code
            // unused. A caller who is not logged in can ask with a phone and code.
            add(consults, "car_id", i(c, "id"), "user_id", i(phoneUser(me, r), "id"), "real_name", r.s("real_name"), "content", r.s("content"));
            break;
        }
        case "sh/user/consult/list":
        case "sh/biz/consult/list": { // the ones I asked (user = the dealer), or those on my cars (user = the asker)
            boolean mine = path.startsWith("sh/user");
            int id = i(need(me), "id");
            // On the dealer's side, every consult on a car the caller owns or created is listed.
            out.add("consult_list", page(newest(consults, x -> mine ? i(x, "user_id") == id : owner(carAny(i(x, "car_id")), id)), r,
                    x -> consultOut(x, me, !mine)));
            break;
        }
        case "sh/car/consult/reply/add": {
            int cid = r.i("consult_id"), id = i(need(me), "id");
            JsonObject x = first(consults, k -> i(k, "id") == cid, "咨询不存在");
            // Only the asker and the car's owners may reply.
            if (i(x, "user_id") != id && !owner(carAny(i(x, "car_id")), id)) throw new Fail(403, "无权回复该咨询");
            if (!r.has("content")) throw new Fail(400, "请填写回复内容");
            add(replies, "consult_id", cid, "user_id", id, "content", r.s("content"));
            break;
        }
        case "sh/car/consult/reply/list": {
            int cid = r.i("consult_id");
            // Replies come oldest first, in stored order.
            out.add("reply_list", page(where(replies, x -> i(x, "consult_id") == cid), r, x -> obj("id", i(x, "id"), "consult_id", cid,
                    "content", s(x, "content"), "create_time", s(x, "create_time"), "user", userOut(i(x, "user_id"), me))));
            break;
        }
        case "sh/car/offer/add": {
            JsonObject c = car(r.i("car_id"));
            // The price is parsed before phoneUser, so a bad price fails before the code is used.
            float price = (float) r.num("price");
            JsonObject u = phoneUser(me, r);
            // The phone stored is the user's, not the one in the request.
            add(offers, "car_id", i(c, "id"), "user_id", i(u, "id"), "city", r.s("city"), "price", price, "real_name", r.s("real_name"), "phone", s(u, "phone"));
            break;
        }
        case "sh/car/offer/list": {
            int id = r.i("car_id");
            // Any caller may read a car's offers, newest first, exactly as stored.
            out.add("offer_list", page(newest(offers, x -> i(x, "car_id") == id), r, x -> x));
            break;
        }
        case "sh/user/intent/add": {
            float budget = (float) r.num("budget");
            int bi = r.i("brand_id", 0), si = r.i("series_id", 0), mi = r.i("model_id", 0);
            // Names come from the tree, with "" for ids not indexed; a budget is required.
            add(intents, "user_id", i(phoneUser(me, r), "id"), "real_name", r.s("real_name"), "city", r.i("city", 0), "budget", budget,
                    "brand_id", bi, "series_id", si, "model_id", mi, "brand_name", treeName("b", bi, 0), "series_name", treeName("s", si, 1),
                    "model_name", treeName("m", mi, 2), "description", r.s("description"));
            break;
        }
        case "sh/user/intent/list": {
            int id = i(need(me), "id");
            out.add("intent_list", page(newest(intents, x -> i(x, "user_id") == id), r, x -> x));
            break;
        }
        case "sh/essence_article/list": {
            // Sorts a copy, so articles keeps the order in which records were added.
            List<JsonObject> l = new ArrayList<>(articles);
            sort(l, "create_time", true);
            out.add("article_list", page(l, r, this::articleOut));
            // The caller's own articles come unpaged; anonymous callers get [].
            out.add("my_article_list", map(where(l, a -> me != null && i(a, "pub_user_id") == i(me, "id")), this::articleOut));
            break;
        }
        case "sh/essence_article/info": { // the article's cars in order, each with the remark of its case
            int id = r.i("article_id");
            JsonObject a = first(articles, x -> i(x, "id") == id, "专题不存在");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject k : list(a, "cases")) {
                JsonObject c = carAny(i(k, "car_id"));
                // Missing and deleted cars are skipped before paging.
                if (c == null || i(c, "state") == 5) continue;
                JsonObject co = carOut(c, me);
                co.addProperty("article_remark", s(k, "remark"));
                l.add(co);
            }
            out.add("cars", page(l, r, x -> x));
            out.add("pub_user", userOut(i(a, "pub_user_id"), me));
            out.add("article", articleOut(a));
            break;
        }
        case "sh/essence_article/put": {
            need(me);
            JsonObject a = json(r, "article");
            if (s(a, "title").trim().isEmpty()) throw new Fail(400, "请填写专题标题");
            // Only car_id and remark are stored for each case.
            add(articles, "pub_user_id", i(me, "id"), "title", s(a, "title"), "cover", s(a, "cover"), "remark", s(a, "remark"),
                    "show_mode", i(a, "show_mode"), "cases", map(list(a, "cases"), k -> obj("car_id", i(k, "car_id"), "remark", s(k, "remark"))));
            break;
        }
        case "sh/deal/list": { // deals I sold, or bought with my phone
            int id = i(need(me), "id");
            String phone = s(me, "phone");
            // Deals where the caller is the dealer, or whose buyer_phone equals the caller's
            // non-empty phone.
            List<JsonObject> l = where(deals, x -> i(x, "biz_id") == id || !phone.isEmpty() && phone.equals(s(x, "buyer_phone")));
            // Newest deal_time first, then higher id.
            l.sort(Comparator.comparingDouble((JsonObject x) -> -d(x, "deal_time")).thenComparingInt(x -> -i(x, "id")));
            JsonArray page = page(l, r, this::dealOut);
            Set<Integer> biz = new LinkedHashSet<>();
            for (JsonElement e : page) biz.add(i(e.getAsJsonObject(), "biz_id"));
            out.add("deal_list", page);
            // Only the dealers of the deals on this page, in users order.
            out.add("biz_list", map(where(users, u -> biz.contains(i(u, "id"))), u -> userOut(u, me)));
            break;
        }
        case "sh/show/put": {
            JsonObject sh = json(r, "show");
            int id = i(need(me), "id"), car = i(sh, "car_id");
            String phone = s(me, "phone");
            // Takes the first deal for the car that the caller sold or bought; a second show
            // replaces the first.
            JsonObject deal = first(deals, x -> i(x, "car_id") == car && (i(x, "biz_id") == id || !phone.isEmpty() && phone.equals(s(x, "buyer_phone"))),
                    "没有找到该车的成交记录");
            deal.addProperty("is_show", true);
            deal.add("show", obj("content", s(sh, "content"), "pic_list", arr(sh, "picture")));
            break;
        }
        // ---- tools
        case "sh/logistics/city":
            for (int k = 0; k < 2; k++) {
                Set<String> set = new LinkedHashSet<>();
                // Each seed logistics row is [src, dst, fee]; the sets keep each city once, in
                // first-seen order.
                for (JsonElement e : arr(seed, "logistics")) set.add(e.getAsJsonArray().get(k).getAsString());
                out.add(k == 0 ? "src_city" : "dst_city", GSON.toJsonTree(set));
            }
            break;
        case "sh/logistics/fee": { // either direction; "" = no quote
            List<String> want = Arrays.asList(r.s("src"), r.s("dst"));
            out.addProperty("fee", "");
            for (JsonElement e : arr(seed, "logistics")) {
                List<String> x = Arrays.asList(GSON.fromJson(e, String[].class));
                // A later matching row replaces an earlier fee, and a query from B to A also
                // matches a row from A to B.
                if (x.subList(0, 2).equals(want) || x.subList(0, 2).equals(Arrays.asList(want.get(1), want.get(0)))) out.addProperty("fee", x.get(2));
            }
            break;
        }
        case "sh/emission": {
            // The city parameter picks an entry by key, falling back to "default".
            JsonObject em = sub(seed, "emission"), e = sub(em, em.has(r.s("city")) ? r.s("city") : "default");
            for (String k : new String[]{"emission_name", "remark"}) out.addProperty(k, s(e, k));
            break;
        }
        default:
            throw new Fail(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- non-envelope replies and files

    /** sh/update on the update hosts: bare {versionCode, url, feature}. */
    JsonObject version() {
        // Read from the seed on every call, so a change to its version object shows in the next
        // reply; a missing versionCode gives 0.
        JsonObject v = sub(seed, "version");
        return obj("versionCode", i(v, "versionCode"), "url", s(v, "url"), "feature", s(v, "feature"));
    }

    /** POST .../upload on any image host: stores the (first) file part and answers its URL on the same host. */
    JsonObject upload(Req r) {
        byte[] f = r.file;
        // No file, or one under 4 bytes, gives code 1 with an empty url.
        if (f == null || f.length < 4) return obj("code", 1, "desc", "没有收到上传的文件", "url", "", "stub", "");
        String name = ++seq + ((f[0] & 0xff) == 0x89 && f[1] == 'P' ? ".png" : f[0] == 'G' && f[1] == 'I' ? ".gif" : ".jpg");
        uploads.put(name, new Object[]{f, type(name)});
        // The URL uses the request's own scheme and host, so it points back at whichever host
        // received the upload.
        return obj("code", 0, "desc", "上传成功", "url", r.scheme + "://" + r.host + "/up/" + name, "stub", name);
    }

    /** GET /up/<name> (uploads), /seed/<name> (data/img), /download/<name> (data/files): {bytes, type} or null. */
    Object[] file(String path) {
        String[] p = path.split("/");
        // Requires exactly two segments. The name must start with a word character or '-' and
        // contain only word characters, '.' and '-', so names such as ".." or ".x" give null.
        if (p.length != 2 || !p[1].matches("[\\w-][\\w.-]*")) return null;
        // Uploads come from memory; an unknown name gives null.
        if (p[0].equals("up")) return uploads.get(p[1]);
        File f = new File(new File(dataDir, p[0].equals("seed") ? "img" : "files"), p[1]);
        try {
            // Only the seed and download prefixes read from disk. Other prefixes and missing files
            // give null, and a read error is rethrown unchecked.
            return (p[0].equals("seed") || p[0].equals("download")) && f.isFile() ? new Object[]{Files.readAllBytes(f.toPath()), type(p[1])} : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String type(String name) {
        // The extension is the text after the last dot, or the whole name when there is none;
        // unknown types give application/octet-stream.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return ext.equals("png") || ext.equals("gif") ? "image/" + ext : ext.equals("jpg") ? "image/jpeg" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }
}
