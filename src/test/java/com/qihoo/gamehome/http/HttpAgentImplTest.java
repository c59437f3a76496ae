/*
 * Checks RetryTask's retry loop through a counting subclass, HttpAgentImpl.fetch against the app
 * store server that StandIns routes the JVM's proxy to, and readString's handling of a leading
 * HTML comment.
 */
package com.qihoo.gamehome.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import standin.AppStoreServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HttpAgentImplTest {

	/** Counts its calls; valid from the given attempt on, or never when 0; throws when asked. */
	private static class Attempts extends RetryTask {
		/**
		 * Number of work calls made so far; isValid reads it instead of the result.
		 */
		int works;
		int cleanups;
		/**
		 * 0 means no attempt is ever valid.
		 */
		final int validFrom;
		final boolean failing;

		Attempts(int validFrom, boolean failing) {
			this.validFrom = validFrom;
			this.failing = failing;
		}

		@Override
		public Object work(Object... args) {
			works++;
			if (failing) {
				throw new IllegalStateException("down");
			}
			return "attempt " + works;
		}

		@Override
		public boolean isValid(Object result) {
			return validFrom > 0 && works >= validFrom;
		}

		@Override
		public void cleanup() {
			cleanups++;
		}
	}

	@Test
	public void aTaskIsTriedThreeTimesAtMostAndCleanedUpAfterEach() {
		Attempts second = new Attempts(2, false);
		// Valid on the second attempt gives that attempt's result after two cleanups, so cleanup
		// runs after every attempt, the valid one included.
		assertEquals("attempt 2", second.runWithRetry());
		assertEquals(2, second.cleanups);

		Attempts never = new Attempts(0, false);
		// With no valid attempt, the third attempt's result is still returned, after three works
		// and three cleanups.
		assertEquals("attempt 3", never.runWithRetry());
		assertEquals(3, never.works);
		assertEquals(3, never.cleanups);

		Attempts throwing = new Attempts(1, true);
		// An attempt that throws every time gives null, still after three cleanups.
		assertNull(throwing.runWithRetry());
		assertEquals(3, throwing.cleanups);
	}

	@Test
	public void aFailingStatisticsRequestIsSentThreeTimes() throws Exception {
		AppStoreServer server = StandIns.appStore();
		// The nanoTime query makes the URL unique, so the server's shared request log counts only
		// this test's calls.
		String url = "http://www.stats.example/missing.php?p=" + System.nanoTime();
		String answer = HttpAgentImpl.getInstance().fetch(url);
		// A failed request answers with errno -1 and the HTTP status as errmsg instead of
		// throwing.
		assertEquals("{\"errno\":\"-1\",\"errmsg\":\"404\"}", answer);
		assertEquals(3, server.requests().stream().filter(url::equals).count());
	}

	@Test
	public void aBodyBehindAnHtmlCommentStartsAtItsFirstBrace() throws Exception {
		HttpAgentImpl agent = (HttpAgentImpl) HttpAgentImpl.getInstance();
		// Text before the first brace is dropped only behind a leading comment; "plain {}" keeps
		// its prefix.
		assertEquals("{\"errno\":0}", agent.readString(new ByteArrayInputStream("<!-- cdn 7 -->{\"errno\":0}".getBytes())));
		assertEquals("plain {}", agent.readString(new ByteArrayInputStream("plain {}".getBytes())));
	}
}
