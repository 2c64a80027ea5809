// Stand-in API server (see ApiServer): accounts, SMS codes, login and the home page image.
package psyt.server;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
    private final ApiServer server;
    private final Random random = new Random();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> oneClickTokens = new ConcurrentHashMap<>();
    private final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    private final Map<String, User> usersBySid = new ConcurrentHashMap<>();
    private int nextConsId = 1;

    /** A psychologist's account, in the shape UserInfoBean reads. */
    public static class User {
        public int cons_id;
        public String cons_phone;
        public String cons_code;
        public String sid;
    }

    Accounts(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.open("/psyt/consultant/sendSms", request -> {
            String phone = request.get("phone");
            if (!phone.matches("1\\d{10}")) return ApiServer.fail("手机号格式不正确");
            newCode(request.get("type"), phone);
            return ApiServer.ok(null);
        });
        server.open("/psyt/consultant/login", request -> {
            String phone;
            if (request.params.containsKey("login_token")) {
                phone = oneClickTokens.remove(request.get("login_token"));
                if (phone == null) return ApiServer.fail("一键登录失败，请使用验证码登录");
            } else {
                phone = request.get("phone");
                if (!checkCode("login", phone, request.get("code"))) return ApiServer.fail("验证码错误");
            }
            return ApiServer.ok(signIn(phone));
        });
        server.open("/psyt/basic/homePageImg", request -> ApiServer.ok(ApiServer.map("home_page_img",
                ApiServer.map("img_link", server.host() + "/psyt/img/home.png", "jump_link", server.host() + "/psyt/page/home"))));
    }

    /** The code last sent to phone for type, as the SMS would bring it; null when none is waiting. */
    public String codeSentTo(String type, String phone) {
        return codes.get(type + ":" + phone);
    }

    /** A code is good once: it is used up when it matches. */
    boolean checkCode(String type, String phone, String code) {
        return codes.remove(type + ":" + phone, code);
    }

    /** A one-click login token for phone, as the carrier's sign-in service would hand it out. */
    public String issueOneClickToken(String phone) {
        String token = UUID.randomUUID().toString();
        oneClickTokens.put(token, phone);
        return token;
    }

    /** Signs phone in, creating its account on first login, with a new sid. */
    synchronized User signIn(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.cons_id = nextConsId++;
            user.cons_phone = phone;
            user.cons_code = String.format("C%05d", user.cons_id);
            usersByPhone.put(phone, user);
        } else {
            usersBySid.remove(user.sid);
        }
        user.sid = UUID.randomUUID().toString();
        usersBySid.put(user.sid, user);
        return user;
    }

    User userOf(String sid) {
        return sid == null ? null : usersBySid.get(sid);
    }

    /** A new code for type, sent to phone by SMS. */
    String newCode(String type, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(type + ":" + phone, code);
        return code;
    }

    /** Moves user to phone; false when another account has that phone. */
    synchronized boolean changePhone(User user, String phone) {
        if (usersByPhone.containsKey(phone)) return false;
        usersByPhone.remove(user.cons_phone);
        user.cons_phone = phone;
        usersByPhone.put(phone, user);
        return true;
    }

    /** Removes user's account: its sid names nobody and its phone signs in as a new account. */
    synchronized void remove(User user) {
        usersByPhone.remove(user.cons_phone);
        usersBySid.remove(user.sid);
    }
}
