/*
 * Opens the "更多" cell from home into the sub menu. It checks the header, the region area and the
 * eleven module names in order. Then it taps each one and checks the started screen and its
 * extras, and back finishes the menu. The second test gives no module code: the menu finishes
 * during setup and is not registered with EventBus after destroy.
 */
package com.mx.torvazo.ngt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.mx.torvazo.ngt.activity.FirstActivityTest.tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.WebviewActivity;
import com.mx.torvazo.clazzcircle.activity.ClazzCircleActivity;
import com.mx.torvazo.group.ClusterActivity;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.serversubscription.NongYeResource;
import com.mx.torvazo.serversubscription.ServerSubscriptionActivity;

@RunWith(RobolectricTestRunner.class)
public class ChildMenuActivityTest {
	@Test
	public void theSubMenuListsTheChildModulesAndOpensTheirScreens() throws Exception {
		MainTabActivity main = FirstActivityTest.openHome();
		// The intent the home cell starts is what opens the sub menu.
		Intent open = tap(main, FirstActivityTest.grid(main), "更多");
		ChildMenuActivity menu = Robolectric.buildActivity(ChildMenuActivity.class, open).setup().get();
		FirstActivityTest.profileArea(menu, "山东省.济南市");
		GridView grid = (GridView) menu.findViewById(R.id.data_gridview);
		assertEquals("更多", ((TextView) menu.findViewById(R.id.tv_menu_name)).getText().toString());
		// M09's children, then the subscriptions (a dingyue module is there)
		assertEquals("[班级圈, 休闲学习, 农业网, 热线, 农业专家, 在线咨询, 农技群组, 视频课程, 我的订阅, 养殖课程, 蔬菜种植]",
				FirstActivityTest.names(grid).toString());
		// Each tap returns the intent the named cell started, checked for its target class and
		// extras.
		Intent i = tap(menu, grid, "班级圈");
		assertEquals(ClazzCircleActivity.class.getName(), i.getComponent().getClassName());
		i = tap(menu, grid, "休闲学习");
		assertEquals(ResourceExplorerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("nyzy", i.getStringExtra("bookcode"));
		i = tap(menu, grid, "农业网");
		assertEquals(WebviewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.example/farm.html", i.getStringExtra("url"));
		i = tap(menu, grid, "热线");
		// The hotline cell dials at once with ACTION_CALL rather than opening a screen.
		assertEquals("android.intent.action.CALL", i.getAction());
		assertEquals("tel:12316", i.getDataString());
		assertEquals(ExpertListActivity.class.getName(), tap(menu, grid, "农业专家").getComponent().getClassName());
		assertEquals(MyQuestionListActivity.class.getName(), tap(menu, grid, "在线咨询").getComponent().getClassName());
		i = tap(menu, grid, "农技群组");
		assertEquals(ClusterActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("0", i.getStringExtra("cluster_type"));
		i = tap(menu, grid, "视频课程");
		assertEquals(CourseResourceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("resource3", i.getStringExtra("type"));
		assertEquals("0009", i.getStringExtra("texttype"));
		assertEquals(ServerSubscriptionActivity.class.getName(), tap(menu, grid, "我的订阅").getComponent().getClassName());
		i = tap(menu, grid, "养殖课程");
		assertEquals(CourseResourceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("resource2", i.getStringExtra("type"));
		i = tap(menu, grid, "蔬菜种植");
		assertEquals(NongYeResource.class.getName(), i.getComponent().getClassName());
		assertEquals("G01", i.getStringExtra("subid"));
		menu.findViewById(R.id.back).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void withoutAModuleCodeTheSubMenuCloses() throws Exception {
		// Only the name is given, with no module code.
		var controller = Robolectric.buildActivity(ChildMenuActivity.class,
				new Intent().putExtra("module_name", "更多")).setup();
		ChildMenuActivity menu = controller.get();
		assertTrue(menu.isFinishing());
		// Destroy has to unregister even though the menu finished during create.
		controller.destroy();
		assertTrue(!de.greenrobot.event.EventBus.getDefault().isRegistered(menu));
	}

}
