/*
 * Robolectric tests that drive the SDK's account screens from a started game Activity. They cover
 * silent login, the login screen, register, password recovery, phone binding, real-name entry, the
 * linked web pages and the yes/no dialog, and they check both the views and the requests the local
 * account server records. Login and register outcomes reach the shared results list as text lines
 * through the two callback fields, so each assertion compares strings. Helpers open each started
 * Activity from its real Intent and fill and click views by their resource id names. The waitFor
 * helper from the base class idles the main looper until asynchronous answers land.
 */
package com.jallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivalin.comm.XoLoginCallBack;
import com.brivalin.comm.XoRegistCallBack;
import com.brivalin.comm.XoSdk;
import com.jallatro.example.GameActivity;
import com.jallatro.sdk.login.LoginActivity;
import com.jallatro.sdk.login.LoginUtils;
import com.jallatro.sdk.login.RealNameActivity;
import com.jallatro.sdk.login.RealNameDescActivity;
import com.jallatro.sdk.login.RegistActivity;
import com.jallatro.sdk.login.RegisterTSDialog;
import com.jallatro.sdk.login.UserBean;
import com.jallatro.sdk.login.WebViewActivity;
import com.jallatro.sdk.login.helper.PhoneUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J3 silent login, J4 login screen, J5 register, J6 real name, J7 web pages, J8 binding prompt, J13. */
public class AccountJobsTest extends SdkTestBase {
    /**
     * Every callback appends one line here, in callback order; tests wait on its size or on its
     * contents.
     */
    private final List<String> results = new ArrayList<String>();

    /**
     * A success line is "success <userId> <phone>"; with no phone it ends in a space, as in
     * "success 10001 ".
     */
    private final XoLoginCallBack loginCallBack = new XoLoginCallBack() {
        @Override
        public void loginSuccess(UserBean user) {
            results.add("success " + user.getUserId() + " " + user.getPhone());
        }

        @Override
        public void loginFail(String msg) {
            results.add("fail " + msg);
        }
    };

    /**
     * Register outcomes go into the same list as the logins, as "registSuccess" or "registFail
     * <msg>".
     */
    private final XoRegistCallBack registCallBack = new XoRegistCallBack() {
        @Override
        public void registSuccess() {
            results.add("registSuccess");
        }

        @Override
        public void registFail(String msg) {
            results.add("registFail " + msg);
        }
    };

    /**
     * This takes the Intent that from started and checks that it targets type. It then builds the
     * Activity from that same Intent so the extras arrive. getNextStartedActivity removes the
     * Intent from the queue, so a second call sees the next start.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, String name, String value) {
        ((EditText) view(activity, name)).setText(value);
    }

    /**
     * Counts the recorded account requests whose mid parameter equals the given code; after one
     * password recovery by email, requests("1035") is 3.
     */
    private long requests(String mid) {
        return servers.account.requests.stream().filter(p -> mid.equals(p.get("mid"))).count();
    }

    /**
     * Asks the SDK for the login screen with the shared login callback and opens the LoginActivity
     * that it started.
     */
    private LoginActivity openLogin(GameActivity game) {
        XoSdk.getInstance(game).showLoginView(loginCallBack);
        return open(game, LoginActivity.class);
    }

    /** Steps 1 to 3 of the register screen. */
    private void registerSteps(RegistActivity regist, String account, String pwd) throws Exception {
        // One field, editAccout, carries the account, then the code the server issued for it, and
        // then the first password. Each click waits for the next step's view to appear, and the
        // last wait ends when the screen finishes.
        type(regist, "editAccout", account);
        click(regist, "btnSend");
        waitFor(() -> view(regist, "btnRegist").getVisibility() == View.VISIBLE);
        type(regist, "editAccout", servers.account.codeFor(account));
        click(regist, "btnRegist");
        waitFor(() -> view(regist, "editPwd").getVisibility() == View.VISIBLE);
        type(regist, "editAccout", pwd);
        type(regist, "editPwd", pwd);
        click(regist, "btnRegist");
        waitFor(regist::isFinishing);
    }

    /**
     * Runs all three steps on a fresh RegistActivity with operation "register", so the account
     * exists on the server before the test uses it.
     */
    private void register(GameActivity game, String account, String pwd) throws Exception {
        Intent intent = new Intent(game, RegistActivity.class).putExtra("operation", "register");
        registerSteps(Robolectric.buildActivity(RegistActivity.class, intent).setup().get(), account, pwd);
    }

    @Test
    public void silentLoginUsesTheDeviceElseTheSavedAccount() throws Exception {
        GameActivity game = startGame();
        // With nothing saved, silent login goes by device: the first request carries DEVICE as
        // MAC, the callback gets user 10001 with no phone, and login type 1 is stored.
        XoSdk.getInstance(game).SilentLoginView(false, loginCallBack);
        waitFor(() -> results.size() == 1);
        assertEquals("success 10001 ", results.get(0));
        assertEquals(DEVICE, servers.account.requests.get(0).get("MAC"));
        assertEquals(1, LoginUtils.getIntValue(LoginUtils.loginType));

        // Saving an account and a wrong password switches the next silent login to that account;
        // the request sends the phone, and the callback gets the server's error message.
        PhoneUtil.setString(game, "account", "13800000000");
        PhoneUtil.setString(game, "pwd", "wrong-password");
        XoSdk.getInstance(game).SilentLoginView(false, loginCallBack);
        waitFor(() -> results.size() == 2);
        assertEquals("fail 账号或密码错误", results.get(1));
        assertEquals("13800000000", servers.account.requests.get(1).get("phone"));
    }

    @Test
    public void loginScreenLogsInSavesAndListsTheAccount() throws Exception {
        GameActivity game = startGame();
        // Registers first so the password check below has a real account to match.
        register(game, "13800000001", "secret1");
        LoginActivity login = openLogin(game);
        // A wrong password only brings the error toast; the right one then logs in and closes the
        // screen.
        type(login, "editAccout", "13800000001");
        type(login, "editPwd", "other-password");
        click(login, "btnLogin");
        waitFor(() -> "账号或密码错误".equals(toast()));
        type(login, "editPwd", "secret1");
        click(login, "btnLogin");
        waitFor(() -> results.contains("success 10001 13800000001"));
        waitFor(login::isFinishing);
        // The password that succeeded is saved under the key "pwd" in the PhoneUtil preferences.
        assertEquals("secret1", PhoneUtil.getStringValue(game, "pwd", ""));

        // Pauses 1.5 s before asking for the login screen again, because an immediate repeat is
        // refused, as the tourist test shows.
        Thread.sleep(1500);
        LoginActivity again = openLogin(game);
        // The reopened screen fills in the saved account and hides the tourist link.
        assertEquals("13800000001", text(again, "editAccout"));
        assertEquals(View.GONE, view(again, "txtTourist").getVisibility());
        // With the field cleared, the drop-down shows a PopupWindow whose ListView lists the saved
        // accounts.
        type(again, "editAccout", "");
        click(again, "downList");
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView();
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        long now = SystemClock.uptimeMillis();
        // Child 0 of a row reacts to a touch-down rather than a click, so a raw ACTION_DOWN is
        // dispatched; it fills in both the account and its saved password.
        row.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("13800000001", text(again, "editAccout"));
        assertEquals("secret1", text(again, "editPwd"));
        // Child 1 of the row removes the account, after which the list is empty and the popup is
        // closed.
        click(again, "downList");
        row = (ViewGroup) list.getAdapter().getView(0, null, list);
        row.getChildAt(1).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(pop.isShowing());
    }

    @Test
    public void loginScreenChecksItsFieldsBeforeSending() throws Exception {
        LoginActivity login = openLogin(startGame());
        // Each case is an account, a password and the expected toast. A null toast marks valid
        // fields with the agreement box left unchecked, so the agreement message is expected
        // instead.
        String[][] cases = {{"", "pwd", "账号不能为空"}, {"13800000002", "", "密码不能为空"},
                {"not-an-account", "pwd", "账号无效"}, {"user@example.com", "pwd", null}};
        for (String[] c : cases) {
            type(login, "editAccout", c[0]);
            type(login, "editPwd", c[1]);
            ((CheckBox) view(login, "chBoxAgreement")).setChecked(c[2] != null);
            click(login, "btnLogin");
            assertEquals(c[2] == null ? "请认真阅读用户协议" : c[2], toast());
        }
        // After idling, no request with mid 1024 has reached the server, so every refusal happened
        // on the screen itself.
        idle(300);
        assertEquals(0, requests("1024"));
    }

    @Test
    public void touristLoginCloseAndTooQuickCalls() throws Exception {
        GameActivity game = startGame();
        LoginActivity login = openLogin(game);
        // A second showLoginView right after the first is refused at once through the callback,
        // ahead of any login.
        XoSdk.getInstance(game).showLoginView(loginCallBack);
        assertEquals("fail 操作太频繁了。。。", results.get(0));
        // The tourist link logs in by device, giving user 10001 with no phone.
        click(login, "txtTourist");
        waitFor(() -> results.size() == 2);
        assertEquals("success 10001 ", results.get(1));

        Thread.sleep(1500);
        LoginActivity closing = openLogin(game);
        // noUserInfo makes the server's answer lack user data, so the tourist login fails with a
        // toast while the screen stays open.
        servers.account.noUserInfo = true;
        click(closing, "txtTourist");
        waitFor(() -> results.size() == 3);
        idle(200);
        // subList proves that exactly one line was added even after idling, so the failure is not
        // reported twice.
        assertEquals(List.of("fail 登录失败！"), results.subList(2, results.size()));
        assertEquals("登录失败！", toast());
        assertFalse(closing.isFinishing());
        // Closing reports "fail close" to the callback and finishes the screen.
        click(closing, "imgClose");
        assertEquals("fail close", results.get(3));
        assertTrue(closing.isFinishing());
    }

    @Test
    public void registerScreenGoesThroughItsThreeSteps() throws Exception {
        GameActivity game = startGame();
        XoSdk.getInstance(game).showRegistView(registCallBack);
        RegistActivity regist = open(game, RegistActivity.class);
        // Once the code has been sent, the label of step 1 is expected in this gray.
        int gray = regist.getResources().getColor(com.jallatro.sdk.R.color.color_text_gray);
        ((CheckBox) view(regist, "chBoxRegist")).setChecked(false);
        // With the agreement box unchecked, sending only shows a toast.
        click(regist, "btnSend");
        assertEquals("请认真阅读游戏用户协议", toast());
        ((CheckBox) view(regist, "chBoxRegist")).setChecked(true);
        // An empty account and "12345", which matches neither PhoneUtil pattern, are each refused
        // by a toast.
        for (String[] c : new String[][] {{"", "账号不能为空"}, {"12345", "账号无效"}}) {
            type(regist, "editAccout", c[0]);
            click(regist, "btnSend");
            assertEquals(c[1], toast());
        }
        type(regist, "editAccout", "13800000003");
        click(regist, "btnSend");
        // A valid number sends the first request, with mid 1022, and reveals the register button.
        waitFor(() -> view(regist, "btnRegist").getVisibility() == View.VISIBLE);
        assertEquals("1022", servers.account.requests.get(0).get("mid"));
        assertEquals(gray, ((android.widget.TextView) view(regist, "txtStep1")).getCurrentTextColor());

        // In step 2, editAccout holds the code. Empty is refused at once, and "000000", which is
        // not the issued code, is refused after the server's answer.
        click(regist, "btnRegist");
        assertEquals("验证码不能为空", toast());
        type(regist, "editAccout", "000000");
        click(regist, "btnRegist");
        waitFor(() -> "验证码错误".equals(toast()));
        type(regist, "editAccout", servers.account.codeFor("13800000003"));
        click(regist, "btnRegist");
        waitFor(() -> view(regist, "editPwd").getVisibility() == View.VISIBLE);

        // In step 3, editAccout and editPwd are the two password entries; differing values are
        // refused at once.
        type(regist, "editAccout", "secret1");
        type(regist, "editPwd", "secret2");
        click(regist, "btnRegist");
        assertEquals("两次输入密码不一致", toast());
        // A matching pair of three characters fails through registFail with the length message
        // rather than through a toast.
        type(regist, "editAccout", "123");
        type(regist, "editPwd", "123");
        click(regist, "btnRegist");
        waitFor(() -> results.contains("registFail 密码长度不能少于6位"));
        type(regist, "editAccout", "secret1");
        type(regist, "editPwd", "secret1");
        // Success shows a toast, finishes the screen, and makes mid 1023 the last request.
        click(regist, "btnRegist");
        waitFor(() -> results.contains("registSuccess"));
        assertEquals("注册成功", toast());
        assertTrue(regist.isFinishing());
        assertEquals("1023", servers.account.requests.get(servers.account.requests.size() - 1).get("mid"));
    }

    @Test
    public void aRefusedResendKeepsStepTwoAndTheTypedCode() throws Exception {
        GameActivity game = startGame();
        Intent intent = new Intent(game, RegistActivity.class).putExtra("operation", "register");
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
        // This screen reaches step 2 for 13800000005; register then completes the same account on
        // a second screen.
        type(regist, "editAccout", "13800000005");
        click(regist, "btnSend");
        waitFor(() -> view(regist, "btnRegist").getVisibility() == View.VISIBLE);
        register(game, "13800000005", "secret1");
        // Runs every main-looper task due within the next 181 s before the resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        // The resend is refused because the account now exists, and the typed code stays in the
        // field.
        type(regist, "editAccout", "123456");
        click(regist, "btnSend");
        waitFor(() -> "账号已注册".equals(toast()));
        assertEquals("123456", text(regist, "editAccout"));
        // The screen is still on step 2: the kept code is still checked and rejected.
        click(regist, "btnRegist");
        waitFor(() -> "验证码错误".equals(toast()));
    }

    @Test
    public void findPasswordByEmailFromTheLoginScreen() throws Exception {
        GameActivity game = startGame();
        // The account is an email address, which matches PhoneUtil's email pattern.
        register(game, "player@example.com", "secret1");
        LoginActivity login = openLogin(game);
        // The find-password link opens the same RegistActivity, this time with a recovery title.
        click(login, "txtFindPwd");
        RegistActivity regist = open(login, RegistActivity.class);
        assertEquals("找回密码", text(regist, "txtTitle"));
        // The three steps run as on register; over the whole test, mid 1035 and mid 1036 are each
        // counted three times.
        registerSteps(regist, "player@example.com", "secret9");
        assertEquals("重置密码成功", toast());
        assertEquals(3, requests("1035"));
        assertEquals(3, requests("1036"));

        // The login screen opened earlier has not finished, and it logs in with the new password.
        type(login, "editAccout", "player@example.com");
        type(login, "editPwd", "secret9");
        click(login, "btnLogin");
        waitFor(() -> results.contains("success 10001 "));
    }

    @Test
    public void thirdQuickLoginAsksTheServerAndOpensBinding() throws Exception {
        GameActivity game = startGame();
        // Three silent logins by device run in turn, each followed by 200 ms of idling. Only the
        // third sends mid 10801.
        for (int i = 1; i <= 3; i++) {
            XoSdk.getInstance(game).SilentLoginView(false, loginCallBack);
            final int n = i;
            waitFor(() -> results.size() == n);
            idle(200);
            assertEquals(i == 3 ? 1 : 0, requests("10801"));
        }
        // After the third login an Activity start follows: the binding screen, with its title in
        // red.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        RegistActivity binding = open(game, RegistActivity.class);
        assertEquals("为了您的游戏账号\n安全,请绑定手机号", text(binding, "txtTitle"));
        assertEquals(Color.RED, ((android.widget.TextView) view(binding, "txtTitle")).getCurrentTextColor());
        // Binding reuses the three register steps with a phone number, and the next silent login
        // reports that phone.
        registerSteps(binding, "13800000004", "secret1");
        XoSdk.getInstance(game).SilentLoginView(false, loginCallBack);
        waitFor(() -> results.contains("success 10001 13800000004"));
        // the 5th asks again (at most every 6 s): for a bound device the answer has no code, and nothing opens
        Thread.sleep(6000);
        XoSdk.getInstance(game).SilentLoginView(false, loginCallBack);
        waitFor(() -> requests("10801") == 2);
        idle(300);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void realNameIsSentAndItsDescriptionOpens() throws Exception {
        // The real-name link is reached from the register screen.
        GameActivity game = startGame();
        XoSdk.getInstance(game).showRegistView(registCallBack);
        RegistActivity regist = open(game, RegistActivity.class);
        click(regist, "txtRealName");
        RealNameActivity realName = open(regist, RealNameActivity.class);
        type(realName, "editName", "张三");
        // A four-digit id is rejected with a toast, and the screen stays open.
        type(realName, "editId", "1234");
        click(realName, "btnConfirm");
        waitFor(() -> "姓名或身份证号码不正确".equals(toast()));
        assertFalse(realName.isFinishing());
        // An 18-character id ending in X is accepted. The server stores the name and the id,
        // joined by a space, under the device id.
        type(realName, "editId", "11010519491231002X");
        click(realName, "btnConfirm");
        waitFor(realName::isFinishing);
        assertEquals("信息已保存", toast());
        assertEquals("张三 11010519491231002X", servers.account.realNames.get(DEVICE));

        // The description page opens from the finished real-name Activity, and its back image
        // finishes it.
        click(realName, "txtDesc");
        RealNameDescActivity desc = open(realName, RealNameDescActivity.class);
        click(desc, "imgBack");
        assertTrue(desc.isFinishing());
    }

    @Test
    public void agreementAndGuardianLinksOpenTheirPages() throws Exception {
        LoginActivity login = openLogin(startGame());
        // Each row is the link's view, the expected page title, and the URL expected in the
        // WebView, which is the first child of the content view.
        String[][] links = {{"txtAgreement", "用户协议", "http://portal.example/GameServer/user_agreement.html"},
                {"txtProtect", "未成年人监护工程", "http://support.example/jiazhang2.jsp"}};
        for (String[] link : links) {
            click(login, link[0]);
            WebViewActivity page = open(login, WebViewActivity.class);
            assertEquals(link[1], page.getTitle());
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(link[2], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void yesNoPromptAnswersTrueForOkAndFalseForCancel() throws Exception {
        Activity activity = startGame();
        List<Boolean> answers = new ArrayList<Boolean>();
        // One dialog is built for each button. Each click dismisses it and passes its answer to
        // the listener, so the list ends as true for ok and false for cancel.
        for (String button : new String[] {"ok_Btn", "cancel_Btn"}) {
            RegisterTSDialog dialog = new RegisterTSDialog(activity, com.jallatro.sdk.R.style.exitdialog,
                    (Dialog d, boolean confirm) -> answers.add(confirm)).setTitle("绑定手机号？");
            dialog.show();
            assertEquals("绑定手机号？", text(dialog, "title"));
            click(dialog, button);
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of(true, false), answers);
    }
}
