// Part of the local stand-in server (see LocalServer): the app's own backend, the Struts-style actions
// /mp/cgi<module>!<method>.action. Replies are "status||payload" as utils/XMLDataHandle reads them:
// "0" and a JSON (or plain) payload on success, "1" and the reason otherwise.
package com.rensanex.cpp.cp.ap.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class Backend {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	// Wire objects: the field names are the JSON keys the app's domain classes read; transient
	// fields stay on the server.
	static class Column { int colId, parentId, sortFlag; String cnname, enname, coltype; }
	static class Item {
		int newsId, colId, colParentId, years, minutes, rank, gameCount;
		String area, author, director, leadingRole, newsType, releaseTime, smallLogo, middleLogo, largeLogo,
				source, summary, title, updateTime, type, boxoffice;
		transient List<Integer> cols = new ArrayList<>();
		transient String content, filmNo, category;
		transient int owner, plays, pv;
	}
	static class User {
		int userId;
		String name, password, enname, email, nickName, contact, logo, phoneId, status; // password as the app keeps it
		transient String token, socialType;
		transient int coins;
	}
	static class Score { int id, userId, newsId, coId, rank, score; String newsName, name, submitTime; transient String day; }
	static class Comment { int id, userId; String nickName, headIcon, comments, updatetime; transient int newsId; }
	static class Award { int id, topsId, awardPass, status; String awardName, awardType, validtime, updateTime; transient int userId, coins; }

	final List<Column> columns = new ArrayList<>();
	final Map<Integer, Item> items = new LinkedHashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final List<Score> scores = new ArrayList<>();
	final Set<String> gameIds = new HashSet<>();
	final List<Comment> comments = new ArrayList<>();
	final Set<String> wanted = new HashSet<>();
	final Map<String, Integer> codes = new HashMap<>(), codesUsed = new HashMap<>();
	final Map<String, String> sms = new HashMap<>();
	final Map<String, JsonArray> coupons = new HashMap<>();
	final Set<String> couponsUsed = new HashSet<>(), paidOrders = new HashSet<>(), upTokens = new HashSet<>();
	final Map<Integer, Award> awards = new LinkedHashMap<>();
	final List<String> feedback = new ArrayList<>(), bookings = new ArrayList<>();
	final JsonObject seed;
	final int coinRate;
	int latestVersion, nextId = 1000;
	Tickets tickets;

	Backend(JsonObject seed) {
		this.seed = seed;
		coinRate = seed.get("coinRate").getAsInt();
		latestVersion = seed.getAsJsonObject("app").get("version").getAsInt();
		for (JsonElement e : seed.getAsJsonArray("columns")) {
			JsonArray a = e.getAsJsonArray();
			Column c = new Column();
			c.colId = a.get(0).getAsInt();
			c.cnname = a.get(1).getAsString();
			c.enname = c.coltype = a.get(2).getAsString();
			c.sortFlag = c.colId;
			columns.add(c);
		}
		for (JsonElement e : seed.getAsJsonArray("films")) {
			JsonObject f = e.getAsJsonObject();
			Item n = item(f.get("id").getAsInt(), f, "video", f.get("release").getAsString() + " 10:00:00");
			for (JsonElement c : f.getAsJsonArray("cols")) {
				n.cols.add(c.getAsInt());
			}
			n.colId = n.cols.get(0);
			n.years = Integer.parseInt(n.releaseTime.substring(0, 4));
			n.minutes = f.get("minutes").getAsInt();
			n.leadingRole = str(f, "actors");
			n.filmNo = str(f, "filmNo");
			n.content = "<p>" + n.summary + "</p>";
		}
		for (JsonElement e : seed.getAsJsonArray("articles")) {
			JsonObject f = e.getAsJsonObject();
			item(f.get("id").getAsInt(), f, "text", f.get("date").getAsString() + " 09:00:00").cols.add(4);
		}
		for (JsonElement e : seed.getAsJsonArray("lines")) {
			JsonArray a = e.getAsJsonArray();
			Item n = new Item();
			n.newsId = a.get(0).getAsInt();
			n.category = seed.getAsJsonArray("lineCategories").get(a.get(1).getAsInt() - 1).getAsJsonArray().get(1).getAsString();
			n.title = a.get(2).getAsString();
			n.source = a.get(3).getAsString();
			n.newsType = "text";
			n.colId = 17; // the dialogue lines' column: the app keeps starred lines under it (MyCollectActivity)
			n.releaseTime = n.updateTime = at(0);
			items.put(n.newsId, n);
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonArray a = e.getAsJsonArray();
			User u = new User();
			u.userId = a.get(0).getAsInt();
			u.name = a.get(1).getAsString();
			u.password = a.get(2).getAsString();
			u.nickName = a.get(3).getAsString();
			u.coins = a.get(4).getAsInt();
			u.contact = a.get(5).getAsString().isEmpty() ? null : a.get(5).getAsString();
			u.logo = a.get(6).getAsString().isEmpty() ? null : "img/u" + u.userId + "_64x64_" + a.get(6).getAsString() + ".png";
			u.status = "formal";
			users.put(u.userId, u);
		}
		for (JsonElement e : seed.getAsJsonArray("posts")) {
			JsonObject p = e.getAsJsonObject();
			Item n = post(users.get(p.get("user").getAsInt()), items.get(p.get("film").getAsInt()), p.get("text").getAsString(),
					p.get("place").getAsString(), "img/s" + p.get("id").getAsInt() + "_480x360_" + p.get("color").getAsString() + ".png",
					at(p.get("day").getAsInt()));
			n.newsId = p.get("id").getAsInt();
			items.put(n.newsId, n);
		}
		for (JsonElement e : seed.getAsJsonArray("scores")) {
			JsonArray a = e.getAsJsonArray();
			addScore(users.get(a.get(0).getAsInt()), items.get(a.get(1).getAsInt()), a.get(2).getAsInt(), at(a.get(3).getAsInt()));
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonArray a = e.getAsJsonArray();
			comment(a.get(0).getAsInt(), users.get(a.get(1).getAsInt()), a.get(2).getAsString(), at(a.get(3).getAsInt()));
		}
		for (JsonElement e : seed.getAsJsonArray("codes")) {
			codes.put(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsInt());
		}
		for (JsonElement e : seed.getAsJsonArray("coupons")) {
			coupons.put(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray());
		}
		for (JsonElement e : seed.getAsJsonArray("prizes")) {
			JsonArray a = e.getAsJsonArray();
			Award w = new Award();
			w.id = a.get(0).getAsInt();
			w.userId = a.get(1).getAsInt();
			w.awardName = a.get(2).getAsString();
			w.awardType = a.get(3).getAsString();
			w.awardPass = a.get(4).getAsInt();
			w.status = a.get(5).getAsInt();
			w.topsId = a.get(6).getAsInt();
			w.coins = a.get(7).getAsInt();
			w.updateTime = at(-1);
			w.validtime = at(30);
			awards.put(w.id, w);
		}
	}

	private Item item(int id, JsonObject f, String newsType, String time) {
		Item n = new Item();
		n.newsId = id;
		n.title = str(f, "title");
		n.summary = str(f, "summary");
		n.director = str(f, "director");
		n.area = str(f, "area");
		n.type = str(f, "type");
		n.source = str(f, "source");
		n.author = str(f, "author");
		n.boxoffice = str(f, "boxoffice");
		n.content = str(f, "content");
		n.newsType = newsType;
		n.releaseTime = n.updateTime = time;
		String c = f.get("color").getAsString(), p = "img/" + (newsType.equals("video") ? "f" : "a") + id;
		n.smallLogo = p + "s_120x160_" + c + ".png";
		n.middleLogo = p + "m_480x246_" + c + ".png";
		n.largeLogo = p + "l_480x800_" + c + ".png";
		items.put(id, n);
		return n;
	}

	/** One action; name is "<module>!<method>". */
	LocalServer.Reply action(String name, LocalServer.Req q) throws Exception {
		switch (name) {
		case "app!getUpToken0":
			String token = "up-" + UUID.randomUUID().toString().replace("-", "");
			upTokens.add(token);
			return LocalServer.text(token);
		case "dictionary!getConf":
			JsonElement conf = seed.getAsJsonObject("conf").get(q.get("keyString"));
			return LocalServer.text((conf == null ? fail("没有这个配置") : ok(conf.getAsString())) + "\r\n\r\n");
		case "content!showRedirect":
			Item n = items.get(q.num("newsId", -1));
			if (n == null) {
				return LocalServer.html("<html><body><p>内容不存在</p></body></html>");
			}
			return LocalServer.html("<html><head><meta charset=\"utf-8\"><title>" + n.title + "</title></head><body><h2>"
					+ n.title + "</h2><img src=\"" + q.base() + "/" + n.middleLogo + "\" width=\"100%\"/><p>"
					+ n.releaseTime.substring(0, 10) + "</p><p>" + n.summary + "</p></body></html>");
		default:
			return LocalServer.text(call(name, q));
		}
	}

	private String call(String name, LocalServer.Req q) throws Exception {
		User u;
		Item n;
		switch (name) {
		// users and sessions
		case "user!register":
			if (empty(q.get("name")) || empty(q.get("password"))) {
				return fail("用户名和密码不能为空");
			}
			if (byName(q.get("name")) != null) {
				return fail("用户名已存在");
			}
			u = new User();
			u.userId = ++nextId;
			u.status = "formal";
			u.coins = seed.get("newUserCoins").getAsInt();
			edit(u, q);
			users.put(u.userId, u);
			return ok(String.valueOf(u.userId));
		case "user!login":
			u = byName(q.get("name"));
			if (u == null || !md5(u.password).equalsIgnoreCase(String.valueOf(q.get("password")))) {
				return fail("用户名或密码错误");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, u.userId);
			return ok(sid);
		case "user!getUser":
			return session(q) == null ? fail("请先登录") : (u = byName(q.get("name"))) == null ? fail("用户不存在") : ok(u);
		case "user!getUserInfo":
		case "user!updateUserInfo": // the balance is the server's own: only codes, prizes and purchases change it
			u = users.get(q.num("userId", -1));
			return session(q) == null ? fail("请先登录") : u == null ? fail("用户不存在") : ok(info(u));
		case "user!update":
			u = users.get(q.num("userId", -1));
			if (u == null) {
				return fail("用户不存在");
			}
			User other = byName(q.get("name"));
			if (other != null && other != u) {
				return fail("用户名已存在");
			}
			edit(u, q);
			return ok(u);
		case "user!checkUserByToken":
			return (u = first(users.values(), x -> x.token != null && x.token.equals(q.get("token")))) == null ? fail("未绑定") : ok(u);
		case "user!checkCode": // the code goes out by SMS (kept as the phone's last message); the account is found by its phone number
			String phone = q.get("phone");
			sms.put(phone, q.get("code"));
			u = empty(phone) ? null : first(users.values(), x -> phone.equals(x.contact) || phone.equals(x.name));
			return u == null ? fail("手机号未注册") : ok(u);
		case "user!bindUser":
			u = users.get(q.num("userId", -1));
			String social = q.get("token");
			if (u == null || empty(social)) {
				return fail("绑定失败");
			}
			other = byName(social);
			if (first(users.values(), x -> x != u && social.equals(x.token)) != null || other != null && other != u) {
				return fail("该账号已绑定其他用户");
			}
			u.token = social;
			u.socialType = q.get("socialType");
			u.name = social;
			u.nickName = q.get("nickName") == null ? u.nickName : q.get("nickName");
			u.logo = q.get("logo") == null ? u.logo : q.get("logo");
			return ok(u);
		case "user!addFeedback":
			if (empty(q.get("feedback"))) {
				return fail("内容不能为空");
			}
			feedback.add(q.get("userId") + ":" + q.get("feedback"));
			return ok(String.valueOf(feedback.size()));
		// app data
		case "app!getAppInfo":
			JsonObject app = seed.getAsJsonObject("app");
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("appId", app.get("appId").getAsInt());
			a.put("appLatestVersion", String.valueOf(latestVersion));
			a.put("columnVersion", app.get("columnVersion").getAsString());
			a.put("dictionaryVersion", app.get("dictionaryVersion").getAsString());
			a.put("updateUrl", q.base() + "/app/update-" + latestVersion + ".apk");
			return ok(a);
		case "app!getCoinRate":
			return ok(String.valueOf(coinRate));
		case "app!getKouInfo": // "<salt>*<md5 key>---<salt>*<des key>", each key DES-encrypted with salt[2..12)
			return ok(keyPart(seed.get("ticketKey").getAsString()) + "---" + keyPart(seed.get("desKey").getAsString()));
		case "column!getColumns":
			return ok(columns);
		// films, articles, dialogue lines
		case "content!getNews":
			int col = q.num("colId", -1);
			if (columns.stream().noneMatch(c -> c.colId == col)) {
				return fail("栏目不存在");
			}
			Comparator<Item> order = "boxoffice".equals(q.get("orderType"))
					? Comparator.comparing((Item x) -> x.boxoffice == null ? "" : x.boxoffice)
					: Comparator.comparing((Item x) -> x.releaseTime);
			return ok(pager(items.values().stream().filter(x -> x.cols.contains(col)).sorted(order.reversed())
					.map(x -> inColumn(x, col)).collect(Collectors.toList()), q, "newslist"));
		case "content!getNewsInfo":
			return (n = items.get(q.num("newsId", -1))) == null ? fail("内容不存在") : ok(n);
		case "content!getContent":
			return (n = items.get(q.num("newsId", -1))) == null ? fail("内容不存在")
					: ok(map("content", n.content == null ? "<p>" + n.title + "</p>" : n.content));
		case "content!addPv":
			return (n = items.get(q.num("newsId", -1))) == null ? fail("内容不存在") : ok(String.valueOf(++n.pv));
		case "content!addPlays":
			return (n = items.get(q.num("newsId", -1))) == null ? fail("内容不存在") : ok(String.valueOf(++n.plays));
		case "content!getMovieScore":
			if ((n = items.get(q.num("newsId", -1))) == null) {
				return fail("内容不存在");
			}
			Map<String, Object> s = map("newsId", n.newsId);
			s.put("plays", n.plays);
			s.put("comments", comments.stream().filter(c -> c.newsId == q.num("newsId", -1)).count());
			return ok(s);
		case "content!getAttachment":
			return (n = items.get(q.num("newsId", -1))) == null ? fail("内容不存在") : ok(attachments(n, q.get("type"), q.base()));
		case "content!getDialogList":
			String key = q.get("keyString");
			return ok(pager(items.values().stream().filter(x -> x.category != null && (empty(key) || key.equals(x.category)
					|| x.title.contains(key) || x.source.contains(key))).collect(Collectors.toList()), q, "newslist"));
		case "dictionary!getListByParKey":
			List<Map<String, Object>> d = new ArrayList<>();
			if ("subtitle".equals(q.get("parKey"))) {
				for (JsonElement e : seed.getAsJsonArray("lineCategories")) {
					Map<String, Object> c = map("id", e.getAsJsonArray().get(0).getAsInt());
					c.put("name", e.getAsJsonArray().get(1).getAsString());
					c.put("enname", e.getAsJsonArray().get(2).getAsString());
					c.put("description", e.getAsJsonArray().get(1).getAsString() + "台词");
					c.put("parentId", 0);
					d.add(c);
				}
			}
			return ok(map("dicionaryList", d));
		// game scores and ranks (a day's ranking; a rank ending in 2 wins that day)
		case "score!addScore":
			u = users.get(q.num("userId", -1));
			n = items.get(q.num("newsId", -1));
			if (u == null || n == null) {
				return fail("用户或影片不存在");
			}
			String uuid = String.valueOf(q.get("uuid"));
			if (!md5(q.get("userId") + q.get("score") + q.get("colId") + q.get("newsId") + uuid).equalsIgnoreCase(String.valueOf(q.get("token")))
					|| !gameIds.add(uuid)) {
				return fail("成绩校验失败");
			}
			Score best = mine(board(n.newsId, at(0)), u.userId);
			if (best != null && best.score >= q.num("score", 0)) {
				return fail("没有超过今天的最高分");
			}
			addScore(u, n, q.num("score", 0), at(0));
			return ok(String.valueOf(mine(board(n.newsId, at(0)), u.userId).rank));
		case "score!getScore":
			Score mine = mine(board(q.num("newsId", -1), at(0)), q.num("userId", -1));
			return mine == null ? fail("今天还没有成绩") : ok(mine);
		case "score!getScores":
			return ok(pager(scoreRows(q.num("userId", -1), q.num("newsId", -1), q.num("colId", -1)), q, "topssList"));
		case "award!getAwardListYesterday":
			List<Map<String, Object>> won = new ArrayList<>();
			for (Score w : board(q.num("newsId", -1), at(-1))) {
				if (w.rank % 10 == 2) {
					Map<String, Object> m = map("name", w.name);
					m.put("rank", w.rank);
					m.put("score", w.score);
					m.put("scoretime", w.submitTime);
					won.add(m);
				}
			}
			return ok(pager(won, q, "awardList"));
		// prizes
		case "award!getAwardList":
			if (session(q) == null) {
				return fail("请先登录");
			}
			int status = q.num("status", -1), owner = q.num("userId", -1);
			return ok(pager(awards.values().stream().filter(w -> w.userId == owner && (status == -1 || w.status == status))
					.collect(Collectors.toList()), q, "awardList"));
		case "award!signAward":
			Award w = awards.get(q.num("awardId", -1));
			if (session(q) == null || w == null || w.status != 1) {
				return fail("奖品不可领取");
			}
			w.status = "matter".equals(w.awardType) ? 4 : 2;
			w.updateTime = at(0);
			users.get(w.userId).coins += w.coins;
			return ok(w);
		// comments, wanted marks, the photo circle
		case "comment!getComment":
			int newsId = q.num("newsId", -1);
			List<Comment> list = comments.stream().filter(c -> c.newsId == newsId)
					.sorted(Comparator.comparing((Comment c) -> c.updatetime).thenComparingInt(c -> c.id).reversed()).collect(Collectors.toList());
			return ok(pager(list, q, "commentList"));
		case "comment!addComment":
			u = users.get(q.num("userId", -1));
			if (u == null || !items.containsKey(q.num("newsId", -1)) || empty(q.get("comments"))) {
				return fail("评论失败");
			}
			return ok(String.valueOf(comment(q.num("newsId", -1), u, q.get("comments"), at(0)).id));
		case "comment!delComment":
			Comment c = first(comments, x -> x.id == q.num("id", -1));
			if (c == null || c.userId != q.num("userId", -2)) {
				return fail(c == null ? "评论不存在" : "只能删除自己的评论");
			}
			comments.remove(c);
			return ok("true");
		case "wanted!addWanted":
		case "wanted!delWanted":
			if (!users.containsKey(q.num("userId", -1)) || !items.containsKey(q.num("newsId", -1))) {
				return fail("用户或内容不存在");
			}
			String mark = q.get("userId") + ":" + q.get("newsId");
			if (name.endsWith("addWanted")) {
				wanted.add(mark);
				return ok("true");
			}
			wanted.remove(mark);
			return ok("false");
		case "wanted!checkWanted":
			return ok(String.valueOf(wanted.contains(q.get("userId") + ":" + q.get("newsId"))));
		case "share!shareGif":
			u = session(q);
			if (u == null || u.userId != q.num("userId", -1) || empty(q.get("imgUrl"))) {
				return fail(u == null ? "请先登录" : "分享失败");
			}
			n = items.get(q.num("newsId", -1));
			Item p = post(u, n, q.get("content"), empty(q.get("location")) ? "null" : q.get("location"), q.get("imgUrl"), at(0));
			p.summary = n == null ? q.get("title") : p.summary;
			p.newsId = ++nextId;
			items.put(p.newsId, p);
			return ok(String.valueOf(p.newsId));
		case "share!getTranslate":
			return ok(pager(items.values().stream().filter(x -> x.cols.contains(6)).sorted(Comparator.comparing((Item x) -> x.updateTime)
					.thenComparingInt(x -> x.newsId).reversed()).collect(Collectors.toList()), q, "newslist"));
		case "share!delShare":
			n = items.get(q.num("newsId", -1));
			if (n == null || !n.cols.contains(6) || n.owner != q.num("userId", -2)) {
				return fail("只能删除自己的分享");
			}
			items.remove(n.newsId);
			return ok("true");
		// coins: redeem codes, coupons and paying ticket orders
		case "coin!rechargeByCode":
			u = users.get(q.num("userId", -1));
			String code = String.valueOf(q.get("code")).trim();
			if (u == null || !codes.containsKey(code)) {
				return fail("兑换码无效");
			}
			if (codesUsed.containsKey(code)) {
				return fail("兑换码已使用");
			}
			codesUsed.put(code, u.userId);
			u.coins += codes.get(code);
			return ok(String.valueOf(u.coins));
		case "coin!useByCode":
			String reason = couponRefused(q);
			return reason != null ? fail(reason) : ok(map("reward", coupons.get(q.get("code").trim()).get(1).getAsInt()));
		case "coin!buyTicket":
		case "coin!buyTicketwithCoupon":
			u = users.get(q.num("userId", -1));
			Float price = tickets.orderPrice(q.get("orderNo"));
			if (u == null || price == null) {
				return fail("订单不存在");
			}
			if (!paidOrders.add(q.get("orderNo"))) {
				return fail("订单已支付");
			}
			int due = Math.round(price * coinRate), pay = q.num("coins", 0) * q.num("count", 1); // coins are per ticket
			if (name.endsWith("Coupon")) {
				reason = couponRefused(q);
				if (reason != null) {
					paidOrders.remove(q.get("orderNo"));
					return fail(reason);
				}
				due = pay = Math.max(0, Math.round((price - coupons.get(q.get("code").trim()).get(1).getAsInt()) * coinRate));
			}
			if (pay < due || u.coins < pay) {
				paidOrders.remove(q.get("orderNo"));
				return fail(pay < due ? "支付金额不足" : "金币不足");
			}
			if (name.endsWith("Coupon")) {
				couponsUsed.add(q.get("code").trim());
			}
			u.coins -= pay;
			return ok(String.valueOf(u.coins));
		case "ticket!getPreticketByNewsId":
			return (n = items.get(q.num("newsId", -1))) == null || n.filmNo == null ? fail("该影片暂未售票") : ok(n.filmNo);
		case "transit!addBook": // a payment request: recorded, and unpaid until a payment service says otherwise
			// Nothing in this class ever marks a booking paid. Each addBook answer has status
			// unpaid, and the line added to bookings stays as written.
			String tn = "T" + (++nextId);
			bookings.add(tn + ":" + q.get("transit.userId") + ":" + q.get("transit.totalFee"));
			Map<String, Object> b = map("tn", tn);
			b.put("status", "unpaid");
			return ok(b);
		default:
			return fail("未知接口 " + name);
		}
	}

	private String couponRefused(LocalServer.Req q) {
		String code = String.valueOf(q.get("code")).trim();
		JsonArray cp = coupons.get(code);
		if (cp == null || !users.containsKey(q.num("userId", -1))) {
			return "优惠码无效";
		}
		if (couponsUsed.contains(code)) {
			return "优惠码已使用";
		}
		String film = cp.get(2).getAsString();
		return film.isEmpty() || film.equals(q.get("filmNo")) ? null : "优惠码不适用于该影片";
	}

	private Item inColumn(Item x, int col) {
		Item c = GSON.fromJson(GSON.toJson(x), Item.class);
		c.colId = col;
		return c;
	}

	private List<Map<String, Object>> attachments(Item n, String type, String base) {
		List<Map<String, Object>> list = new ArrayList<>();
		if (n.filmNo != null || n.cols.contains(2) || n.cols.contains(3)) { // films: stills, a trailer, the game page
			String c = n.smallLogo.substring(n.smallLogo.length() - 10, n.smallLogo.length() - 4);
			for (int i = 1; i <= 3; i++) {
				list.add(attachment("pic", "img/f" + n.newsId + "p" + i + "_320x200_" + c.substring(i - 1) + c.substring(0, i - 1) + ".png"));
			}
			list.add(attachment("video", "media/f" + n.newsId + ".mp4"));
			list.add(attachment("url", base + "/game/play.html?newsId=" + n.newsId));
		}
		String t = empty(type) ? "pic" : type;
		return list.stream().filter(m -> t.equals(m.get("type"))).collect(Collectors.toList());
	}

	private static Map<String, Object> attachment(String type, String url) {
		Map<String, Object> m = map("url", url);
		m.put("type", type);
		return m;
	}

	private Item post(User u, Item film, String text, String place, String img, String time) {
		Item p = new Item();
		p.cols.add(6);
		p.colId = 6;
		p.owner = u.userId;
		p.title = text;
		p.summary = film == null ? "" : film.title;
		p.source = film == null ? "-1" : String.valueOf(film.newsId);
		p.author = u.nickName + "--" + (u.logo == null ? "null" : u.logo) + "--" + place;
		p.director = String.valueOf(u.userId);
		p.smallLogo = p.middleLogo = p.largeLogo = img;
		p.releaseTime = p.updateTime = time;
		p.newsType = "pic";
		return p;
	}

	private Score addScore(User u, Item n, int value, String time) {
		Score s = new Score();
		s.id = ++nextId;
		s.userId = u.userId;
		s.newsId = n.newsId;
		s.coId = n.colId;
		s.newsName = n.title;
		s.name = u.nickName;
		s.score = value;
		s.submitTime = time;
		s.day = time.substring(0, 10);
		scores.add(s);
		n.plays++;
		return s;
	}

	/** A film's ranking on the day of the given time: each player's best score, highest first, earlier first on a tie. */
	private List<Score> board(int newsId, String time) {
		Map<Integer, Score> best = new HashMap<>();
		for (Score s : scores) {
			if (s.newsId == newsId && s.day.equals(time.substring(0, 10))) {
				best.merge(s.userId, s, (x, y) -> y.score > x.score ? y : x);
			}
		}
		List<Score> list = new ArrayList<>(best.values());
		list.sort(Comparator.comparingInt((Score s) -> -s.score).thenComparing(s -> s.submitTime).thenComparingInt(s -> s.id));
		for (int i = 0; i < list.size(); i++) {
			list.get(i).rank = i + 1;
		}
		return list;
	}

	private List<Score> scoreRows(int userId, int newsId, int colId) {
		List<Score> rows = new ArrayList<>();
		for (Integer film : scores.stream().map(s -> s.newsId).distinct().collect(Collectors.toList())) {
			if (newsId == -1 || newsId == film) {
				for (Score s : board(film, at(0))) {
					if ((userId == -1 || s.userId == userId) && (colId == -1 || s.coId == colId)) {
						rows.add(s);
					}
				}
			}
		}
		if (newsId == -1) {
			rows.sort(Comparator.comparing((Score s) -> s.submitTime).reversed());
		}
		return rows;
	}

	private static Score mine(List<Score> board, int userId) {
		return first(board, s -> s.userId == userId);
	}

	private Comment comment(int newsId, User u, String text, String time) {
		Comment c = new Comment();
		c.id = ++nextId;
		c.newsId = newsId;
		c.userId = u.userId;
		c.nickName = u.nickName;
		c.headIcon = u.logo == null ? "" : u.logo;
		c.comments = text;
		c.updatetime = time;
		comments.add(c);
		return c;
	}

	private void edit(User u, LocalServer.Req q) {
		u.name = q.get("name") == null ? u.name : q.get("name");
		u.password = q.get("password") == null ? u.password : q.get("password");
		u.enname = q.get("enname") == null ? u.enname : q.get("enname");
		u.email = q.get("email") == null ? u.email : q.get("email");
		u.nickName = q.get("nickName") == null ? u.nickName : q.get("nickName");
		u.contact = q.get("contact") == null ? u.contact : q.get("contact");
		u.logo = q.get("logo") == null ? u.logo : q.get("logo");
		u.phoneId = q.get("phoneId") == null ? u.phoneId : q.get("phoneId");
	}

	private User session(LocalServer.Req q) {
		Integer id = sessions.get(String.valueOf(q.get("sessionId")).trim());
		return id == null ? null : users.get(id);
	}

	private User byName(String name) {
		return name == null ? null : first(users.values(), u -> name.equals(u.name));
	}

	private static Map<String, Object> info(User u) {
		Map<String, Object> m = map("userId", u.userId);
		m.put("coins", u.coins);
		return m;
	}

	private static Map<String, Object> pager(List<?> all, LocalServer.Req q, String key) {
		int size = Math.max(1, q.num("pageSize", 10)), page = Math.max(1, q.num("currentPage", 1));
		int from = (int) Math.min(all.size(), (long) (page - 1) * size), to = Math.min(all.size(), from + size);
		Map<String, Object> pager = map("pageSize", size);
		pager.put("currentPage", page);
		pager.put("totalCount", all.size());
		Map<String, Object> m = map("pager", pager);
		m.put(key, new ArrayList<>(all.subList(from, to)));
		return m;
	}

	/** salt*Base64(DES/ECB/PKCS5(key)) with the first 8 bytes of salt[2..12) as the DES key. */
	private static String keyPart(String key) throws Exception {
		String salt = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(salt.substring(2, 12).getBytes(StandardCharsets.UTF_8))));
		return salt + "*" + Base64.getEncoder().encodeToString(des.doFinal(key.getBytes(StandardCharsets.UTF_8)));
	}

	static String ok(Object payload) {
		return "0||" + (payload instanceof String ? (String) payload : GSON.toJson(payload));
	}

	static String fail(String reason) {
		return "1||" + reason;
	}

	static Map<String, Object> map(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(key, value);
		return m;
	}

	static <T> T first(Iterable<T> list, Predicate<T> p) {
		for (T t : list) {
			if (p.test(t)) {
				return t;
			}
		}
		return null;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : null;
	}

	/** Now plus the given days, as "yyyy-MM-dd HH:mm:ss". */
	static String at(int days) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
