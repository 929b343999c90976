// Stand-in for the app's backend: the in-memory store behind StubServer, filled from the seed file.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
	final Map<String, JsonObject> members = new LinkedHashMap<>();
	final List<JsonObject> activeTypes = new ArrayList<>();
	final List<JsonObject> topics = new ArrayList<>();
	final List<JsonObject> humans = new ArrayList<>();
	final List<JsonObject> dates = new ArrayList<>();
	final List<JsonObject> banners = new ArrayList<>();
	final List<JsonObject> comments = new ArrayList<>();
	final List<JsonObject> feedbacks = new ArrayList<>();
	final List<JsonObject> uploads = new ArrayList<>();
	/** "memberId:dateId" */
	final Set<String> praises = new HashSet<>();
	/** "memberId:type:favId", oldest first */
	final List<String> favs = new ArrayList<>();
	/** token -> member id */
	final Map<String, String> tokens = new HashMap<>();
	/** mobile -> last code sent */
	final Map<String, String> codes = new HashMap<>();
	final Set<String> verifiedMobiles = new HashSet<>();
	private int mNextId = 1000;

	static Store load(String path, String host) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)
				.replace("HOST/img/", host + "/img/");
		JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
		Store store = new Store();
		for (JsonObject member : list(seed, "members")) {
			store.members.put(member.get("id").getAsString(), member);
			if (member.has("authToken")) {
				store.tokens.put(member.get("authToken").getAsString(), member.get("id").getAsString());
			}
		}
		store.activeTypes.addAll(list(seed, "activeTypes"));
		store.topics.addAll(list(seed, "topics"));
		store.humans.addAll(list(seed, "humans"));
		store.dates.addAll(list(seed, "dates"));
		store.banners.addAll(list(seed, "banners"));
		store.comments.addAll(list(seed, "comments"));
		for (JsonElement e : seed.getAsJsonArray("praises")) {
			store.praises.add(e.getAsString());
		}
		for (JsonElement e : seed.getAsJsonArray("favs")) {
			store.favs.add(e.getAsString());
		}
		return store;
	}

	private static List<JsonObject> list(JsonObject seed, String name) {
		List<JsonObject> list = new ArrayList<>();
		JsonArray array = seed.getAsJsonArray(name);
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	String nextId() {
		return String.valueOf(mNextId++);
	}

	static JsonObject byId(List<JsonObject> list, String id) {
		for (JsonObject o : list) {
			if (o.get("id").getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	JsonObject memberByMobile(String mobile) {
		for (JsonObject m : members.values()) {
			if (m.has("mobile") && m.get("mobile").getAsString().equals(mobile)) {
				return m;
			}
		}
		return null;
	}

	/** Whether token is a live token of memberId. */
	boolean signedIn(String token, String memberId) {
		return token != null && memberId != null && memberId.equals(tokens.get(token));
	}
}
