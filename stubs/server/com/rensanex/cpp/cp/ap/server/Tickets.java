// Part of the local stand-in server (see LocalServer): the two cinema-ticket services, Mopon (request XML
// in the form field "param", signed calls checked with the app key and password that MoponCaller holds)
// and the Kou service (signed GET, JSON), answering from one shared cinema data set. Creating an order
// locks its seats for 15 minutes, confirming it sells them and issues the voucher.
package com.rensanex.cpp.cp.ap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class Tickets {
	static final long LOCK_MS = 15 * 60 * 1000L;

	static class Cinema { int id, cityId, districtId, hot; String district, name, address, tel, lat, lng; List<JsonArray> halls = new ArrayList<>(); }
	static class Film { Backend.Item n; float price; String lang; }
	static class Show { int seq, hallType; Cinema c; Film f; String hallNo, hallName; Date time; Map<String, Seat> seats = new LinkedHashMap<>(); }
	static class Seat { String no, row, col; int gRow, gCol, type, state; Order order; } // state: 0 free, 1 sold, 2 locked
	static class Order { String no, mobile, time, voucher; Show show; List<Seat> seats; float total; boolean sold, kou; long created; }

	final Backend backend;
	final JsonObject seed;
	final Map<Integer, String[]> cities = new LinkedHashMap<>();
	final List<Cinema> cinemas = new ArrayList<>();
	final List<Film> films = new ArrayList<>();
	final Map<Integer, Show> shows = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	int nextOrder = 100;

	Tickets(JsonObject seed, Backend backend) {
		this.seed = seed;
		this.backend = backend;
		for (JsonElement e : seed.getAsJsonArray("cities")) {
			JsonArray a = e.getAsJsonArray();
			cities.put(a.get(0).getAsInt(), new String[] { a.get(1).getAsString(), a.get(2).getAsString() });
		}
		for (JsonElement e : seed.getAsJsonArray("films")) {
			JsonObject f = e.getAsJsonObject();
			if (f.has("filmNo")) {
				Film film = new Film();
				film.n = backend.items.get(f.get("id").getAsInt());
				film.price = f.get("price").getAsFloat();
				film.lang = f.get("lang").getAsString();
				films.add(film);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("cinemas")) {
			JsonArray a = e.getAsJsonArray();
			Cinema c = new Cinema();
			c.id = a.get(0).getAsInt();
			c.cityId = a.get(1).getAsInt();
			c.districtId = a.get(2).getAsInt();
			c.district = a.get(3).getAsString();
			c.name = a.get(4).getAsString();
			c.address = a.get(5).getAsString();
			c.tel = a.get(6).getAsString();
			c.lat = a.get(7).getAsString();
			c.lng = a.get(8).getAsString();
			c.hot = a.get(9).getAsInt();
			for (char h : a.get(10).getAsString().toCharArray()) {
				c.halls.add(seed.getAsJsonObject("halls").getAsJsonArray(String.valueOf(h)));
			}
			cinemas.add(c);
		}
		schedule();
	}

	/** Screenings for today and the next two days: not every cinema shows every film; today always has one soon. */
	private void schedule() {
		JsonArray times = seed.getAsJsonArray("times");
		int seq = 1000;
		Date now = new Date();
		for (Cinema c : cinemas) {
			for (int fi = 0; fi < films.size(); fi++) {
				if ((fi + c.id) % 4 == 3) {
					continue;
				}
				int h = fi % c.halls.size();
				for (int d = 0; d < 3; d++) {
					List<Date> at = new ArrayList<>();
					for (int k : new int[] { fi + d, fi + d + 2 }) {
						String[] hm = times.get(k % times.size()).getAsString().split(":");
						at.add(day(d, Integer.parseInt(hm[0]), Integer.parseInt(hm[1])));
					}
					if (d == 0) {
						at.add(new Date((now.getTime() / 600000 + 7 + fi) * 600000));
					}
					for (Date t : at) {
						if (t.after(now)) {
							shows.put(++seq, show(seq, c, c.halls.get(h), h, films.get(fi), t));
						}
					}
				}
			}
		}
	}

	private Show show(int seq, Cinema c, JsonArray hall, int h, Film f, Date time) {
		Show s = new Show();
		s.seq = seq;
		s.c = c;
		s.f = f;
		s.time = time;
		s.hallNo = c.id + "0" + (h + 1);
		s.hallName = hall.get(0).getAsString();
		s.hallType = hall.get(1).getAsInt();
		for (int r = 2; r < hall.size(); r++) {
			String row = hall.get(r).getAsString();
			for (int x = 0, k = 0; x < row.length(); x++) {
				if (row.charAt(x) != '.') {
					Seat seat = new Seat();
					seat.gRow = r - 1;
					seat.gCol = x + 1;
					seat.row = String.valueOf(r - 1);
					seat.col = String.valueOf(++k);
					seat.no = String.format("01%02d%02d", r - 1, k);
					seat.type = row.charAt(x) == 'c' ? 2 : 1;
					seat.state = (seq + seat.gRow * 7 + seat.gCol * 3) % 8 == 0 ? 1 : 0;
					s.seats.put(seat.no, seat);
				}
			}
		}
		return s;
	}

	private static Date day(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** The total of an order that is still open or sold, for paying it in coins. */
	Float orderPrice(String orderNo) {
		expire();
		Order o = orderNo == null ? null : orders.get(orderNo);
		return o == null || o.seats.isEmpty() ? null : o.total;
	}

	/** Unpaid orders older than the lock time give their seats back. */
	private void expire() {
		for (Order o : orders.values()) {
			if (!o.sold && !o.seats.isEmpty() && System.currentTimeMillis() - o.created > LOCK_MS) {
				release(o);
			}
		}
	}

	private void release(Order o) {
		for (Seat s : o.seats) {
			s.state = 0;
			s.order = null;
		}
		o.seats = new ArrayList<>();
	}

	/** Locks the seats for a new order, or gives the reason none was made. */
	private Object lock(Show show, List<String[]> wanted, String mobile, boolean kou) {
		expire();
		if (show == null || !show.time.after(new Date())) {
			return "场次不存在或已开场";
		}
		if (Backend.empty(mobile) || wanted.isEmpty()) {
			return "手机号和座位不能为空";
		}
		List<Seat> seats = new ArrayList<>();
		for (String[] w : wanted) {
			Seat seat = Backend.first(show.seats.values(), s -> w.length == 1 ? s.no.equals(w[0]) : s.row.equals(w[0]) && s.col.equals(w[1]));
			if (seat == null) {
				return "座位不存在";
			}
			if (seat.state != 0 || seats.contains(seat)) {
				return "座位" + seat.row + "排" + seat.col + "座已售出或已锁定";
			}
			seats.add(seat);
		}
		Order o = new Order();
		o.no = (kou ? "" : "M") + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++nextOrder);
		o.kou = kou;
		o.show = show;
		o.seats = seats;
		o.mobile = mobile;
		o.total = show.f.price * seats.size();
		o.created = System.currentTimeMillis();
		o.time = new SimpleDateFormat(kou ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss").format(new Date(o.created));
		for (Seat s : seats) {
			s.state = 2;
			s.order = o;
		}
		orders.put(o.no, o);
		return o;
	}

	/** Sells a locked order and issues its voucher, or gives the reason it can't. */
	private String sell(Order o, float paid) {
		expire();
		if (o == null) {
			return "订单不存在";
		}
		if (o.sold) {
			return "订单已确认";
		}
		if (o.seats.isEmpty()) {
			return "订单已过期";
		}
		if (paid + 0.005 < o.total) {
			return "支付金额不足";
		}
		for (Seat s : o.seats) {
			s.state = 1;
		}
		o.sold = true;
		o.voucher = String.valueOf(100000000L + Math.abs(o.no.hashCode()) % 900000000L);
		return null;
	}

	private String sms(Order o) {
		return "取票码" + o.voucher + "，" + o.show.f.n.title + " " + new SimpleDateFormat("MM-dd HH:mm").format(o.show.time) + " "
				+ o.show.c.name + o.show.hallName + " " + o.seats.stream().map(s -> s.row + "排" + s.col + "座").collect(Collectors.joining(" "))
				+ "，请凭取票码到影院自助机取票。";
	}

	/** A QR-like picture of the voucher: three corner marks and modules drawn from the voucher number. */
	static byte[] voucherPng(String voucher) {
		int n = 25, q = 4, m = 2;
		boolean[][] dark = new boolean[n][n];
		Random bits = new Random(voucher.hashCode());
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				int cx = x < 8 ? 3 : x > n - 9 ? n - 4 : -1, cy = y < 8 ? 3 : y > n - 9 ? n - 4 : -1;
				int d = Math.max(Math.abs(x - cx), Math.abs(y - cy));
				dark[y][x] = cx >= 0 && cy >= 0 && !(cx > 3 && cy > 3) ? d <= 1 || d == 3 : bits.nextBoolean();
			}
		}
		int size = (n + 2 * m) * q;
		return LocalServer.png(size, size, (x, y) -> {
			int cx = x / q - m, cy = y / q - m;
			return cx >= 0 && cy >= 0 && cx < n && cy < n && dark[cy][cx] ? 0x000000 : 0xffffff;
		});
	}

	String voucherBase64(Order o) {
		return Base64.getEncoder().encodeToString(voucherPng(o.voucher));
	}

	private List<Show> showsOf(Cinema c, String filmNo) {
		expire();
		Date now = new Date();
		return shows.values().stream().filter(s -> s.c == c && (filmNo == null || s.f.n.filmNo.equals(filmNo)) && s.time.after(now))
				.sorted((a, b) -> a.time.compareTo(b.time)).collect(Collectors.toList());
	}

	private List<Film> filmsAt(Cinema c) {
		return films.stream().filter(f -> !showsOf(c, f.n.filmNo).isEmpty()).collect(Collectors.toList());
	}

	private Cinema cinema(String id) {
		return Backend.first(cinemas, c -> String.valueOf(c.id).equals(id));
	}

	private static String money(float f) {
		return String.format("%.2f", f);
	}

	// ---- Mopon: <mopon><head>appKey valiCode timeStamp tradaId</head><body>params</body></mopon>

	String mopon(String xml, String base) throws Exception {
		Element root = DocumentHelper.parseText(xml).getRootElement(), head = root.element("head");
		String trade = head.elementTextTrim("tradaId"), ts = head.elementTextTrim("timeStamp");
		Map<String, String> p = new LinkedHashMap<>();
		if (root.element("body") != null) {
			for (Element e : root.element("body").elements()) {
				p.put(e.getName(), e.getTextTrim());
			}
		}
		JsonObject account = seed.getAsJsonObject("mopon");
		String pwd = account.get("password").getAsString(), key = head.elementTextTrim("appKey");
		Document reply = DocumentHelper.createDocument();
		Element r = reply.addElement("mopon"), h = r.addElement("head"), body = r.addElement("body");
		h.addElement("timeStamp").addText(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		h.addElement("tradaId").addText(String.valueOf(trade));
		String error = !account.get("appKey").getAsString().equals(key) && !seed.get("ticketKey").getAsString().equals(key)
				|| !Backend.md5(ts + pwd).equalsIgnoreCase(head.elementTextTrim("valiCode")) ? "1001校验失败" : null;
		if (error == null) {
			error = moponBody(trade, p, ts, pwd, body, base);
		}
		h.addElement("errCode").addText(error == null ? "0" : error.substring(0, 4));
		h.addElement("errMsg").addText(error == null ? "成功" : error.substring(4));
		if (error != null) {
			r.remove(body);
		}
		return r.asXML();
	}

	/** Fills the reply body, or gives "<4-digit code><message>". */
	private String moponBody(String trade, Map<String, String> p, String ts, String pwd, Element body, String base) {
		Show show;
		Order o;
		switch (String.valueOf(trade)) {
		case "getAreaList":
			cities.forEach((id, c) -> add(body, "item", "AreaNo", id, "AreaName", c[0], "AreaLevel", 2, "pAreaNo", 0));
			return null;
		case "getCinemas":
			for (Cinema c : cinemas) {
				if (String.valueOf(c.cityId).equals(p.get("areaNo")) && !showsOf(c, Backend.empty(p.get("filmNo")) ? null : p.get("filmNo")).isEmpty()) {
					add(body, "item", "SellFlag", 1, "AreaNo", c.districtId, "AreaName", c.district, "Address", c.address, "CinemaNo", c.id,
							"CinemaName", c.name, "CinemaLogo", "", "AverageDegree", c.hot / 10f, "PhoneNo", c.tel, "Traffic", c.address,
							"FouseAmount", c.hot, "LatLng", c.lat + "," + c.lng);
				}
			}
			return null;
		case "getHotFilms":
			Cinema c = cinema(p.get("CinemaNo"));
			if (c == null) {
				return "1002影院不存在";
			}
			for (Film f : filmsAt(c)) {
				Backend.Item n = f.n;
				long sold = showsOf(c, n.filmNo).stream().mapToLong(s -> s.seats.values().stream().filter(x -> x.state == 1).count()).sum();
				add(body, "item", "FilmNo", n.filmNo, "FilmName", n.title, "FrontImg", base + "/" + n.smallLogo, "Language", f.lang,
						"Duration", n.minutes, "FilmType", n.type, "Company", n.area, "Director", n.director, "MainActors", n.leadingRole,
						"FirstShowDate", n.releaseTime.substring(0, 10), "OriginArea", n.area, "AverageDegree", 8.0f + n.newsId % 3 / 2f,
						"SaleAmount", sold, "FouseAmount", n.plays, "SalePrice", money(f.price), "TicketPrice", money(f.price + 20),
						"HengPic", base + "/" + n.middleLogo, "GaoqingPic", base + "/" + n.largeLogo);
			}
			return null;
		case "getShowTimeByCinemaNoFilmNo":
			for (Show s : showsOf(cinema(p.get("cinemaNo")), p.get("filmNo"))) {
				add(body, "item", "SeqNo", s.seq, "ShowDate", new SimpleDateFormat("yyyy-MM-dd").format(s.time), "ShowTime",
						new SimpleDateFormat("HH:mm").format(s.time), "ShowType", s.hallType, "Language", s.f.lang, "HallNo", s.hallNo,
						"HallName", s.hallName, "SeatNum", s.seats.values().stream().filter(x -> x.state == 0).count(),
						"CinemaPrice", money(s.f.price + 20), "SalePrice", money(s.f.price));
			}
			return null;
		case "getSeat":
			show = shows.get(num(p.get("SeqNo")));
			if (show == null) {
				return "1002场次不存在";
			}
			expire();
			int width = show.seats.values().stream().mapToInt(s -> s.gCol).max().orElse(0);
			int rows = show.seats.values().stream().mapToInt(s -> s.gRow).max().orElse(0);
			for (int row = 1; row <= rows; row++) {
				int gr = row;
				List<Seat> seats = show.seats.values().stream().filter(s -> s.gRow == gr).collect(Collectors.toList());
				String[] cols = new String[width], types = new String[width], states = new String[width];
				for (int x = 0; x < width; x++) {
					int gc = x + 1;
					Seat s = Backend.first(seats, y -> y.gCol == gc);
					cols[x] = s == null ? "0" : s.col;
					types[x] = s == null ? "3" : String.valueOf(s.type);
					states[x] = s == null ? "0" : String.valueOf(s.state);
				}
				add(body, "item", "HallName", show.hallName, "HallNo", show.hallNo, "LocNo", "01", "RowNo", gr, "ColumnNo", String.join(",", cols),
						"SeatType", String.join(",", types), "SeatImgRow", gr, "SeatNo", gr, "SeatStatus", String.join(",", states));
			}
			return null;
		case "createSeatTicketOrder":
			if (!sign(pwd, p.get("Sign"), p.get("Mobile"), p.get("OrderType"), p.get("CinemaNo"), p.get("FilmNo"), p.get("SeqNo"), p.get("HallNo"), p.get("Price"))) {
				return "1001签名错误";
			}
			show = shows.get(num(p.get("SeqNo")));
			if (show != null && !(String.valueOf(show.c.id).equals(p.get("CinemaNo")) && show.f.n.filmNo.equals(p.get("FilmNo")) && show.hallNo.equals(p.get("HallNo")))) {
				return "1002场次信息不符";
			}
			List<String[]> wanted = new ArrayList<>();
			for (String s : String.valueOf(p.get("Seats")).split("\\|")) {
				String[] part = s.split("_");
				if (part.length == 3) {
					wanted.add(new String[] { part[1], part[2] });
				}
			}
			Object made = lock(show, wanted, p.get("Mobile"), false);
			if (made instanceof String) {
				return "1003" + made;
			}
			o = (Order) made;
			add(body, null, "OrderNo", o.no, "OrderTime", o.time, "OrderPrice", money(o.total), "Price", money(show.f.price), "FilmNo", show.f.n.filmNo,
					"CinemaNo", show.c.id, "SeqNo", show.seq, "Seats", o.seats.stream().map(s -> "01_" + s.row + "_" + s.col).collect(Collectors.joining("|")),
					"Sign", Backend.md5(o.no + money(o.total) + pwd));
			return null;
		case "confirmOrderDetail":
			if (!sign(pwd, p.get("sign"), p.get("Mobile"), p.get("OrderNo"), p.get("orderPrice"))) {
				return "1001签名错误";
			}
			o = orders.get(p.get("OrderNo"));
			if (o == null || o.kou || !o.mobile.equals(p.get("Mobile")) || Math.abs(o.total - fnum(p.get("orderPrice"))) > 0.005) {
				return "1004订单信息不符";
			}
			String refused = sell(o, fnum(p.get("payment")));
			if (refused != null) {
				return "1005" + refused;
			}
			add(body, null, "OrderNo", o.no, "OrderStatus", 0, "VoucherId", o.voucher, "BarCodeImageUrl", base + "/voucher/" + o.no + ".png");
			return null;
		case "queryVoucherSMS":
			if (!sign(pwd, p.get("Sign"), p.get("OrderNo"), ts)) {
				return "1001签名错误";
			}
			o = orders.get(p.get("OrderNo"));
			if (o == null || o.kou) {
				return "1004订单不存在";
			}
			add(body, "OrderInfo", "OrderNo", o.no, "OrderStatus", o.sold ? 3 : 0);
			Element v = body.addElement("VoucherInfo");
			if (o.sold) {
				add(v, "item", "VoucherNo", o.voucher, "BarcodeImage", voucherBase64(o), "SmsContent", sms(o));
			}
			return null;
		default:
			return "1000未知接口";
		}
	}

	private static boolean sign(String pwd, String sign, String... parts) {
		return Backend.md5(String.join("", parts) + pwd).equalsIgnoreCase(String.valueOf(sign));
	}

	/** Adds the name/value pairs as child elements, under a new element when name is given. */
	private static void add(Element parent, String name, Object... kv) {
		Element e = name == null ? parent : parent.addElement(name);
		for (int i = 0; i < kv.length; i += 2) {
			e.addElement((String) kv[i]).addText(String.valueOf(kv[i + 1]));
		}
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static float fnum(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	// ---- Kou: GET ?action=..&params..&channel_id&time_stamp&sign=md5(sorted "name=value" joined by & + md5 key)

	Object kou(Map<String, String> q, String base) {
		TreeMap<String, String> signed = new TreeMap<>(q);
		String sign = signed.remove("sign");
		String plain = signed.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
		if (!Backend.md5(plain + seed.get("ticketKey").getAsString()).equalsIgnoreCase(String.valueOf(sign))) {
			return kouError(101, "签名错误");
		}
		if (num(q.get("channel_id")) <= 0) {
			return kouError(102, "渠道号无效");
		}
		Show show;
		Order o;
		List<Map<String, Object>> list = new ArrayList<>();
		switch (String.valueOf(q.get("action"))) {
		case "city_query":
			cities.forEach((id, c) -> list.add(obj("cityId", id, "cityName", c[0], "cityPinYin", c[1])));
			return Backend.map("cities", list);
		case "cinema_Query":
			String film = q.get("movie_id");
			for (Cinema c : cinemas) {
				if (String.valueOf(c.cityId).equals(q.get("city_id")) && !showsOf(c, film).isEmpty()) {
					list.add(obj("platform", 10001, "cinemaId", c.id, "cinemaName", c.name, "cinemaAddress", c.address, "districtId", c.districtId,
							"districtName", c.district, "hot", c.hot, "latitude", c.lat, "longitude", c.lng, "cinemaTel", c.tel, "drivePath", c.address));
				}
			}
			return Backend.map("cinemas", list);
		case "movie_Query":
			Cinema c = cinema(q.get("cinema_id"));
			if (c == null) {
				return kouError(201, "影院不存在");
			}
			for (Film f : filmsAt(c)) {
				Backend.Item n = f.n;
				list.add(obj("movieId", num(n.filmNo), "movieName", n.title, "pathVerticalS", base + "/" + n.smallLogo, "movieLength", n.minutes,
						"movieType", n.type, "director", n.director, "actor", n.leadingRole, "publishTime", n.releaseTime.substring(0, 10),
						"country", n.area, "score", String.valueOf(8.0f + n.newsId % 3 / 2f), "minPrice", money(f.price), "pathSquare", base + "/" + n.middleLogo));
			}
			return Backend.map("movies", list);
		case "plan_Query":
			if (q.containsKey("plan_id")) {
				show = shows.get(num(q.get("plan_id")));
				return show == null ? kouError(202, "场次不存在") : Backend.map("plan", plan(show));
			}
			for (Show s : showsOf(cinema(q.get("cinema_id")), q.get("movie_id"))) {
				list.add(plan(s));
			}
			return Backend.map("plans", list);
		case "seat_Query":
			show = shows.get(num(q.get("plan_id")));
			if (show == null) {
				return kouError(202, "场次不存在");
			}
			expire();
			for (Seat s : show.seats.values()) {
				list.add(obj("seatNo", s.no, "seatPieceNo", "01", "graphRow", s.gRow, "graphCol", s.gCol, "seatRow", s.row, "seatCol", s.col,
						"seatType", s.type, "seatState", s.state == 0 ? 0 : 1));
			}
			return Backend.map("seats", list);
		case "order_Add":
			List<String[]> wanted = new ArrayList<>();
			for (String s : String.valueOf(q.get("seat_no")).split(",")) {
				if (!s.trim().isEmpty()) {
					wanted.add(new String[] { s.trim() });
				}
			}
			Object made = lock(shows.get(num(q.get("plan_id"))), wanted, q.get("mobile"), true);
			if (made instanceof String) {
				return kouError(203, (String) made);
			}
			o = (Order) made;
			Map<String, Object> plan = obj("movieId", o.show.f.n.filmNo, "planId", o.show.seq, "cinema", obj("cinemaId", String.valueOf(o.show.c.id)));
			return Backend.map("order", obj("orderId", o.no, "orderTime", o.time, "money", money(o.total), "unitPrice", money(o.show.f.price),
					"count", o.seats.size(), "seatInfo", o.seats.stream().map(s -> "01_" + s.row + "_" + s.col).collect(Collectors.joining(",")), "plan", plan));
		case "order_Confirm":
			o = orders.get(q.get("order_id"));
			String refused = o == null || !o.kou ? "订单不存在" : sell(o, q.containsKey("balance") ? fnum(q.get("balance")) : o.total);
			return refused == null ? Backend.map("orderId", o.no) : kouError(204, refused);
		case "order_Query":
			o = orders.get(q.get("order_id"));
			if (o == null || !o.kou) {
				return kouError(205, "订单不存在");
			}
			Map<String, Object> m = obj("orderId", o.no, "orderMsg", o.sold ? sms(o) : o.seats.isEmpty() ? "订单已过期" : "订单未支付");
			if (o.sold) {
				m.put("qrCode", voucherBase64(o));
			}
			list.add(m);
			return Backend.map("orders", list);
		case "order_Delete":
			o = orders.get(q.get("order_id"));
			if (o == null || !o.kou || o.sold) {
				return kouError(206, o == null ? "订单不存在" : "订单已确认");
			}
			release(o);
			return Backend.map("orderId", o.no);
		default:
			return kouError(100, "未知接口");
		}
	}

	private Map<String, Object> plan(Show s) {
		return obj("planId", s.seq, "featureTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(s.time),
				"screenType", new String[] { "2D", "3D", "4D", "IMAX" }[s.hallType], "language", s.f.lang, "hallNo", s.hallNo, "hallName", s.hallName,
				"unavailableCount", s.seats.values().stream().filter(x -> x.state != 0).count(), "standardPrice", money(s.f.price + 20), "price", money(s.f.price));
	}

	private static Map<String, Object> kouError(int code, String error) {
		return obj("errorCode", code, "error", error);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
