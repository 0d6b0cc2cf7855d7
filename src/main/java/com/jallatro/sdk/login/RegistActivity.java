/*
 * Runs a three-step account flow on one screen: step 1 sends a verification code to a phone number
 * or email, step 2 checks the code, and step 3 sets the password, for the register, binding or
 * lookforPWD operation. Clicks read the shared `step`, `account` and `operation` fields and call
 * the presenter; its answer comes back through `success()` and `fail()`, which move `step` and
 * redraw the screen through `setEnableStep`. The same `editAccount` field holds the account, then
 * the code, then the first password. The presenter is created in `onResume`, which runs before any
 * click can reach it.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatro.sdk.login.helper.PhoneUtil;
import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;

public class RegistActivity extends Activity implements RegistView {

    /**
     * Set to this activity in onCreate, and used for resource lookups, toasts and intents.
     */
    private Context mContext;
    private ImageView imgBack;
    private TextView txtTitle, txtRealName, txtAgreement;
    private CheckBox chBoxRegist;
    private ImageView imgStep1, imgStep2, imgStep3;
    private TextView txtStep1, txtStep2, txtStep3;
    private View viewStep1Right, viewStep2Left, viewStep2Right, viewStep3Left;
    /**
     * Created lazily in onResume and kept for the activity's lifetime; it reports back through
     * this class's success() and fail() methods.
     */
    private ILoginPresenter loginPresenter;
    private EditText editAccount, editPwd;
    private Button btnSend, btnRegist;
    private LinearLayout layAgree;
    /**
     * 1 = send code, 2 = check code, 3 = set password; it moves forward only in success(), and the
     * send click resets it to 1.
     */
    private int step = 1;
    /**
     * Captured only by the send click on step 1, then passed to every presenter call on later
     * steps.
     */
    private String account;
    /**
     * Besides driving the resend countdown, a non-null value tells fail() that step 2 was already
     * reached.
     */
    private myCountDown myCount;
    /**
     * 180000 ms is 180 seconds; with the 1000 ms interval used in success(), the button label
     * counts down once per second.
     */
    private final int COUNTTIME = 180000;//重发短信时间3分钟
    /**
     * onCreate overwrites this with the intent's "operation" extra, so it is null when that extra
     * is absent, until the send click restores "register".
     */
    private String operation = "register";//操作类型
    /**
     * Shown when a send or register request starts and dismissed in success() or fail().
     */
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout and every view id are resolved by name at runtime rather than through
        // generated R constants.
        setContentView(ResourceUtils.getLayoutResId(mContext, "activity_regist"));
        imgBack = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgBack"));
        txtTitle = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtTitle"));
        txtRealName = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtRealName"));
        txtAgreement = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtAgreement"));
        chBoxRegist = (CheckBox) findViewById(ResourceUtil.getIdsResId(mContext, "chBoxRegist"));
        imgStep1 = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgStep1"));
        imgStep2 = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgStep2"));
        imgStep3 = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgStep3"));
        txtStep1 = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtStep1"));
        txtStep2 = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtStep2"));
        txtStep3 = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtStep3"));
        viewStep1Right = findViewById(ResourceUtil.getIdsResId(mContext, "viewStep1Right"));
        viewStep2Left = findViewById(ResourceUtil.getIdsResId(mContext, "viewStep2Left"));
        viewStep2Right = findViewById(ResourceUtil.getIdsResId(mContext, "viewStep2Right"));
        viewStep3Left = findViewById(ResourceUtil.getIdsResId(mContext, "viewStep3Left"));
        // The id name "editAccout" must match the layout's id exactly as spelled.
        editAccount = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editAccout"));
        editPwd = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editPwd"));
        btnSend = (Button) findViewById(ResourceUtil.getIdsResId(mContext, "btnSend"));
        btnRegist = (Button) findViewById(ResourceUtil.getIdsResId(mContext, "btnRegist"));
        chBoxRegist = (CheckBox) findViewById(ResourceUtil.getIdsResId(mContext, "chBoxRegist"));
        layAgree = (LinearLayout) findViewById(ResourceUtil.getIdsResId(mContext, "layAgree"));

        waitingDialog = new WaitingDialog(mContext);
        // Not cancelable, so the back key cannot hide it; only success() or fail() close it.
        waitingDialog.setCancelable(false);


        // Sends or resends the verification code; on step 2 it reuses the account captured on step
        // 1.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先检查是否同意了游戏 协议
                if (!chBoxRegist.isChecked()) {
                    Toast.makeText(mContext, "请认真阅读游戏用户协议", Toast.LENGTH_LONG).show();
                    return;
                }
                // The account is captured only on step 1. Later steps reuse editAccount for the
                // code and the password, so rereading it there would overwrite the account.
                if (step == 1) {
                    account = editAccount.getText().toString().trim();
                }
                if (account.length() == 0) {
                    Toast.makeText(mContext, "账号不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // An account passes if it is either a mobile number or an email address.
                    if (!(PhoneUtil.isMobileNO(account) || PhoneUtil.isEmailValid(account))) {
                        Toast.makeText(mContext, "账号无效", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A resend from step 2 sets step back to 1, so the next success() moves to
                    // step 2 and restarts the countdown; a refused resend goes back to step 2 in fail().
                    step = 1;
                    // A missing operation is treated as register; "binding" is also sent as
                    // register, and the field keeps that value for the later code check and
                    // registration.
                    if (operation == null) {
                        operation = "register";
                    }
                    if (operation.equals("binding")) {
                        operation = "register";
                    }
                    // The presenter answers through success() or fail(), and each of them
                    // dismisses the waiting dialog.
                    loginPresenter.sendVerifyCode(account, operation);
                    waitingDialog.show();
                }
            }
        });

        // Leaves the flow without any presenter call; onDestroy then stops a running countdown.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This button is hidden on step 1 and visible on steps 2 and 3, so the branches below
        // cover every case in which it can be clicked.
        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both steps read editAccount, which holds the code on step 2 and the first
                // password on step 3.
                if (step == 2) {
                    String code = editAccount.getText().toString().trim();
                    if (code.length() == 0) {
                        Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        // No waiting dialog is shown here; on success, success() moves the screen
                        // from step 2 to step 3.
                        loginPresenter.checkVerifyCode(account, code, operation);
                    }
                } else if (step == 3) {
                    String pwd = editAccount.getText().toString().trim();
                    String pwd2 = editPwd.getText().toString().trim();
                    if (pwd.length() == 0 || pwd2.length() == 0) {
                        Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        if (!pwd.equals(pwd2)) {
                            Toast.makeText(mContext, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                        } else {
                            // On success, success() is still on step 3, so it shows the result
                            // toast and finishes the activity.
                            loginPresenter.regist(account, pwd, operation);
                            waitingDialog.show();
                        }
                    }
                }
            }
        });

        // Opens the agreement in WebViewActivity, which receives the "url" and "title" extras.
        txtAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", "http://community.example/GameServer/android_post/agreement.jsp");
                intent.putExtra("title", "用户协议");
                mContext.startActivity(intent);
            }
        });

        txtRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RealNameActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Picks the title text from the operation; an unknown or missing operation leaves the
        // layout's own title.
        if (getIntent() != null) {
            operation = getIntent().getStringExtra("operation");
            if (operation != null) {
                if (operation.equals("register")) {
                    txtTitle.setText("账号注册");
                } else if (operation.equals("binding")) {
                    txtTitle.setText("为了您的游戏账号\n安全,请绑定手机号");
                    txtTitle.setTextColor(Color.RED);
                } else if (operation.equals("lookforPWD")) {
                    txtTitle.setText("找回密码");
                }

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a single presenter across repeated resumes.
        if (loginPresenter == null)
            loginPresenter = new LoginPresenter(mContext, this);
        // On step 1 each resume refills editAccount from the saved "account" value, or "" if none.
        // On step 2 or 3 the typed code or password stays.
        if (step == 1) {
            // On step 1 each resume refills editAccount from the saved "account" value, or "" if
            // none, and redraws the step-1 indicators.
            String defAccount = PhoneUtil.getStringValue(mContext, "account", "");
            editAccount.setText(defAccount);
            setEnableStep(step);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that ticks do not keep updating btnSend after the activity is gone.
        if (myCount != null)
            myCount.cancel();
    }

    /**
     * Advances the flow after the presenter reports success; the meaning of a success depends on
     * the current step.
     */
    @Override
    public void success() {
        if (waitingDialog != null)
            waitingDialog.dismiss();
        if (step == 1) {
            step = 2;
            setEnableStep(step);
            // Example: a code sent at step 1 moves to step 2, clears the field for the code, and
            // locks the resend button for 180 s.
            myCount = new myCountDown(COUNTTIME, 1000);
            myCount.start();

        } else if (step == 2) {
            step = 3;
            setEnableStep(step);
            // The old timer is cancelled before a new one replaces it, so only one timer drives
            // btnSend.
            if (myCount != null) {
                myCount.cancel();
                myCount = null;
            }
            myCount = new myCountDown(COUNTTIME, 1000);
            myCount.start();

        } else if (step == 3) {
            String msg = "注册成功";
            // Only the lookforPWD operation changes the message; register and binding both show
            // the registration text.
            if (operation != null && operation.equals("lookforPWD")) {
                msg = "重置密码成功";
            }
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Reports a presenter error; the message is always shown as a toast after the step adjustment.
     */
    @Override
    public void fail(String msg) {
        if (waitingDialog != null)
            waitingDialog.dismiss();
        // Only on step 1 is the field cleared, which drops the rejected account. On later steps,
        // and after a refused resend from step 2 (a countdown has run), the typed code or password stays.
        if (step == 1 && myCount != null) {
            step = 2;
        } else if (step == 1) {
            editAccount.setText("");
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 根据进度页面的选择
     */
    private void setEnableStep(int step) {
        switch (step) {
            case 1:
                imgStep1.setImageResource(ResourceUtil.getDrawableResId(mContext, "step1_selected"));
                txtStep1.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_green")));
                viewStep1Right.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_green"));

                viewStep2Left.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_green"));
                imgStep2.setImageResource(ResourceUtil.getDrawableResId(mContext, "step2_noselected"));
                txtStep2.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_gray")));
                viewStep2Right.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_gray"));

                viewStep3Left.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_gray"));
                imgStep3.setImageResource(ResourceUtil.getDrawableResId(mContext, "step3_noselected"));
                txtStep3.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_gray")));

                // On step 1 only the account field, the send button and the agreement row are
                // shown.
                editAccount.setHint("请输入手机号");
                editPwd.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
                btnRegist.setVisibility(View.GONE);
                layAgree.setVisibility(View.VISIBLE);
                break;
            case 2:
                imgStep1.setImageResource(ResourceUtil.getDrawableResId(mContext, "step1_noselected"));
                txtStep1.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_gray")));
                viewStep1Right.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_gray"));

                viewStep2Left.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_gray"));
                imgStep2.setImageResource(ResourceUtil.getDrawableResId(mContext, "step2_selected"));
                txtStep2.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_green")));
                viewStep2Right.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_green"));

                viewStep3Left.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_green"));
                imgStep3.setImageResource(ResourceUtil.getDrawableResId(mContext, "step3_noselected"));
                txtStep3.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_gray")));

                // The field is cleared because it now takes the verification code instead of the
                // account.
                editAccount.setText("");
                editAccount.setHint("请输入验证码");
                editPwd.setVisibility(View.GONE);
                // While the countdown runs, onTick replaces this label on every tick.
                btnSend.setText("重新获取验证码");
                btnSend.setVisibility(View.VISIBLE);
                btnRegist.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the row's space, so the layout below does not
                // shift.
                layAgree.setVisibility(View.INVISIBLE);
                break;
            case 3:
                imgStep1.setImageResource(ResourceUtil.getDrawableResId(mContext, "step1_noselected"));
                txtStep1.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_gray")));
                viewStep1Right.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_gray"));

                viewStep2Left.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_gray"));
                imgStep2.setImageResource(ResourceUtil.getDrawableResId(mContext, "step2_noselected"));
                txtStep2.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_gray")));
                viewStep2Right.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_gray"));

                viewStep3Left.setBackgroundResource(ResourceUtil.getColorResId(mContext, "color_line_step_gray"));
                imgStep3.setImageResource(ResourceUtil.getDrawableResId(mContext, "step3_selected"));
                txtStep3.setTextColor(getResources().getColor(ResourceUtil.getColorResId(mContext, "color_text_green")));

                // The field is cleared again because it now takes the first password; editPwd
                // takes the confirmation.
                editAccount.setText("");
                editAccount.setHint("请输入密码");
                // The password input type is set on step 3 and never set back, so editAccount stays
                // masked afterwards.
                editAccount.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                editPwd.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                btnRegist.setText("设置密码");
                btnRegist.setVisibility(View.VISIBLE);
                layAgree.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Locks btnSend while a code is pending; each tick shows the remaining whole seconds, for
     * example 95500 ms left shows 95.
     */
    public class myCountDown extends CountDownTimer {

        public myCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnSend.setEnabled(false);
            btnSend.setText("重新获取(" + millisUntilFinished / 1000 + ")");

        }

        @Override
        public void onFinish() {
            // Re-enables resending and restores the original send label once the period has run
            // out.
            btnSend.setEnabled(true);
            btnSend.setText("发送验证码");
        }
    }

}
