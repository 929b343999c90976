// Stand-in for the app's backend: one method per JsonApi call, each answered from the Store.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

class Api {
	private static final String TALENT = "1";
	private static final String DATE = "2";

	private final Store mStore;
	private final SecureRandom mRandom = new SecureRandom();
	private Map<String, String> mParams;

	Api(Store store) {
		mStore = store;
	}

	static JsonObject reply(int code, String msg, JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		reply.add("data", data);
		return reply;
	}

	private static JsonObject ok(JsonElement data) {
		return reply(0, "", data);
	}

	/** Returns null for an unknown method. */
	JsonObject call(String method, Map<String, String> params, List<byte[]> files) {
		mParams = params;
		switch (method) {
			case "login": return login();
			case "logout": return signedIn() ? logout() : notSignedIn();
			case "getActiveTypes": return ok(array(mStore.activeTypes));
			case "index": return index();
			case "getPublicArticleList": return getPublicArticleList();
			case "getCategoryIndex": return getCategoryIndex();
			case "getTalentList": return getTalentList();
			case "getEngagementList": return getEngagementList();
			case "getEngagementType": return getEngagementType();
			case "getUserInfo": return getUserInfo();
			case "getDateInfo2": return getDateInfo2();
			case "datePraise": return praise(true);
			case "cancelPraise": return praise(false);
			case "addMemberFavs": return signedIn() ? favs(true) : notSignedIn();
			case "cancelMemberFavs": return signedIn() ? favs(false) : notSignedIn();
			case "getMemberDateFavs": return signedIn() ? memberFavs(DATE) : notSignedIn();
			case "getMemberTalentFavs": return signedIn() ? memberFavs(TALENT) : notSignedIn();
			case "getDateComment": return getDateComment();
			case "comment": return signedIn() ? comment() : notSignedIn();
			case "feedBack": return signedIn() ? feedBack() : notSignedIn();
			case "getPhonecede": return getPhonecede();
			case "verPhonecede": return verPhonecede();
			case "resetPassword": return resetPassword();
			case "uploadEngagement2": return signedIn() ? uploadEngagement2(files) : notSignedIn();
			default: return null;
		}
	}

	private String param(String name) {
		String value = mParams.get(name);
		return value == null || value.isEmpty() ? null : value;
	}

	private int intParam(String name, int fallback) {
		String value = param(name);
		return value == null ? fallback : Integer.parseInt(value.trim());
	}

	private boolean signedIn() {
		return mStore.signedIn(param("authToken"), param("memberId"));
	}

	private static JsonObject notSignedIn() {
		return reply(2, "登录已失效，请重新登录", null);
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		list.forEach(array::add);
		return array;
	}

	private List<JsonObject> page(List<JsonObject> list) {
		int size = intParam("pageSize", 10);
		int from = Math.max(0, (intParam("pageIndex", 1) - 1) * size);
		return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
	}

	private static void add(JsonObject o, String field, int delta) {
		o.addProperty(field, String.valueOf((o.has(field) ? Integer.parseInt(o.get(field).getAsString()) : 0) + delta));
	}

	private static String id(JsonObject o) {
		return o.get("id").getAsString();
	}

	// ---- views: copies of stored rows with the viewer's flags and the linked rows filled in

	private JsonObject memberView(JsonObject member, String viewerId) {
		JsonObject view = member.deepCopy();
		for (String hidden : new String[] {"password", "authToken", "mobile", "talent"}) {
			view.remove(hidden);
		}
		view.addProperty("collectType", mStore.favs.contains(viewerId + ":" + TALENT + ":" + id(member)) ? 1 : 0);
		view.addProperty("article", String.valueOf(datesWhere(d -> d.get("memberId").getAsString().equals(id(member))).size()));
		return view;
	}

	private JsonObject dateView(JsonObject date, String viewerId) {
		JsonObject view = date.deepCopy();
		view.remove("imgs");
		JsonObject member = mStore.members.get(date.get("memberId").getAsString());
		view.add("member", withScheme(memberView(member, viewerId)));
		view.addProperty("author", member.get("nickname").getAsString());
		view.addProperty("city_info", date.get("happenCityName").getAsString());
		view.add("ptype", Store.byId(mStore.activeTypes, date.get("pid").getAsString()));
		view.add("ctype", Store.byId(mStore.activeTypes, date.get("cid").getAsString()));
		view.addProperty("good_type", mStore.praises.contains(viewerId + ":" + id(date)) ? 1 : 0);
		view.addProperty("collectType", mStore.favs.contains(viewerId + ":" + DATE + ":" + id(date)) ? 1 : 0);
		return view;
	}

	// The list rows that show an author's head or a commenter's head load it as given, without
	// putting http:// before it.
	private static JsonObject withScheme(JsonObject member) {
		member.addProperty("head", "http://" + member.get("head").getAsString());
		return member;
	}

	private JsonArray dateViews(List<JsonObject> dates, String viewerId) {
		JsonArray array = new JsonArray();
		for (JsonObject date : dates) {
			array.add(dateView(date, viewerId));
		}
		return array;
	}

	private JsonObject commentView(JsonObject comment) {
		JsonObject view = comment.deepCopy();
		view.add("member", withScheme(memberView(mStore.members.get(comment.get("memberId").getAsString()), null)));
		JsonArray child = new JsonArray();
		for (JsonElement reply : comment.getAsJsonArray("child")) {
			child.add(commentView(reply.getAsJsonObject()));
		}
		view.add("child", child);
		return view;
	}

	/** Published dates, newest first. */
	private List<JsonObject> datesWhere(Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject date : mStore.dates) {
			if (filter.test(date)) {
				list.add(date);
			}
		}
		list.sort(Comparator.comparingLong((JsonObject d) -> d.get("createTime").getAsLong()).reversed());
		return list;
	}

	private List<JsonObject> talents() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject member : mStore.members.values()) {
			if (member.has("talent") && member.get("talent").getAsBoolean()) {
				list.add(member);
			}
		}
		return list;
	}

	private JsonArray talentViews(List<JsonObject> talents, String viewerId) {
		JsonArray array = new JsonArray();
		for (JsonObject talent : talents) {
			array.add(memberView(talent, viewerId));
		}
		return array;
	}

	// ---- calls

	private JsonObject login() {
		JsonObject member = mStore.memberByMobile(String.valueOf(param("mobile")));
		if (member == null || !member.get("password").getAsString().equalsIgnoreCase(String.valueOf(param("password")))) {
			return reply(1, "手机号或密码错误", null);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		mStore.tokens.put(token, id(member));
		JsonObject view = memberView(member, id(member));
		view.addProperty("authToken", token);
		view.addProperty("mobile", member.get("mobile").getAsString());
		return ok(view);
	}

	private JsonObject logout() {
		mStore.tokens.remove(param("authToken"));
		return ok(null);
	}

	private JsonObject index() {
		String viewer = param("memberId");
		JsonArray banners = new JsonArray();
		for (JsonObject banner : mStore.banners) {
			JsonObject view = banner.has("dateId")
					? dateView(Store.byId(mStore.dates, banner.get("dateId").getAsString()), viewer) : new JsonObject();
			for (Map.Entry<String, JsonElement> field : banner.entrySet()) {
				view.add(field.getKey(), field.getValue());
			}
			view.remove("dateId");
			banners.add(view);
		}
		JsonObject data = new JsonObject();
		data.add("bannerList", banners);
		data.add("dateList", dateViews(page(datesWhere(d -> true)), viewer));
		return ok(data);
	}

	private JsonObject getPublicArticleList() {
		String time = param("time");
		return ok(dateViews(page(datesWhere(d -> time == null || d.get("createTime").getAsLong() <= Long.parseLong(time))),
				param("memberId")));
	}

	private JsonObject getCategoryIndex() {
		String viewer = param("memberId");
		List<JsonObject> talents = talents();
		JsonObject data = new JsonObject();
		data.add("topicList", array(mStore.topics.subList(0, Math.min(intParam("topicSize", 3), mStore.topics.size()))));
		data.add("humanList", array(mStore.humans.subList(0, Math.min(intParam("humanSize", 10), mStore.humans.size()))));
		data.add("talentList", talentViews(talents.subList(0, Math.min(intParam("talentSize", 10), talents.size())), viewer));
		return ok(data);
	}

	private JsonObject getTalentList() {
		JsonObject data = new JsonObject();
		data.add("talentList", talentViews(page(talents()), param("memberId")));
		return ok(data);
	}

	private JsonObject getEngagementList() {
		String cid = param("cid");
		String mid = param("mid");
		return ok(dateViews(page(datesWhere(d -> (cid == null || cid.equals(d.get("topicId").getAsString())
				|| cid.equals(d.get("humanId").getAsString()))
				&& (mid == null || mid.equals(d.get("memberId").getAsString())))), param("memberId")));
	}

	private JsonObject getEngagementType() {
		String pid = param("pid");
		List<JsonObject> topics = new ArrayList<>();
		for (JsonObject topic : mStore.topics) {
			if (pid == null || pid.equals(topic.get("pid").getAsString())) {
				topics.add(topic);
			}
		}
		return ok(array(page(topics)));
	}

	private JsonObject getUserInfo() {
		JsonObject member = mStore.members.get(String.valueOf(param("uid")));
		return member == null ? reply(1, "用户不存在", null) : ok(memberView(member, param("memberId")));
	}

	private JsonObject getDateInfo2() {
		JsonObject date = Store.byId(mStore.dates, String.valueOf(param("dateId")));
		if (date == null) {
			return reply(1, "约会不存在", null);
		}
		JsonObject view = dateView(date, param("memberId"));
		JsonArray imgs = new JsonArray();
		for (JsonElement img : date.getAsJsonArray("imgs")) {
			JsonObject fUrl = new JsonObject();
			fUrl.addProperty("FUrl", "http://" + img.getAsString());
			imgs.add(fUrl);
		}
		view.add("imgs", imgs);
		return ok(view);
	}

	private JsonObject praise(boolean add) {
		JsonObject date = Store.byId(mStore.dates, String.valueOf(param("favId")));
		if (date == null) {
			return reply(1, "约会不存在", null);
		}
		String key = param("memberId") + ":" + id(date);
		if (add ? !mStore.praises.add(key) : !mStore.praises.remove(key)) {
			return reply(-1, add ? "已经赞过了" : "还没有赞过", null);
		}
		add(date, "praise", add ? 1 : -1);
		return ok(null);
	}

	private JsonObject favs(boolean add) {
		String type = param("type");
		String favId = String.valueOf(param("favId"));
		JsonObject target = TALENT.equals(type) ? mStore.members.get(favId) : Store.byId(mStore.dates, favId);
		if (target == null) {
			return reply(1, "收藏对象不存在", null);
		}
		String key = param("memberId") + ":" + type + ":" + favId;
		if (add == mStore.favs.contains(key)) {
			return reply(-1, add ? "已经收藏过了" : "还没有收藏", null);
		}
		if (add) {
			mStore.favs.add(key);
		} else {
			mStore.favs.remove(key);
		}
		if (TALENT.equals(type)) {
			add(target, "fan", add ? 1 : -1);
		}
		return ok(null);
	}

	private JsonObject memberFavs(String type) {
		String viewer = param("memberId");
		String prefix = viewer + ":" + type + ":";
		List<JsonObject> list = new ArrayList<>();
		for (int i = mStore.favs.size() - 1; i >= 0; i--) {
			String key = mStore.favs.get(i);
			if (key.startsWith(prefix)) {
				String favId = key.substring(prefix.length());
				list.add(DATE.equals(type) ? Store.byId(mStore.dates, favId) : mStore.members.get(favId));
			}
		}
		return ok(DATE.equals(type) ? dateViews(page(list), viewer) : talentViews(page(list), viewer));
	}

	private JsonObject getDateComment() {
		String dateId = param("dateId");
		JsonArray array = new JsonArray();
		for (JsonObject comment : mStore.comments) {
			if (comment.get("dateId").getAsString().equals(dateId)) {
				array.add(commentView(comment));
			}
		}
		return ok(array);
	}

	private JsonObject comment() {
		String content = param("content");
		if (content == null || content.trim().isEmpty()) {
			return reply(1, "评论内容不能为空", null);
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("id", mStore.nextId());
		comment.addProperty("memberId", param("memberId"));
		comment.addProperty("content", content);
		comment.addProperty("createTime", System.currentTimeMillis());
		comment.add("child", new JsonArray());
		if ("1".equals(param("type"))) {
			JsonObject parent = Store.byId(mStore.comments, String.valueOf(param("commentId")));
			if (parent == null) {
				return reply(1, "评论不存在", null);
			}
			comment.add("dateId", parent.get("dateId"));
			parent.getAsJsonArray("child").add(comment);
		} else {
			JsonObject date = Store.byId(mStore.dates, String.valueOf(param("engagementId")));
			if (date == null) {
				return reply(1, "约会不存在", null);
			}
			comment.add("dateId", date.get("id"));
			mStore.comments.add(comment);
		}
		return ok(null);
	}

	private JsonObject feedBack() {
		JsonObject feedback = new JsonObject();
		for (String name : new String[] {"memberId", "title", "content"}) {
			feedback.addProperty(name, param(name));
		}
		feedback.addProperty("createTime", System.currentTimeMillis());
		mStore.feedbacks.add(feedback);
		System.out.println("[stub] feedback stored: " + feedback);
		return ok(null);
	}

	private JsonObject getPhonecede() {
		String mobile = param("mobile");
		if (mStore.memberByMobile(String.valueOf(mobile)) == null) {
			return reply(1, "该手机号未注册", null);
		}
		String code = String.valueOf(1000 + mRandom.nextInt(9000));
		mStore.codes.put(mobile, code);
		System.out.println("[stub] SMS to " + mobile + ": verification code " + code);
		return ok(null);
	}

	String lastCode(String mobile) {
		return mStore.codes.get(mobile);
	}

	List<JsonObject> uploads() {
		return mStore.uploads;
	}

	private JsonObject verPhonecede() {
		String mobile = param("mobile");
		String code = mStore.codes.get(mobile);
		if (code == null || param("code") == null || Integer.parseInt(code) != Integer.parseInt(param("code").trim())) {
			return reply(1, "验证码错误", null);
		}
		mStore.codes.remove(mobile);
		mStore.verifiedMobiles.add(mobile);
		return ok(new JsonPrimitive(0));
	}

	private JsonObject resetPassword() {
		String mobile = param("mobile");
		JsonObject member = mStore.memberByMobile(String.valueOf(mobile));
		if (member == null || param("password") == null || !mStore.verifiedMobiles.remove(mobile)) {
			return reply(1, "请先验证手机号", null);
		}
		member.addProperty("password", param("password").toLowerCase());
		return ok(null);
	}

	private JsonObject uploadEngagement2(List<byte[]> files) {
		if (param("title") == null) {
			return reply(1, "标题不能为空", null);
		}
		JsonObject upload = new JsonObject();
		upload.addProperty("id", mStore.nextId());
		for (String name : new String[] {"memberId", "title", "pid", "cid", "longitude", "latitude", "happenCity", "content"}) {
			upload.addProperty(name, param(name));
		}
		JsonArray sizes = new JsonArray();
		files.forEach(f -> sizes.add(f.length));
		upload.add("fileSizes", sizes);
		upload.addProperty("status", "pending");
		upload.addProperty("createTime", System.currentTimeMillis());
		mStore.uploads.add(upload);
		System.out.println("[stub] upload stored pending review: " + upload);
		return ok(upload);
	}
}
