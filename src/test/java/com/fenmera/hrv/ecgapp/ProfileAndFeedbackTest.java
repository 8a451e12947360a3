/*
 * Robolectric tests of the profile editor, feedback submission and device binding, run against the
 * shared test server. setUp resets that server. register posts the SMS request and the
 * registration directly through HttpUtils, so later requests carry a logged-in session. Tests that
 * stop the server restart it in a finally block so the next test finds it running.
 */
package com.fenmera.hrv.ecgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;
import com.fenmera.hrv.ecgapp.host.EcgServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndFeedbackTest {

    private static final String PHONE = "13912345678";
    private EcgServer server;

    @Before
    public void setUp() {
        server = EcgServer.shared();
        server.reset();
    }

    @Test
    public void editsTheProfileOnceLoggedIn() {
        // Seeds the stored profile values that the editor must show when it opens.
        SharedPreferencesUtils.putIntShareData(Consts.Et_Age_KEY, 70);
        SharedPreferencesUtils.putIntShareData(Consts.UerSex, 1);
        SharedPreferencesUtils.putIntShareData(Consts.UserHeight, 158);
        SharedPreferencesUtils.putIntShareData(Consts.UserWeight, 52);
        SharedPreferencesUtils.putShareData(Consts.UserPwd, "secret1");
        SharedPreferencesUtils.putShareData(Consts.Beadhouse, "3");
        Activity edit = Robolectric.buildActivity(ModifyUserInfo.class).setup().get();
        EditText weight = edit.findViewById(R.id.et_Weight);
        assertEquals("70", text(edit, R.id.et_Age));
        assertEquals("158", text(edit, R.id.et_Height));
        assertEquals("52", weight.getText().toString());
        assertEquals("secret1", text(edit, R.id.et_Pwd));
        // A stored sex of 1 selects the woman button.
        assertTrue(((RadioButton) edit.findViewById(R.id.sex_woman)).isChecked());
        Spinner spinner = edit.findViewById(R.id.spinner);
        // The spinner's entries arrive asynchronously; once there are four, the stored id 3
        // selects the expected entry.
        Wait.until(() -> spinner.getCount() == 4, 5);
        assertEquals("福寿养老院", spinner.getSelectedItem());

        weight.setText("55");
        edit.findViewById(R.id.bt_Modify).performClick();
        // An edit made before any registration is refused with the not-logged-in toast, and the
        // editor stays open.
        Wait.until(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()), 5);
        assertFalse(edit.isFinishing());

        // Registering gives HttpUtils a session, so the same click now succeeds and closes the
        // screen.
        register(PHONE);
        edit.findViewById(R.id.bt_Modify).performClick();
        Wait.until(edit::isFinishing, 5);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = server.user(PHONE);
        assertEquals(55, user.get("Weight").getAsInt());
        assertEquals(1, user.get("Sex").getAsInt());
        assertEquals("3", user.get("BeadhouseId").getAsString());
        // A successful edit also updates the stored weight in preferences.
        assertEquals(55, SharedPreferencesUtils.getIntShareData(Consts.UserWeight, 0));
    }

    @Test
    public void anEmptyFieldOrNoReplyKeepsTheEditOpen() throws Exception {
        Activity edit = Robolectric.buildActivity(ModifyUserInfo.class).setup().get();
        EditText age = edit.findViewById(R.id.et_Age);
        // An empty age produces the validation toast.
        age.setText("");
        edit.findViewById(R.id.bt_Modify).performClick();
        Wait.until(() -> "请输入正确的年龄、身高和体重".equals(ShadowToast.getTextOfLatestToast()), 5);

        age.setText("70");
        // With the server down the request fails; a second toast is the only visible sign, and the
        // editor must not close.
        server.stop();
        try {
            edit.findViewById(R.id.bt_Modify).performClick();
            Wait.until(() -> ShadowToast.shownToastCount() == 2, 5);
        } finally {
            // Runs even if the wait fails, so later tests find the server up.
            server.restart();
        }
        assertFalse(edit.isFinishing());
    }

    @Test
    public void feedbackShowsTheReplyAndCloses() {
        Activity sent = submit("心电图看不清楚");
        // The server's reply is shown in submit_tv.
        Wait.until(() -> "提交成功".equals(text(sent, R.id.submit_tv)), 5);
        assertEquals("[心电图看不清楚]", server.feedback().toString());
        // The screen closes by itself within 7 s of showing the reply.
        Wait.until(sent::isFinishing, 7);

        Activity empty = submit("");
        Wait.until(() -> "反馈内容不能为空".equals(text(empty, R.id.submit_tv)), 5);
        // Empty content never reaches the server, so the count stays at the one earlier
        // submission.
        assertEquals(1, server.feedback().size());
    }

    @Test
    public void bindsTheDeviceToTheUser() {
        register(PHONE);
        // Opening the device screen with a session posts the binding with no further action.
        Robolectric.buildActivity(MyDeviceActivity.class).setup();
        Wait.until(() -> server.bindings().size() == 1, 5);
        List<JsonObject> bindings = server.bindings();
        assertEquals("ecg-01", bindings.get(0).get("deviceName").getAsString());
        assertEquals("001", bindings.get(0).get("deviceNumber").getAsString());
        // The binding carries the registered phone number.
        assertEquals(PHONE, bindings.get(0).get("CellPhone").getAsString());
    }

    private Activity submit(String content) {
        // The feedback text is passed in the SubmitContent extra.
        Intent intent = new Intent().putExtra("SubmitContent", content);
        return Robolectric.buildActivity(SubmitActivity.class, intent).setup().get();
    }

    // Registers through the server as the app does, so HttpUtils holds the session cookie.
    private void register(String phone) {
        // Asks the server for an SMS code so that codeFor can return it for the next request.
        HttpUtils.doJsonPost(Consts.SendRegistLoginMessage, "{\"CellPhone\":\"" + phone + "\"}");
        // The code read back from the server completes the registration the way the app's form
        // would.
        HttpUtils.doJsonPost(Consts.Regist_Order, "{\"CellPhone\":\"" + phone + "\",\"Code\":\""
                + server.codeFor(phone) + "\",\"Name\":\"李四\",\"Password\":\"secret1\"}");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
