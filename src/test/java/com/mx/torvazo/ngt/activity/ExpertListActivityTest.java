/*
 * Checks the expert list screen against the stub HTTP server. Each test logs in, opens the list
 * and waits for its two rows. It then taps a row to open the profile screen and presses that
 * screen's message button to reach the chat screen. Tests edit the stub server's shared state
 * before opening a profile, so what the profile screen shows can be told apart from what the list
 * row carried over.
 */
package com.mx.torvazo.ngt.activity;

import static com.mx.torvazo.ngt.activity.TeacherLibraryTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class ExpertListActivityTest {
	/**
	 * Opened fresh by openExperts before each test; openProfile and chatWith start their intents
	 * from it.
	 */
	private ExpertListActivity list;
	private ListView lv;

	@Before
	public void openExperts() throws Exception {
		login("13800000001", "123456");
		list = open(ExpertListActivity.class, intent(ExpertListActivity.class));
		lv = (ListView) list.findViewById(R.id.expert_list);
		// Each row reads as "name|title", and waitRows waits until 2 rows are shown, so the row
		// indexes 0 and 1 used below are stable.
		assertEquals("[王专家|蔬菜病虫害防治专家, 赵专家|果树栽培专家]", waitRows(lv, 2).toString());
	}

	/**
	 * Taps a row and checks that the list started the profile screen. It then builds that screen
	 * from the very intent the list sent, so the profile runs with the list's extras.
	 */
	private ExpertInfoActivity openProfile(int row) {
		clickRow(lv, row);
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(ExpertInfoActivity.class.getName(), it.getComponent().getClassName());
		return open(ExpertInfoActivity.class, it);
	}

	private String chatWith(ExpertInfoActivity info) {
		info.findViewById(R.id.btn_sendmsg).performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Joins the chat intent's ID, name and picture URL with spaces so one assertEquals checks
		// all three.
		return chat.getStringExtra("ID") + " " + chat.getStringExtra("name") + " " + chat.getStringExtra("headUrl");
	}

	@Test
	public void profileIsLoadedFromTheServerAndChatsWithTheAgent() throws Exception {
		// the server's profile changed after the list came: the profile screen shows the loaded one
		StubHttpServer.state.getJSONArray("market_experts").getJSONObject(1).put("research", "苹果病害");
		final ExpertInfoActivity info = openProfile(1);
		TestSupport.waitFor(() -> text(info, R.id.tv_research).equals("苹果病害"));
		assertEquals("专家信息|赵专家|果树栽培专家|果树所所长", text(info, R.id.content_info) + "|" + text(info, R.id.tv_name)
				+ "|" + text(info, R.id.tv_introduce) + "|" + text(info, R.id.tv_experience));
		// The chat goes to 13800000002 and not to the expert's own ID, so the chat target comes
		// from the loaded profile.
		assertEquals("13800000002 李教 http://ngt.app.example/head/lijiao.png", chatWith(info));
	}

	@Test
	public void failedLoadSaysSoAndChatsWithTheExpertHimself() throws Exception {
		// With an empty expert array on the server, the profile load for row 0 finds nothing.
		StubHttpServer.state.put("market_experts", new JSONArray());
		final ExpertInfoActivity info = openProfile(0);
		TestSupport.waitFor(() -> "数据加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The name the list passed still shows after the failed load.
		assertEquals("王专家", text(info, R.id.tv_name));
		// With no loaded profile, the chat falls back to the expert's own ID, name and picture.
		assertEquals("zj_wang 王专家 http://ngt.app.example/head/zj_wang.png", chatWith(info));
	}
}
