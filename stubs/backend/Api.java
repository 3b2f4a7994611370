// Stand-in for the app's backend: the request handlers of the backend stand-in server, working on its State.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer.ApiError;
import backend.BackendServer.Request;
import backend.State.Action;
import backend.State.Banner;
import backend.State.Bill;
import backend.State.Brand;
import backend.State.Comment;
import backend.State.Order;
import backend.State.Product;
import backend.State.SaleOrder;
import backend.State.Sector;
import backend.State.User;
import backend.State.Validate;

/**
 * One method a path. Each reads the request's query or form fields, changes the state and answers the JSON that the
 * app's parsers read (com.lordetra.baseFunction.Define). Called with the state locked.
 */
class Api {

    /** Sale-order states (R.array.consignment_status): 0 in review, 4 on sale, 6 sold (to send), 7 sent, 8 taken down. */
    static final int SALE_SUBMITTED = 0;
    static final int SALE_ON_SALE = 4;
    static final int SALE_SOLD = 6;
    static final int SALE_SENT = 7;
    static final int SALE_OFF = 8;

    /** Action types the server itself records (R.array.action_status; ActionItemView: 8-10 appraisal, 21-38 sale). */
    static final int ACTION_COMMENTED = 8;
    static final int ACTION_REPLIED = 9;
    static final int ACTION_SALE_SUBMITTED = 21;
    static final int ACTION_SALE_OFF = 25;
    static final int ACTION_PRICE_CHANGED = 31;
    static final int ACTION_SALE_REFRESHED = 33;

    /** The type values of the action list request (Define.TYPE_ACTION). */
    static final int ACTION_LIST_TRANSFER = 1;

    private final SecureRandom mRandom = new SecureRandom();

    JsonObject answer(State state, Request r) {
        switch (r.path) {
            case "/home/info":
                return homeInfo(state, r);
            case "/user/signup":
                return signUp(state, r);
            case "/user/getauthcode":
                return authCode(state, r);
            case "/user/resetpassword":
                return resetPassword(state, r);
            case "/user/login":
                return login(state, r);
            case "/user/thirdpartlogin":
                return thirdPartLogin(state, r);
            case "/user/check":
                return checkUser(state, r);
            case "/user/edit":
                return editUser(state, r);
            case "/user/show":
                return showUser(state, r);
            case "/user/withdraw":
                return withdraw(state, r);
            case "/user/bill":
                return bills(state, r);
            case "/user/action":
                return actions(state, r);
            case "/photo/token":
                return photoToken(state, r);
            case "/upload":
                return upload(state, r);
            case "/product/list":
                return productList(state, r);
            case "/product/show":
                return productShow(state, r);
            case "/product/visit":
                return productVisit(state, r);
            case "/product/wish":
                return productWish(state, r);
            case "/saleorder/add":
                return saleOrderAdd(state, r);
            case "/saleorder/edit":
                return saleOrderEdit(state, r);
            case "/saleorder/user":
                return saleOrderUser(state, r);
            case "/saleorder/recommend":
                return saleOrderRecommend(state, r);
            case "/saleorder/refresh":
                return saleOrderRefresh(state, r);
            case "/saleorder/off":
                return saleOrderOff(state, r);
            case "/saleorder/send":
                return saleOrderSend(state, r);
            case "/validate/list":
                return validateList(state, r);
            case "/validate/user":
                return validateUser(state, r);
            case "/validate/check":
                return validateCheck(state, r);
            case "/validate/start":
                return validateStart(state, r);
            case "/validate/edit":
                return validateEdit(state, r);
            case "/validate/show":
                return validateShow(state, r);
            case "/validate/getcomment":
                return commentList(state, r);
            case "/validate/setcomment":
                return commentSend(state, r);
            case "/brand/search":
                return brandSearch(state, r);
            default:
                return null;
        }
    }

    // ---- home ----

    private JsonObject homeInfo(State state, Request r) {
        JsonArray banners = new JsonArray();
        for (Banner banner : state.banners) {
            JsonObject b = new JsonObject();
            b.addProperty("id", banner.id);
            b.addProperty("picurl", url(r, banner.picurl));
            b.addProperty("weburl", banner.weburl == null || banner.weburl.isEmpty() ? "" : url(r, banner.weburl));
            b.addProperty("sectorid", banner.sectorid == null ? "" : banner.sectorid);
            banners.add(b);
        }
        JsonArray sectors = new JsonArray();
        for (Sector sector : state.sectors) {
            JsonObject s = new JsonObject();
            s.addProperty("id", sector.id);
            s.addProperty("name", sector.name);
            s.addProperty("bannerurl", url(r, sector.bannerurl));
            s.addProperty("starttime", sector.starttime);
            s.addProperty("endtime", sector.endtime);
            s.addProperty("currenttime", now());
            sectors.add(s);
        }
        JsonObject answer = new JsonObject();
        // an empty banner array stops the home page, so none is left out instead
        if (banners.size() > 0) {
            answer.add("banners", banners);
        }
        answer.add("sectors", sectors);
        return answer;
    }

    // ---- accounts ----

    private JsonObject authCode(State state, Request r) {
        String phone = r.param("username");
        if (phone.isEmpty()) {
            throw new ApiError("请输入手机号");
        }
        String code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        state.authCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": your code is " + code);
        return result(true);
    }

    private JsonObject signUp(State state, Request r) {
        JsonObject json = jsonString(r);
        String phone = text(json, "username");
        String password = text(json, "password");
        if (phone.isEmpty() || password.isEmpty()) {
            throw new ApiError("请输入手机号和密码");
        }
        if (state.userByName(phone) != null) {
            throw new ApiError("该手机号已注册");
        }
        useAuthCode(state, phone, text(json, "authcode"));
        User user = new User();
        user.id = State.nextId(state.users, other -> other.id, 1);
        user.username = phone;
        user.password = password.toLowerCase(Locale.ROOT);
        user.nickname = text(json, "nickname");
        user.photo = "";
        user.sex = "";
        user.location = "";
        user.point = "0";
        user.money = "0.00";
        user.commission = "0.00";
        user.type = text(json, "type");
        user.chataccount = "luxus_" + user.id;
        state.users.add(user);
        return signedIn(state, r, user);
    }

    private JsonObject resetPassword(State state, Request r) {
        JsonObject json = jsonString(r);
        String phone = text(json, "username");
        String password = text(json, "password");
        User user = state.userByName(phone);
        if (user == null) {
            throw new ApiError("该手机号未注册");
        }
        if (password.isEmpty()) {
            throw new ApiError("请输入新密码");
        }
        useAuthCode(state, phone, text(json, "authcode"));
        user.password = password.toLowerCase(Locale.ROOT);
        return signedIn(state, r, user);
    }

    private JsonObject login(State state, Request r) {
        User user = state.userByName(r.param("username"));
        String password = r.param("password");
        if (user == null || user.password == null || user.password.isEmpty() || !user.password.equalsIgnoreCase(password)) {
            throw new ApiError("手机号或密码错误");
        }
        return signedIn(state, r, user);
    }

    private JsonObject thirdPartLogin(State state, Request r) {
        JsonObject json = jsonString(r);
        String name = text(json, "username");
        if (name.isEmpty()) {
            throw new ApiError("微博账号无效");
        }
        User user = state.userByName(name);
        if (user == null) {
            user = new User();
            user.id = State.nextId(state.users, other -> other.id, 1);
            user.username = name;
            user.password = "";
            user.nickname = text(json, "nickname");
            user.photo = "";
            // Weibo gives the gender as m or f; the app shows sex as 男 or 女
            String sex = text(json, "sex");
            user.sex = "m".equals(sex) ? "男" : "f".equals(sex) ? "女" : sex;
            user.location = text(json, "location");
            user.point = "0";
            user.money = "0.00";
            user.commission = "0.00";
            user.type = text(json, "accounttype");
            user.chataccount = "luxus_" + user.id;
            state.users.add(user);
        }
        user.weibotoken = text(json, "weibo_token");
        return signedIn(state, r, user);
    }

    private JsonObject checkUser(State state, Request r) {
        return result(state.userByName(r.param("username")) != null);
    }

    private void useAuthCode(State state, String phone, String code) {
        String sent = state.authCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError("验证码错误");
        }
        state.authCodes.remove(phone);
    }

    private JsonObject signedIn(State state, Request r, User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(token, user.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("accesstoken", token);
        answer.add("user", account(state, r, user));
        return answer;
    }

    /**
     * The user whose token signed the request: sign = MD5(userid + accesstoken + timestamp). A missing or wrong
     * sign is refused with errorcode 100, which sends the app to its login page.
     */
    static User signer(State state, Request r) {
        String userId = r.param("userid");
        String sign = r.param("sign");
        User user = state.user(userId);
        if (userId.isEmpty() || sign.isEmpty() || user == null) {
            throw new ApiError("请先登录", 100);
        }
        String timestamp = r.param("timestamp");
        for (Map.Entry<String, String> token : state.tokens.entrySet()) {
            if (token.getValue().equals(userId) && md5(userId + token.getKey() + timestamp).equals(sign)) {
                return user;
            }
        }
        throw new ApiError("登录已失效，请重新登录", 100);
    }

    /** Signed when the request names a user, anonymous (null) when its userid is empty. */
    private static User viewer(State state, Request r) {
        return r.param("userid").isEmpty() ? null : signer(state, r);
    }

    private JsonObject editUser(State state, Request r) {
        User user = signer(state, r);
        JsonObject json = jsonString(r);
        if (json.has("nickname")) {
            String nickname = text(json, "nickname");
            if (nickname.isEmpty()) {
                throw new ApiError("昵称不能为空");
            }
            user.nickname = nickname;
        }
        if (json.has("location")) {
            user.location = text(json, "location");
        }
        if (json.has("sex")) {
            user.sex = text(json, "sex");
        }
        if (json.has("photo")) {
            user.photo = text(json, "photo");
        }
        return account(state, r, user);
    }

    private JsonObject showUser(State state, Request r) {
        User signer = signer(state, r);
        String id = r.param("puserid");
        User user = id.isEmpty() ? signer : state.user(id);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return account(state, r, user);
    }

    private JsonObject withdraw(State state, Request r) {
        User user = signer(state, r);
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.param("amount").trim());
        } catch (NumberFormatException e) {
            throw new ApiError("提现金额无效");
        }
        if (amount.signum() <= 0) {
            throw new ApiError("提现金额无效");
        }
        if (r.param("payinfo").isEmpty()) {
            throw new ApiError("请填写收款账户");
        }
        BigDecimal balance = money(user.money);
        if (amount.compareTo(balance) > 0) {
            throw new ApiError("余额不足");
        }
        user.money = balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        Bill bill = new Bill();
        int id = 1;
        for (Bill other : state.bills) {
            id = Math.max(id, other.id + 1);
        }
        bill.id = id;
        bill.userid = user.id;
        bill.date = now();
        bill.beizhu = "提现至" + r.param("payinfo");
        bill.amount = "-" + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        state.bills.add(bill);
        return result(true);
    }

    private JsonObject bills(State state, Request r) {
        User user = signer(state, r);
        List<Bill> mine = new ArrayList<>();
        for (Bill bill : state.bills) {
            if (bill.userid.equals(user.id)) {
                mine.add(bill);
            }
        }
        mine.sort(Comparator.comparingLong((Bill b) -> b.date).thenComparingInt(b -> b.id).reversed());
        int cursor = number(r.param("cursor"));
        List<Bill> page = page(mine, cursor, state.settings.billPage);
        JsonArray bills = new JsonArray();
        for (Bill bill : page) {
            JsonObject b = new JsonObject();
            b.addProperty("id", bill.id);
            b.addProperty("date", String.valueOf(bill.date));
            b.addProperty("beizhu", bill.beizhu);
            b.addProperty("amount", bill.amount);
            bills.add(b);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("next_cursor", String.valueOf(cursor + page.size()));
        answer.add("bills", bills);
        return answer;
    }

    private JsonObject actions(State state, Request r) {
        User user = signer(state, r);
        boolean transfer = number(r.param("type")) == ACTION_LIST_TRANSFER;
        List<Action> mine = new ArrayList<>();
        for (Action action : state.actions) {
            if (action.userid.equals(user.id) && isTransfer(action.type) == transfer) {
                mine.add(action);
            }
        }
        mine.sort(Comparator.comparingLong((Action a) -> a.date).thenComparingLong(a -> number(a.id)).reversed());
        int cursor = number(r.param("cursor"));
        List<Action> page = page(mine, cursor, state.settings.actionPage);
        JsonArray actions = new JsonArray();
        for (Action action : page) {
            JsonObject a = new JsonObject();
            a.addProperty("id", action.id);
            a.addProperty("type", action.type);
            a.addProperty("date", String.valueOf(action.date));
            User actor = action.actorid == null ? null : state.user(action.actorid);
            if (actor != null) {
                a.add("user", userInfo(r, actor));
            }
            Validate validate = action.validateid == null ? null : state.validate(action.validateid);
            if (validate != null) {
                a.add("validate", validate(state, r, validate));
            }
            Order order = action.orderid == null ? null : state.order(action.orderid);
            if (order != null) {
                a.add("order", order(state, r, order));
            }
            SaleOrder sale = action.saleorderid == null ? null : state.saleOrder(action.saleorderid);
            if (sale != null) {
                a.add("saleorder", saleOrder(state, r, sale));
            }
            actions.add(a);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("previous_cursor", cursor);
        answer.addProperty("next_cursor", cursor + page.size());
        answer.addProperty("total_number", mine.size());
        answer.add("actions", actions);
        return answer;
    }

    /** Sale and order news go to the transfer tab; appraisal and other news to the dynamic tab. */
    static boolean isTransfer(int type) {
        return type >= 21 && type <= 53;
    }

    private void addAction(State state, String userId, String actorId, int type, String validateId, String saleOrderId) {
        Action action = new Action();
        action.id = State.nextId(state.actions, other -> other.id, 1);
        action.userid = userId;
        action.actorid = actorId;
        action.type = type;
        action.date = now();
        action.validateid = validateId;
        action.saleorderid = saleOrderId;
        state.actions.add(action);
    }

    // ---- uploads ----

    private JsonObject photoToken(State state, Request r) {
        User user = signer(state, r);
        String token = "up" + UUID.randomUUID().toString().replace("-", "");
        state.uploadTokens.put(token, user.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("uptoken", token);
        return answer;
    }

    private JsonObject upload(State state, Request r) {
        if (!state.uploadTokens.containsKey(r.param("token"))) {
            throw new ApiError("bad token");
        }
        byte[] data = r.files.get("file");
        if (data == null) {
            throw new ApiError("no file");
        }
        String key = r.param("key");
        if (key.isEmpty() || key.contains("/")) {
            key = sha1(data);
        }
        state.files.put(key, data);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", sha1(data));
        return answer;
    }

    /** An uploaded file, or the placeholder of a seed picture; null for other names. */
    byte[] file(State state, String name) {
        synchronized (state) {
            byte[] stored = state.files.get(name);
            if (stored != null) {
                return stored;
            }
            if (!state.placeholders.contains(name)) {
                return null;
            }
        }
        return Placeholder.png(name);
    }

    // ---- products ----

    private JsonObject productList(State state, Request r) {
        List<Product> found = new ArrayList<>();
        User viewer = null;
        if (!r.param("sign").isEmpty()) {
            // the signed form is the user's wish list
            viewer = signer(state, r);
            for (String id : viewer.wishes) {
                Product product = state.product(id);
                if (product != null) {
                    found.add(product);
                }
            }
        } else {
            String sector = filter(r, "sectorid");
            String category = filter(r, "catagory");
            String brand = filter(r, "brandid");
            String keyword = filter(r, "keyword").trim().toLowerCase(Locale.ROOT);
            for (Product product : state.products) {
                if (!sector.isEmpty() && !sector.equals(product.sector_id)) {
                    continue;
                }
                if (!category.isEmpty() && !category.equals(product.catagory)) {
                    continue;
                }
                if (!brand.isEmpty() && !brand.equals(product.brandid)) {
                    continue;
                }
                if (!keyword.isEmpty() && !matches(state, product, keyword)) {
                    continue;
                }
                found.add(product);
            }
            switch (number(filter(r, "order"))) {
                case 1:
                    found.sort(Comparator.comparingLong((Product p) -> p.date).reversed());
                    break;
                case 2:
                    found.sort(Comparator.comparingInt((Product p) -> p.price));
                    break;
                case 3:
                    found.sort(Comparator.comparingInt((Product p) -> p.price).reversed());
                    break;
                default:
                    // recommended: the catalogue's own order
                    break;
            }
        }
        int size = state.settings.productPage;
        int pageNumber = number(r.param("page"));
        List<Product> page = page(found, pageNumber * size, size);
        JsonArray products = new JsonArray();
        for (Product product : page) {
            products.add(product(r, product, viewer));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("more", (pageNumber + 1) * size < found.size() ? 1 : 0);
        answer.add("products", products);
        return answer;
    }

    /** A list filter; the app writes an unset one as "null". */
    private static String filter(Request r, String name) {
        String value = r.param(name);
        return "null".equals(value) ? "" : value;
    }

    private static boolean matches(State state, Product product, String keyword) {
        Brand brand = state.brand(product.brandid);
        String text = (product.name + " " + product.intro + " " + (brand == null ? "" : brand.name)).toLowerCase(Locale.ROOT);
        return text.contains(keyword);
    }

    private JsonObject productShow(State state, Request r) {
        User viewer = viewer(state, r);
        String id = r.param("productid");
        Product product = state.product(id);
        if (product != null) {
            return product(r, product, viewer);
        }
        // a sale order's id opens its own page too
        SaleOrder sale = state.saleOrder(id);
        if (sale != null) {
            return saleOrderAsProduct(r, sale, viewer);
        }
        throw new ApiError("商品不存在");
    }

    private JsonObject productVisit(State state, Request r) {
        User viewer = viewer(state, r);
        String id = r.param("productid");
        Product product = state.product(id);
        if (product == null && state.saleOrder(id) == null) {
            throw new ApiError("商品不存在");
        }
        if (product != null) {
            product.visits++;
        }
        if (viewer != null) {
            viewer.visits.remove(id);
            viewer.visits.add(0, id);
        }
        return result(true);
    }

    private JsonObject productWish(State state, Request r) {
        if (r.param("userid").isEmpty()) {
            throw new ApiError("请先登录", 100);
        }
        User user = signer(state, r);
        String id = r.param("productid");
        if (state.product(id) == null) {
            throw new ApiError("商品不存在");
        }
        boolean wished = !user.wishes.remove(id);
        if (wished) {
            user.wishes.add(0, id);
        }
        JsonObject answer = result(true);
        answer.addProperty("iswish", wished ? 1 : 0);
        return answer;
    }

    // ---- sale orders ----

    private JsonObject saleOrderAdd(State state, Request r) {
        User user = state.user(r.param("userid"));
        if (user == null) {
            throw new ApiError("请先登录");
        }
        if (r.param("name").isEmpty()) {
            throw new ApiError("请填写商品名称");
        }
        List<String> pictures = pictures(r.param("picurl"));
        SaleOrder sale = new SaleOrder();
        sale.id = State.nextId(state.saleorders, other -> other.id, 200000001L);
        sale.userid = user.id;
        sale.name = r.param("name");
        sale.tagid = r.param("tagid");
        sale.catagory = r.param("catagory");
        sale.chengse = r.param("chengse");
        sale.isrefreshable = false;
        sale.status = SALE_SUBMITTED;
        sale.picurl = pictures;
        sale.saleprice = r.param("saleprice");
        sale.buyprice = r.param("buyprice");
        sale.size = r.param("size");
        sale.date = now();
        sale.detail = r.param("detail");
        sale.contact = r.param("contact");
        sale.yijia = r.param("yijia");
        sale.xiaopiao = r.param("xiaopiao");
        sale.bag = r.param("bag");
        sale.card = r.param("card");
        // a sale that came through a user's share link (channelcode app_ID) counts as that user's recommendation
        String channel = r.param("channelcode");
        sale.recommender = channel.startsWith("app_") ? channel.substring("app_".length()) : "";
        state.saleorders.add(sale);
        addAction(state, user.id, null, ACTION_SALE_SUBMITTED, null, sale.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", sale.id);
        return answer;
    }

    private JsonObject saleOrderEdit(State state, Request r) {
        SaleOrder sale = state.saleOrder(r.param("id"));
        if (sale == null) {
            throw new ApiError("寄售单不存在");
        }
        if (!editable(sale.status)) {
            throw new ApiError("当前状态不能修改");
        }
        if (r.params.containsKey("picurl")) {
            sale.picurl = pictures(r.param("picurl"));
        }
        if (r.params.containsKey("name")) {
            sale.name = r.param("name");
        }
        if (r.params.containsKey("detail")) {
            sale.detail = r.param("detail");
        }
        if (r.params.containsKey("buyprice")) {
            sale.buyprice = r.param("buyprice");
        }
        if (r.params.containsKey("saleprice") && !r.param("saleprice").equals(sale.saleprice)) {
            sale.saleprice = r.param("saleprice");
            addAction(state, sale.userid, null, ACTION_PRICE_CHANGED, null, sale.id);
        }
        if (r.params.containsKey("size")) {
            sale.size = r.param("size");
        }
        if (r.params.containsKey("yijia")) {
            sale.yijia = r.param("yijia");
        }
        if (r.params.containsKey("chengse")) {
            sale.chengse = r.param("chengse");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", sale.id);
        return answer;
    }

    /** The states whose row offers take-down, refresh and edit (ConsignmentItemView). */
    static boolean editable(int status) {
        return status == 0 || status == 1 || status == 4 || status == 8 || status == 9;
    }

    private JsonObject saleOrderUser(State state, Request r) {
        String userId = r.param("userid");
        List<SaleOrder> mine = new ArrayList<>();
        for (SaleOrder sale : state.saleorders) {
            if (sale.userid.equals(userId)) {
                mine.add(sale);
            }
        }
        return saleOrderPage(state, r, mine);
    }

    private JsonObject saleOrderRecommend(State state, Request r) {
        User user = signer(state, r);
        List<SaleOrder> mine = new ArrayList<>();
        for (SaleOrder sale : state.saleorders) {
            if (user.id.equals(sale.recommender)) {
                mine.add(sale);
            }
        }
        return saleOrderPage(state, r, mine);
    }

    private JsonObject saleOrderPage(State state, Request r, List<SaleOrder> list) {
        list.sort(Comparator.comparingLong((SaleOrder s) -> s.date).reversed());
        int cursor = number(r.param("cursor"));
        List<SaleOrder> page = page(list, cursor, state.settings.saleOrderPage);
        JsonArray orders = new JsonArray();
        for (SaleOrder sale : page) {
            orders.add(saleOrder(state, r, sale));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("next_cursor", String.valueOf(cursor + page.size()));
        answer.add("saleorders", orders);
        return answer;
    }

    private SaleOrder ownSaleOrder(State state, User user, String id) {
        SaleOrder sale = state.saleOrder(id);
        if (sale == null) {
            throw new ApiError("寄售单不存在");
        }
        if (!sale.userid.equals(user.id)) {
            throw new ApiError("这不是你的寄售单");
        }
        return sale;
    }

    private JsonObject saleOrderRefresh(State state, Request r) {
        User user = signer(state, r);
        SaleOrder sale = ownSaleOrder(state, user, r.param("saleid"));
        if (!sale.isrefreshable) {
            throw new ApiError("暂时不能刷新");
        }
        sale.isrefreshable = false;
        sale.date = now();
        addAction(state, user.id, null, ACTION_SALE_REFRESHED, null, sale.id);
        return result(true);
    }

    private JsonObject saleOrderOff(State state, Request r) {
        User user = signer(state, r);
        SaleOrder sale = ownSaleOrder(state, user, r.param("saleid"));
        if (!editable(sale.status) || sale.status == SALE_OFF) {
            throw new ApiError("当前状态不能下架");
        }
        sale.status = SALE_OFF;
        sale.isrefreshable = false;
        addAction(state, user.id, null, ACTION_SALE_OFF, null, sale.id);
        return result(true);
    }

    private JsonObject saleOrderSend(State state, Request r) {
        User user = signer(state, r);
        SaleOrder sale = ownSaleOrder(state, user, r.param("id"));
        if (sale.status != SALE_SOLD) {
            throw new ApiError("当前状态不能发货");
        }
        sale.status = SALE_SENT;
        sale.couriernumber = r.param("number");
        return result(true);
    }

    // ---- appraisals ----

    private JsonObject validateList(State state, Request r) {
        return validatePage(state, r, new ArrayList<>(state.validates));
    }

    private JsonObject validateUser(State state, Request r) {
        User signer = signer(state, r);
        String id = r.param("puserid");
        if (id.isEmpty()) {
            id = signer.id;
        }
        List<Validate> theirs = new ArrayList<>();
        for (Validate validate : state.validates) {
            if (validate.userid.equals(id)) {
                theirs.add(validate);
            }
        }
        return validatePage(state, r, theirs);
    }

    /** The cursor is the offset sent as validateid; the first page answers previous_cursor 0 so the app replaces its list. */
    private JsonObject validatePage(State state, Request r, List<Validate> list) {
        list.sort(Comparator.comparingLong((Validate v) -> v.date).thenComparingLong(v -> number(v.id)).reversed());
        int cursor = number(r.param("validateid"));
        List<Validate> page = page(list, cursor, state.settings.validatePage);
        JsonArray validates = new JsonArray();
        for (Validate validate : page) {
            validates.add(validate(state, r, validate));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("previous_cursor", cursor);
        answer.addProperty("next_cursor", cursor + page.size());
        answer.add("validates", validates);
        return answer;
    }

    private JsonObject validateCheck(State state, Request r) {
        User user = signer(state, r);
        checkOpenValidates(state, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("error", "");
        return answer;
    }

    /** A user may have only so many appraisals waiting for their result. */
    private static void checkOpenValidates(State state, User user) {
        int open = 0;
        for (Validate validate : state.validates) {
            if (validate.userid.equals(user.id) && validate.status == 0) {
                open++;
            }
        }
        if (open >= state.settings.maxOpenValidates) {
            throw new ApiError("待鉴定的数量已满，请等鉴定结果出来后再发起");
        }
    }

    private JsonObject validateStart(State state, Request r) {
        User user = signer(state, r);
        JsonObject json = jsonString(r);
        List<String> photos = strings(json, "photourls");
        if (photos.isEmpty()) {
            throw new ApiError("请上传照片");
        }
        checkOpenValidates(state, user);
        Validate validate = new Validate();
        validate.id = State.nextId(state.validates, other -> other.id, 1);
        validate.userid = user.id;
        validate.date = now();
        validate.result = "";
        validate.photourls = photos;
        validate.text = text(json, "text");
        validate.status = 0;
        state.validates.add(validate);
        return validate(state, r, validate);
    }

    private JsonObject validateEdit(State state, Request r) {
        User user = signer(state, r);
        JsonObject json = jsonString(r);
        Validate validate = state.validate(text(json, "id"));
        if (validate == null) {
            throw new ApiError("鉴定不存在");
        }
        if (!validate.userid.equals(user.id)) {
            throw new ApiError("只能修改自己的鉴定");
        }
        List<String> photos = strings(json, "photourls");
        if (photos.isEmpty()) {
            throw new ApiError("请上传照片");
        }
        validate.photourls = photos;
        validate.text = text(json, "text");
        return validate(state, r, validate);
    }

    private JsonObject validateShow(State state, Request r) {
        signer(state, r);
        Validate validate = state.validate(r.param("validateid"));
        if (validate == null) {
            throw new ApiError("鉴定不存在");
        }
        return validate(state, r, validate);
    }

    private JsonObject commentList(State state, Request r) {
        signer(state, r);
        Validate validate = state.validate(r.param("validateid"));
        if (validate == null) {
            throw new ApiError("鉴定不存在");
        }
        List<Comment> list = new ArrayList<>();
        for (Comment comment : state.comments) {
            if (comment.validateid.equals(validate.id)) {
                list.add(comment);
            }
        }
        list.sort(Comparator.comparingLong((Comment c) -> c.date).thenComparingLong(c -> number(c.id)).reversed());
        JsonArray comments = new JsonArray();
        for (Comment comment : list) {
            comments.add(comment(state, r, comment));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_number", String.valueOf(list.size()));
        answer.add("comments", comments);
        return answer;
    }

    private JsonObject commentSend(State state, Request r) {
        User user = signer(state, r);
        JsonObject json = jsonString(r);
        Validate validate = state.validate(text(json, "validateid"));
        if (validate == null) {
            throw new ApiError("鉴定不存在");
        }
        String text = text(json, "text");
        if (text.trim().isEmpty()) {
            throw new ApiError("评论不能为空");
        }
        String type = text(json, "type");
        if (!"0".equals(type) && !"1".equals(type)) {
            throw new ApiError("评论类型无效");
        }
        // a reply answers the user named by puserid, a comment the appraisal's author
        User commented = "1".equals(type) ? state.user(r.param("puserid")) : state.user(validate.userid);
        if (commented == null) {
            throw new ApiError("用户不存在");
        }
        Comment comment = new Comment();
        comment.id = State.nextId(state.comments, other -> other.id, 1);
        comment.validateid = validate.id;
        comment.userid = user.id;
        comment.commenteduserid = commented.id;
        comment.text = text;
        comment.type = type;
        comment.date = now();
        state.comments.add(comment);
        if (!commented.id.equals(user.id)) {
            addAction(state, commented.id, user.id, "1".equals(type) ? ACTION_REPLIED : ACTION_COMMENTED, validate.id, null);
        }
        return comment(state, r, comment);
    }

    // ---- brands ----

    private JsonObject brandSearch(State state, Request r) {
        String keyword = filter(r, "keyword").trim().toLowerCase(Locale.ROOT);
        User user = state.user(r.param("userid"));
        JsonArray tags = new JsonArray();
        for (Brand brand : state.brands) {
            if (!keyword.isEmpty() && !brand.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            JsonObject t = new JsonObject();
            t.addProperty("id", brand.id);
            t.addProperty("name", brand.name);
            t.addProperty("picurl", url(r, brand.picurl));
            t.addProperty("isfollowing", user != null && user.followbrands.contains(brand.id));
            tags.add(t);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_number", tags.size());
        answer.add("tags", tags);
        return answer;
    }

    // ---- web pages ----

    /** A plain page for the app's web links (/page/NAME) or an appraisal's share link (/share/validate/ID). */
    String page(State state, Request r) {
        String title;
        StringBuilder body = new StringBuilder();
        if (r.path.startsWith("/share/validate/")) {
            Validate validate = state.validate(r.path.substring("/share/validate/".length()));
            if (validate == null) {
                return null;
            }
            title = "鉴定 " + validate.id;
            body.append("<p>").append(escape(validate.text)).append("</p>");
            if (validate.status > 0) {
                body.append("<p>").append(escape(validate.result)).append("</p>");
            }
            for (String photo : validate.photourls) {
                body.append("<img src=\"").append(escape(url(r, photo))).append("\" width=\"120\">");
            }
        } else {
            State.Page page = state.pages.get(r.path.substring("/page/".length()));
            if (page == null) {
                return null;
            }
            title = page.title;
            body.append("<p>").append(escape(page.text)).append("</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- the JSON the parsers read ----

    /** Define.AccountInfo. */
    private JsonObject account(State state, Request r, User user) {
        int validates = 0;
        for (Validate validate : state.validates) {
            if (validate.userid.equals(user.id)) {
                validates++;
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", user.id);
        a.addProperty("username", user.username);
        a.addProperty("nickname", nonNull(user.nickname));
        a.addProperty("photo", url(r, user.photo));
        a.addProperty("sex", nonNull(user.sex));
        a.addProperty("location", nonNull(user.location));
        a.addProperty("point", nonNull(user.point));
        a.addProperty("photonum", String.valueOf(validates));
        a.addProperty("follownum", "0");
        a.addProperty("followednum", "0");
        a.addProperty("likenum", String.valueOf(user.wishes.size()));
        a.addProperty("tagnum", String.valueOf(user.followbrands.size()));
        a.addProperty("money", money(user.money).toPlainString());
        a.addProperty("commission", nonNull(user.commission));
        a.addProperty("type", nonNull(user.type));
        a.addProperty("battlenum", "0");
        a.addProperty("isfriend", false);
        return a;
    }

    /** Define.UserInfo. */
    private JsonObject userInfo(Request r, User user) {
        JsonObject u = new JsonObject();
        u.addProperty("id", user.id);
        u.addProperty("nickname", nonNull(user.nickname));
        u.addProperty("photo", url(r, user.photo));
        u.addProperty("follownum", "0");
        u.addProperty("followednum", "0");
        u.addProperty("likenum", String.valueOf(user.wishes.size()));
        u.addProperty("isfriend", false);
        return u;
    }

    /** Define.product. */
    private JsonObject product(Request r, Product product, User viewer) {
        JsonObject p = new JsonObject();
        p.addProperty("id", product.id);
        p.addProperty("name", product.name);
        p.addProperty("chengse", product.chengse);
        p.addProperty("size", nonNull(product.size));
        p.addProperty("price", product.price);
        p.addProperty("originprice", product.originprice);
        p.addProperty("sector_id", nonNull(product.sector_id));
        p.addProperty("intro", nonNull(product.intro));
        p.addProperty("stock", product.stock);
        p.add("pictures", urls(r, product.pictures));
        p.addProperty("coverurl", product.pictures.isEmpty() ? "" : url(r, product.pictures.get(0)));
        p.addProperty("status", product.status);
        p.addProperty("yijia", product.yijia);
        p.addProperty("iswish", viewer != null && viewer.wishes.contains(product.id) ? 1 : 0);
        return p;
    }

    private JsonObject saleOrderAsProduct(Request r, SaleOrder sale, User viewer) {
        JsonObject p = new JsonObject();
        p.addProperty("id", sale.id);
        p.addProperty("name", sale.name);
        p.addProperty("chengse", nonNull(sale.chengse));
        p.addProperty("size", nonNull(sale.size));
        p.addProperty("price", money(sale.saleprice).intValue());
        p.addProperty("originprice", money(sale.buyprice).intValue());
        p.addProperty("sector_id", "");
        p.addProperty("intro", nonNull(sale.detail));
        p.addProperty("stock", sale.status == SALE_ON_SALE ? 1 : 0);
        p.add("pictures", urls(r, sale.picurl));
        p.addProperty("coverurl", sale.picurl.isEmpty() ? "" : url(r, sale.picurl.get(0)));
        p.addProperty("status", sale.status);
        p.addProperty("yijia", number(sale.yijia));
        p.addProperty("iswish", viewer != null && viewer.wishes.contains(sale.id) ? 1 : 0);
        return p;
    }

    /** Define.INFO_SALEORDER; brandid carries the brand's name, which the edit form shows. */
    private JsonObject saleOrder(State state, Request r, SaleOrder sale) {
        Brand brand = sale.tagid == null ? null : state.brand(sale.tagid);
        User owner = state.user(sale.userid);
        JsonObject s = new JsonObject();
        s.addProperty("id", sale.id);
        s.addProperty("name", sale.name);
        s.addProperty("catagory", nonNull(sale.catagory));
        s.addProperty("chengse", nonNull(sale.chengse));
        s.addProperty("isrefreshable", sale.isrefreshable);
        s.addProperty("status", sale.status);
        s.add("picurl", urls(r, sale.picurl));
        s.addProperty("saleprice", nonNull(sale.saleprice));
        s.addProperty("buyprice", nonNull(sale.buyprice));
        s.addProperty("size", nonNull(sale.size));
        s.addProperty("date", String.valueOf(sale.date));
        s.addProperty("detail", nonNull(sale.detail));
        s.addProperty("contact", nonNull(sale.contact));
        s.addProperty("brandid", brand != null ? brand.name : nonNull(sale.tagid));
        s.addProperty("yijia", nonNull(sale.yijia));
        if (owner != null) {
            s.add("user", userInfo(r, owner));
        }
        return s;
    }

    /** Define.INFO_ORDER. */
    private JsonObject order(State state, Request r, Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("timestamp", String.valueOf(order.timestamp));
        o.addProperty("userid", order.userid);
        o.addProperty("address", nonNull(order.address));
        o.addProperty("paymenttype", nonNull(order.paymenttype));
        o.addProperty("totalfee", nonNull(order.totalfee));
        o.addProperty("status", order.status);
        o.addProperty("point", nonNull(order.point));
        o.addProperty("couriernumber", nonNull(order.couriernumber));
        Product product = state.product(order.productid);
        if (product != null) {
            o.add("product", product(r, product, null));
        }
        return o;
    }

    /** Define.ValidateInfo. */
    private JsonObject validate(State state, Request r, Validate validate) {
        int comments = 0;
        for (Comment comment : state.comments) {
            if (comment.validateid.equals(validate.id)) {
                comments++;
            }
        }
        JsonObject v = new JsonObject();
        v.addProperty("id", validate.id);
        User author = state.user(validate.userid);
        if (author != null) {
            v.add("user", userInfo(r, author));
        }
        v.addProperty("date", validate.date);
        v.addProperty("result", nonNull(validate.result));
        v.addProperty("commentnum", comments);
        v.add("photourls", urls(r, validate.photourls));
        v.addProperty("shareurl", r.base + "/share/validate/" + validate.id);
        v.addProperty("text", nonNull(validate.text));
        v.addProperty("status", validate.status);
        return v;
    }

    /** Define.INFO_COMMENT. */
    private JsonObject comment(State state, Request r, Comment comment) {
        JsonObject c = new JsonObject();
        c.addProperty("id", comment.id);
        c.addProperty("text", comment.text);
        c.addProperty("date", comment.date);
        c.addProperty("type", comment.type);
        c.addProperty("validateid", comment.validateid);
        User user = state.user(comment.userid);
        if (user != null) {
            c.add("user", userInfo(r, user));
        }
        User commented = comment.commenteduserid == null ? null : state.user(comment.commenteduserid);
        if (commented != null) {
            JsonObject cu = new JsonObject();
            cu.addProperty("id", commented.id);
            cu.addProperty("nickname", nonNull(commented.nickname));
            cu.addProperty("photo", url(r, commented.photo));
            cu.addProperty("isfriend", false);
            c.add("commenteduser", cu);
        }
        return c;
    }

    private static JsonObject result(boolean value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", value);
        return answer;
    }

    // ---- helpers ----

    /** The hosts on which the app names the files it uploaded here (StartAuthenticationActivity, TransferActivity, PersonalSettingActivity). */
    private static final String[] UPLOAD_HOSTS = {"http://uploads.example/", "http://images.example/"};

    /**
     * A picture or page as an absolute URL: an uploaded file named on the app's upload hosts and a bare
     * name are under /files/, other full URLs stay, "/path" is on this server.
     */
    static String url(Request r, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        for (String host : UPLOAD_HOSTS) {
            if (value.startsWith(host)) {
                return r.base + "/files/" + value.substring(host.length());
            }
        }
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        if (value.startsWith("/")) {
            return r.base + value;
        }
        return r.base + "/files/" + value;
    }

    private static JsonArray urls(Request r, List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(url(r, value));
        }
        return array;
    }

    /** The form field jsonstring as an object; the app writes it by hand, so it is read leniently. */
    private static JsonObject jsonString(Request r) {
        try {
            JsonElement element = JsonParser.parseString(r.param("jsonstring"));
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new ApiError("请求数据无效");
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> strings(JsonObject json, String name) {
        List<String> list = new ArrayList<>();
        JsonElement value = json.get(name);
        if (value != null && value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                if (!item.isJsonNull() && !item.getAsString().isEmpty()) {
                    list.add(item.getAsString());
                }
            }
        }
        return list;
    }

    /** The picurl form field: a JSON array of picture URLs, at least one. */
    private static List<String> pictures(String text) {
        List<String> list = new ArrayList<>();
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    if (!item.isJsonNull() && !item.getAsString().isEmpty()) {
                        list.add(item.getAsString());
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new ApiError("图片数据无效");
        }
        if (list.isEmpty()) {
            throw new ApiError("请上传图片");
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, int offset, int size) {
        if (offset < 0 || offset >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + size)));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    /** 32 lower-case hex digits of the MD5 of the text's UTF-8 bytes, as the app's MD5.GetMD5Code. */
    static String md5(String text) {
        return hex("MD5", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha1(byte[] data) {
        return hex("SHA-1", data);
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
