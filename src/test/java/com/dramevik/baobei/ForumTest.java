/*
 * Drives the forum screens in Robolectric against the local backend. Data is seeded through the
 * xUtils HttpUtils client, so posts, replies and sub-replies exist before a screen loads. Each
 * test titles its posts with a per-instance tag, and newPost reads back the newest post of forum
 * 19 to learn its id. Screens are opened by replaying started Intents. List positions count the
 * header at 0, so the first post, or the post body, is position 1. Images are PNGs told apart by
 * width: the album holds widths 11 to 66, the camera photo is 77 wide, and grid items are checked
 * by their bitmap width.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.baobei.dao.PostList;
import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.baobei.picmoreselect.PicbookActivity;
import com.dramevik.baobei.post.PostActivity;
import com.dramevik.baobei.post.PostImageDialog;
import com.dramevik.baobei.post.PostListActivity;
import com.dramevik.baobei.post.SendAPostActivity;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The parents' forum (list, post page, reply, reply to a reply, new post) and ask doctor. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * Unique per instance, so lists can be matched against the posts this test created.
	 */
	private final String tag = "t" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		new File(Data.Directory).getParentFile().mkdirs(); // Android/data, as a device has it
		// External storage is reported as mounted for the picker and camera flows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreStandIn.install();
		// Album positions 0 to 5 hold widths 11, 22, up to 66, so picking position p gives width
		// 11 * (p + 1); position 5 is 66.
		for (int w = 11; w <= 66; w += 11) MediaStoreStandIn.album.add(img(w).getPath());
	}

	private static File img(int width) throws Exception {
		return png(File.createTempFile("img", ".png"), width);
	}

	private static File png(File f, int width) throws Exception {
		f.deleteOnExit();
		// Every image is 20 pixels high; only the width differs.
		ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** A request to the backend through the app's HTTP client; returns the answer. */
	private static String api(String dopost, Object... kv) {
		RequestParams p = new RequestParams();
		// kv alternates names and values and must have an even length. A File value becomes a file
		// part; any other value is cast to String.
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof File) p.addBodyParameter((String) kv[i], (File) kv[i + 1]);
			else p.addBodyParameter((String) kv[i], (String) kv[i + 1]);
		String[] out = new String[1];
		// The callback stores the body on success or the error message on failure, so the wait
		// ends either way and a failure shows up as a wrong answer later.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://forum.example/plus/api/api.php?dopost=" + dopost, p,
				new RequestCallBack<String>() {
					@Override public void onSuccess(ResponseInfo<String> r) { out[0] = r.result; }
					@Override public void onFailure(HttpException e, String msg) { out[0] = msg; }
				});
		Backend.await(() -> out[0] != null);
		return out[0];
	}

	/** Adds a post to forum 19 with these image files; returns its id. */
	private static String newPost(String title, File... images) throws Exception {
		List<Object> kv = new ArrayList<Object>(List.of("forum_id", "19", "title", title, "content", "正文",
				"uid", "0", "uname", "作者", "upic", "noface"));
		// Images go out as image[0], image[1] and so on, in the given order.
		for (int i = 0; i < images.length; i++) { kv.add("image[" + i + "]"); kv.add(images[i]); }
		api("forum_article_add", kv.toArray());
		// limit 1 returns the newest post of forum 19. The title check makes sure it is the post
		// just added before its id is used.
		JSONArray list = new JSONObject(api("forum_article_list", "forum_id", "19", "limit", "1")).getJSONArray("data");
		assertEquals(title, list.getJSONObject(0).getString("title"));
		return list.getJSONObject(0).getString("id");
	}

	private static void reply(String id, String name, String text) {
		api("forum_reply", "forum_id", "19", "article_id", id, "content", text, "uid", "0", "uname", name, "upic", "noface");
	}

	private static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("logmes", Context.MODE_PRIVATE).edit().putBoolean("islog", true)
				.putString("uid", "901").putString("uname", "测试妈妈").putString("face", "").commit();
	}

	/**
	 * MainActivity is set up and dropped before the tab activity is built, the same path as every
	 * home screen in these tests.
	 */
	private static FirstPageActivity home() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(FirstPageActivity.class).setup().get();
	}

	private static Intent next(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Consumes the next started Intent and fails if it targets another class.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	/** Home tile 4: the forum's post list, loaded. */
	private static ActivityController<PostListActivity> forum(FirstPageActivity home) {
		home.findViewById(R.id.firstpage_img_4).performClick();
		ActivityController<PostListActivity> c = Robolectric.buildActivity(PostListActivity.class, next(home, PostListActivity.class)).setup();
		// Returns once at least one post row is in.
		Backend.await(() -> rows(list(c.get())) > 0);
		return c;
	}

	private static PostActivity page(String id) {
		PostActivity a = Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("id", id)).setup().get();
		Backend.await(() -> rows(list(a)) > 0);
		return a;
	}

	private static CustomListView list(Activity a) {
		// The post page and the post list keep their lists under different ids.
		return a.findViewById(a instanceof PostActivity ? R.id.post_listview : R.id.posttitle_pulllistview);
	}

	private static int rows(ListView l) {
		// Returns -1 while no adapter is set, so a wait for rows above zero keeps waiting until
		// the first load.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int position) {
		// Builds a fresh view for the position, independent of layout and scrolling.
		return l.getAdapter().getView(position, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void loadMore(CustomListView l) { // taps the footer
		row(l, l.getAdapter().getCount() - 1).performClick();
	}

	private static void pull(CustomListView l) {
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// DOWN at y 10, moves every 50 px from 60 to 660, then UP at 700 after 800 ms: a pull down
		// that starts a refresh.
		for (int y = 60; y <= 700; y += 50) l.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	private static void choose(int item) {
		// Taps the numbered choice in the latest list dialog, such as album or camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Picks the album's images at these positions in the picker that from started; returns its result. */
	private static Intent pick(Activity from, int... positions) {
		PicbookActivity book = open(from, PicbookActivity.class);
		// The item id passed is the same as the position.
		for (int p : positions) ((GridView) book.findViewById(R.id.picbook_grid)).performItemClick(null, p, p);
		book.findViewById(R.id.title_right).performClick();
		// The confirm button must finish the picker with RESULT_OK; its result Intent goes back to
		// the caller through receiveResult.
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		return shadowOf(book).getResultIntent();
	}

	@Test
	public void postListShowsPostsRefreshesLoadsMoreAndOpensAPost() throws Exception {
		// Eleven posts, the last one newest, so the first page holds -10 down to -1.
		for (int i = 0; i < 11; i++) newPost(tag + "-" + i);
		PostListActivity list = forum(home()).get();
		CustomListView l = list(list);
		assertEquals(10, rows(l));
		View first = row(l, 1);
		assertEquals(tag + "-10", text(first, R.id.title_listone_tv));
		assertEquals("作者", text(first, R.id.title_listone_usename));
		// The date reads as four-digit year, month, day, hours and minutes.
		assertTrue(text(first, R.id.title_listone_mesdate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The reply count, zero for a new post.
		assertEquals("0", text(first, R.id.title_listone_mesno));

		loadMore(l);
		Backend.await(() -> rows(l) > 10);
		// The second page holds the eleventh and oldest post, -0, at position 11.
		assertEquals(tag + "-0", text(row(l, 11), R.id.title_listone_tv));

		// A reply to the top post and then a newer post, so after the refresh the replied post
		// sits at position 2 with a count of 1.
		reply(((PostList) l.getItemAtPosition(1)).getId(), "读者", "顶");
		newPost(tag + "-new");
		pull(l);
		Backend.await(() -> text(row(l, 1), R.id.title_listone_tv).equals(tag + "-new"));
		assertEquals("1", text(row(l, 2), R.id.title_listone_mesno));
		// A refresh keeps only the first page of ten.
		assertEquals(10, rows(l));

		l.performItemClick(row(l, 2), 2, 2);
		// The tapped post's id travels as the id extra.
		assertEquals(((PostList) l.getItemAtPosition(2)).getId(), next(list, PostActivity.class).getStringExtra("id"));
	}

	@Test
	public void postPageShowsThePostImagesNumberedSubRepliesAndLoadsMore() throws Exception {
		String id = newPost(tag, img(30), img(40));
		for (int i = 0; i < 11; i++) reply(id, "回帖人" + i, "回复" + i);
		// With limit 1, the detail's reply is 回复0, the first one sent; both sub-replies go under
		// it.
		String rid = new JSONObject(api("forum_article_detail", "id", id, "limit", "1"))
				.getJSONObject("data").getJSONArray("reply").getJSONObject(0).getString("id");
		for (int k = 1; k <= 2; k++)
			api("sub_reply", "forum_id", "19", "article_id", id, "parent", rid, "content", "楼中楼" + k, "uid", "0", "uname", "答", "upic", "noface");
		home();
		CustomListView l = list(page(id));
		assertEquals(11, rows(l)); // the post and ten replies
		View post = row(l, 1);
		assertEquals(tag, text(post, R.id.title_listone_title));
		GridView grid = post.findViewById(R.id.title_listone_gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second image opens the image dialog at page 1 of its pager.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.posttwo_grid_img).performClick();
		PostImageDialog d = (PostImageDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ViewGroup root = (ViewGroup) d.findViewById(android.R.id.content);
		// The pager is the first child of the first child of the dialog's content view.
		assertEquals(1, ((ViewPager) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getCurrentItem());

		View r0 = row(l, 2);
		assertEquals("回复0", text(r0, R.id.post_listone_text));
		ListView subs = r0.findViewById(R.id.post_listone_listview);
		assertEquals(2, subs.getAdapter().getCount());
		for (int k = 0; k < 2; k++) {
			// Sub-replies are numbered from 1.
			assertEquals((k + 1) + "", text(row(subs, k), R.id.posttwo_no));
			assertEquals("楼中楼" + (k + 1), text(row(subs, k), R.id.posttwo_reply_text));
		}
		loadMore(l);
		Backend.await(() -> rows(l) == 12);
		assertEquals("回复10", text(row(l, 12), R.id.post_listone_text));
		// Twelve rows (the post and eleven replies) and no footer, so no pages remain.
		assertEquals(0, l.getFooterViewsCount());
	}

	@Test
	public void replyIsSentAndShowsAfterTheRefresh() throws Exception {
		login();
		PostActivity a = page(newPost(tag));
		type(a, R.id.post_edit, "我也想知道");
		a.findViewById(R.id.post_btn).performClick();
		// Two rows: the post and the new reply, shown after the page refreshes.
		Backend.await(() -> rows(list(a)) == 2);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我也想知道", text(row(list(a), 2), R.id.post_listone_text));
		// The box is cleared after a successful send.
		assertEquals("", text(a, R.id.post_edit));
	}

	@Test
	public void replyToAReplyGoesUnderItAndTheBoxReturnsToThePostWhenTheKeyboardHides() throws Exception {
		String id = newPost(tag);
		reply(id, "豆豆爸爸", "我们家也是");
		login();
		home();
		PostActivity a = page(id);
		CustomListView l = list(a);
		EditText edit = a.findViewById(R.id.post_edit);
		// The reply button on a reply row points the box at that reply, and the hint names its
		// author.
		row(l, 2).findViewById(R.id.post_listone_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("回复豆豆爸爸", edit.getHint().toString());
		edit.setText("谢谢分享");
		a.findViewById(R.id.post_btn).performClick();
		// The sub-reply appears under reply row 2, while the row count stays at 2.
		Backend.await(() -> ((ListView) row(l, 2).findViewById(R.id.post_listone_listview)).getAdapter().getCount() == 1);
		ListView subs = row(l, 2).findViewById(R.id.post_listone_listview);
		assertEquals("谢谢分享", text(row(subs, 0), R.id.posttwo_reply_text));
		assertEquals("测试妈妈", text(row(subs, 0), R.id.posttwo_uname));
		assertEquals(2, rows(l));

		row(l, 2).findViewById(R.id.post_listone_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.findViewById(R.id.keyboardRelativeLayout);
		int w = root.getWidth(), h = root.getHeight();
		// Shrinking the root's height and then restoring it acts as the keyboard opening and
		// hiding. On the hide, the box goes back to replying to the post.
		root.layout(0, 0, w, h / 2); // the keyboard opens
		root.layout(0, 0, w, h); // and hides
		assertEquals("回复帖子", edit.getHint().toString());
	}

	@Test
	public void newPostWithAlbumAndCameraPhotosIsSentAndListed() throws Exception {
		login();
		ActivityController<PostListActivity> lc = forum(home());
		PostListActivity list = lc.get();
		CustomListView l = list(list);
		list.findViewById(R.id.title_right).performClick();
		// The list is sent to the background behind the new-post screen, so restart() later brings
		// it back to reload.
		lc.pause().stop();
		SendAPostActivity send = open(list, SendAPostActivity.class);
		GridView grid = send.findViewById(R.id.sendapost_gridview);

		send.findViewById(R.id.sendapost_btn1).performClick();
		choose(0); // 相册
		Intent req = shadowOf(send).peekNextStartedActivityForResult().intent;
		// With no image chosen yet, the album picker is asked for up to five.
		assertEquals(5, req.getIntExtra("allphoto", 0));
		// pick runs the picker from the Intent that send started and hands its result back.
		shadowOf(send).receiveResult(req, Activity.RESULT_OK, pick(send, 0, 1, 2, 3));
		assertEquals(4, grid.getAdapter().getCount());

		send.findViewById(R.id.sendapost_btn1).performClick();
		choose(1); // 相机
		Intent cam = shadowOf(send).getNextStartedActivity();
		// The camera is expected to write to the file named in EXTRA_OUTPUT, so the PNG is put
		// there before a result that carries no data.
		png(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 77); // the camera's photo
		shadowOf(send).receiveResult(cam, Activity.RESULT_OK, null);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(77, ((Bitmap) grid.getAdapter().getItem(4)).getWidth());

		Object dialog = ShadowAlertDialog.getLatestAlertDialog();
		send.findViewById(R.id.sendapost_btn1).performClick(); // a sixth is refused
		// The latest dialog is unchanged, so no choice dialog opened with five images in the grid.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		grid.performItemClick(null, 0, 0);
		choose(0); // 移除图片
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		choose(1); // 从相册选择更换图片
		req = shadowOf(send).peekNextStartedActivityForResult().intent;
		// Replacing one image asks for a single photo.
		assertEquals(1, req.getIntExtra("allphoto", 0));
		shadowOf(send).receiveResult(req, Activity.RESULT_OK, pick(send, 5));
		assertEquals(4, grid.getAdapter().getCount());
		// Album position 5, of width 66, takes the place of item 0, and the count stays 4.
		assertEquals(66, ((Bitmap) grid.getAdapter().getItem(0)).getWidth());

		type(send, R.id.sendapost_edit_title, tag);
		type(send, R.id.sendapost_edit_text, "带图的帖子");
		send.findViewById(R.id.title_right).performClick();
		// The form finishes once the backend accepts the post.
		Backend.await(send::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

		// Back in front, the list reloads with the new post first.
		lc.restart().start().resume();
		Backend.await(() -> text(row(l, 1), R.id.title_listone_tv).equals(tag));
		l.performItemClick(row(l, 1), 1, 1);
		CustomListView pl = list(open(list, PostActivity.class));
		Backend.await(() -> rows(pl) > 0);
		// All four images arrive with the post.
		assertEquals(4, ((GridView) row(pl, 1).findViewById(R.id.title_listone_gridView)).getAdapter().getCount());
	}

	@Test
	public void askDoctorOpensTheQuestionFormAndTheQuestionIsListed() throws Exception {
		login();
		// popno 6 makes MainActivity start AskDoctorActivity at once.
		next(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("popno", 6)).setup().get(), AskDoctorActivity.class);
		FirstPageActivity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		home.findViewById(R.id.firstpage_img_5).performClick();
		AskDoctorActivity ask = open(home, AskDoctorActivity.class);
		// Ask doctor finishes itself at once and starts the new-post form.
		assertTrue(ask.isFinishing());
		SendAPostActivity send = open(ask, SendAPostActivity.class);
		type(send, R.id.sendapost_edit_title, tag);
		type(send, R.id.sendapost_edit_text, "宝宝发烧38度要去医院吗？");
		send.findViewById(R.id.title_right).performClick();
		Backend.await(send::isFinishing);

		CustomListView l = list(forum(home).get());
		// The question shows at the top of the forum list under the logged-in name.
		assertEquals(tag, text(row(l, 1), R.id.title_listone_tv));
		assertEquals("测试妈妈", text(row(l, 1), R.id.title_listone_usename));
	}

	@Test
	public void emptyTextIsRefusedWithItsToast() throws Exception {
		login();
		PostActivity a = page(newPost(tag));
		// Sending with an empty box gives only a toast.
		a.findViewById(R.id.post_btn).performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

		SendAPostActivity send = Robolectric.buildActivity(SendAPostActivity.class).setup().get();
		send.findViewById(R.id.title_right).performClick();
		// The title is checked before the content.
		assertEquals("您的标题为空！", ShadowToast.getTextOfLatestToast());
		type(send, R.id.sendapost_edit_title, tag);
		send.findViewById(R.id.title_right).performClick();
		assertEquals("您的内容为空！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// Even after idling, the form is still open.
		assertFalse(send.isFinishing());
	}

	@Test
	public void loggedOutTheLoginPageOpensAndReturnsToTheScreen() throws Exception {
		FirstPageActivity home = home();
		PostListActivity list = forum(home).get();
		list.findViewById(R.id.title_right).performClick();
		// Logged out, a new post, a reply and ask doctor each open login with isotherpage true.
		assertTrue(next(list, LoginActivity.class).getBooleanExtra("isotherpage", false));

		PostActivity a = page(newPost(tag));
		type(a, R.id.post_edit, "想回复");
		a.findViewById(R.id.post_btn).performClick();
		assertTrue(next(a, LoginActivity.class).getBooleanExtra("isotherpage", false));

		home.findViewById(R.id.firstpage_img_5).performClick();
		AskDoctorActivity ask = open(home, AskDoctorActivity.class);
		assertTrue(next(ask, LoginActivity.class).getBooleanExtra("isotherpage", false));
	}

	@Test
	public void replyGoesToThePostsOwnForum() throws Exception {
		// A post in forum 20, not the forum 19 that newPost uses.
		api("forum_article_add", "forum_id", "20", "title", tag, "content", "正文", "uid", "0", "uname", "作者", "upic", "noface");
		String id = new JSONObject(api("forum_article_list", "forum_id", "20", "limit", "1")).getJSONArray("data")
				.getJSONObject(0).getString("id");
		login();
		PostActivity a = page(id);
		type(a, R.id.post_edit, "回复");
		// Inside this block every answer is status 1, and the returned list is searched for the
		// body the app sent.
		List<String> sent = Backend.answering("{\"status\":1}", () -> {
			a.findViewById(R.id.post_btn).performClick();
			Backend.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		});
		// The reply body starts with the post's own forum id 20 and its article id.
		assertTrue(sent.toString(), sent.stream().anyMatch(b -> b.startsWith("forum_id=20&article_id=" + id + "&")));
	}

	@Test
	public void refusedFirstLoadKeepsTheReloadPanelAndANewPostFillsTheList() throws Exception {
		List<ActivityController<?>> c = new ArrayList<ActivityController<?>>();
		String failed = "网络不给力，请点击重新加载";
		Backend.answering("{\"status\":0}", () -> {
			c.add(Robolectric.buildActivity(PostListActivity.class).setup());
			c.add(Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("id", "1")).setup());
			// Both screens are refused. The list keeps its reload panel, and the post page shows
			// post_lin_all and hides post_relative_all.
			Backend.await(() -> text(c.get(0).get(), R.id.loading_tv).equals(failed) && text(c.get(1).get(), R.id.loading_tv).equals(failed));
		});
		Activity list = c.get(0).get(), post = c.get(1).get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, post.findViewById(R.id.post_lin_all).getVisibility());
		assertEquals(View.GONE, post.findViewById(R.id.post_relative_all).getVisibility());

		PostListActivity.issendapostupdate = true; // back from a new post
		// With the flag set, resuming reloads the list against an answering backend, and the panel
		// hides.
		c.get(0).pause().resume();
		Backend.await(() -> rows(list(list)) > 0);
		assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void failedFirstLoadOffersAReloadOnTap() throws Exception {
		PostListActivity[] l = new PostListActivity[1];
		Backend.offline(() -> {
			l[0] = Robolectric.buildActivity(PostListActivity.class).setup().get();
			Backend.await(() -> text(l[0], R.id.loading_tv).equals("网络不给力，请点击重新加载"));
		});
		PostListActivity list = l[0];
		// Tapping the panel reloads the list.
		list.findViewById(R.id.loading).performClick();
		Backend.await(() -> rows(list(list)) > 0);
	}
}
