/*
 * Drives the disease and vaccine screens in Robolectric against a local HTTP backend. Each test
 * builds an activity from the Intent the previous screen started, taps its views, and waits with
 * Backend.await until the asynchronous loads change the lists. Comments are seeded through the
 * backend's HTTP API under a per-instance tag, so a run can find its own rows among those left by
 * earlier runs. In every list, position 0 is the header, 1 the intro row and 2 onward the loaded
 * items, with a load-more footer at the end while more pages remain. The http.proxyPort property
 * routes the requests, and it is reset after each test.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.utility.Utility;
import com.dramevik.baobei.vaccine.VaccineActivity;
import com.dramevik.baobei.vaccine.VaccineDescribeActivity;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Common diseases, the disease page, vaccines and vaccine comments, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseTest {
	private static final String MENINGITIS = "急性脑膜炎"; // 12 articles in stubs/server/data/thinkinfo.tsv
	/**
	 * Unique per test instance through nanoTime, so content sent in one run can be told apart from
	 * rows an earlier run left on the backend.
	 */
	private final String tag = "c" + System.nanoTime();

	@Before
	public void setUp() {
		// Started before each test; restoreProxy calls start() again only to read its port.
		Backend.start();
	}

	@After
	public void restoreProxy() {
		// System properties outlive a test. After
		// failedFirstLoadOffersLoadMoreThatFetchesTheFirstPage points http.proxyPort at a closed
		// port, this puts it back on the backend's port. That test also calls it directly before
		// reloading.
		System.setProperty("http.proxyPort", String.valueOf(Backend.start().port()));
	}

	private static Intent next(Activity a) {
		// Removes and returns the oldest Intent the activity started, or null when none is left.
		// Each call consumes one Intent, so one that is checked twice must be kept in a variable.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Rows after the list header and the intro row, without the load-more footer. */
	private static int rows(CustomListView list) {
		// The 2 covers the header at 0 and the intro at 1. Ten articles plus header, intro and
		// footer give a count of 13, so 10 rows; with only the header and intro in, the result is
		// 0.
		return list.getAdapter().getCount() - 2 - list.getFooterViewsCount();
	}

	private static String text(CustomListView list, int position, int id) {
		// Inflates a fresh view for the position rather than reading a laid-out child, so it works
		// for positions off screen, such as 13 in a twelve-article list.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The load-more footer once it offers loading again, else null. */
	private static View idleFooter(CustomListView list) {
		ListAdapter a = list.getAdapter();
		// The list drops its footer once no pages remain, so a count of zero means there is
		// nothing more to load.
		if (list.getFooterViewsCount() == 0) {
			return null;
		}
		// The footer is the adapter's last position. Its label tells an idle footer from one that
		// is loading, and only the idle label returns the view.
		View footer = a.getView(a.getCount() - 1, null, list);
		return ((TextView) footer.findViewById(R.id.clv_foot_text)).getText().equals("点击加载更多") ? footer : null;
	}

	/** A comment on the backend for a vaccine page (article_id "9" + vaccine number). */
	private static void comment(String articleId, String content) throws Exception {
		// The body is written without form encoding, so content must hold only characters that
		// need none; tags are a letter plus digits and hyphens. For example, "92" targets 卡介苗,
		// which is names[1] in the vaccine test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/plus/api/api.php?dopost=recommand")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("article_id=" + articleId + "&uid=1&uname=u&upic=&content=" + content).getBytes("UTF-8"));
		}
		// Checks that the backend took the comment before any screen opens, so a later wait cannot
		// fail for want of data.
		assertEquals(200, c.getResponseCode());
	}

	private static void logIn(Context c, boolean in) {
		// With in false, the user fields are still written and only islog is false. commit()
		// writes synchronously, so the next click already sees the change.
		c.getSharedPreferences("logmes", Context.MODE_PRIVATE).edit().putBoolean("islog", in).putString("uid", "7")
				.putString("uname", "妈妈7").putString("face", "").commit();
	}

	private static CustomListView diseaseList(DiseasesTextActivity page, int tab) {
		// A pager fragment has no view until the pager creates it, so this waits before it looks
		// up the list by tab index.
		Backend.await(() -> page.fragments.get(tab).getView() != null);
		return (CustomListView) page.fragments.get(tab).getView().findViewById(R.id.dowanw_pulllistview);
	}

	/** The vaccine list, opened from the toolbox tab. */
	private static VaccineActivity vaccines() {
		// MainActivity is set up first and then dropped. The box tab is built on its own, and the
		// Intent from its first tile is replayed to build the vaccine list.
		Robolectric.buildActivity(MainActivity.class).setup();
		BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();
		box.findViewById(R.id.box_rela1).performClick();
		return Robolectric.buildActivity(VaccineActivity.class, next(box)).setup().get();
	}

	private static VaccineDescribeActivity vaccinePage(int entry) {
		VaccineActivity vaccines = vaccines();
		// entry is a view id in the vaccine list, such as R.id.vacc_tv12; the click starts the
		// Intent that builds the description page.
		vaccines.findViewById(entry).performClick();
		return Robolectric.buildActivity(VaccineDescribeActivity.class, next(vaccines)).setup().get();
	}

	@Test
	public void diseaseTabsShowTheirNamesAndNamesOpenTheirPages() {
		Robolectric.buildActivity(MainActivity.class).setup();
		FirstPageActivity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		home.findViewById(R.id.firstpage_img_1).performClick();
		DiseasesActivity diseases = Robolectric.buildActivity(DiseasesActivity.class, next(home)).setup().get();
		GridView grid = (GridView) diseases.findViewById(R.id.ComDis_GridView);
		int[] tabs = { R.id.ComDis_1_lin, R.id.ComDis_2_lin, R.id.ComDis_3_lin, R.id.ComDis_4_lin,
				R.id.ComDis_5_lin, R.id.ComDis_6_lin, R.id.ComDis_7_lin, R.id.ComDis_8_lin };
		int[] labels = { R.id.ComDis_1_tv, R.id.ComDis_2_tv, R.id.ComDis_3_tv, R.id.ComDis_4_tv,
				R.id.ComDis_5_tv, R.id.ComDis_6_tv, R.id.ComDis_7_tv, R.id.ComDis_8_tv };
		int orange = diseases.getResources().getColor(R.color.text_orange);
		// Tabs are chosen out of order, so each choice follows a different earlier tab. The colour
		// check shows that choosing tab k turns only label k orange and resets the label chosen
		// before.
		for (int k : new int[] { 0, 3, 1, 6, 2, 4, 7, 5 }) {
			diseases.findViewById(tabs[k]).performClick();
			List<String> names = Data.getdiseases(k);
			// The grid adapter is swapped for each tab, so its count must equal the names
			// Data.getdiseases returns for that index.
			assertEquals(names.size(), grid.getAdapter().getCount());
			for (int p = 0; p < names.size(); p++) {
				assertEquals(names.get(p), ((TextView) grid.getAdapter().getView(p, null, grid)).getText().toString());
			}
			for (int t = 0; t < 8; t++) {
				int color = ((TextView) diseases.findViewById(labels[t])).getCurrentTextColor();
				assertEquals("tab " + t + " after " + k, t == k, color == orange);
			}
			// Tapping the last name must start a page whose title extra is that name; next()
			// consumes the Intent, so the next round starts clean.
			grid.performItemClick(null, names.size() - 1, 0);
			assertEquals(names.get(names.size() - 1), next(diseases).getStringExtra("title"));
		}

		AutoCompleteTextView search = (AutoCompleteTextView) diseases.findViewById(R.id.ComDis_edit_autoCom);
		search.setText("幽门");
		// Filtering the suggestions runs through the main looper, so the popup only shows after
		// idling; the typed text matches exactly one disease.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(search.isPopupShowing());
		assertEquals(1, search.getAdapter().getCount());
		search.setListSelection(0);
		// Completing the only suggestion opens that disease's page, just as a grid tap does.
		search.performCompletion();
		assertEquals("幽门螺杆菌", next(diseases).getStringExtra("title"));
	}

	@Test
	public void diseasePageShowsEachPartsIntroAndArticles() {
		DiseasesActivity diseases = Robolectric.buildActivity(DiseasesActivity.class).setup().get();
		((GridView) diseases.findViewById(R.id.ComDis_GridView)).performItemClick(null, 8, 0); // "  急性\n脑膜炎"
		// Position 8 of the first tab is the meningitis entry. Its label has spaces and a line
		// break, yet the page title equals MENINGITIS without them.
		DiseasesTextActivity page = Robolectric.buildActivity(DiseasesTextActivity.class, next(diseases)).setup().get();
		assertEquals(MENINGITIS, ((TextView) page.findViewById(R.id.distext_title)).getText().toString());
		ViewPager pager = (ViewPager) page.findViewById(R.id.distext_viewpager);
		int[] radios = { R.id.distext_rb1, R.id.distext_rb2, R.id.distext_rb3 };
		int[] lines = { R.id.distext_rb2_titleck1, R.id.distext_rb2_titleck2, R.id.distext_rb2_titleck3 };
		// Tabs are visited in the order 1, 2, 0, so tab 0, the first one shown, is also reached by
		// a click. Each radio moves the pager to its index and shows only its own underline.
		for (int tab : new int[] { 1, 2, 0 }) {
			page.findViewById(radios[tab]).performClick();
			assertEquals(tab, pager.getCurrentItem());
			for (int t = 0; t < 3; t++) {
				assertEquals(t == tab, page.findViewById(lines[t]).getVisibility() == View.VISIBLE);
			}
			CustomListView list = diseaseList(page, tab);
			// Data.getdiseasespath counts tabs from 1, hence tab + 1. The intro text from that
			// asset fills position 1.
			String intro = Utility.getAssetsString(page, Data.getdiseasespath(MENINGITIS, tab + 1));
			assertTrue(intro.length() > 10);
			assertEquals(intro, text(list, 1, R.id.discom_listone_top_tv));
			// Each tab lists the same first article, so position 2 holds the same title on all
			// three.
			Backend.await(() -> rows(list) >= 10);
			assertEquals("认识急性脑膜炎", text(list, 2, R.id.discom_listone_top_tv));
		}
		// load-more: the last two of twelve, in order, then no more pages
		CustomListView list = diseaseList(page, 0);
		// By now the first page of ten is in; the tap on the idle footer fetches the other two of
		// the twelve.
		Backend.await(() -> idleFooter(list) != null);
		idleFooter(list).performClick();
		// Twelve rows and no footer together show that the short second page ended paging.
		Backend.await(() -> rows(list) == 12 && list.getFooterViewsCount() == 0);
		// Rows start at position 2, so position 3 is the second article and 13 the twelfth.
		assertEquals("脑膜炎的早期信号", text(list, 3, R.id.discom_listone_top_tv));
		assertEquals("怎样预防脑膜炎", text(list, 13, R.id.discom_listone_top_tv));

		// Position 2 is the first article. Its NursingDao travels in the bundle extra, and the
		// title extra is the disease, not the article.
		list.performItemClick(null, 2, 0);
		Intent article = next(page);
		assertEquals(NursingWebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(MENINGITIS, article.getStringExtra("title"));
		NursingDao dao = article.getParcelableExtra("bundle");
		assertEquals("131", dao.getId());
		// The picture comes back prefixed with Data.firstUrl, while the page URL is on a host of
		// its own.
		assertEquals(Data.firstUrl + "/img/4.png", dao.getLitpic());
		assertEquals("http://files.example/html/2.html", dao.getUrl());
	}

	@Test
	public void vaccineEntriesOpenTheirPagesWithIntroAndComments() throws Exception {
		String[][] names = { { "乙肝疫苗", "yigan" }, { "卡介苗", "kajie" }, { "小儿麻痹疫苗", "xiaoermabi" },
				{ "百白破疫苗", "baibaipo" }, { "流脑疫苗", "liunao" } };
		for (int v = 0; v < 5; v++) {
			// One comment for each vaccine 1 to 5, with content tag plus the index v, so the
			// newest comment on each page is known.
			comment("9" + (v + 1), tag + v);
		}
		for (int n = 0; n < 10; n++) {
			// These are tag-0 up to tag-9, so tag-9 is the newest for 92 and tag1, sent above, the
			// oldest.
			comment("92", tag + "-" + n); // 卡介苗: eleven of ours, newest first
		}
		int[] entries = { R.id.vacc_tv1, R.id.vacc_tv2, R.id.vacc_tv3, R.id.vacc_tv4, R.id.vacc_tv5, R.id.vacc_tv6,
				R.id.vacc_tv7, R.id.vacc_tv8, R.id.vacc_tv9, R.id.vacc_tv10, R.id.vacc_tv11, R.id.vacc_tv12 };
		VaccineActivity shown = vaccines();
		VaccineDescribeActivity page, kajie = null;
		// Twelve entries share five pages. Each entry's label starts with one of the names, and v,
		// found from the page title, picks the intro asset and the expected newest comment.
		for (int entry : entries) {
			shown.findViewById(entry).performClick();
			page = Robolectric.buildActivity(VaccineDescribeActivity.class, next(shown)).setup().get();
			String title = ((TextView) page.findViewById(R.id.vacdes_title)).getText().toString();
			assertTrue(title, ((TextView) shown.findViewById(entry)).getText().toString().startsWith(title));
			int v = 0;
			while (!names[v][0].equals(title)) {
				v++;
			}
			CustomListView list = (CustomListView) page.findViewById(R.id.vacdes_listview);
			// The intro row at position 1 builds its title line from the vaccine name and reads
			// its text from vaccine/<asset>.txt.
			assertEquals("关于孩子" + title + "大家都怎么说", text(list, 1, R.id.discom_listone_top_title));
			assertEquals(Utility.getAssetsString(page, "vaccine/" + names[v][1] + ".txt"),
					text(list, 1, R.id.discom_listone_top_tv));
			String newest = v == 1 ? tag + "-9" : tag + v;
			// Waits until the first comment row at position 2 holds this run's newest comment for
			// that vaccine, because earlier runs may have left comments too.
			Backend.await(() -> rows(list) > 0 && text(list, 2, R.id.title_comdis_tv).equals(newest));
			if (v == 1) {
				kajie = page;
			}
		}
		// 卡介苗's page: load-more brings the eleventh; a pull refreshes the first page
		CustomListView list = (CustomListView) kajie.findViewById(R.id.vacdes_listview);
		Backend.await(() -> idleFooter(list) != null);
		// Only ten rows show before load-more, although eleven exist, so a page holds ten.
		assertEquals(10, rows(list));
		idleFooter(list).performClick();
		Backend.await(() -> rows(list) >= 11);
		// The eleventh and oldest, tag1, lands at position 12: header, intro, then ten rows at
		// positions 2 to 11.
		assertEquals(tag + "1", text(list, 12, R.id.title_comdis_tv));

		comment("92", tag + "-new");
		long t = SystemClock.uptimeMillis();
		// The drag runs from y 10 down to 600 in 50-pixel moves (60, 110, up to 560) and releases
		// at 600, a pull that starts a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 601, MotionEvent.ACTION_UP, 100, 600, 0));
		// After the refresh, position 2 is the new comment and tag-9 follows. The count falls back
		// to one page of ten, so the load-more page is dropped.
		Backend.await(() -> text(list, 2, R.id.title_comdis_tv).equals(tag + "-new"));
		assertEquals(tag + "-9", text(list, 3, R.id.title_comdis_tv));
		assertEquals(10, rows(list));
	}

	@Test
	public void loggedInCommentIsSentAndShownFirst() throws Exception {
		comment("95", tag + "old");
		// This page shows the comments of article 95, where tag old was sent.
		VaccineDescribeActivity page = vaccinePage(R.id.vacc_tv12);
		logIn(page, true);
		CustomListView list = (CustomListView) page.findViewById(R.id.vacdes_listview);
		Backend.await(() -> rows(list) > 0 && text(list, 2, R.id.title_comdis_tv).equals(tag + "old"));
		EditText edit = (EditText) page.findViewById(R.id.vacdes_edit);
		// The line break is typed too. The row shown afterwards joins the two parts, so line
		// breaks are dropped from the comment.
		edit.setText("打完没发烧\n" + tag);
		page.findViewById(R.id.vacdes_btn).performClick();
		// A progress dialog shows while the comment is sent and is dismissed once the comment is
		// in.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Backend.await(() -> text(list, 2, R.id.title_comdis_tv).equals("打完没发烧" + tag));
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		// The user name comes from the logmes preferences that logIn wrote.
		assertEquals("妈妈7", text(list, 2, R.id.listone_comdis_usename));
		assertEquals(tag + "old", text(list, 3, R.id.title_comdis_tv));
		assertEquals("", edit.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commentIsRefusedLoggedOutOrEmpty() {
		VaccineDescribeActivity page = vaccinePage(R.id.vacc_tv1);
		EditText edit = (EditText) page.findViewById(R.id.vacdes_edit);
		View send = page.findViewById(R.id.vacdes_btn);
		// Logged out, a non-empty comment opens login with isotherpage true instead of posting.
		logIn(page, false);
		edit.setText("好");
		send.performClick();
		Intent login = next(page);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isotherpage", false));

		logIn(page, true);
		// Text made only of carriage returns and line feeds counts as empty: a toast shows, with
		// no dialog and no new screen.
		edit.setText("\r\n\n");
		send.performClick();
		assertEquals("您的内容为空！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(next(page));
	}

	@Test
	public void failedFirstLoadOffersLoadMoreThatFetchesTheFirstPage() throws Exception {
		// Seeded while the proxy still points at the backend.
		comment("93", tag);
		// Port 0 takes any free port. Closing the socket at the end of the try leaves a port
		// nothing listens on, so requests through the proxy are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		DiseasesTextActivity disease = Robolectric.buildActivity(DiseasesTextActivity.class,
				new Intent().putExtra("title", MENINGITIS)).setup().get();
		VaccineDescribeActivity vaccine = Robolectric.buildActivity(VaccineDescribeActivity.class,
				new Intent().putExtra("title", "小儿麻痹疫苗")).setup().get();
		CustomListView articles = diseaseList(disease, 0);
		CustomListView comments = (CustomListView) vaccine.findViewById(R.id.vacdes_listview);
		// A failed first load leaves the header and the local intro but no rows, and the footer
		// offers loading.
		Backend.await(() -> idleFooter(articles) != null && idleFooter(comments) != null);
		assertEquals(0, rows(articles));
		assertEquals(0, rows(comments));
		assertEquals(Utility.getAssetsString(disease, Data.getdiseasespath(MENINGITIS, 1)),
				text(articles, 1, R.id.discom_listone_top_tv));
		assertEquals(Utility.getAssetsString(vaccine, "vaccine/xiaoermabi.txt"),
				text(comments, 1, R.id.discom_listone_top_tv));

		// With the proxy back, tapping the footer fetches the first page (articles from position
		// 2), not a second one.
		restoreProxy();
		idleFooter(articles).performClick();
		idleFooter(comments).performClick();
		Backend.await(() -> rows(articles) >= 10 && rows(comments) > 0);
		assertEquals("认识急性脑膜炎", text(articles, 2, R.id.discom_listone_top_tv));
		assertEquals(tag, text(comments, 2, R.id.title_comdis_tv));
	}
}
