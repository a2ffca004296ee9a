/*
 * Checks the parsers in XMLDataHandle and DoRemoteResult on raw reply strings that split at "||"
 * into a status and a payload, and does one round trip through SharedPreferencesHelper. Status 0
 * means success, and its JSON payload is mapped onto domain beans. A nonzero status, an empty
 * status, or a reply with no separator yields null. getErrorInfo returns the message, or a fixed
 * server-error text when there is no separator.
 */
package com.rensanex.cpp.cp.ap.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensanex.cpp.cp.ap.domain.Comment;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.NewsListForPager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import com.rensanex.cpp.cp.ap.AppTestRunner;

/** Replies of the form "status||payload" as the backend sends them, and the settings helper beside it. */
@RunWith(AppTestRunner.class)
public class XMLDataHandleTest {

	@Test
	public void successReplyIsMappedOntoTheBeans() throws Exception {
		User user = XMLDataHandle.getUser("0||{\"userId\":7,\"name\":\"ann\",\"nickName\":\"A\"}");
		assertEquals(7, user.getUserId());
		assertEquals("A", user.getNickName());

		NewsListForPager page = XMLDataHandle.getNews("0||{\"pager\":{\"pageSize\":60,\"currentPage\":1},"
				+ "\"newslist\":[{\"newsId\":3,\"colId\":5,\"title\":\"t\",\"releaseTime\":\"2015-03-07 10:00:00\"}]}");
		assertEquals(3, page.getNewslist().get(0).getNewsId());
		// TimeFormatHelper splits a release time into parts, and element 0 for the date 2015-03-07
		// is "3".
		assertEquals("3", TimeFormatHelper.DateFromString(page.getNewslist().get(0).getReleaseTime())[0]);

		List<Comment> comments = XMLDataHandle.getComments("0||{\"commentList\":[{\"nickName\":\"n\",\"comments\":\"c\","
				+ "\"updatetime\":\"2015-03-07 10:00:00\",\"headIcon\":\"h.png\",\"userId\":2,\"id\":9}]}");
		assertEquals(9, comments.get(0).getId());
		// getResult trims the payload, so " 2.5 " becomes "2.5".
		assertEquals("2.5", XMLDataHandle.getResult("0|| 2.5 "));
		// doResult returns the status and the payload as two strings and keeps the inner space.
		assertArrayEquals(new String[] { "0", "sid 1" }, DoRemoteResult.doResult("0||sid 1"));
		assertNull(XMLDataHandle.getErrorInfo("0||ok"));
	}

	@Test
	public void errorStatusGivesNullAndTheMessage() throws Exception {
		assertNull(XMLDataHandle.getUser("1||no such user"));
		// getResult gives null for a nonzero status, even when the payload itself would parse.
		assertNull(XMLDataHandle.getResult("1||2.5"));
		assertEquals("no such user", XMLDataHandle.getErrorInfo("1||no such user"));
		assertArrayEquals(new String[] { "1", "no such user" }, DoRemoteResult.doResult("1||no such user"));
	}

	@Test
	public void replyWithoutSeparatorIsAServerError() throws Exception {
		assertNull(XMLDataHandle.getUser("{\"userId\":7}"));
		// An empty status before the separator also counts as a failure.
		assertNull(XMLDataHandle.getNews("||{}"));
		// Without a separator, getErrorInfo falls back to the fixed text, and doResult gives null
		// for such a reply and for null input.
		assertEquals("server error!", XMLDataHandle.getErrorInfo("Bad Gateway"));
		assertNull(DoRemoteResult.doResult("Bad Gateway"));
		assertNull(DoRemoteResult.doResult(null));
		assertNull(XMLDataHandle.getQuestionResult("Bad Gateway"));
		assertNull(XMLDataHandle.getQuestions("Bad Gateway"));
		assertNull(XMLDataHandle.getAnswers("Bad Gateway"));
		assertNull(XMLDataHandle.getPreTicket("Bad Gateway"));
		assertNull(XMLDataHandle.getAnswerResult("Bad Gateway"));
	}

	@Test
	public void successWithAnEmptyPayload() throws Exception {
		// An empty success payload is an empty string to getResult but null to getUser, which has
		// no JSON to map.
		assertEquals("", XMLDataHandle.getResult("0||"));
		assertNull(XMLDataHandle.getUser("0||"));
		assertArrayEquals(new String[] { "0", "" }, DoRemoteResult.doResult("0||"));
	}

	@Test
	public void commonSettingsAreSavedAndFound() {
		// Settings are saved as text with a declared type and read back typed, so "false" saved as
		// Boolean reads as false.
		SharedPreferencesHelper settings = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
		assertFalse(settings.containsKey("sound"));
		assertTrue(settings.SaveCommonPreferenceSettings("sound", Enums.PreferenceType.Boolean, "false"));
		assertTrue(settings.containsKey("sound"));
		assertFalse(settings.getPreferenceValueOfBoolean("sound"));
	}
}
