// Stands in for the backend's catalogue calls: master, super, category and sub-category lists,
// products (by category, by ids, details, search, offers), promotions, favourites.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Catalogue {
    private Catalogue() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("get_master_cateogries_v4", Catalogue::masters);
        h.put("get_super_category", Catalogue::superCategory);
        h.put("get_cateogries_v7", Catalogue::categories);
        h.put("get_subcateogries_v8", Catalogue::subcategories);
        h.put("get_products_v4", Catalogue::products);
        h.put("get_product_list_by_ids", Catalogue::productsByIds);
        h.put("get_product_details_v2", Catalogue::productDetails);
        h.put("get_search_v2", Catalogue::search);
        h.put("get_promotions", Catalogue::promotions);
        h.put("offer_product_list", Catalogue::offers);
        h.put("get_favorite_products", Catalogue::favourites);
        h.put("add_favorite_product", (st, p) -> favourite(st, p, true));
        h.put("remove_favorite_product", (st, p) -> favourite(st, p, false));
    }

    /** Whose cart and favourites a call means: the signed-in customer, else the device (guests send it as user_id). */
    static String owner(JsonObject p) {
        for (String k : new String[]{"user_id", "customer_id", "deviceid"}) if (!s(p, k).isEmpty()) return s(p, k);
        return "";
    }

    // ---- JSON shapes (CategoryItem, SubCategoryData, SubCategory, ProductDataItem...) ----

    /** Category fields shared by CategoryItem, SubCategory, ProductCategory and SearchResponseCategory. */
    static JsonObject category(ShopState st, JsonObject c, String parentId, String masterId, boolean hasSub) {
        String img = st.image(s(c, "image"));
        return obj("cat_id", s(c, "cat_id"), "parent_id", parentId, "master_cat_id", masterId,
                "cat_name_en", s(c, "name"), "cat_name", s(c, "name_ar"), "cat_name_ar", s(c, "name_ar"),
                "cat_image_en", img, "cat_image_ar", img, "right_image", img, "left_image", img,
                "cat_tips_en", s(c, "tips"), "cat_tips_ar", s(c, "tips_ar"), "has_subcategory", hasSub ? "1" : "0",
                "has_master_category", masterId.isEmpty() ? "0" : "1", "new_design", "1", "one_product", "0",
                "displayorder", s(c, "displayorder"), "status", "1",
                "created", "2024-01-01 00:00:00", "modified", "2024-01-01 00:00:00",
                "created_date", "2024-01-01 00:00:00", "modified_date", "2024-01-01 00:00:00");
    }

    /** Any category id (master, category or sub-category) as its JSON. */
    static JsonObject categoryById(ShopState st, String id) {
        JsonObject c;
        if ((c = st.find("master_categories", "cat_id", id)) != null) return category(st, c, "0", id, !childrenOf(st, id).isEmpty());
        if ((c = st.find("categories", "cat_id", id)) != null) return category(st, c, "0", s(c, "master_cat_id"), !subsOf(st, id).isEmpty());
        if ((c = st.find("subcategories", "cat_id", id)) != null) {
            JsonObject parent = st.find("categories", "cat_id", s(c, "parent_id"));
            return category(st, c, s(c, "parent_id"), s(parent, "master_cat_id"), false);
        }
        return obj("cat_id", id);
    }

    static List<JsonObject> childrenOf(ShopState st, String masterId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.list("categories")) if (s(c, "master_cat_id").equals(masterId)) out.add(c);
        return out;
    }

    static List<JsonObject> subsOf(ShopState st, String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.list("subcategories")) if (s(c, "parent_id").equals(categoryId)) out.add(c);
        return out;
    }

    /** SubCategoryData: the short form listed under a category's subCategory. */
    private static JsonObject shortCategory(ShopState st, JsonObject c, String parentId, String masterId) {
        String img = st.image(s(c, "image"));
        return obj("cat_id", s(c, "cat_id"), "parent_id", parentId, "master_cat_id", masterId, "cat_name_en", s(c, "name"),
                "cat_name", s(c, "name_ar"), "cat_image_en", img, "cat_image_ar", img, "cat_tips_en", s(c, "tips"),
                "cat_tips_ar", s(c, "tips_ar"), "new_design", "1");
    }

    /** ProductDataItem: {Product, Category, ProductImage[], ProductSaleType[], type}. */
    static JsonObject productItem(ShopState st, JsonObject p, String owner) {
        String pid = s(p, "p_id");
        JsonObject product = obj("p_id", pid, "cat_id", s(p, "cat_id"), "p_name_en", s(p, "name"), "p_name", s(p, "name_ar"),
                "p_desc_en", s(p, "desc"), "p_desc", s(p, "desc_ar"), "p_image", st.image(s(p, "image")),
                "origin_en", s(p, "origin"), "origin_ar", s(p, "origin_ar"), "brand_name_en", s(p, "brand"), "brand_name_ar", s(p, "brand_ar"),
                "favorite", st.favourites.getOrDefault(owner, Set.of()).contains(pid) ? "1" : "0",
                "created", "2024-01-01 00:00:00", "modified", "2024-01-01 00:00:00",
                "created_date", "2024-01-01 00:00:00", "modified_date", "2024-01-01 00:00:00");
        for (String k : new String[]{"barcode", "p_availability", "status", "discount_apply", "flat_discount", "percentage_discount",
                "discount_expiry", "is_timer_show", "is_home_banner", "home_banner_message", "home_banner_message_arabic"})
            product.addProperty(k, s(p, k));
        JsonArray images = new JsonArray();
        int n = 0;
        if (p.has("images")) for (var e : p.getAsJsonArray("images"))
            images.add(obj("id", pid + "-" + (++n), "p_id", pid, "p_image", st.image(e.getAsString()), "status", "1",
                    "created", "2024-01-01 00:00:00", "modified", "2024-01-01 00:00:00",
                    "created_date", "2024-01-01 00:00:00", "modified_date", "2024-01-01 00:00:00"));
        JsonArray sale = new JsonArray();
        // A discounted product's "price" is the list price the app strikes through; "net_price" is what is paid.
        boolean discounted = s(p, "discount_apply").equals("1");
        for (JsonObject t : saleTypes(p)) sale.add(obj("id", s(t, "id"), "p_id", pid, "quantity", s(t, "quantity"),
                "description", s(t, "description"), "unit_type", s(t, "unit_type"), "unit_type_ar", s(t, "unit_type_ar"),
                "price", s(t, discounted ? "previous_price" : "price"), "net_price", s(t, "price"), "previous_price", s(t, "previous_price"),
                "is_price_change", ShopState.num(t, "previous_price") > ShopState.num(t, "price") ? "1" : "0",
                "weight_type", s(t, "weight_type"), "image", "", "isChecked", false,
                "created", "2024-01-01 00:00:00", "modified", "2024-01-01 00:00:00"));
        return obj("Product", product, "Category", categoryById(st, s(p, "cat_id")), "ProductImage", images,
                "ProductSaleType", sale, "type", "product");
    }

    static List<JsonObject> saleTypes(JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        if (p != null && p.has("sale_types")) for (var e : p.getAsJsonArray("sale_types")) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject saleType(JsonObject p, String id) {
        for (JsonObject t : saleTypes(p)) if (s(t, "id").equals(id)) return t;
        return null;
    }

    private static boolean live(JsonObject p) { return s(p, "status").equals("1"); }

    /** Products filed under a category or any of its sub-categories. */
    private static List<JsonObject> productsIn(ShopState st, String categoryId) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(categoryId);
        for (JsonObject sc : subsOf(st, categoryId)) ids.add(s(sc, "cat_id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.list("products")) if (live(p) && ids.contains(s(p, "cat_id"))) out.add(p);
        return out;
    }

    private static JsonArray items(ShopState st, List<JsonObject> products, String owner) {
        JsonArray a = new JsonArray();
        for (JsonObject p : products) a.add(productItem(st, p, owner));
        return a;
    }

    // ---- calls ----

    private static JsonObject masters(ShopState st, JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonObject m : st.list("master_categories")) {
            JsonObject cat = categoryById(st, s(m, "cat_id"));
            JsonArray subs = new JsonArray();
            for (JsonObject c : childrenOf(st, s(m, "cat_id"))) subs.add(shortCategory(st, c, "0", s(m, "cat_id")));
            cat.add("subCategory", subs);
            data.add(obj("Category", cat));
        }
        addAds(st, data, "home", "");
        return ok("", "", data);
    }

    private static void addAds(ShopState st, JsonArray data, String page, String masterId) {
        for (JsonObject ad : st.list("ads")) {
            if (!s(ad, "page").equals(page) || !s(ad, "status").equals("1") || !(masterId.isEmpty() || s(ad, "master_category_id").equals(masterId))) continue;
            JsonObject a = ad.deepCopy();
            a.remove("page");
            a.remove("master_category_id");
            a.addProperty("ad_image", st.image(s(ad, "ad_image")));
            data.add(obj("Ad", a));
        }
    }

    private static JsonObject superCategory(ShopState st, JsonObject p) {
        String id = ShopState.s(st.data, "super_category_id");
        if (st.find("master_categories", "cat_id", id) == null) return fail("No featured category", "لا يوجد قسم مميز");
        return ok("", "", obj("Category", categoryById(st, id)));
    }

    private static JsonObject categories(ShopState st, JsonObject p) {
        String master = s(p, "master_category_id");
        JsonArray data = new JsonArray();
        for (JsonObject c : childrenOf(st, master)) {
            JsonObject cat = categoryById(st, s(c, "cat_id"));
            JsonArray subs = new JsonArray();
            for (JsonObject sc : subsOf(st, s(c, "cat_id"))) subs.add(shortCategory(st, sc, s(c, "cat_id"), master));
            cat.add("subCategory", subs);
            data.add(obj("Category", cat));
        }
        if (data.size() == 0) return fail("No categories found", "لا توجد أقسام");
        if (s(p, "ad").equals("1")) addAds(st, data, "category", master);
        return ok("", "", data);
    }

    private static JsonObject subcategories(ShopState st, JsonObject p) {
        String catId = s(p, "category_id");
        JsonObject cat = st.find("categories", "cat_id", catId);
        if (cat == null) cat = st.find("subcategories", "cat_id", catId);
        if (cat == null) return fail("Category not found", "القسم غير موجود");
        String owner = owner(p);
        List<JsonObject> subs = subsOf(st, catId);
        if (subs.isEmpty()) subs = List.of(cat);
        JsonArray data = new JsonArray();
        boolean offers = false;
        for (JsonObject sc : subs) {
            JsonObject sub = categoryById(st, s(sc, "cat_id"));
            List<JsonObject> prods = new ArrayList<>();
            for (JsonObject pr : st.list("products")) if (live(pr) && s(pr, "cat_id").equals(s(sc, "cat_id"))) prods.add(pr);
            for (JsonObject pr : prods) offers |= s(pr, "discount_apply").equals("1");
            sub.add("product_data", items(st, prods, owner));
            data.add(obj("Category", sub));
        }
        JsonArray bundles = new JsonArray();
        for (JsonObject b : st.list("bundles"))
            if (s(b, "status").equals("1") && (s(b, "category_id").equals(catId) || subs.stream().anyMatch(x -> s(x, "cat_id").equals(s(b, "category_id")))))
                bundles.add(bundle(st, b, owner));
        JsonObject r = ok("", "", data);
        r.add("bundle_data", bundles);
        r.addProperty("is_offers", offers ? "1" : "0");
        return r;
    }

    static JsonObject bundle(ShopState st, JsonObject b, String owner) {
        JsonObject head = obj("id", s(b, "id"), "category_id", s(b, "category_id"), "bundle_name_en", s(b, "name"),
                "bundle_name_ar", s(b, "name_ar"), "bundle_description_en", s(b, "desc"), "bundle_description_ar", s(b, "desc_ar"),
                "bundle_image", st.image(s(b, "image")), "price", s(b, "price"), "previous_price", s(b, "previous_price"),
                "bundle_expiry", s(b, "bundle_expiry"), "is_timer_show", s(b, "is_timer_show"), "status", s(b, "status"),
                "details", s(b, "details"), "created", "2024-01-01 00:00:00", "modified", "2024-01-01 00:00:00");
        JsonArray parts = new JsonArray();
        int n = 0;
        for (var e : b.getAsJsonArray("product_ids")) {
            JsonObject pr = st.find("products", "p_id", e.getAsString());
            JsonArray pd = new JsonArray();
            if (pr != null) pd.add(productItem(st, pr, owner));
            parts.add(obj("id", s(b, "id") + "-" + (++n), "bundle_id", s(b, "id"), "product_id", e.getAsString(), "product_data", pd,
                    "created", "2024-01-01 00:00:00", "modified", "2024-01-01 00:00:00"));
        }
        return obj("Bundle", head, "BundleProduct", parts);
    }

    private static JsonObject products(ShopState st, JsonObject p) {
        List<JsonObject> list = productsIn(st, s(p, "category_id"));
        String sort = s(p, "sorting").toLowerCase(Locale.ROOT);
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(x -> saleTypes(x).isEmpty() ? 0 : ShopState.num(saleTypes(x).get(0), "price"));
        if (sort.contains("desc") || sort.contains("high")) list.sort(byPrice.reversed());
        else if (sort.contains("asc") || sort.contains("low")) list.sort(byPrice);
        else if (sort.contains("name")) list.sort(Comparator.comparing(x -> s(x, "name")));
        return ok("", "", items(st, list, owner(p)));
    }

    private static JsonObject productsByIds(ShopState st, JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : s(p, "product_ids").split(",")) {
            JsonObject pr = st.find("products", "p_id", id.trim());
            if (pr != null && live(pr)) list.add(pr);
        }
        return ok("", "", items(st, list, owner(p)));
    }

    private static JsonObject productDetails(ShopState st, JsonObject p) {
        JsonObject pr = st.find("products", "p_id", s(p, "product_id"));
        if (pr == null || !live(pr)) return fail("Product not found", "المنتج غير موجود");
        return ok("", "", items(st, List.of(pr), owner(p)));
    }

    private static JsonObject search(ShopState st, JsonObject p) {
        String q = s(p, "search_text").trim().toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        if (q.isEmpty()) return ok("", "", data);
        for (String key : new String[]{"master_categories", "categories", "subcategories"})
            for (JsonObject c : st.list(key))
                if (s(c, "name").toLowerCase(Locale.ROOT).contains(q) || s(c, "name_ar").contains(q))
                    data.add(obj("Category", categoryById(st, s(c, "cat_id")), "type", "category"));
        for (JsonObject pr : st.list("products"))
            if (live(pr) && (s(pr, "name").toLowerCase(Locale.ROOT).contains(q) || s(pr, "name_ar").contains(q)
                    || s(pr, "brand").toLowerCase(Locale.ROOT).contains(q) || s(pr, "barcode").equals(q)))
                data.add(productItem(st, pr, owner(p)));
        return ok("", "", data);
    }

    private static JsonObject promotions(ShopState st, JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonObject pr : st.list("promotions")) {
            if (!s(pr, "status").equals("1")) continue;
            JsonObject o = pr.deepCopy();
            o.addProperty("image", st.image(s(pr, "image")));
            o.addProperty("image_ar", st.image(s(pr, "image_ar")));
            data.add(o);
        }
        return ok("", "", data);
    }

    private static JsonObject offers(ShopState st, JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pr : st.list("products"))
            if (live(pr) && (s(pr, "discount_apply").equals("1")
                    || saleTypes(pr).stream().anyMatch(t -> ShopState.num(t, "previous_price") > ShopState.num(t, "price"))))
                list.add(pr);
        if (list.isEmpty()) return fail("No offers at the moment", "لا توجد عروض حالياً");
        return ok("", "", items(st, list, owner(p)));
    }

    private static JsonObject favourites(ShopState st, JsonObject p) {
        String owner = owner(p);
        Map<String, List<JsonObject>> byCat = new LinkedHashMap<>();
        for (String id : st.favourites.getOrDefault(owner, Set.of())) {
            JsonObject pr = st.find("products", "p_id", id);
            if (pr != null && live(pr)) byCat.computeIfAbsent(s(pr, "cat_id"), k -> new ArrayList<>()).add(pr);
        }
        // The app shows its empty view on a failed answer, as for categories.
        if (byCat.isEmpty()) return fail("You have no favourite products", "لا توجد منتجات في المفضلة");
        JsonArray data = new JsonArray();
        byCat.forEach((cat, prods) -> {
            JsonObject c = categoryById(st, cat);
            c.add("product_data", items(st, prods, owner));
            data.add(obj("Category", c));
        });
        JsonObject r = ok("", "", data);
        r.add("bundle_data", new JsonArray());
        r.addProperty("is_offers", "0");
        return r;
    }

    private static JsonObject favourite(ShopState st, JsonObject p, boolean add) {
        String owner = owner(p);
        if (st.find("products", "p_id", s(p, "product_id")) == null) return fail("Product not found", "المنتج غير موجود");
        Set<String> favs = st.favourites.computeIfAbsent(owner, k -> new LinkedHashSet<>());
        if (add) favs.add(s(p, "product_id")); else favs.remove(s(p, "product_id"));
        JsonObject data = obj("cart_count", String.valueOf(st.cart(owner).size()), "success", true);
        return add ? ok("Added to your favourites", "تمت الإضافة إلى المفضلة", data)
                : ok("Removed from your favourites", "تمت الإزالة من المفضلة", data);
    }
}
