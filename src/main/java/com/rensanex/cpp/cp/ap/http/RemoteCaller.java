package com.rensanex.cpp.cp.ap.http;

import com.rensanex.cpp.cp.ap.domain.App;
import com.rensanex.cpp.cp.ap.domain.Attachment;
import com.rensanex.cpp.cp.ap.domain.Award;
import com.rensanex.cpp.cp.ap.domain.AwardResult;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Comment;
import com.rensanex.cpp.cp.ap.domain.Content;
import com.rensanex.cpp.cp.ap.domain.Feedback;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsListForPager;
import com.rensanex.cpp.cp.ap.domain.NewsScore;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.domain.TopsResult;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.presell.Subtitle;
import com.rensanex.cpp.cp.ap.utils.XMLDataHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台接口。每个方法把参数以表单 POST 到 Configuration.getBaseUrl() + "cgi模块!方法.action"，
 * 用 XMLDataHandle 里对应的方法解析 "status||payload" 回复，或把原始回复交给调用方自己拆分。
 * 网络和解析失败都变成 XmcException。
 */
public class RemoteCaller {
	private static final int TIMEOUT = 20000;
	private static final HttpClient httpClient = new HttpClient();

	private interface Parser<T> {
		T parse(String reply) throws Exception;
	}

	/** 发送请求并返回原始回复；参数按 名称, 值 成对给出，值为 null 的不发送 */
	private static String call(String action, Object... nameValues) throws XmcException {
		List<PostParameter> params = new ArrayList<PostParameter>();
		for (int i = 0; i < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				params.add(new PostParameter((String) nameValues[i], String.valueOf(nameValues[i + 1])));
			}
		}
		try {
			return httpClient.doPost(params.toArray(new PostParameter[params.size()]),
					Configuration.getBaseUrl() + "cgi" + action + ".action", TIMEOUT);
		} catch (Exception e) {
			throw new XmcException(action + ": " + e.getMessage(), e);
		}
	}

	private static <T> T call(Parser<T> parser, String action, Object... nameValues) throws XmcException {
		String reply = call(action, nameValues);
		try {
			return parser.parse(reply);
		} catch (Exception e) {
			throw new XmcException(action + ": " + e.getMessage(), e);
		}
	}

	private static Object[] with(Object[] nameValues, Pager pager) {
		Object[] all = new Object[nameValues.length + 4];
		System.arraycopy(nameValues, 0, all, 0, nameValues.length);
		all[nameValues.length] = "pageSize";
		all[nameValues.length + 1] = pager == null ? null : pager.getPageSize();
		all[nameValues.length + 2] = "currentPage";
		all[nameValues.length + 3] = pager == null ? null : pager.getCurrentPage();
		return all;
	}

	private static Object[] user(User user) {
		return new Object[] { "userId", user.getUserId() == -1 ? null : user.getUserId(), "name", user.getName(),
				"password", user.getPassword(), "nickName", user.getNickName(), "enname", user.getEnname(),
				"email", user.getEmail(), "contact", user.getContact(), "logo", user.getLogo(), "phoneId", user.getPhoneId() };
	}

	// 用户与会话

	public static String RegisterUser(User user) throws XmcException {
		return call("user!register", user(user));
	}

	/** @param password 密码的 MD5 */
	public static String Login(String name, String password) throws XmcException {
		return call("user!login", "name", name, "password", password);
	}

	public static User GetUser(String sessionId, String name) throws XmcException {
		return call(XMLDataHandle::getUser, "user!getUser", "sessionId", sessionId, "name", name);
	}

	public static UserInfo GetUserInfo(String sessionId, int userId) throws XmcException {
		return call(XMLDataHandle::getUserInfo, "user!getUserInfo", "sessionId", sessionId, "userId", userId);
	}

	public static String updateUserInfo(String sessionId, UserInfo userInfo) throws XmcException {
		return call("user!updateUserInfo", "sessionId", sessionId, "userId", userInfo.getUserId(), "coins", userInfo.getCoins());
	}

	public static String updateUser(User user) throws XmcException {
		return call("user!update", user(user));
	}

	public static String checkUserByToken(String token) throws XmcException {
		return call("user!checkUserByToken", "token", token);
	}

	public static String checkCode(String phone, String code) throws XmcException {
		return call("user!checkCode", "phone", phone, "code", code);
	}

	public static boolean bindUser(int userId, String nickName, String token, String socialType, String logo) throws XmcException {
		return call(XMLDataHandle::getErrorInfo, "user!bindUser", "userId", userId, "nickName", nickName, "token", token,
				"socialType", socialType, "logo", logo) == null;
	}

	public static String AddFeedback(String sessionId, Feedback feedback) throws XmcException {
		return call(XMLDataHandle::getResult, "user!addFeedback", "sessionId", sessionId, "userId", feedback.getUserId(),
				"feedback", feedback.getFeedback());
	}

	// 应用信息

	public static App getAppInfo() throws XmcException {
		return call(XMLDataHandle::getAppInfo, "app!getAppInfo");
	}

	public static float getCoinRate() throws XmcException {
		String rate = call(XMLDataHandle::getResult, "app!getCoinRate");
		if (rate == null) {
			throw new XmcException("app!getCoinRate: no rate");
		}
		try {
			return Float.parseFloat(rate);
		} catch (NumberFormatException e) {
			throw new XmcException("app!getCoinRate: " + rate, e);
		}
	}

	public static String getKouInfo() throws XmcException {
		return call("app!getKouInfo");
	}

	public static List<Column> GetColumns() throws XmcException {
		return call(XMLDataHandle::getColumns, "column!getColumns");
	}

	// 影片、资讯、台词

	public static NewsListForPager GetNews(int colId, String orderType, Pager pager) throws XmcException {
		return call(XMLDataHandle::getNews, "content!getNews", with(new Object[] { "colId", colId, "orderType", orderType }, pager));
	}

	public static News GetNews(int newsId) throws XmcException {
		return call(XMLDataHandle::getNewsInfo, "content!getNewsInfo", "newsId", newsId);
	}

	public static Content GetContent(int newsId) throws XmcException {
		return call(XMLDataHandle::getContent, "content!getContent", "newsId", newsId);
	}

	public static String AddPv(int newsId) throws XmcException {
		return call(XMLDataHandle::getResult, "content!addPv", "newsId", newsId);
	}

	public static String AddPlays(int newsId) throws XmcException {
		return call(XMLDataHandle::getResult, "content!addPlays", "newsId", newsId);
	}

	public static NewsScore GetMovieScore(int newsId) throws XmcException {
		return call(XMLDataHandle::getMovieScore, "content!getMovieScore", "newsId", newsId);
	}

	/** 影片剧照 */
	public static List<Attachment> getAttachment(int newsId) throws XmcException {
		return call(XMLDataHandle::getAttachment, "content!getAttachment", "newsId", newsId);
	}

	/** @param type pic、video 或 url（游戏页面） */
	public static List<Attachment> GetAttachmentWithType(int newsId, String type) throws XmcException {
		return call(XMLDataHandle::getAttachment, "content!getAttachment", "newsId", newsId, "type", type);
	}

	public static List<News> getDialogList(Pager pager) throws XmcException {
		return getDialogList(pager, null);
	}

	/** @param keyString 台词分类名或关键字 */
	public static List<News> getDialogList(Pager pager, String keyString) throws XmcException {
		NewsListForPager list = call(XMLDataHandle::getNews, "content!getDialogList", with(new Object[] { "keyString", keyString }, pager));
		return list == null ? null : list.getNewslist();
	}

	public static List<Subtitle> getListByParKey(String parKey) throws XmcException {
		return call(XMLDataHandle::getSubtitleList, "dictionary!getListByParKey", "parKey", parKey);
	}

	// 游戏成绩与排名

	public static String AddScore(int id, int userId, String nickName, int score, int propId, String time, int colId, int newsId,
			String title, String token, String uuid) throws XmcException {
		return call("score!addScore", "id", id, "userId", userId, "nickName", nickName, "score", score, "propId", propId, "time", time,
				"colId", colId, "newsId", newsId, "title", title, "token", token, "uuid", uuid);
	}

	/** 用户当天在该影片的最好成绩与排名；没有成绩时为 null */
	public static Tops GetScore(int userId, int newsId) throws XmcException {
		return call(XMLDataHandle::getTopsInfo, "score!getScore", "userId", userId, "newsId", newsId);
	}

	/** 当天排行；userId、newsId、colId 为 -1 时不限 */
	public static TopsResult GetScores(int userId, int newsId, int colId, Pager pager) throws XmcException {
		return call(XMLDataHandle::getTopsList, "score!getScores", with(new Object[] { "userId", userId, "newsId", newsId, "colId", colId }, pager));
	}

	public static TopsResult GetScoresByUser(int userId, int newsId, int colId, Pager pager) throws XmcException {
		return GetScores(userId, newsId, colId, pager);
	}

	// 奖品

	public static List<Tops> getAwardListYesterday(String sessionId, int newsId, Pager pager) throws XmcException {
		return call(XMLDataHandle::getYesterdayAwardList, "award!getAwardListYesterday",
				with(new Object[] { "sessionId", sessionId, "newsId", newsId }, pager));
	}

	/** @param status Enums.AwardStatus 的值，-1 为全部 */
	public static AwardResult getAwardList(String sessionId, int userId, int newsId, int status, Pager pager) throws XmcException {
		return call(XMLDataHandle::getAwardListInfo, "award!getAwardList",
				with(new Object[] { "sessionId", sessionId, "userId", userId, "newsId", newsId, "status", status }, pager));
	}

	public static Award signAward(String sessionId, int awardId) throws XmcException {
		return call(XMLDataHandle::getAwardInfo, "award!signAward", "sessionId", sessionId, "awardId", awardId);
	}

	// 评论、想看、晒图

	public static List<Comment> getComment(int newsId, Pager pager) throws XmcException {
		return call(XMLDataHandle::getComments, "comment!getComment", with(new Object[] { "newsId", newsId }, pager));
	}

	public static String AddComments(int newsId, int userId, String comments, String updatetime) throws XmcException {
		return call(XMLDataHandle::getResult, "comment!addComment", "newsId", newsId, "userId", userId, "comments", comments,
				"updatetime", updatetime);
	}

	public static String delComment(int userId, int commentId) throws XmcException {
		return call("comment!delComment", "userId", userId, "id", commentId);
	}

	public static String addWanted(int userId, int newsId) throws XmcException {
		return call("wanted!addWanted", "userId", userId, "newsId", newsId);
	}

	public static String delWanted(int userId, int newsId) throws XmcException {
		return call("wanted!delWanted", "userId", userId, "newsId", newsId);
	}

	/** 原始回复，"0||true" 表示想看 */
	public static String checkWanted(int userId, int newsId) throws XmcException {
		return call("wanted!checkWanted", "userId", userId, "newsId", newsId);
	}

	public static String shareGif(String sessionId, int userId, int newsId, String title, String imgUrl, String location,
			String content) throws XmcException {
		return call("share!shareGif", "sessionId", sessionId, "userId", userId, "newsId", newsId, "title", title, "imgUrl", imgUrl,
				"location", location, "content", content);
	}

	public static NewsListForPager getTranslate(int userId, Pager pager) throws XmcException {
		return call(XMLDataHandle::getNews, "share!getTranslate", with(new Object[] { "userId", userId }, pager));
	}

	public static String delShare(int userId, int newsId) throws XmcException {
		return call("share!delShare", "userId", userId, "newsId", newsId);
	}

	// 金币：兑换码、优惠码、购票

	public static String rechargeByCode(int userId, String code) throws XmcException {
		return call("coin!rechargeByCode", "userId", userId, "code", code);
	}

	/** 回复数据是 {"reward":优惠金额} */
	public static String useByCode(String filmNo, int userId, String code, int price, int count) throws XmcException {
		return call("coin!useByCode", "filmNo", filmNo, "userId", userId, "code", code, "price", price, "count", count);
	}

	public static String buyTicket(int userId, int count, float coins, String orderNo) throws XmcException {
		return call("coin!buyTicket", "userId", userId, "count", count, "coins", Math.round(coins), "orderNo", orderNo);
	}

	public static String buyTicketwithCoupon(String filmNo, int userId, String code, int price, int count, String orderNo)
			throws XmcException {
		return call("coin!buyTicketwithCoupon", "filmNo", filmNo, "userId", userId, "code", code, "price", price, "count", count,
				"orderNo", orderNo);
	}

	/** 影片在售票渠道的影片编号 */
	public static String getPreticketByNewsId(int newsId) throws XmcException {
		return call(XMLDataHandle::getResult, "ticket!getPreticketByNewsId", "newsId", newsId);
	}
}
