/*
 * Checks that when BaobeiApplication.load binds the same ImageView twice, the later binding wins.
 * A row rebound to "noface" before its first image arrives keeps its new placeholder, while a row
 * bound once gets the image. A local server holds every response until the release latch opens, so
 * the test can rebind first and let the bytes through afterwards. stopServer also opens the latch,
 * so a failing test never leaves handler threads waiting the full ten seconds.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dramevik.yuandongbaby.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaobeiApplication.load as the list adapters use it, with rows that get recycled. */
@RunWith(RobolectricTestRunner.class)
public class BaobeiApplicationTest {

	/**
	 * A one-shot gate shared by the handler and the test; once it is counted down, every later
	 * request is answered at once.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		File data = new File(System.getProperty("stubserver.data", "stubs/server/data"));
		// The served bytes are a real PNG, so decoding yields a drawable distinct from the
		// placeholder.
		final byte[] png = Files.readAllBytes(new File(data, "img/1.png").toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					// The image comes only when the test lets it.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				exchange.sendResponseHeaders(200, png.length);
				OutputStream out = exchange.getResponseBody();
				out.write(png);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	@Test
	public void rowGivenAnotherItemKeepsItsPlaceholderWhenTheOldImageComes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/avatar.png";
		ImageView recycled = new ImageView(app);
		ImageView kept = new ImageView(app);
		// Both rows load the same URL with the same placeholder; the checks below compare drawable
		// object identity only.
		BaobeiApplication.load(recycled, url, R.drawable.default_bg);
		BaobeiApplication.load(kept, url, R.drawable.default_bg);
		Drawable keptPlaceholder = kept.getDrawable();

		// Before the image is there, the recycled row is bound to a user without an avatar.
		BaobeiApplication.load(recycled, "noface", R.drawable.personcenter_nophoto);
		Drawable recycledPlaceholder = recycled.getDrawable();
		// The gate opens only after the rebinding, so the response for the old URL arrives when
		// recycled already shows its new placeholder.
		release.countDown();

		long end = System.currentTimeMillis() + 10000;
		// Polls for up to ten seconds, idling the main looper so the loader's posted result is
		// applied, and stops as soon as kept shows a new drawable.
		while (kept.getDrawable() == keptPlaceholder && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotSame(keptPlaceholder, kept.getDrawable());
		// recycled must still hold the exact placeholder object set for "noface", not the image
		// that came for its earlier URL.
		assertSame(recycledPlaceholder, recycled.getDrawable());
	}
}
