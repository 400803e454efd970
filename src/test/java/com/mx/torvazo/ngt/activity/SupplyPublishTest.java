/*
 * Robolectric tests of the supply-and-demand market. SupplyPublish is the list screen, with tabs,
 * a category filter and paging. SupplyPublishInfo is used to publish, edit or view a single post.
 * Before each test, the @Before step logs in, opens module M03 and waits for ten rows. Effects on
 * the server are checked in StubHttpServer.state, whose "market_posts" array post() searches by
 * id, and in the files StubHttpServer stored. Pictures are picked by posting IPitcureSelEvent on
 * the EventBus instead of driving the picker screen.
 */
package com.mx.torvazo.ngt.activity;

import static com.mx.torvazo.ngt.activity.TeacherLibraryTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.campus.activity.ImagePagerActivity;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.TestSupport;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyPicsAdd;
import com.mx.torvazo.stub.StubHttpServer;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SupplyPublishTest {
	private SupplyPublish market;
	private ListView lv;

	@Before
	public void openMarket() throws Exception {
		login("13800000001", "123456");
		market = open(SupplyPublish.class, intent(SupplyPublish.class).putExtra("moduleCode", "M03")
				.putExtra("moduleName", "供求信息"));
		lv = (ListView) market.findViewById(R.id.supply_list);
		waitRows(lv, 10);
	}

	private static JSONObject post(String id) throws Exception {
		JSONArray posts = StubHttpServer.state.getJSONArray("market_posts");
		for (int i = 0; i < posts.length(); i++)
			if (posts.getJSONObject(i).getString("id").equals(id))
				return posts.getJSONObject(i);
		return null;
	}

	private SupplyPublishInfo openPost(int row) {
		clickRow(lv, row);
		// The clicked row starts the info screen, and open builds that screen from the started
		// intent.
		return open(SupplyPublishInfo.class, shadowOf(market).getNextStartedActivity());
	}

	private void type(SupplyPublishInfo info, int id, String text) {
		((EditText) info.findViewById(id)).setText(text);
	}

	private void sent(SupplyPublishInfo info, String toast) throws Exception {
		info.findViewById(R.id.supply_sendaa).performClick();
		// Only this exact toast ends the wait; any other toast keeps it polling.
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// After a successful send, the info screen goes back to the list screen.
		assertEquals(SupplyPublish.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsListPagesOfTenAndTheCategories() throws Exception {
		assertEquals("供求信息", text(market, R.id.supply_backText));
		assertEquals("出售韭菜|价格:|2元/斤|电话:|13800000001", rows(lv).get(0));
		loadMore(lv);
		// The second page adds four rows, fourteen in all, and row 13 is the last of them.
		assertEquals("出售大白菜", waitRows(lv, 14).get(13).split("\\|")[0]);
		market.findViewById(R.id.supply_qLiner).performClick();
		// The demand tab replaces the list with its two posts.
		assertEquals("[求购苹果苗, 求购化肥]", firsts(waitRows(lv, 2)));
		market.findViewById(R.id.supply_mineLiner).performClick();
		// Rows from the previous tab stay until the own-posts tab's rows arrive, so the test polls
		// until the titles match.
		TestSupport.waitFor(() -> firsts(rows(lv)).equals("[出售韭菜, 求购化肥]"));
		market.findViewById(R.id.supply_fenlei).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The category dialog's rows are read as a list of texts to check the categories the
		// server supplies.
		assertEquals("[蔬菜, 果树, 畜牧]", rows(dialog.getListView()).toString());
	}

	@Test
	public void categoryFilterReloadsAndLoadMoreKeepsIt() throws Exception {
		market.findViewById(R.id.supply_fenlei).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// Picking the first category reloads with only that category's posts; startsWith is used
		// because the full page is longer than the prefix.
		TestSupport.waitFor(() -> firsts(rows(lv)).startsWith("[出售茄子, 出售菠菜, 出售花生, 出售西红柿, 出售玉米, 出售生猪,"));
		loadMore(lv);
		// The category's second page has a single row, fetched with the category still applied.
		assertEquals("[出售大白菜]", firsts(waitRows(lv, 11).subList(10, 11)));
		// a new pick and a tab keep the rows shown until their own come, the list view knowing each change
		market.findViewById(R.id.supply_fenlei).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// A short pause lets the new reload begin, so the count check falls while the old rows are
		// still shown.
		Thread.sleep(300);
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		waitRows(lv, 10);
		market.findViewById(R.id.supply_gliner).performClick();
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		waitRows(lv, 10);
		loadMore(lv); // the tab's second page: the category's pages left the tab's count alone
		assertEquals("出售大白菜", waitRows(lv, 14).get(13).split("\\|")[0]);
	}

	@Test
	public void publishNamesAMissingFieldThenPostsWithAnUploadedPicture() throws Exception {
		market.findViewById(R.id.supply_publish).performClick();
		// The publish button finishes the list screen as it opens an empty info screen.
		assertTrue(market.isFinishing());
		SupplyPublishInfo info = open(SupplyPublishInfo.class, shadowOf(market).getNextStartedActivity());
		info.findViewById(R.id.supply_sendaa).performClick();
		// Sending with nothing filled in names the first missing field, the supply-or-demand
		// choice.
		assertEquals("请选择供应还是求购", ShadowToast.getTextOfLatestToast());
		((RadioButton) info.findViewById(R.id.supply_qiu)).setChecked(true);
		((Spinner) info.findViewById(R.id.supply_spinner)).setSelection(1);
		info.findViewById(R.id.supply_areall).performClick();
		Intent area = shadowOf(info).getNextStartedActivity();
		assertEquals(SetLocationActivity.class.getName(), area.getComponent().getClassName());
		shadowOf(info).receiveResult(area, 0, null); // left without a result
		// Only this RESULT_OK (-1) result sets the area, which the post carries as area_id 370202.
		shadowOf(info).receiveResult(area, -1, new Intent().putExtra("location", "山东省.青岛市.市南区").putExtra("areaid", "370202"));
		info.findViewById(R.id.supply_sendaa).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(info, R.id.supply_titleinput, "求购梨树苗");
		type(info, R.id.supply_price1, "3元/株");
		type(info, R.id.supply_contractinput, "张农");
		type(info, R.id.supply_phoneinput, "13800000001");
		type(info, R.id.supply_descinput, "两百株");
		info.findViewById(R.id.supply_picupdate).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		// The picker is started with count 9 and album 1, joined with its class name into one
		// string for the check.
		assertEquals(NotifyPicsAdd.class.getName() + " 9 1", pick.getComponent().getClassName() + " "
				+ pick.getIntExtra("count", 0) + " " + pick.getIntExtra("album", 0));
		File png = File.createTempFile("pic", ".png");
		// A real 8x8 PNG gives the screen a file it can decode and upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// The event carries the picked file's path, as the picker would post it after a selection.
		EventBus.getDefault().post(new IPitcureSelEvent(1, png.getPath()));
		GridView grid = (GridView) info.findViewById(R.id.supply_list);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		// The old proxy port is kept so the finally block can put it back for the rest of the
		// test.
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "1"); // a failed upload ends the wait
		try {
			// With https.proxyPort set to 1, this pick's upload fails, and the wait ends on the
			// failure toast.
			info.findViewById(R.id.supply_picupdate).performClick();
			EventBus.getDefault().post(new IPitcureSelEvent(1, png.getPath()));
			TestSupport.waitFor(() -> "有一张图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		Object shown = grid.getAdapter();
		info.findViewById(R.id.supply_picupdate).performClick(); // the next pick replaces the pictures
		EventBus.getDefault().post(new IPitcureSelEvent(1, png.getPath()));
		// A new adapter instance shows that the replacing pick has been taken in.
		TestSupport.waitFor(() -> grid.getAdapter() != shown);
		// Sixteen posts exist before sending, and the new one is then looked up as id 17.
		assertEquals(16, StubHttpServer.state.getJSONArray("market_posts").length());
		sent(info, "发布成功");
		JSONObject p = post("17");
		// The posted fields are joined in order. sd_flag 0 follows from the radio button checked
		// above, GS from the spinner, and 370202 from the area result.
		assertEquals("0 GS 370202 求购梨树苗 3元/株 张农 13800000001 两百株", p.get("sd_flag") + " " + p.get("type_code") + " "
				+ p.get("area_id") + " " + p.get("title") + " " + p.get("price") + " " + p.get("linkman") + " "
				+ p.get("phone") + " " + p.get("description"));
		// The host is cut from the picture URL to get the path StubHttpServer.files uses as a key,
		// which shows the upload reached the server.
		assertTrue(StubHttpServer.files.containsKey(p.getString("picurls").replace("http://ngt.app.example", "")));
	}

	@Test
	public void viewCountsTheViewShowsPicturesCallsAndReports() throws Exception {
		SupplyPublishInfo info = openPost(1);
		// Row 1 is post 13, shown with its stored view count of 12. Opening it raises the server's
		// count to 13, which the next line waits for.
		assertEquals("【供应】 出售茄子|13元/斤|蔬菜|山东省.济南市.历下区|浏览12次", text(info, R.id.supply_title) + "|"
				+ text(info, R.id.supply_price) + "|" + text(info, R.id.supply_fenlei) + "|"
				+ text(info, R.id.supply_area) + "|" + text(info, R.id.supply_num));
		TestSupport.waitFor(() -> post("13").getInt("view_num") == 13);
		((GridView) info.findViewById(R.id.supply_list)).performItemClick(null, 0, 0);
		// Tapping a picture in the grid opens ImagePagerActivity.
		assertEquals(ImagePagerActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.supply_callphone).performClick();
		// The call button starts an intent whose data is a tel: URI for the post's phone number.
		assertEquals("tel:13700000013", shadowOf(info).getNextStartedActivity().getData().toString());
		info.findViewById(R.id.supply_jhbao).performClick();
		// The report button adds an entry with sdid 13 to the server's market_reports.
		TestSupport.waitFor(() -> StubHttpServer.state.getJSONArray("market_reports").toString().contains("\"sdid\":\"13\""));
	}

	@Test
	public void ownPostIsEditedAndDeleted() throws Exception {
		market.findViewById(R.id.supply_mineLiner).performClick();
		// The own-posts tab has two rows, and row 0 is post 16.
		waitRows(lv, 2);
		SupplyPublishInfo info = openPost(0);
		assertEquals("出售韭菜", ((EditText) info.findViewById(R.id.supply_titleinput)).getText().toString());
		type(info, R.id.supply_titleinput, "出售新韭菜");
		sent(info, "发布成功");
		// Editing changed only the title; the category and area stay as stored.
		assertEquals("出售新韭菜 GS 370102", post("16").get("title") + " " + post("16").get("type_code") + " "
				+ post("16").get("area_id"));
		// The screen is rebuilt from the same intent, because the send moved on to the list
		// screen.
		info = open(SupplyPublishInfo.class, info.getIntent());
		info.findViewById(R.id.supply_delete).performClick();
		TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting removes post 16 from the server, so the lookup finds nothing.
		assertEquals(null, post("16"));
	}
}
