/*
 * Robolectric tests that drive the account screens by clicking their views, then check the
 * "logmes" preferences, toasts, started intents and list rows. Each test makes a fresh account
 * through the registration form, so tests share no users. Results that arrive later are checked
 * through conditions handed to Backend.await. Helpers build each screen with
 * Robolectric.buildActivity, fill its fields and press its buttons, and list checks count rows
 * without the pull header and the load-more footer.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.PostList;
import com.dramevik.baobei.dao.collectionBean;
import com.dramevik.baobei.dao.mediaBean;
import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.baobei.personcenter.RegisteredActivity;
import com.dramevik.baobei.picmoreselect.CropImageActivity;
import com.dramevik.baobei.post.PostActivity;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, third-party login, the person centre and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		Backend.start();
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void registerLogsTheNewAccountInAndShowsThePersonCentre() {
		String acc = account();
		PersonCenterActivity pc = person(register(acc, "secret1"));
		// Registration alone leaves the user logged in: the flag and the account name are written
		// without a separate login.
		assertTrue(prefs().getBoolean("islog", false));
		assertEquals(acc, prefs().getString("uname", null));
		assertEquals(acc, ((TextView) pc.findViewById(R.id.percen_user_name)).getText().toString());
	}

	@Test
	public void logInOpensThePersonCentreOrReturnsToTheCaller() {
		String acc = account();
		register(acc, "secret1");
		String uid = prefs().getString("uid", null);
		// Clearing the preferences logs out, so the uid seen after the login can only have come
		// from the backend.
		prefs().edit().clear().commit();
		LoginActivity login = login(new Intent(), acc, "secret1");
		// The login finishes and, without isotherpage, starts the person centre.
		Backend.await(login::isFinishing);
		started(PersonCenterActivity.class, shadowOf(login).getNextStartedActivity());
		assertEquals(uid, prefs().getString("uid", null));
		prefs().edit().clear().commit();
		// With isotherpage the login returns to its caller: it finishes but starts nothing.
		login = login(new Intent().putExtra("isotherpage", true), acc, "secret1");
		Backend.await(login::isFinishing);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(prefs().getBoolean("islog", false));
	}

	@Test
	public void thirdPartyLoginRegistersANewAccountThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The third-party login button; the first time, the platform user is unknown to the
		// backend and gets registered.
		login.findViewById(R.id.log_img_sina).performClick();
		Backend.await(login::isFinishing);
		started(PersonCenterActivity.class, shadowOf(login).getNextStartedActivity());
		String token = ShareSDK.getPlatform("SinaWeibo").getDb().getToken();
		// The stored userid is the last ten characters of the platform token.
		assertEquals(token.substring(token.length() - 10), prefs().getString("userid", null));
		assertEquals("", prefs().getString("face", null)); // written by the registration
		String uid = prefs().getString("uid", null);
		// Cleared again, so the second tap must log in through the backend with the now-known
		// account.
		prefs().edit().clear().commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.log_img_sina).performClick();
		Backend.await(login::isFinishing);
		assertEquals(uid, prefs().getString("uid", null));
		assertEquals("noface", prefs().getString("face", null)); // written by the login
	}

	@Test
	public void personCentreRenamesChangesTheAvatarFromAlbumAndCameraAndLogsOut() throws IOException {
		String acc = account();
		PersonCenterActivity pc = person(register(acc, "secret1"));
		TextView name = pc.findViewById(R.id.percen_user_name);
		ImageView avatar = pc.findViewById(R.id.percen_user_img);
		// Tapping the name opens a dialog whose view is the EditText; its positive button sends
		// the new name.
		name.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("新名字");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.await(() -> "新名字".equals(name.getText().toString()));
		assertEquals("新名字", prefs().getString("uname", null));

		avatar.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		// Choosing the album starts ACTION_PICK for a result; the result delivered below points at
		// row 1 of the external images uri.
		Intent pick = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		MediaStoreStandIn.install();
		MediaStoreStandIn.album.add(image(new File(pc.getCacheDir(), "album.png")).getPath());
		shadowOf(pc).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		String face1 = cropAndUpload(pc, avatar);

		avatar.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相机
		Intent shot = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		image(new File(MediaStoreStandIn.scanned)); // the camera writes the picture
		shadowOf(pc).receiveResult(shot, Activity.RESULT_OK, null);
		String face2 = cropAndUpload(pc, avatar);
		// The album upload and the camera upload must each give a new face value.
		assertNotEquals(face1, face2);

		pc.findViewById(R.id.title_right).performClick(); // 退出登录
		// Logging out finishes the screen and clears the login flag and the uid.
		assertTrue(pc.isFinishing());
		assertFalse(prefs().getBoolean("islog", true));
		assertNull(prefs().getString("uid", null));
		// the backend kept the new name (not the login id) and the last avatar
		Backend.await(login(new Intent().putExtra("isotherpage", true), acc, "secret1")::isFinishing);
		assertEquals("新名字", prefs().getString("uname", null));
		assertEquals(face2, prefs().getString("face", null));
		// A new person centre loads the stored avatar; 300 is the width the crop produces, as
		// cropAndUpload also checks.
		ImageView shown = person(new Intent()).findViewById(R.id.percen_user_img);
		Backend.await(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 300);
	}

	@Test
	public void tabsShowMyPostsAndRepliesWithRefreshLoadMoreAndOpenThemAndCollectionsAndDownloads()
			throws IOException {
		register(account(), "secret1");
		String uid = prefs().getString("uid", null);
		// Eleven posts and eleven replies: one full page of ten plus one row left for load-more.
		for (int i = 0; i < 11; i++) {
			api("forum_article_add&title=p" + i + "&uid=" + uid);
			api("forum_reply&article_id=1&content=r" + i + "&uid=" + uid); // to the first seed post
		}
		// A collection and a download are saved straight into the local database, so those tabs
		// need no backend.
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		new collectionBean().saveCollection(db, "收藏的文章", "/img/1.png", "d", "/html/1.html");
		new mediaBean().savePath(db, "下载的歌", "/x.mp3", "03:00", "/img/1.png");
		PersonCenterActivity pc = person(new Intent());

		// Tab 0 lists the user's posts as the backend returns them.
		ListView posts = list(pc, 0, R.id.percen_rb1);
		pagesAndRefresh(posts, "forum_article_add&title=p11&uid=" + uid, R.id.title_listone_tv, "p11");
		Intent open = openFirst(pc, posts);
		// Position 0 is the list header, so position 1 is the newest post.
		assertEquals(((PostList) posts.getItemAtPosition(1)).getId(), open.getStringExtra("id"));
		assertEquals("p11", open.getStringExtra("title"));

		ListView replies = list(pc, 1, R.id.percen_rb2);
		pagesAndRefresh(replies, "forum_reply&article_id=1&content=r11&uid=" + uid, R.id.title_listone_text, "r11");
		// A reply row opens the post it answered, seed post 1.
		assertEquals("1", openFirst(pc, replies).getStringExtra("id"));

		// Collections and downloads come from the local rows saved above.
		ListView collections = list(pc, 2, R.id.percen_rb3);
		assertEquals("收藏的文章", text(collections, R.id.nursing_listone_mid_title));
		ListView downloads = list(pc, 3, R.id.percen_rb4);
		assertEquals("下载的歌", text(downloads, R.id.listone_media_title));
		assertEquals(View.VISIBLE, pc.findViewById(R.id.percen_rb4_titleck).getVisibility());
	}

	@Test
	public void failedRenameLetsThePersonCentreGoAndAnAlbumPickWithNoRowIsRefused() throws IOException {
		PersonCenterActivity pc = person(register(account(), "secret1"));
		Backend.offline(() -> {
			// Inside Backend.offline the rename cannot reach the backend and has to end in the
			// failure toast.
			pc.findViewById(R.id.percen_user_name).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("新名字");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Backend.await(() -> "修改昵称失败！".equals(ShadowToast.getTextOfLatestToast()));
		});
		// The progress dialog shown during the rename must be dismissed after the failure too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 昵称上传中...

		MediaStoreStandIn.install(); // the album has no such picture
		pc.findViewById(R.id.percen_user_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		Intent pick = shadowOf(pc).getNextStartedActivityForResult().intent;
		shadowOf(pc).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9")));
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		// Drains every intent started for a result and checks that none of them opens the crop
		// screen.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(pc).getNextStartedActivityForResult()) != null;) {
			assertFalse(String.valueOf(r.intent.getComponent()).contains("CropImageActivity"));
		}
	}

	@Test
	public void myPostsAndRepliesOfferTapToReloadWhenTheFirstAnswerIsNotOk() throws IOException {
		register(account(), "secret1");
		String uid = prefs().getString("uid", null);
		api("forum_article_add&title=p&uid=" + uid);
		api("forum_reply&article_id=1&content=r&uid=" + uid);
		PersonCenterActivity[] pc = new PersonCenterActivity[1];
		// While every answer is {"status":0}, both tabs are created (the second by checking its
		// button) and must show the retry text.
		Backend.answering("{\"status\":0}", () -> {
			pc[0] = person(new Intent());
			pc[0].findViewById(R.id.percen_rb2).performClick();
			Backend.await(() -> failed(pc[0], 0) && failed(pc[0], 1));
		});
		for (int tab = 0; tab < 2; tab++) {
			// Each tab fragment's view holds a loading view that doubles as the retry control.
			View page = pc[0].fragments.get(tab).getView();
			assertEquals(View.VISIBLE, page.findViewById(R.id.loading).getVisibility()); // over the list
			// Tapping the retry view reloads with the normal answers, which hold the single post
			// or reply made above.
			page.findViewById(R.id.loading).performClick();
			ListView list = page.findViewById(R.id.dowanw_pulllistview);
			Backend.await(() -> rows(list) == 1);
			assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
		}
	}

	@Test
	public void registerRefusesTakenAccountShortOrUnconfirmedPasswordAndLongAccount() {
		String acc = account();
		register(acc, "secret1");
		// Five characters are refused; the form needs six or more.
		submit(acc, "12345", "12345");
		assertEquals("请输入长度超过5位数的密码", ShadowToast.getTextOfLatestToast());
		submit(acc, "secret1", "secret2");
		assertEquals("您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// Seven characters are over the six-character account limit.
		submit("abcdefg", "secret1", "secret1");
		assertEquals("请输入6个字以内的账号", ShadowToast.getTextOfLatestToast());
		RegisteredActivity reg = submit(acc, "secret9", "secret9");
		// The form checks pass, so the taken name can only be reported by the backend.
		Backend.await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		// A taken account keeps the form open.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		String acc = account();
		register(acc, "secret1");
		prefs().edit().clear().commit();
		login(new Intent(), "", "secret1");
		assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
		login(new Intent(), acc, "");
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		LoginActivity login = login(new Intent(), acc, "wrong1");
		// The wrong password gets past the form checks and is refused by the backend; no login
		// flag is written.
		Backend.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("islog", false));
	}

	/** A new account of at most six characters. */
	private static String account() {
		// 60466176 is 36^5, so the remainder has at most five base-36 digits, and with the u
		// prefix the account is at most six characters, the most the registration form takes.
		return "u" + Long.toString(System.nanoTime() % 60466176L, 36);
	}

	private static Intent started(Class<?> screen, Intent intent) {
		// Fails unless the intent targets exactly that class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("logmes", Context.MODE_PRIVATE);
	}

	/** Login page → 注册 → the form filled and sent. */
	private static RegisteredActivity submit(String acc, String pwd, String confirm) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// log_btn1 opens the registration screen; its intent is replayed into a new
		// RegisteredActivity.
		login.findViewById(R.id.log_btn1).performClick();
		RegisteredActivity reg = Robolectric
				.buildActivity(RegisteredActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) reg.findViewById(R.id.reg_edit_1)).setText(acc);
		((EditText) reg.findViewById(R.id.reg_edit_2)).setText(pwd);
		((EditText) reg.findViewById(R.id.reg_edit_3)).setText(confirm);
		reg.findViewById(R.id.reg_btn1).performClick();
		return reg;
	}

	/** Registers through the app; the intent it starts (the person centre). */
	private static Intent register(String acc, String pwd) {
		RegisteredActivity reg = submit(acc, pwd, pwd);
		// Registration ends with the form finishing and the person centre started.
		Backend.await(reg::isFinishing);
		return started(PersonCenterActivity.class, shadowOf(reg).getNextStartedActivity());
	}

	private static LoginActivity login(Intent intent, String acc, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.log_edit_1)).setText(acc);
		((EditText) login.findViewById(R.id.log_edit_2)).setText(pwd);
		login.findViewById(R.id.log_btn2).performClick();
		return login;
	}

	private static PersonCenterActivity person(Intent intent) {
		// setup runs the activity through create, start and resume, so its views are ready.
		return Robolectric.buildActivity(PersonCenterActivity.class, intent).setup().get();
	}

	/** A 500 x 300 picture at f, as the album or the camera leaves it. */
	private static File image(File f) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			// 500x300, so the crop has to change the size: afterwards the avatar is 300 wide.
			Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** CropImageActivity as the person centre started it, 确定, and the upload; the new face url. */
	private static String cropAndUpload(PersonCenterActivity pc, ImageView avatar) {
		ShadowActivity.IntentForResult crop = shadowOf(pc).getNextStartedActivityForResult();
		started(CropImageActivity.class, crop.intent);
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		c.findViewById(R.id.title_right).performClick();
		// The toast count before the result, so the wait below ends on a new toast rather than an
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		// Hands the crop screen's own result code and data back to the person centre, as the
		// system would.
		shadowOf(pc).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(300, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		Backend.await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		return prefs().getString("face", null);
	}

	/** A backend call that makes test data (posts and replies of the user). */
	private static void api(String query) throws IOException {
		// Opening the stream sends the request; the answer body is not read.
		new URL("http://api.babyforum.example/plus/api/api.php?dopost=" + query).openStream().close();
	}

	/** Checks the tab's radio button; the list of its fragment once the first page is in. */
	private static ListView list(PersonCenterActivity pc, int tab, int button) {
		pc.findViewById(button).performClick();
		Fragment f = pc.fragments.get(tab);
		// Waits until the fragment has a view and its list holds at least one row, because the
		// first page arrives later.
		Backend.await(() -> f.getView() != null && rows(f.getView().findViewById(R.id.dowanw_pulllistview)) > 0);
		return f.getView().findViewById(R.id.dowanw_pulllistview);
	}

	private static boolean failed(PersonCenterActivity pc, int tab) {
		View page = pc.fragments.get(tab).getView();
		// The retry text on a tab's loading label marks a failed first load.
		return page != null && "网络不给力，请点击重新加载"
				.equals(((TextView) page.findViewById(R.id.loading_tv)).getText().toString());
	}

	private static int rows(ListView list) {
		// Rows without the header and footer: 12 entries with one of each give 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Ten rows, load-more brings the eleventh and ends; after a new item a pull refreshes page 0. */
	private static void pagesAndRefresh(ListView list, String newItem, int textId, String newest)
			throws IOException {
		assertEquals(10, rows(list));
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // the load-more footer
		// The footer goes away once the eleventh row shows there is no more to load.
		Backend.await(() -> rows(list) == 11 && list.getFooterViewsCount() == 0);
		api(newItem);
		long t = SystemClock.uptimeMillis();
		// Thirteen events at y = 10, 60, ..., 610: the first is DOWN, the last is UP and all
		// others are MOVE, each timed t + y, so the gesture spans 600ms.
		for (int y = 10; y <= 610; y += 50) { // a pull down from the top of the list
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 610 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
		}
		// The refresh reloads page 0 only, so the list returns to ten rows with the newest item
		// first.
		Backend.await(() -> rows(list) == 10 && newest.equals(text(list, textId)));
		assertEquals(1, list.getFooterViewsCount()); // load-more is on again
	}

	/** The text in the first row's view of that id. */
	private static String text(ListView list, int id) {
		// Position 1 skips the pull header at position 0.
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(id)).getText().toString();
	}

	/** Taps the first row; the intent that opens its post. */
	private static Intent openFirst(PersonCenterActivity pc, ListView list) {
		// Row position 1, the first item after the header, with id 0.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		return started(PostActivity.class, shadowOf(pc).getNextStartedActivity());
	}
}
