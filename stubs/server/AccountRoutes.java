package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the exchange's account endpoints (endpoints.md §2.3, §2.4): captcha, SMS and
 * voice codes, sign-up, log-in, log-out, password recovery, account data and security settings.
 */
class AccountRoutes {

    private static final String MOBILE = "1\\d{10}", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String SITE = "https://appapi.exchange.example";
    private static final String[] CARD_TYPES = {"", "身份证", "军官证", "护照", "台湾居民通行证", "港澳居民通行证", "", "", "", "其他"};

    static void register(ExchangeServer server) {
        final Model model = server.model();

        // E19 captcha image, tied to the session (made here when the caller has none)
        server.route("/index/captcha", call -> Images.captcha(model.newCaptcha(call.openSession())));

        // E20 what the login needs: 1 GA code, 2 image captcha, 3 nothing more
        server.route("/ajax/user2ga/email/{email}", call -> {
            Model.User user = model.user(call.param("email"));
            int status = user == null ? 3 : user.gaOpen && user.gaLogin ? 1 : user.loginFailures >= 3 ? 2 : 3;
            return Call.map("status", status, "msg", "");
        });

        // E21 log in with e-mail or mobile
        server.route("/user/ajaxlogin", call -> {
            Model.User user = model.user(call.param("email").trim());
            if (user == null) {
                throw Call.fail("账户不存在，请先注册");
            }
            if (user.loginFailures >= 3) {
                call.captcha();
            }
            call.ga(user, user.gaOpen && user.gaLogin);
            if (!call.param("pwd").equals(user.pwd)) {
                user.loginFailures++;
                throw Call.fail(user.loginFailures >= 3 ? "密码错误，请输入图形验证码后重试" : "密码错误");
            }
            user.loginFailures = 0;
            Model.Session session = call.openSession();
            session.uid = user.uid;
            session.pwdok = false;
            return Call.ok("msg", "登录成功");
        });

        // E22 sign up with a mobile (SMS code) or an e-mail
        server.route("/user/reg/ajax/1", call -> {
            String account = call.param("email").trim();
            boolean mobile = account.matches(MOBILE);
            if (!mobile && !account.matches(EMAIL)) {
                throw Call.fail("请输入正确的手机号码或邮箱");
            }
            if (model.user(account) != null) {
                throw Call.fail("账户已经存在，您可以直接登录");
            }
            checkPassword(call.param("pwd"), call.param("repwd"), "登录密码");
            checkPassword(call.param("pwdtrade"), call.param("repwdtrade"), "交易密码");
            if (call.param("pwdtrade").equals(call.param("pwd"))) {
                throw Call.fail("交易密码不能与登录密码相同");
            }
            if (mobile && !model.useCode(account, "reg", call.param("code").trim())) {
                throw Call.fail("短信验证码错误或已失效");
            }
            Model.User user = model.addUser(account, call.param("pwd"), call.param("pwdtrade"));
            Model.Message welcome = new Model.Message();
            welcome.title = "欢迎注册";
            welcome.body = "您的账户 " + account + " 已注册成功，完成实名认证后即可充值交易。";
            user.messages.add(welcome);
            return Call.ok("msg", "注册成功");
        });

        // E24 SMS or voice code for sign-up (act reg) or password recovery (act forgetpw)
        server.route("/user/sendsms/act/{act}/type/{type}", call -> {
            String mobile = call.param("mobile").trim(), act = call.param("act");
            call.captcha();
            if (!mobile.matches(MOBILE)) {
                throw Call.fail("请输入正确的手机号码");
            }
            if ("reg".equals(act) && model.user(mobile) != null) {
                throw Call.fail("账户已经存在，您可以直接登录");
            }
            if ("forgetpw".equals(act) && model.user(mobile) == null) {
                throw Call.fail("该手机号码尚未注册");
            }
            model.sendCode(mobile, act, "voice".equals(call.param("type")));
            return Call.ok("msg", "验证码已发送");
        });

        // E25 code to bind a new mobile; E26 (cancel/1) code to the bound mobile to confirm an action
        server.route("/ajax/mobilecheck", call -> {
            Model.User user = call.user();
            String mobile = call.param("mobile").trim();
            call.captcha();
            if (!mobile.matches(MOBILE)) {
                throw Call.fail("请输入正确的手机号码");
            }
            Model.User holder = model.user(mobile);
            if (holder != null && holder != user) {
                throw Call.fail("该手机号码已被其他账户使用");
            }
            model.sendCode(mobile, "bind", "2".equals(call.param("type")));
            return Call.ok("msg", "验证码已发送");
        });
        server.route("/ajax/mobilecheck/cancel/1", call -> {
            Model.User user = call.user();
            call.captcha();
            if (user.mobile.isEmpty()) {
                throw Call.fail("请先绑定手机");
            }
            model.sendCode(user.mobile, "cancel", "2".equals(call.param("type")));
            return Call.ok("msg", "验证码已发送");
        });

        // E27 password recovery: actype 1 mails a reset link, actype 2 checks the SMS code and returns the link
        server.route("/user/resetpw/actype/{actype}", call -> {
            String account = call.param("email").trim();
            if ("1".equals(call.param("actype"))) {
                call.captcha();
                Model.User user = account.matches(EMAIL) ? model.user(account) : null;
                if (user == null) {
                    throw Call.fail("该邮箱尚未注册");
                }
                String link = resetLink(model, user);
                model.send(user.email, "forgetpw", link, "请打开以下链接重置登录密码：" + link);
                return Call.ok("msg", "重置密码邮件已发送至" + user.email + "，请登录邮箱查收");
            }
            Model.User user = model.user(account);
            if (user == null || !account.equals(user.mobile)) {
                throw Call.fail("该手机号码尚未注册");
            }
            if (!model.useCode(account, "forgetpw", call.param("code").trim())) {
                throw Call.fail("短信验证码错误或已失效");
            }
            return Call.ok("data", resetLink(model, user));
        });
        // E28 set the new password through the reset link
        server.route("/user/resetpw/token/{token}/ajax/1", call -> {
            Integer uid = model.resetTokens.get(call.param("token"));
            if (uid == null) {
                throw Call.fail("重置链接已失效，请重新找回密码");
            }
            Model.User user = model.users.get(uid);
            if (model.user(call.param("email").trim()) != user) {
                throw Call.fail("账户与重置链接不符");
            }
            call.captcha();
            checkPassword(call.param("pwd"), call.param("repwd"), "密码");
            user.pwd = call.param("pwd");
            user.loginFailures = 0;
            model.resetTokens.remove(call.param("token"));
            return Call.ok("msg", "密码重置成功");
        });

        // E29 log out: the session ends here, whatever cookie the app keeps
        server.route("/user/logout", call -> {
            Model.Session session = call.session();
            if (session != null) {
                model.sessions.remove(session.id);
            }
            return Call.ok("msg", "退出成功");
        });

        // E30 the user and balances, flat
        ExchangeServer.Handler balance = call -> {
            Model.User user = call.user();
            Map<String, Object> answer = Call.ok("uid", user.uid, "email", user.email, "mobile", user.mobile,
                    "name", user.name, "idcard", user.idcard,
                    "vtype", URLEncoder.encode(user.vtype, StandardCharsets.UTF_8), "actype", user.actype,
                    "vip", user.vip, "nameauth", user.nameauth, "moflag", user.mobile.isEmpty() ? 0 : 1,
                    "pwdtrade", user.pwdtradeMode, "pwdok", call.session().pwdok ? 1 : 0,
                    "verifytime", String.valueOf(user.verifytime),
                    "ga", Call.map("open", flag(user.gaOpen), "login", flag(user.gaLogin), "trust", flag(user.gaTrust),
                            "out", flag(user.gaOut), "isset", flag(user.gaSecret != null)));
            BigDecimal total = BigDecimal.ZERO, totalLoan = BigDecimal.ZERO;
            answer.put("cny_balance", Model.text(Model.get(user.balance, "cny")));
            answer.put("cny_reserved", Model.text(Model.get(user.reserved, "cny")));
            answer.put("rmb_loan", Model.text(Model.get(user.loan, "cny")));
            for (String currency : currencies(model)) {
                BigDecimal free = Model.get(user.balance, currency), held = Model.get(user.reserved, currency);
                BigDecimal loan = Model.get(user.loan, currency);
                if (!currency.equals("cny")) {
                    answer.put(currency + "_balance", Model.text(free));
                    answer.put(currency + "_reserved", Model.text(held));
                    answer.put(currency + "_loan", Model.text(loan));
                }
                total = total.add(model.valueCny(currency, free.add(held)));
                totalLoan = totalLoan.add(model.valueCny(currency, loan));
            }
            answer.put("total", money(total));
            answer.put("total_loan", money(totalLoan));
            answer.put("na", money(total.subtract(totalLoan)));
            return answer;
        };
        server.route("/user_index/balance_v2/loan/1", balance);
        server.route("/user_index/balance_v2/loan/1/ajax/1", balance);

        // E31 change the login password
        server.route("/user_safe/pwd/ajax/1", call -> {
            Model.User user = call.user();
            if (!call.param("oldpwd").equals(user.pwd)) {
                throw Call.fail("原登录密码错误");
            }
            checkPassword(call.param("pwd"), call.param("repwd"), "新密码");
            user.pwd = call.param("pwd");
            return Call.ok("msg", "登录密码修改成功");
        });
        // E32 change the trade password
        server.route("/user_safe/tradepwd/ajax/1", call -> {
            Model.User user = call.user();
            if (!call.param("oldpwd").equals(user.pwd)) {
                throw Call.fail("登录密码错误");
            }
            if (!call.param("oldpwdtrade").equals(user.pwdtrade)) {
                throw Call.fail("原交易密码错误");
            }
            checkPassword(call.param("pwdtrade"), call.param("repwdtrade"), "新交易密码");
            if (call.param("pwdtrade").equals(user.pwd)) {
                throw Call.fail("交易密码不能与登录密码相同");
            }
            user.pwdtrade = call.param("pwdtrade");
            return Call.ok("msg", "交易密码修改成功");
        });
        // E33 bind or change the e-mail
        server.route("/ajax/addmail/ajax/1", call -> {
            Model.User user = call.user();
            String email = call.param("email").trim();
            if (!email.matches(EMAIL)) {
                throw Call.fail("请输入正确的邮箱地址");
            }
            Model.User holder = model.user(email);
            if (holder != null && holder != user) {
                throw Call.fail("该邮箱已被其他账户使用");
            }
            user.email = email;
            return Call.ok("msg", "邮箱绑定成功");
        });
        // E34 bind a mobile (code from E25)
        server.route("/ajax/mobilebind/ajax/1", call -> {
            Model.User user = call.user();
            String mobile = call.param("mobile").trim();
            call.tradePassword(user, true);
            if (!model.useCode(mobile, "bind", call.param("code").trim())) {
                throw Call.fail("短信验证码错误或已失效");
            }
            Model.User holder = model.user(mobile);
            if (holder != null && holder != user) {
                throw Call.fail("该手机号码已被其他账户使用");
            }
            user.mobile = mobile;
            return Call.ok("msg", "手机绑定成功");
        });
        // E35 unbind the mobile (code from E26)
        server.route("/ajax/mobilecancel/ajax/1", call -> {
            Model.User user = call.user();
            if (user.mobile.isEmpty() || !user.mobile.equals(call.param("mobile").trim())) {
                throw Call.fail("该手机号码未绑定到您的账户");
            }
            if (user.actype == 2) {
                throw Call.fail("手机注册的账户不能解绑手机");
            }
            call.tradePassword(user, true);
            if (!model.useCode(user.mobile, "cancel", call.param("code").trim())) {
                throw Call.fail("短信验证码错误或已失效");
            }
            user.mobile = "";
            return Call.ok("msg", "手机解绑成功");
        });
        // E36 real-name verification
        server.route("/user_safe/nameauth/ajax/1", call -> {
            Model.User user = call.user();
            int vtype = call.intParam("vtype", 0);
            String name = call.param("name").trim(), idcard = call.param("idcard").trim();
            if (user.nameauth == 1) {
                throw Call.fail("您已通过实名认证");
            }
            if (vtype < 1 || vtype >= CARD_TYPES.length || CARD_TYPES[vtype].isEmpty()) {
                throw Call.fail("请选择证件类型");
            }
            if (name.isEmpty() || idcard.isEmpty()) {
                throw Call.fail("请填写姓名和证件号码");
            }
            if (vtype == 1 && !idcard.matches("\\d{17}[\\dXx]")) {
                throw Call.fail("身份证号码格式不正确");
            }
            user.name = name;
            user.idcard = idcard;
            user.vtype = CARD_TYPES[vtype];
            user.nameauth = 1;
            user.verifytime = Model.now();
            return Call.ok("msg", "认证成功");
        });
        // E37 unread messages: msg is the count, "" when none
        server.route("/ajax/msg/tips/1", call -> {
            int unread = 0;
            for (Model.Message message : call.user().messages) {
                unread += message.read ? 0 : 1;
            }
            return Call.ok("msg", unread == 0 ? "" : String.valueOf(unread));
        });
    }

    /** "cny" then the coin codes. */
    static List<String> currencies(Model model) {
        List<String> currencies = new ArrayList<>();
        currencies.add("cny");
        for (Model.Coin coin : model.coins) {
            currencies.add(coin.coin);
        }
        return currencies;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private static void checkPassword(String pwd, String repeat, String label) {
        if (pwd.length() < 6) {
            throw Call.fail(label + "不能少于6位");
        }
        if (!pwd.equals(repeat)) {
            throw Call.fail("两次输入的" + label + "不一致");
        }
    }

    private static String resetLink(Model model, Model.User user) {
        String token = model.randomDigits(16);
        model.resetTokens.put(token, user.uid);
        return SITE + "/user/resetpw/token/" + token;
    }
}
