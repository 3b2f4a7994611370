// Stand-in for the app's backend: the in-memory model of the backend stand-in server, seeded from seed.json.
package backend;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Everything the server holds. The lists keep their records in the order they were added; the handlers sort
 * copies when they answer. All access goes through the server's lock (the State object itself).
 */
public class State {

    public static class Settings {
        public int productPage;
        public int saleOrderPage;
        public int validatePage;
        public int actionPage;
        public int billPage;
        public int maxOpenValidates;
    }

    public static class Banner {
        public String id;
        public String picurl;
        public String weburl;
        public String sectorid;
    }

    public static class Sector {
        public String id;
        public String name;
        public String bannerurl;
        public long starttime;
        public long endtime;
    }

    public static class Brand {
        public String id;
        public String name;
        public String picurl;
    }

    public static class User {
        public String id;
        public String username;
        public String password;
        public String nickname;
        public String photo;
        public String sex;
        public String location;
        public String point;
        public String money;
        public String commission;
        public String type;
        public String chataccount;
        public String weibotoken;
        public List<String> followbrands = new ArrayList<>();
        public List<String> wishes = new ArrayList<>();
        public List<String> visits = new ArrayList<>();
    }

    public static class Product {
        public String id;
        public String name;
        public String brandid;
        public String catagory;
        public String chengse;
        public String size;
        public int price;
        public int originprice;
        public String sector_id;
        public String intro;
        public int stock;
        public List<String> pictures = new ArrayList<>();
        public int status;
        public int yijia;
        public long date;
        public int visits;
    }

    public static class SaleOrder {
        public String id;
        public String userid;
        public String name;
        public String tagid;
        public String catagory;
        public String chengse;
        public boolean isrefreshable;
        public int status;
        public List<String> picurl = new ArrayList<>();
        public String saleprice;
        public String buyprice;
        public String size;
        public long date;
        public String detail;
        public String contact;
        public String yijia;
        public String xiaopiao;
        public String bag;
        public String card;
        public String recommender;
        public String couriernumber;
    }

    public static class Order {
        public String id;
        public String userid;
        public String productid;
        public String address;
        public String paymenttype;
        public String totalfee;
        public int status;
        public String point;
        public String couriernumber;
        public long timestamp;
    }

    public static class Validate {
        public String id;
        public String userid;
        public long date;
        public String result;
        public List<String> photourls = new ArrayList<>();
        public String text;
        public int status;
    }

    public static class Comment {
        public String id;
        public String validateid;
        public String userid;
        public String commenteduserid;
        public String text;
        public String type;
        public long date;
    }

    public static class Action {
        public String id;
        public String userid;
        public String actorid;
        public int type;
        public long date;
        public String validateid;
        public String saleorderid;
        public String orderid;
    }

    public static class Bill {
        public int id;
        public String userid;
        public long date;
        public String beizhu;
        public String amount;
    }

    public static class Page {
        public String title;
        public String text;
    }

    public Settings settings = new Settings();
    public List<Banner> banners = new ArrayList<>();
    public List<Sector> sectors = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<SaleOrder> saleorders = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Validate> validates = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Action> actions = new ArrayList<>();
    public List<Bill> bills = new ArrayList<>();
    public Map<String, Page> pages = new LinkedHashMap<>();

    /** Phone number to the last code that getauthcode sent to it; sign-up or reset uses it up. */
    public Map<String, String> authCodes = new LinkedHashMap<>();
    /** Access token to the id of the user it was issued to. */
    public Map<String, String> tokens = new LinkedHashMap<>();
    /** Upload tokens that the photo token path issued, to the id of their user. */
    public Map<String, String> uploadTokens = new LinkedHashMap<>();
    /** Uploaded files by key. */
    public Map<String, byte[]> files = new LinkedHashMap<>();
    /** Names of the seed's pictures; they are served as generated placeholders until an upload replaces them. */
    public Set<String> placeholders = new HashSet<>();

    /** Reads the seed: the classpath resource backend/seed.json first, else stubs/backend/seed.json under the working dir. */
    static State load() {
        try {
            InputStream in = State.class.getClassLoader().getResourceAsStream("backend/seed.json");
            if (in == null) {
                Path path = Paths.get("stubs", "backend", "seed.json");
                in = Files.newInputStream(path);
            }
            State state;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                state = new Gson().fromJson(reader, State.class);
            }
            state.collectPlaceholders();
            return state;
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot read seed.json", e);
        }
    }

    private void collectPlaceholders() {
        for (Banner banner : banners) {
            addPlaceholder(banner.picurl);
        }
        for (Sector sector : sectors) {
            addPlaceholder(sector.bannerurl);
        }
        for (Brand brand : brands) {
            addPlaceholder(brand.picurl);
        }
        for (User user : users) {
            addPlaceholder(user.photo);
        }
        for (Product product : products) {
            for (String picture : product.pictures) {
                addPlaceholder(picture);
            }
        }
        for (SaleOrder order : saleorders) {
            for (String picture : order.picurl) {
                addPlaceholder(picture);
            }
        }
        for (Validate validate : validates) {
            for (String picture : validate.photourls) {
                addPlaceholder(picture);
            }
        }
        // the home page's "hurry to sell" picture is named by the app's strings, not by a record
        addPlaceholder("hurry_to_sell.png");
    }

    private void addPlaceholder(String name) {
        if (name != null && !name.isEmpty() && !name.contains("/")) {
            placeholders.add(name);
        }
    }

    public User user(String id) {
        return find(users, user -> user.id, id);
    }

    public User userByName(String username) {
        return find(users, user -> user.username, username);
    }

    public Brand brand(String id) {
        return find(brands, brand -> brand.id, id);
    }

    public Product product(String id) {
        return find(products, product -> product.id, id);
    }

    public SaleOrder saleOrder(String id) {
        return find(saleorders, order -> order.id, id);
    }

    public Order order(String id) {
        return find(orders, order -> order.id, id);
    }

    public Validate validate(String id) {
        return find(validates, validate -> validate.id, id);
    }

    /** The first item whose key is the value, or null. */
    private static <T> T find(List<T> items, Function<T, String> key, String value) {
        for (T item : items) {
            if (key.apply(item).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** The next free numeric id of a list whose ids are numbers written as text. */
    static <T> String nextId(List<T> items, Function<T, String> id, long first) {
        long next = first;
        for (T item : items) {
            try {
                next = Math.max(next, Long.parseLong(id.apply(item)) + 1);
            } catch (NumberFormatException e) {
                // ids that are not numbers take no part in the count
            }
        }
        return String.valueOf(next);
    }
}
