/*
 * Signs up one account on the replacement server, then logs in once with the same password and
 * once with a different one.
 */
package com.solrara.groundmiles;

import static org.junit.Assert.assertEquals;

import com.solrara.groundmiles.login.data.WSLogin;
import com.solrara.groundmiles.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Accounts through the app's web-service path (WSLogin, its Commands, RestClient) and the back end. */
public class AccountTest extends AppTest {

	@Test
	public void aCreatedUserLogsInWithItsPasswordAndNotWithAnother() throws Exception {
		AppRun.startBackEnd();
		WSLogin ws = new WSLogin(RuntimeEnvironment.getApplication());
		JSONObject created = ws.createUser(new JSONObject().put("email", "ann@account.example.com").put("password", Util.md5("secret1"))
				.put("first_name", "Ann").put("last_name", "Lee"));
		// 0 is the success code, and the created record's id is compared with the login's below.
		assertEquals(0, created.getInt("responseErrorCode"));

		// The password is hashed with Util.md5 before sending, for both sign-up and login, so the
		// same clear text gives the same hash.
		JSONObject login = ws.loginWithAccount(new JSONObject().put("email", "ann@account.example.com").put("password", Util.md5("secret1")));
		assertEquals(0, login.getInt("responseErrorCode"));
		assertEquals(created.getJSONObject("data").getString("id"), login.getJSONObject("data").getString("id"));
		assertEquals("Ann", login.getJSONObject("data").getString("first_name"));

		JSONObject refused = ws.loginWithAccount(new JSONObject().put("email", "ann@account.example.com").put("password", Util.md5("secret2")));
		// A wrong hash comes back as error code 1, not as an exception.
		assertEquals(1, refused.getInt("responseErrorCode"));
	}
}
