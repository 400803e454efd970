/*
 * Tests the NotifyPicsAdd picker and ImageAdapter, and provides helpers that other tests share.
 * picture() writes a real image file under external storage's DCIM, and devicePictures() registers
 * a fake MediaStore provider so that the picker finds those files. Events collects
 * IPitcureSelEvent posts. The tests check that the picker keeps at most "count" pictures and posts
 * their paths joined by ';', and that rebinding a row while its picture loads starts only one
 * load.
 */
package com.mx.torvazo.notify;

import static org.junit.Assert.*;
import android.content.*;
import android.database.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.campus.hscroll.*;
import com.mx.torvazo.*;
import com.mx.torvazo.Interceptor.*;
import com.mx.torvazo.adapter.*;
import com.mx.torvazo.ngt.*;
import de.greenrobot.event.*;
import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

@RunWith(RobolectricTestRunner.class)
public class NotifyPicsAddTest {
	/**
	 * Fake image store: the newest row comes first, each row holding an id and a path.
	 */
	public static class MediaProvider extends ContentProvider {
		final List<Object[]> rows = new ArrayList<Object[]>();
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return "image/*"; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public Uri insert(Uri u, ContentValues v) {
			// The id is the size before the add plus one; three inserts give ids 1, 2, 3, stored
			// as [3, 2, 1], and the third returns a URI ending in /3.
			rows.add(0, new Object[] { rows.size() + 1L, v.getAsString(MediaStore.Images.Media.DATA) });
			return ContentUris.withAppendedId(u, rows.size());
		}
		public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			for (Object[] row : rows)
				if (u.getLastPathSegment().equals("media") || u.getLastPathSegment().equals("" + row[0])) {
					Object[] out = new Object[cols.length];
					for (int i = 0; i < cols.length; i++)
						out[i] = cols[i].equals(MediaStore.Images.Media.DATA) ? row[1] : row[0];
					c.addRow(out);
				}
			return c;
		}
	}

	public static File picture(String name, int w, int h) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		// The image type 1 is BufferedImage.TYPE_INT_RGB; the greedy pattern strips everything
		// through the last dot, so "t1.png" gives the format "png".
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, 1), name.replaceAll(".*\\.", ""), f);
		return f;
	}

	public static List<Uri> devicePictures(Context ctx, File... files) {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		List<Uri> uris = new ArrayList<Uri>();
		for (File f : files) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
			uris.add(ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
		}
		return uris;
	}

	public static class Events {
		public final List<IPitcureSelEvent> got = new ArrayList<IPitcureSelEvent>();
		public void onEvent(IPitcureSelEvent e) { got.add(e); }
	}

	@Test
	public void picksAtMostCountPicturesAndPostsThem() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		devicePictures(ctx, picture("1400000000000.png", 400, 300), picture("1400000100000.png", 300, 400),
				picture("1400000200000.png", 200, 200));
		Intent intent = new Intent(ctx, NotifyPicsAdd.class).putExtra("count", 2).putExtra("album", 1);
		NotifyPicsAdd picker = Robolectric.buildActivity(NotifyPicsAdd.class, intent).setup().get();
		final GridView grid = (GridView) picker.findViewById(R.id.pics_grid);
		// Binding row 0 starts its bitmap load; the poll waits for the load before the taps.
		grid.getAdapter().getView(0, null, grid);
		TestSupport.waitFor(() -> ((ItemData) grid.getAdapter().getItem(0)).getBitmap() != null);
		// With a limit of 2, the third tap is refused with the toast.
		for (int i = 0; i < 3; i++)
			grid.performItemClick(null, i, 0);
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		Events events = new Events();
		// EventBus delivers onEvent on the posting thread, so the event is in the list as soon as
		// the click returns and unregistering right after is enough.
		EventBus.getDefault().register(events);
		picker.findViewById(R.id.btn_ok).performClick();
		EventBus.getDefault().unregister(events);
		assertEquals(1, events.got.get(0).getmFlagShot());
		// Only the first two items were kept; their paths are joined by ';'.
		assertEquals(((ItemData) grid.getAdapter().getItem(0)).getImgPath() + ";"
				+ ((ItemData) grid.getAdapter().getItem(1)).getImgPath(), events.got.get(0).getPath());
	}

	@Test
	public void aRowBoundAgainWhileItsPictureLoadsLoadsItOnce() throws Exception {
		ArrayList<ItemData> photos = new ArrayList<ItemData>();
		// A large picture, so its load can still be running while the row is rebound.
		photos.add(new ItemData(picture("1400000300000.png", 2000, 2000).getPath()));
		ImageAdapter adapter = new ImageAdapter(RuntimeEnvironment.getApplication(), photos);
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, grid);
		// The same row view is bound three more times for the same position.
		for (int i = 0; i < 3; i++)
			adapter.getView(0, row, grid);
		TestSupport.waitFor(() -> photos.get(0).getBitmap() != null);
		// The private executor has had exactly one task submitted across all four getView calls.
		assertEquals(1, ((ThreadPoolExecutor) ReflectionHelpers.getField(adapter, "executorService")).getTaskCount());
	}
}
