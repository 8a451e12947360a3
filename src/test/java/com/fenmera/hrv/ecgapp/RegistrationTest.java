/*
 * Robolectric tests of the three-screen registration flow and its checks, run against the shared
 * test server. The full flow passes each screen's started intent to the next screen, then checks
 * the values stored in preferences and on the server. Other tests work on the third screen alone.
 * requestCode asks for an SMS code and reads it back from the server, and fill sets the form.
 * assertRefused checks that a refused submission shows a toast, starts nothing and creates no
 * user, while next polls for the activity a screen starts and consumes it.
 */
package com.fenmera.hrv.ecgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.host.EcgServer;
import com.fenmera.hrv.ecgapp.myviews.RulerView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static final String PHONE = "13812345678";
    private EcgServer server;

    @Before
    public void setUp() {
        server = EcgServer.shared();
        server.reset();
    }

    @Test
    public void registersInThreeStepsAndOpensMain() {
        Activity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        ((RulerView) first.findViewById(R.id.ruler_age)).setValue(42, 10, 80, 1);
        ((RadioButton) first.findViewById(R.id.sex_woman)).setChecked(true);
        // Age and sex travel to the next screen in the started intent.
        first.findViewById(R.id.register).performClick();

        Activity second = Robolectric.buildActivity(RegisterSecondActivity.class, next(first)).setup().get();
        ((RulerView) second.findViewById(R.id.ruler_height)).setValue(172, 80, 250, 1);
        ((RulerView) second.findViewById(R.id.ruler_weight)).setValue(65, 30, 250, 1);
        Spinner spinner = second.findViewById(R.id.spinner);
        Wait.until(() -> spinner.getCount() == 4, 5);
        // Once the server's entries have loaded, position 2 is the entry stored as id 3.
        spinner.setSelection(2);
        // A short wait lets the selection callback run before the selected item is read.
        Wait.run(0.2);
        assertEquals("福寿养老院", spinner.getSelectedItem());
        second.findViewById(R.id.register).performClick();

        Activity third = Robolectric.buildActivity(RegisterThirdActivity.class, next(second)).setup().get();
        third.findViewById(R.id.userService).performClick();
        // Each link opens WebViewActivity with the page address in its url extra.
        assertEquals(Consts.UserServiceURL, webPage(next(third)));
        third.findViewById(R.id.privateP).performClick();
        assertEquals(Consts.PrivatePolicyURL, webPage(next(third)));
        // The code is read from the server, so the form submits the code that was just sent.
        String code = requestCode(third, PHONE);
        fill(third, code, "secret1", "secret1", true);
        third.findViewById(R.id.register).performClick();

        Intent main = next(third);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The third screen finishes as it opens the main screen.
        assertTrue(third.isFinishing());
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
        // Values from all three screens end up in preferences, with spinner position 2 stored as
        // "3".
        assertEquals("张三", SharedPreferencesUtils.getShareData(Consts.UserName));
        assertEquals(42, SharedPreferencesUtils.getIntShareData(Consts.Et_Age_KEY, 0));
        assertEquals(1, SharedPreferencesUtils.getIntShareData(Consts.UerSex, 0));
        assertEquals(172, SharedPreferencesUtils.getIntShareData(Consts.UserHeight, 0));
        assertEquals(65, SharedPreferencesUtils.getIntShareData(Consts.UserWeight, 0));
        assertEquals("secret1", SharedPreferencesUtils.getShareData(Consts.UserPwd));
        assertEquals("3", SharedPreferencesUtils.getShareData(Consts.Beadhouse));
        JsonObject user = server.user(PHONE);
        assertEquals("张三", user.get("Name").getAsString());
        assertEquals("secret1", user.get("Password").getAsString());
        assertEquals(42, user.get("Age").getAsInt());
        assertEquals(1, user.get("Sex").getAsInt());
        assertEquals(172, user.get("Height").getAsInt());
        assertEquals(65, user.get("Weight").getAsInt());
        assertEquals("3", user.get("BeadhouseId").getAsString());
    }

    @Test
    public void smsCodeOnlyForAGoodNumber() {
        Activity third = Robolectric.buildActivity(RegisterThirdActivity.class).setup().get();
        Button button = third.findViewById(R.id.Forget_Bt_vc);
        ((EditText) third.findViewById(R.id.userphone)).setText("1381234");
        // Seven digits are refused: one toast appears and the button keeps its label, so no
        // countdown starts.
        button.performClick();
        Wait.run(0.5);
        assertEquals("手机号码输入有误！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("验证码", button.getText().toString());

        ((EditText) third.findViewById(R.id.userphone)).setText(PHONE);
        button.performClick();
        Wait.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5);
        // A sent code starts the resend countdown on the button.
        assertTrue(button.getText().toString().startsWith("重新发送("));
        assertNotNull(server.codeFor(PHONE));
    }

    @Test
    public void serverRefusesAWrongCodeAndASecondRegistration() {
        Activity third = Robolectric.buildActivity(RegisterThirdActivity.class).setup().get();
        String code = requestCode(third, PHONE);
        // Changing the first digit ('9' becomes '0', any other digit becomes '9') always yields a
        // wrong code of the same length.
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        fill(third, wrong, "secret1", "secret1", true);
        third.findViewById(R.id.register).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5);
        assertNull(shadowOf(third).getNextStartedActivity());
        // The refused attempt creates no user on the server.
        assertNull(server.user(PHONE));

        ((EditText) third.findViewById(R.id.Forget_VerificationCode)).setText(code);
        third.findViewById(R.id.register).performClick();
        // Correcting only the code now completes the registration.
        assertEquals(MainActivity.class.getName(), next(third).getComponent().getClassName());

        Activity again = Robolectric.buildActivity(RegisterThirdActivity.class).setup().get();
        // A second registration of the same number with another password is refused, and the first
        // password stays.
        fill(again, requestCode(again, PHONE), "other12", "other12", true);
        again.findViewById(R.id.register).performClick();
        Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 5);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("secret1", server.user(PHONE).get("Password").getAsString());
    }

    @Test
    public void appRefusesAFormWithoutSendingIt() {
        Activity third = Robolectric.buildActivity(RegisterThirdActivity.class).setup().get();
        String code = requestCode(third, PHONE);
        fill(third, code, "secret1", "secret1", false);
        // Each fill breaks one rule and repairs the one before: unchecked agreement, then a
        // 5-character password, then mismatched passwords, then an empty phone.
        assertRefused(third, third.getString(R.string.agreenment));
        fill(third, code, "12345", "12345", true);
        assertRefused(third, "您输入的密度长度有误，请输入6-25个字符");
        fill(third, code, "secret1", "secret2", true);
        assertRefused(third, "您两次输入的密码不一致！");
        ((EditText) third.findViewById(R.id.userphone)).setText("");
        // The phone is emptied after fill, so it is the only wrong field.
        assertRefused(third, "不能为空");

        EditText pwd2 = third.findViewById(R.id.pwd2);
        pwd2.setText("secret2");
        // Moving focus from pwd2 to the name field triggers the mismatch toast without a submit.
        pwd2.requestFocus();
        third.findViewById(R.id.name).requestFocus();
        assertEquals("您两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noReplyFromTheServerLeavesTheFormOpen() throws Exception {
        Activity third = Robolectric.buildActivity(RegisterThirdActivity.class).setup().get();
        // With the server down, both the code request and the submission end in a toast and
        // nothing else.
        server.stop();
        try {
            ((EditText) third.findViewById(R.id.userphone)).setText(PHONE);
            third.findViewById(R.id.Forget_Bt_vc).performClick();
            Wait.until(() -> ShadowToast.shownToastCount() == 1, 5);
            fill(third, "123456", "secret1", "secret1", true);
            third.findViewById(R.id.register).performClick();
            Wait.until(() -> ShadowToast.shownToastCount() == 2, 5);
        } finally {
            // Runs even if a wait fails, so later tests find the server up.
            server.restart();
        }
        assertNull(shadowOf(third).getNextStartedActivity());
        assertFalse(third.isFinishing());
    }

    private void assertRefused(Activity third, String toast) {
        third.findViewById(R.id.register).performClick();
        // Half a second lets any asynchronous reply arrive before the checks.
        Wait.run(0.5);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(third).getNextStartedActivity());
        // A refused form never creates the user on the server.
        assertNull(server.user(PHONE));
    }

    private String requestCode(Activity third, String phone) {
        ((EditText) third.findViewById(R.id.userphone)).setText(phone);
        third.findViewById(R.id.Forget_Bt_vc).performClick();
        Wait.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5);
        // Returns the code the server issued for this phone.
        return server.codeFor(phone);
    }

    /**
     * Sets the verification code, a fixed name, both passwords and the agreement box; the phone
     * number is set separately.
     */
    private static void fill(Activity third, String code, String pwd1, String pwd2, boolean agree) {
        ((EditText) third.findViewById(R.id.Forget_VerificationCode)).setText(code);
        ((TextView) third.findViewById(R.id.name)).setText("张三");
        ((EditText) third.findViewById(R.id.pwd1)).setText(pwd1);
        ((EditText) third.findViewById(R.id.pwd2)).setText(pwd2);
        ((CheckBox) third.findViewById(R.id.checkbox)).setChecked(agree);
    }

    private static String webPage(Intent intent) {
        // Fails unless the intent targets WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the one-element array that the lambda can assign; polling lasts up to 5 s.
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5);
        return next[0];
    }
}
