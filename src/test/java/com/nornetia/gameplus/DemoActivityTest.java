/*
 * Launches DemoActivity under Robolectric with no game server and checks its first screen: the
 * user info label starts with its header, the login button is visible and reads "登录", and
 * Config.APP_ID is "1000" once the demo has started.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

	@Test
	public void launchShowsUserInfoAndLoginButton() {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();

		TextView user = demo.findViewById(ResourceUtil.getId(demo, "gl_user_info"));
		assertTrue(user.getText().toString().startsWith("用户信息："));
		Button login = demo.findViewById(ResourceUtil.getId(demo, "gl_btn_login"));
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals("登录", login.getText().toString());
		assertEquals("1000", Config.APP_ID);
	}
}
