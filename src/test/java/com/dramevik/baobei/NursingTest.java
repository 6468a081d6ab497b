/*
 * Robolectric tests of NursingActivity, reached through home tile 3: its tab strip and fragment
 * pager, each fragment's CustomListView, and the NursingWebViewActivity article page with its
 * share panel and collect entry. Helpers find the tab views and lists, and drive touches: a footer
 * tap loads the next page, a downward drag refreshes, and a held press asks to delete. setUp
 * starts the backend and clears what Platform recorded as shared. Backend.offline and
 * Backend.answering run a block with no backend or with one that gives a fixed answer.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

/**
 * Nursing (home tile 3), the article page, sharing and collecting, against the backend stand-in
 * (newsinfo.tsv: 12 articles; archives.tsv tid 1: 2 top items, 12 articles).
 */
@RunWith(RobolectricTestRunner.class)
public class NursingTest {

    @Before
    public void setUp() {
        Backend.start();
        Platform.clearShared();
    }

    /** Home tile 3, as the user opens it. */
    private static NursingActivity openNursing() {
        // MainActivity is built first; the tile then starts NursingActivity, which is built from
        // that intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        FirstPageActivity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        home.findViewById(R.id.firstpage_img_3).performClick();
        return Robolectric.buildActivity(NursingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static View tab(Activity a, int i) {
        // The tabs are, in order, the children of the first child of act_nursin_scroll.
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.act_nursin_scroll)).getChildAt(0)).getChildAt(i);
    }

    private static View page(NursingActivity a, int i) {
        // getView is null until the fragment has its view, which loaded waits for.
        return a.fragments.get(i).getView();
    }

    private static CustomListView list(NursingActivity a, int i) {
        return (CustomListView) page(a, i).findViewById(R.id.babnsing_listview);
    }

    /** The list of page i once its first load has come in. */
    private static CustomListView loaded(NursingActivity a, int i) {
        Backend.await(() -> page(a, i) != null && list(a, i).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the rows are laid out
        return list(a, i);
    }

    /** Rows of the app's adapter (the list's own header and footer left out). */
    private static int rows(ListView l) {
        // E.g. a count of 12 with one header and one footer gives 10 rows.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static String title(ListView l, int position) {
        // Builds a fresh row through the list's adapter, so positions count the header (title(l,
        // 1) is the first article) and the row need not be on screen.
        View row = l.getAdapter().getView(position, null, l);
        return ((TextView) row.findViewById(R.id.nursing_listone_mid_title)).getText().toString();
    }

    private static View shown(ListView l, int position) {
        // Children are indexed from the first visible position, so only rows on screen can be
        // found.
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    private static void tapFooter(ListView l) {
        // The last adapter position is the footer, whose view is clicked directly.
        l.getAdapter().getView(l.getCount() - 1, null, l).performClick();
    }

    /** A pull-to-refresh drag from the top of the list. */
    private static void pull(ListView l) {
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves go through y = 60, 110, … 560, then the finger lifts at 600, each event 1 ms per
        // pixel after the down.
        for (int y = 60; y <= 600; y += 50) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 601, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** A finger held on the row past the long-press time, then lifted. */
    private static void longPress(ListView l, int position) {
        View row = shown(l, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper by a second passes the long-press timeout that the down queued, so
        // the long click fires before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        l.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The article page that the activity started. */
    private static NursingWebViewActivity article(Activity from) {
        // Takes the queued start off the shadow and builds the article page from it.
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(NursingWebViewActivity.class, i).setup().get();
    }

    private static String title(NursingWebViewActivity w) {
        // The title comes from the NursingDao in the "bundle" extra, not from the page itself.
        return ((NursingDao) w.getIntent().getParcelableExtra("bundle")).getTitle();
    }

    private static String loadedUrl(Activity w, int webId) {
        return shadowOf((WebView) w.findViewById(webId)).getLastLoadedUrl();
    }

    /** The entry of the share panel labelled text. */
    private static View entry(View root, String text) {
        // Searches depth first and returns the parent of the first TextView with exactly that
        // text, or null when there is none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = entry(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View panelEntry(NursingWebViewActivity w, String label) {
        // title_right shows the panel as a dialog, and the search runs in its decor view.
        w.findViewById(R.id.title_right).performClick();
        return entry(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    private static NursingWebViewActivity firstLatestArticle() {
        NursingActivity a = openNursing();
        // Position 1 is the first article, after the list header.
        loaded(a, 0).performItemClick(null, 1, 0);
        return article(a);
    }

    /**
     * The five tabs carry their titles, a tab click moves the pager, and a page change selects its
     * tab.
     */
    @Test
    public void tabsAndPagerKeepInStep() {
        NursingActivity a = openNursing();
        ViewPager pager = (ViewPager) a.findViewById(R.id.act_nursin_viewPager);
        String[] titles = { "最近更新", "婴儿护理", "哺乳喂养", "宝宝营养", "成长发育" };
        assertEquals(5, ((ViewGroup) tab(a, 0).getParent()).getChildCount());
        for (int i = 0; i < 5; i++)
            assertEquals(titles[i], ((TextView) tab(a, i)).getText().toString());
        loaded(a, 0);
        tab(a, 3).performClick();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1); // where a swipe ends
        // The tab follows the pager as well, not only the reverse.
        assertTrue(tab(a, 1).isSelected());
        assertFalse(tab(a, 3).isSelected());
    }

    /**
     * The latest list shows 10 of the 12 articles, loads the other 2 from the footer, and a pull
     * goes back to the first page.
     */
    @Test
    public void latestListLoadsMoreAndRefreshes() {
        NursingActivity a = openNursing();
        CustomListView l = loaded(a, 0);
        assertEquals(10, rows(l));
        assertEquals("夏季防蚊小常识", title(l, 1));
        tapFooter(l);
        // The second page brings the last 2, fewer than 10, so the footer goes away.
        Backend.await(() -> rows(l) == 12);
        assertEquals("换尿布的小技巧", title(l, 12));
        assertEquals(0, l.getFooterViewsCount()); // a short page: no more pages
        pull(l);
        // Refreshing drops back to the first page of 10 and brings the footer back.
        Backend.await(() -> rows(l) == 10 && l.getFooterViewsCount() == 1);
    }

    /**
     * A category tab loads only when it is shown, with the top items in a carousel row above its
     * articles.
     */
    @Test
    public void categoryTabLoadsWhenShownWithCarouselAndList() {
        NursingActivity a = openNursing();
        loaded(a, 0);
        tab(a, 1).performClick(); // 婴儿护理, tid 1
        CustomListView l = loaded(a, 1);
        // The next category is built beside it but not asked for until shown.
        assertEquals(View.VISIBLE, page(a, 2).findViewById(R.id.loading).getVisibility());
        View carousel = shown(l, 1);
        TextView caption = (TextView) carousel.findViewById(R.id.nursing_listone_text2);
        ViewGroup dots = (ViewGroup) carousel.findViewById(R.id.nursing_listone_circlePageIndicator);
        assertEquals("婴儿护理专题", caption.getText().toString());
        // tid 1 has 2 top items, so there are two dots.
        assertEquals(2, dots.getChildCount());
        ((ViewPager) carousel.findViewById(R.id.nursing_listone_viewPager)).setCurrentItem(2);
        assertEquals("新手爸妈必读", caption.getText().toString());
        // Dot 1 now has the selected colour and dot 0 the other one.
        assertEquals(0xFF4CAF50, ((ColorDrawable) dots.getChildAt(1).getBackground()).getColor());
        assertEquals(0xFFBDBDBD, ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor());
        assertEquals(11, rows(l)); // the carousel and 10 articles
        // Position 2, after the header and the carousel row, is the first article.
        assertEquals("婴儿护理（1）", title(l, 2));
        tapFooter(l);
        // 12 articles: the second page adds 2, giving 13 rows and no footer.
        Backend.await(() -> rows(l) == 13 && l.getFooterViewsCount() == 0);
        pull(l);
        Backend.await(() -> rows(l) == 11 && l.getFooterViewsCount() == 1);

        tab(a, 4).performClick(); // 成长发育, tid 4
        CustomListView last = loaded(a, 4);
        assertEquals("成长发育专题", ((TextView) shown(last, 1).findViewById(R.id.nursing_listone_text2)).getText().toString());
        assertEquals("成长发育（1）", title(last, 2));
    }

    /**
     * A row in the latest list, a row in a category and a carousel image each open the article
     * page with the article's own url.
     */
    @Test
    public void rowAndCarouselOpenTheArticlePage() {
        NursingActivity a = openNursing();
        // Position 2 is the second latest article.
        loaded(a, 0).performItemClick(null, 2, 0);
        NursingWebViewActivity w = article(a);
        assertEquals("宝宝睡眠时间参考", title(w));
        assertEquals("http://files.example/html/2.html", loadedUrl(w, R.id.onlcon_web));

        tab(a, 1).performClick();
        CustomListView l = loaded(a, 1);
        // Position 3 in a category list is its second article, after the header and the carousel
        // row.
        l.performItemClick(null, 3, 0);
        w = article(a);
        assertEquals("婴儿护理（2）", title(w));
        assertEquals("http://files.example/html/2.html", loadedUrl(w, R.id.onlcon_web));

        ViewPager carousel = (ViewPager) shown(l, 1).findViewById(R.id.nursing_listone_viewPager);
        View image = null;
        // Among the carousel's children, the clickable one tagged with the second top item's image
        // is the one clicked.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View c = carousel.getChildAt(i);
            if (c.hasOnClickListeners() && "http://server.example/img/2.png".equals(c.getTag())) {
                image = c;
            }
        }
        image.performClick();
        w = article(a);
        assertEquals("新手爸妈必读", title(w));
        assertEquals("http://files.example/html/2.html", loadedUrl(w, R.id.onlcon_web));
    }

    /**
     * Choosing a platform in the share panel closes it and passes the article's title, text, url
     * and image to that platform.
     */
    @Test
    public void shareHandsTheArticleToThePlatform() {
        NursingWebViewActivity w = firstLatestArticle();
        View weibo = panelEntry(w, "新浪微博");
        Dialog panel = ShadowDialog.getLatestDialog();
        View root = panel.getWindow().getDecorView();
        assertNotNull(entry(root, "QQ"));
        assertNotNull(entry(root, "收藏"));
        weibo.performClick();
        assertFalse(panel.isShowing());
        Platform.ShareParams p = Platform.getLastShared("SinaWeibo");
        assertEquals("夏季防蚊小常识", p.getTitle());
        assertEquals("夏季防蚊小常识\nhttp://files.example/html/1.html", p.getText());
        assertEquals("http://files.example/html/1.html", p.getUrl());
        assertEquals("http://media.example/images/ic_launcher.png", p.getImageUrl());
    }

    /**
     * An article collected twice is listed twice, opens from the list, and is deleted one copy at
     * a time, both in the more tab and in the person centre.
     */
    @Test
    public void collectedArticleIsListedOpensAndIsDeleted() {
        NursingWebViewActivity w = firstLatestArticle();
        // Collecting the same article again is also accepted with the success toast.
        for (int n = 0; n < 2; n++) {
            panelEntry(w, "收藏").performClick();
            assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // The more tab's 我的收藏.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_rela1).performClick();
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        ListView l = (ListView) mine.findViewById(R.id.listview_all_pulllistview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Both collects are stored, so duplicates are not merged.
        assertEquals(2, l.getCount());
        assertEquals("夏季防蚊小常识", title(l, 0));
        l.performItemClick(null, 0, 0);
        Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("http://files.example/html/1.html", loadedUrl(web, R.id.webpage_web));
        // The long press asks to delete; confirming removes one copy and leaves 1.
        longPress(l, 0);
        confirm();
        assertEquals(1, l.getCount());
        // The long press does not also start the article.
        assertNull(shadowOf(mine).getNextStartedActivity());

        // The person centre's 我的收藏 tab, reached from settings when logged in.
        more.getSharedPreferences("logmes", Context.MODE_PRIVATE).edit().putBoolean("islog", true)
                .putString("uid", "1001").putString("uname", "u" + System.nanoTime()).commit();
        // With logmes marked as logged in, setting's first row starts the person centre.
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.setting_rela1).performClick();
        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        // percen_rb3 shows the third fragment, the collections list.
        pc.findViewById(R.id.percen_rb3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView fl = (ListView) pc.fragments.get(2).getView().findViewById(R.id.dowanw_pulllistview);
        // The copy left in the more tab's list shows here too, so both screens read the same
        // store.
        assertEquals(1, rows(fl));
        assertEquals("夏季防蚊小常识", title(fl, 1));
        fl.performItemClick(null, 1, 0);
        assertEquals("http://files.example/html/1.html", loadedUrl(article(pc), R.id.onlcon_web));
        longPress(fl, 1);
        assertNull(shadowOf(pc).getNextStartedActivity()); // the question only, no article under it
        confirm();
        assertEquals(0, rows(fl));
    }

    /**
     * With no backend both first loads fail and show the reload text; tapping the loading panel
     * once the backend is back loads them.
     */
    @Test
    public void failedFirstLoadOffersTapToReload() throws Exception {
        NursingActivity[] n = new NursingActivity[1];
        Backend.offline(() -> { // no backend
            n[0] = openNursing();
            Backend.await(() -> page(n[0], 0) != null && failed(n[0], 0));
            tab(n[0], 1).performClick();
            Backend.await(() -> failed(n[0], 1));
        });
        NursingActivity a = n[0];
        // A tap on the loading panel asks for the page again.
        page(a, 0).findViewById(R.id.loading).performClick();
        page(a, 1).findViewById(R.id.loading).performClick();
        assertEquals(10, rows(loaded(a, 0)));
        // Tab 1 has the carousel row plus 10 articles.
        assertEquals(11, rows(loaded(a, 1)));
        assertEquals(View.GONE, page(a, 1).findViewById(R.id.loading).getVisibility());
    }

    /** Opens nursing and its tab 1 with the proxy at a backend that answers every request with answer. */
    private static NursingActivity answered(String answer) throws Exception {
        NursingActivity[] a = new NursingActivity[1];
        Backend.answering(answer, () -> {
            a[0] = openNursing();
            Backend.await(() -> page(a[0], 0) != null && failed(a[0], 0)); // the latest list reads a data array
            tab(a[0], 1).performClick();
            // Depending on the answer, tab 1 either fails or gets an adapter, so the wait accepts
            // both.
            Backend.await(() -> failed(a[0], 1) || list(a[0], 1).getAdapter() != null);
        });
        return a[0];
    }

    /**
     * An answer with status 0 counts as a failure for both lists, and both keep the reload panel.
     */
    @Test
    public void refusedFirstLoadKeepsTheReloadPanel() throws Exception {
        NursingActivity a = answered("{\"status\":0}");
        assertTrue(failed(a, 1));
        for (int i = 0; i < 2; i++)
            assertEquals(View.VISIBLE, page(a, i).findViewById(R.id.loading).getVisibility());
    }

    /**
     * An empty top list still leaves the carousel row, and the articles follow it.
     */
    @Test
    public void categoryWithoutCarouselEntriesShowsItsArticles() throws Exception {
        CustomListView l = loaded(answered("{\"status\":1,\"data\":{\"top\":[],\"list\":[{\"id\":\"9\","
                + "\"title\":\"无图\",\"litpic\":\"\",\"description\":\"\",\"url\":\"\"}]}}"), 1);
        assertEquals(2, rows(l)); // the empty carousel and the article
        assertEquals("无图", title(l, 2));
    }

    /** 确定 on the question. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets anything that the positive button posted to the main looper run before the counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A page counts as failed when loading_tv shows the reload prompt.
     */
    private static boolean failed(NursingActivity a, int i) {
        return "网络不给力，请点击重新加载".equals(((TextView) page(a, i).findViewById(R.id.loading_tv)).getText().toString());
    }
}
