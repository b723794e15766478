package com.calrolio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrolio.ui.user.UserSession;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void bodyDecodesBackToItsParametersAndTheSessionToken() throws Exception {
        UserSession.saveToken("token-1");
        String body = new RequestParams().put("mobile", "13800138000").put("name", "")
                .put("ids", new JSONArray("[1,2]")).buildBody();

        String json = new String(Base64.getDecoder().decode(new JSONObject(body).getString("data")), "UTF-8");
        JSONObject params = new JSONObject(json);
        assertEquals("13800138000", params.getString("mobile"));
        assertEquals("token-1", params.getString("token"));
        assertFalse(params.has("name"));
        assertEquals("[1,2]", params.getJSONArray("ids").toString());
    }
}
