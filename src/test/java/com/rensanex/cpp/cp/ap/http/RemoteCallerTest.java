/*
 * Makes backend calls the way the screens do, against one LocalServer that is reset before each
 * test, so users, scores, comments and used codes don't carry over. Replies are read through
 * DoRemoteResult.doResult, where "0" in the first element means success and "1" means refusal,
 * with a message in the second. Error replies must come back as null, false or text, and a closed
 * port must raise XmcException.
 */
package com.rensanex.cpp.cp.ap.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rensanex.cpp.cp.ap.domain.Comment;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.server.LocalServer;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.wxapi.WeChatAccessToken;

import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.rensanex.cpp.cp.ap.AppTestRunner;

/** The backend calls the screens make, against the local server (seed users: zhangsan/123456 and others). */
@RunWith(AppTestRunner.class)
public class RemoteCallerTest {
	/**
	 * Started once for the class; the unreachable-server test points app.server at it again when
	 * it ends.
	 */
	private static LocalServer server;

	@BeforeClass
	public static void startServer() {
		server = LocalServer.start();
	}

	@Before
	public void freshState() {
		server.reset();
	}

	private static String[] login(String name, String password) throws XmcException {
		// The password is sent as its MD5 hash. On success the second element is the session used
		// by later calls.
		return DoRemoteResult.doResult(RemoteCaller.Login(name, Encrypt.toMD5(password)));
	}

	private static User register(String name, String password) throws XmcException {
		User user = new User();
		user.setName(name);
		user.setPassword(password);
		user.setNickName("n" + name);
		// Registration must succeed. The user is then fetched with a fresh session, so it carries
		// the id the server gave it.
		assertEquals("0", DoRemoteResult.doResult(RemoteCaller.RegisterUser(user))[0]);
		return RemoteCaller.GetUser(login(name, password)[1], name);
	}

	@Test
	public void registerThenLogInAndAWrongPasswordIsRefused() throws Exception {
		User user = register("newcomer", "pw1");
		assertEquals("nnewcomer", user.getNickName());
		assertEquals(0, RemoteCaller.GetUserInfo(login("newcomer", "pw1")[1], user.getUserId()).getCoins());

		String[] refused = login("newcomer", "wrong");
		assertEquals("1", refused[0]);
		assertFalse(refused[1].isEmpty());
		User again = new User();
		again.setName("newcomer");
		again.setPassword("other");
		assertEquals("1", DoRemoteResult.doResult(RemoteCaller.RegisterUser(again))[0]);
	}

	@Test
	public void aColumnIsPagedNewestFirst() throws Exception {
		int hot = 0;
		for (com.rensanex.cpp.cp.ap.domain.Column c : RemoteCaller.GetColumns()) {
			hot = "正在上映".equals(c.getCnname()) ? c.getColId() : hot;
		}
		// Pages of two: pages 1 and 2 are both full, page 1 ends no later in release time than
		// page 2 begins, and page 3 is empty, so this column holds exactly four films.
		List<News> first = RemoteCaller.GetNews(hot, "releasetime", new Pager(2, 1)).getNewslist();
		List<News> second = RemoteCaller.GetNews(hot, "releasetime", new Pager(2, 2)).getNewslist();
		assertEquals(2, first.size());
		assertEquals(2, second.size());
		assertTrue(first.get(1).getReleaseTime().compareTo(second.get(0).getReleaseTime()) >= 0);
		assertNotEquals(first.get(0).getNewsId(), second.get(0).getNewsId());
		assertTrue(RemoteCaller.GetNews(hot, "releasetime", new Pager(2, 3)).getNewslist().isEmpty());
	}

	/** As GameScoreActivity submits: a token over the user, score, column, film and a fresh game id. */
	private static String[] submit(User user, int score) throws XmcException {
		// The token is the MD5 of a plain string join. For example, user 7 scoring 800 hashes
		// "7800" + "1" + "1" + uuid, which is "780011" followed by the uuid.
		String uuid = UUID.randomUUID().toString();
		return DoRemoteResult.doResult(RemoteCaller.AddScore(-1, user.getUserId(), user.getNickName(), score, 0, "2015-04-20 10:00:00",
				1, 1, "星海远征", Encrypt.toMD5(user.getUserId() + "" + score + 1 + 1 + uuid), uuid));
	}

	@Test
	public void aNewBestScoreChangesTheRankAndALowerOneDoesNot() throws Exception {
		User user = register("gamer", "pw");
		assertNull(RemoteCaller.GetScore(user.getUserId(), 1));
		assertEquals("0", submit(user, 800)[0]);
		int rank = RemoteCaller.GetScore(user.getUserId(), 1).getRank();

		assertEquals("0", submit(user, 5000)[0]);
		assertEquals(1, RemoteCaller.GetScore(user.getUserId(), 1).getRank());
		// The first score ranked below first place; 5000 takes rank 1 and heads the leaderboard
		// page.
		assertTrue(rank > 1);
		assertEquals(user.getUserId(), RemoteCaller.GetScores(-1, 1, -1, new Pager(10, 1)).getTopssList().get(0).getUserId());

		// A lower score is refused with "1", and the stored best and its rank stay as they were.
		assertEquals("1", submit(user, 100)[0]);
		assertEquals(5000, RemoteCaller.GetScore(user.getUserId(), 1).getScore());
		assertEquals(1, RemoteCaller.GetScore(user.getUserId(), 1).getRank());
	}

	@Test
	public void aCommentIsListedAndOnlyItsAuthorDeletesIt() throws Exception {
		assertNotNull(RemoteCaller.AddComments(2, 1, "第二遍看懂了", "2015-04-20"));
		List<Comment> list = RemoteCaller.getComment(2, new Pager(60, 1));
		Comment mine = list.get(0);
		assertEquals("第二遍看懂了", mine.getComments());

		// Deleting as user 2 is refused. As user 1, the author passed to AddComments, it succeeds
		// and the list for news 2 shrinks by one.
		assertEquals("1", DoRemoteResult.doResult(RemoteCaller.delComment(2, mine.getId()))[0]);
		assertEquals("0", DoRemoteResult.doResult(RemoteCaller.delComment(1, mine.getId()))[0]);
		assertEquals(list.size() - 1, RemoteCaller.getComment(2, new Pager(60, 1)).size());
	}

	@Test
	public void aCodeRaisesTheCoinsOnce() throws Exception {
		String session = login("lisi", "123456")[1];
		int coins = RemoteCaller.GetUserInfo(session, 2).getCoins();
		// Code CZ100A adds 100 coins the first time. A second use returns "1" with a message and
		// leaves the balance unchanged.
		assertEquals("0", DoRemoteResult.doResult(RemoteCaller.rechargeByCode(2, "CZ100A"))[0]);
		assertEquals(coins + 100, RemoteCaller.GetUserInfo(session, 2).getCoins());

		String[] second = DoRemoteResult.doResult(RemoteCaller.rechargeByCode(2, "CZ100A"));
		assertEquals("1", second[0]);
		assertFalse(second[1].isEmpty());
		assertEquals(coins + 100, RemoteCaller.GetUserInfo(session, 2).getCoins());
	}

	@Test
	public void errorRepliesReachTheCallersAsNullFalseOrText() throws Exception {
		// Each call is rejected by the server: an unknown session, an empty comment, a negative
		// user id. The checkWanted reply must read "false" after its first three characters.
		assertNull(RemoteCaller.GetUser("no-such-session", "zhangsan"));
		assertNull(RemoteCaller.AddComments(1, 1, "", "2015-04-20"));
		assertFalse(RemoteCaller.bindUser(-5, "nick", "openid-x", "weixin", null));
		assertEquals("false", RemoteCaller.checkWanted(1, 3).substring(3));
	}

	@Test
	public void anUnreachableServerIsAnXmcException() throws Exception {
		int port;
		// Port 0 picks a free port. Closing the socket leaves nothing listening there, so the call
		// below cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("app.server", "http://127.0.0.1:" + port);
		try {
			RemoteCaller.GetColumns();
			fail();
		} catch (XmcException expected) {
			assertNotNull(expected.getMessage());
		} finally {
			// app.server is a JVM-wide property, so it is pointed back at the local server for the
			// tests that follow.
			System.setProperty("app.server", server.url());
		}
	}

	@Test
	public void weChatSignInGivesATokenOnceAndItsUser() throws Exception {
		// A sign-in code gives a token only once; the same code again gives null, and a user
		// lookup with an unknown token also gives null.
		WeChatAccessToken token = SocialMediaCaller.getWeChatToken("wx-alice");
		assertNotNull(token.getAccess_token());
		assertTrue(token.getExpires_in() > 0);
		JSONObject user = new JSONObject(SocialMediaCaller.getWechatUser(token.getAccess_token(), token.getOpenid()));
		assertEquals(token.getOpenid(), user.getString("openid"));
		assertEquals("alice", user.getString("nickname"));

		assertNull(SocialMediaCaller.getWeChatToken("wx-alice"));
		assertNull(SocialMediaCaller.getWechatUser("bad-token", token.getOpenid()));
	}
}
