/*
 * Stand-in for the account server (GameServer/client/index.jsp): device and account login,
 * verification codes, register and password reset by phone or e-mail, real name and the binding
 * prompt (mid 10801). It keeps what it was sent; a sent code is "delivered" through codeFor().
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AccountServer extends StandInServer.Handler {

    static class User {
        String usercode, nickname, phone = "", email = "", password = "", token;
    }

    private final Map<String, User> accounts = new HashMap<String, User>();
    private final Map<String, User> devices = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Set<String> verified = new HashSet<String>();
    private final Random random = new Random();
    private int lastUserCode = 10000;
    /** The parameters of each request, oldest first. */
    public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    /** The real names received: device id to name and ID number. */
    public final Map<String, String> realNames = new HashMap<String, String>();
    /** For tests only: logins succeed but carry no user_info. */
    public boolean noUserInfo;

    /** The last code sent to the phone or e-mail. */
    public synchronized String codeFor(String account) {
        return codes.get(account);
    }

    @Override
    synchronized String handle(String path, Map<String, String> params, String body) {
        requests.add(params);
        String mid = String.valueOf(params.get("mid"));
        String type = String.valueOf(params.get("type"));
        String account = params.containsKey("email") ? params.get("email") : params.get("phone");
        String mac = params.get("MAC");
        switch (mid) {
            case "1000":
                if (mac == null || mac.isEmpty()) {
                    return fail("设备号为空");
                }
                if (!devices.containsKey(mac)) {
                    devices.put(mac, newUser("游客"));
                }
                return user(devices.get(mac));
            case "1024": {
                User user = accounts.get(account);
                if (user == null || !user.password.equals(params.get("password"))) {
                    return fail("账号或密码错误");
                }
                return user(user);
            }
            case "1022":
            case "1023":
            case "1035":
            case "1036":
                return account(mid, type, account, mac, params);
            case "1055": {
                String cardno = String.valueOf(params.get("cardno"));
                if (String.valueOf(params.get("username")).isEmpty() || !cardno.matches("\\d{17}[\\dXx]")) {
                    return fail("姓名或身份证号码不正确");
                }
                realNames.put(mac, params.get("username") + " " + cardno);
                return ok("{}");
            }
            case "10801": {
                User user = devices.get(params.get("imei"));
                boolean unbound = user != null && user.phone.isEmpty() && user.email.isEmpty();
                return unbound ? "{\"status\":0,\"code\":\"100\",\"content\":{}}" : ok("{}");
            }
            default:
                return fail("unknown mid " + mid);
        }
    }

    private String account(String mid, String type, String account, String mac, Map<String, String> params) {
        if (account == null || account.isEmpty()) {
            return fail("账号不能为空");
        }
        if (type.equals("getverifynum") || type.equals("getchecknum")) {
            if (type.equals("getverifynum") == accounts.containsKey(account)) {
                return fail(accounts.containsKey(account) ? "账号已注册" : "账号不存在");
            }
            codes.put(account, String.valueOf(100000 + random.nextInt(900000)));
            System.out.println("[account server] code for " + account + ": " + codes.get(account));
            return ok("{}");
        }
        if (type.equals("verify")) {
            if (!String.valueOf(params.get("verify_num")).equals(codes.get(account))) {
                return fail("验证码错误");
            }
            verified.add(account);
            return ok("{}");
        }
        if (!verified.contains(account)) {
            return fail("请先验证账号");
        }
        if (String.valueOf(params.get("password")).length() < 6) {
            return fail("密码长度不能少于6位");
        }
        User user = accounts.get(account);
        if (type.equals("lookforPWD")) {
            if (user == null) {
                return fail("账号不存在");
            }
        } else if (user != null) {
            return fail("账号已注册");
        } else {
            User device = devices.get(mac);
            boolean bindDevice = device != null && device.phone.isEmpty() && device.email.isEmpty();
            user = bindDevice ? device : newUser("玩家");
            if (mid.equals("1023")) {
                user.phone = account;
            } else {
                user.email = account;
            }
            accounts.put(account, user);
        }
        user.password = String.valueOf(params.get("password"));
        verified.remove(account);
        return ok("{}");
    }

    private User newUser(String name) {
        User user = new User();
        user.usercode = String.valueOf(++lastUserCode);
        user.nickname = name + user.usercode;
        user.token = Long.toHexString(random.nextLong());
        return user;
    }

    private String user(User user) {
        return noUserInfo ? ok("{}") : ok("{\"user_info\":{\"usercode\":\"" + user.usercode + "\",\"nickname\":\"" + user.nickname
                + "\",\"phone\":\"" + user.phone + "\",\"email\":\"" + user.email + "\",\"token\":\"" + user.token
                + "\"}}");
    }

    private static String ok(String content) {
        return "{\"status\":0,\"content\":" + content + "}";
    }

    private static String fail(String description) {
        return "{\"status\":1,\"description\":\"" + description + "\"}";
    }
}
