/*
 * Talks to the app's HTTP API through static calls. Each call POSTs one named method and turns the
 * reply into a JsonRet. Every public call goes through post, which builds the request from
 * alternating name and value arguments, and most calls then pass the text to parse with the Type
 * of the expected data. init must run first, because sServerUrl is the only base for request URLs
 * and stays null until then. Each call blocks until the whole reply is read, so it must run off
 * the main thread, as ContributeActivity does with an AsyncTask.
 */
package com.sydevio.datebox.interfaces.json;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.ActiveType;
import com.sydevio.datebox.entity.CategoryIndexData;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.entity.DateComment;
import com.sydevio.datebox.entity.IndexData;
import com.sydevio.datebox.entity.Member;
import com.sydevio.datebox.entity.Talent;
import com.sydevio.datebox.entity.TalentListData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Every call POSTs its parameters to &lt;server_url&gt;api/&lt;method&gt; and reads the reply
 * envelope {"code":0,"msg":"","data":...}. Null parameters are left out.
 */
public class JsonApi {

	/**
	 * One Gson instance serves every call; a Gson object can be shared across threads.
	 */
	private static final Gson GSON = new Gson();
	/**
	 * Built once because four calls decode a List<Date>; the other list types are built per call.
	 */
	private static final Type DATE_LIST = TypeToken.getParameterized(List.class, Date.class).getType();

	/**
	 * Joined by plain concatenation with "api/" and the method name, so the configured URL must
	 * end with a slash for the path to come out as .../api/<method>.
	 */
	private static String sServerUrl;

	public static void init(Context context) {
		sServerUrl = context.getString(R.string.server_url);
	}

	/**
	 * Sent form-encoded; a null mobile or password drops that field from the body rather than
	 * sending it empty.
	 */
	public static JsonRet<CurrentMember> login(String mobile, String password) throws Exception {
		return parse(post("login", null, "mobile", mobile, "password", password), CurrentMember.class);
	}

	public static JsonRet<List<ActiveType>> getActiveTypes() throws Exception {
		return parse(post("getActiveTypes", null), TypeToken.getParameterized(List.class, ActiveType.class).getType());
	}

	/**
	 * int parameters such as memberId are always sent; only boxed or String parameters can be left
	 * out, by being null.
	 */
	public static JsonRet<IndexData> index(int memberId) throws Exception {
		return parse(post("index", null, "memberId", memberId), IndexData.class);
	}

	public static JsonRet<List<Date>> getPublicArticleList(int pageIndex, int pageSize, Long time) throws Exception {
		// A null time omits the field from the request.
		return parse(post("getPublicArticleList", null, "pageIndex", pageIndex, "pageSize", pageSize, "time", time), DATE_LIST);
	}

	public static JsonRet<CategoryIndexData> getCategoryIndex(int topicSize, int humanSize, int talentSize, int memberId) throws Exception {
		return parse(post("getCategoryIndex", null, "topicSize", topicSize, "humanSize", humanSize, "talentSize", talentSize,
				"memberId", memberId), CategoryIndexData.class);
	}

	public static JsonRet<TalentListData> getTalentList(int pageIndex, int pageSize) throws Exception {
		return parse(post("getTalentList", null, "pageIndex", pageIndex, "pageSize", pageSize), TalentListData.class);
	}

	/**
	 * cid and mid may be null and are then not sent, while pageIndex, pageSize and memberId always
	 * are.
	 */
	public static JsonRet<List<Date>> getEngagementList(Integer cid, int pageIndex, int pageSize, Integer mid, int memberId) throws Exception {
		return parse(post("getEngagementList", null, "cid", cid, "pageIndex", pageIndex, "pageSize", pageSize, "mid", mid,
				"memberId", memberId), DATE_LIST);
	}

	public static JsonRet<List<Date>> getEngagementType(Integer pid, int pageIndex, int pageSize) throws Exception {
		return parse(post("getEngagementType", null, "pid", pid, "pageIndex", pageIndex, "pageSize", pageSize), DATE_LIST);
	}

	public static JsonRet<Member> getUserInfo(Integer uid, int memberId) throws Exception {
		return parse(post("getUserInfo", null, "uid", uid, "memberId", memberId), Member.class);
	}

	/**
	 * Returns the raw reply text without parsing and leaves decoding to the caller; getPhonecede
	 * and resetPassword do the same.
	 */
	public static String getDateInfo2(int memberId, Integer dateId) throws Exception {
		return post("getDateInfo2", null, "memberId", memberId, "dateId", dateId);
	}

	/**
	 * T follows the declared return type, not the Type argument: Gson decodes data as a plain
	 * Object while the result is typed JsonRet<Void>, so code and msg carry the outcome.
	 */
	public static JsonRet<Void> datePraise(int memberId, Integer favId) throws Exception {
		return parse(post("datePraise", null, "memberId", memberId, "favId", favId), Object.class);
	}

	public static JsonRet<Void> cancelPraise(int memberId, Integer favId) throws Exception {
		return parse(post("cancelPraise", null, "memberId", memberId, "favId", favId), Object.class);
	}

	public static JsonRet<Void> addMemberFavs(String authToken, String memberId, int type, Integer favId) throws Exception {
		return parse(post("addMemberFavs", null, "authToken", authToken, "memberId", memberId, "type", type, "favId", favId),
				Object.class);
	}

	public static JsonRet<Void> cancelMemberFavs(String authToken, String memberId, int type, Integer favId) throws Exception {
		return parse(post("cancelMemberFavs", null, "authToken", authToken, "memberId", memberId, "type", type, "favId", favId),
				Object.class);
	}

	public static JsonRet<List<Date>> getMemberDateFavs(String authToken, String memberId, int pageIndex, int pageSize)
			throws Exception {
		return parse(post("getMemberDateFavs", null, "authToken", authToken, "memberId", memberId, "pageIndex", pageIndex,
				"pageSize", pageSize), DATE_LIST);
	}

	public static JsonRet<List<Talent>> getMemberTalentFavs(String authToken, String memberId, int pageIndex, int pageSize)
			throws Exception {
		return parse(post("getMemberTalentFavs", null, "authToken", authToken, "memberId", memberId, "pageIndex", pageIndex,
				"pageSize", pageSize), TypeToken.getParameterized(List.class, Talent.class).getType());
	}

	public static JsonRet<List<DateComment>> getDateComment(Integer dateId) throws Exception {
		return parse(post("getDateComment", null, "dateId", dateId), TypeToken.getParameterized(List.class, DateComment.class).getType());
	}

	public static JsonRet<Void> comment(int memberId, String authToken, Integer type, Integer commentId, Integer engagementId,
			String content) throws Exception {
		return parse(post("comment", null, "memberId", memberId, "authToken", authToken, "type", type, "commentId", commentId,
				"engagementId", engagementId, "content", content), Object.class);
	}

	public static JsonRet<Void> feedBack(int memberId, String authToken, String title, String content) throws Exception {
		return parse(post("feedBack", null, "memberId", memberId, "authToken", authToken, "title", title, "content", content),
				Object.class);
	}

	public static JsonRet<Void> logout(String authToken, String memberId) throws Exception {
		return parse(post("logout", null, "authToken", authToken, "memberId", memberId), Object.class);
	}

	public static String getPhonecede(String mobile, int type) throws Exception {
		return post("getPhonecede", null, "mobile", mobile, "type", type);
	}

	/**
	 * Here data is decoded as an Integer.
	 */
	public static JsonRet<Integer> verPhonecede(String mobile, Integer code, int type) throws Exception {
		return parse(post("verPhonecede", null, "mobile", mobile, "code", code, "type", type), Integer.class);
	}

	public static String resetPassword(String mobile, String password) throws Exception {
		return post("resetPassword", null, "mobile", mobile, "password", password);
	}

	/**
	 * The only call that sends files. Any non-null files list, even an empty one, switches post to
	 * multipart, with these fields written first and the files after them.
	 */
	public static JsonRet<Object> uploadEngagement2(String memberId, String authToken, String title, int pid, int cid,
			int longitude, int latitude, String happenCity, String content, List<File> files) throws Exception {
		return parse(post("uploadEngagement2", files, "memberId", memberId, "authToken", authToken, "title", title, "pid", pid,
				"cid", cid, "longitude", longitude, "latitude", latitude, "happenCity", happenCity, "content", content),
				Object.class);
	}

	/**
	 * Wraps dataType in JsonRet so Gson knows the type of data. For example, DATE_LIST yields a
	 * JsonRet<List<Date>> whose list holds real Date objects rather than maps. Malformed text
	 * makes Gson throw JsonSyntaxException.
	 */
	private static <T> JsonRet<T> parse(String json, Type dataType) {
		return GSON.fromJson(json, TypeToken.getParameterized(JsonRet.class, dataType).getType());
	}

	/**
	 * Form-encoded when files is null, otherwise multipart with each file as a part named "files".
	 * params alternate name and value.
	 */
	private static String post(String method, List<File> files, Object... params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(sServerUrl + "api/" + method).openConnection();
		// Timeouts are in milliseconds: 10 s to connect and 30 s of waiting on a read before an
		// exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// The boundary must not occur inside any part. The time-based suffix gives each request a
		// fresh one.
		String boundary = "----DateBox" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", files == null ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + boundary);
		StringBuilder body = new StringBuilder();
		// params alternate name and value, so its length must be even; index i is the name and i +
		// 1 is its value.
		for (int i = 0; i < params.length; i += 2) {
			// A null value skips the whole pair, which is how optional arguments are left out.
			if (params[i + 1] == null) {
				continue;
			}
			// Pairs are joined with "&" and values are URL-encoded as UTF-8. For example,
			// ("mobile", "123", "password", "a b") gives mobile=123&password=a+b.
			if (files == null) {
				body.append(body.length() > 0 ? "&" : "").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1].toString(), "UTF-8"));
			} else {
				// Each field becomes its own part, opened by the boundary line, with the value
				// written in its toString form.
				body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(params[i])
						.append("\"\r\n\r\n").append(params[i + 1]).append("\r\n");
			}
		}
		// Getting the output stream starts the request, so every header must be set before this
		// line.
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
			if (files != null) {
				// Each file follows the text parts as a part named "files" with its own file name,
				// and its bytes are streamed from disk rather than loaded whole.
				for (File file : files) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				// The closing boundary with its trailing "--" ends the multipart body; form bodies
				// need none.
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
		} finally {
			out.close();
		}
		// Any status other than 200 becomes an IOException naming the code and the method, so
		// callers only ever get bodies from successful replies.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " from " + method);
		}
		// The whole reply is buffered in memory and decoded as UTF-8 at the end.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try {
			copy(in, reply);
		} finally {
			in.close();
			// disconnect runs together with the stream close, even when reading fails.
			conn.disconnect();
		}
		return reply.toString("UTF-8");
	}

	/**
	 * Copies in 8 KB chunks until read signals end of stream with -1. Neither stream is closed
	 * here, so callers own both.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}

}
