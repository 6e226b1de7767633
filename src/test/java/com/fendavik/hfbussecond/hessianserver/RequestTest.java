/*
 * Checks, under Robolectric, how Request.queryFirst delivers an IRequest's outcome. Noted makes a
 * GjcxService call and records each callback in order. It tags any callback that runs off the main
 * looper, so one list comparison checks both which callbacks ran and on which thread. Its await
 * polls for up to about 10 seconds, idling the main looper each time so posted callbacks run, and
 * stops once the last entry is not "loading". The first and last tests go through queryFirst, one
 * to a path on TestServer and one to a silent local socket; the middle test calls doCall directly.
 * Each server test calls TestServer.start() before building its request.
 */
package com.fendavik.hfbussecond.hessianserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caucho.hessian.client.HessianProxyFactory;
import com.fendavik.hfbussecond.HFBusSecondApp;
import com.fendavik.hfbussecond.TestServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Request runs doCall on a worker and routes its result back on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	/**
	 * The Robolectric application, cast so the tests can use its Hessian factory and class loader.
	 */
	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();
	/**
	 * Used only for its serviceUrl, the base that the first test appends a service name to.
	 */
	private final RequestImpl urls = new RequestImpl(app) {};

	/** Calls a GjcxService at url and notes each callback, marking any that runs off the main looper. */
	private static class Noted implements IRequest {
		/**
		 * Synchronized because a callback tagged as off the main looper is added from another
		 * thread while the test thread reads the list in await.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		final HessianProxyFactory factory;
		final String url;

		Noted(HessianProxyFactory factory, String url) {
			this.factory = factory;
			this.url = url;
		}

		/**
		 * Returns a failure instead of throwing it, so the tests see how Request routes a returned
		 * exception.
		 */
		public Object doCall() {
			try {
				return ((GjcxService) factory.create(GjcxService.class, url)).getBuslineDetail("1路");
			} catch (Exception e) {
				return e;
			}
		}

		public void doLoading() {
			note("loading");
		}

		public void doComplete(Object result) {
			// A Map is noted as plain "complete"; any other result is appended, so an unexpected
			// value shows in the failed assertion.
			note(result instanceof Map ? "complete" : "complete " + result);
		}

		public void doError(Exception e) {
			note("error");
		}

		public void doTimeout() {
			note("timeout");
		}

		void note(String call) {
			// The suffix makes a callback that ran on the wrong thread fail the equality checks.
			calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off the main looper");
		}

		List<String> await() throws InterruptedException {
			// Up to 500 rounds of 20 ms, about 10 s. An empty list or a trailing "loading" means
			// the outcome hasn't arrived yet.
			for (int i = 0; i < 500 && (calls.isEmpty() || calls.get(calls.size() - 1).equals("loading")); i++) {
				Thread.sleep(20);
				// Runs whatever has been posted to the main looper so far, which is how the
				// main-looper callbacks reach calls.
				shadowOf(Looper.getMainLooper()).idle();
			}
			return calls;
		}
	}

	@Test
	public void returnedExceptionGoesToDoErrorWithoutLoading() throws Exception {
		TestServer.start();
		Noted r = new Noted(app.getHessianFactory(), urls.serviceUrl + "noSuchService");
		new Request().queryFirst(r);
		// Exactly one entry, so doLoading must not have been noted either.
		assertEquals(List.of("error"), r.await());
	}

	@Test
	public void aRequestWithItsOwnLoadingMessageReachesTheServer() throws Exception {
		TestServer.start();
		RequestImpl r = new RequestImpl(app, "正在查询线路...") {
			@Override
			public Object doCall() {
				try {
					return ((GjcxService) factory.create(GjcxService.class, url_gjcx2, app.getClassLoader())).getBuslineDetail("1路");
				} catch (Exception e) {
					return e;
				}
			}
		};
		// Called on the test thread, not through Request, so only the server round trip with this
		// request's factory and url_gjcx2 is checked.
		assertTrue(r.doCall() instanceof Map);
	}

	@Test
	public void readTimeoutGoesToDoTimeout() throws Exception {
		// Port 0 lets the system pick a free port. The socket never accepts or answers, so the
		// connection waits in the backlog and no reply comes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			HessianProxyFactory factory = new HessianProxyFactory();
			// 200 ms, so the read times out well inside await's 10 s.
			factory.setReadTimeout(200);
			Noted r = new Noted(factory, "http://127.0.0.1:" + silent.getLocalPort() + "/");
			new Request().queryFirst(r);
			assertEquals(List.of("timeout"), r.await());
		}
	}
}
