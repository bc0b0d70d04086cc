/* Stand-in for the app's backend server: its routes and its in-memory store, loaded from the seed data
 * (config.json, cases.json, gallery.json and the pictures in the folder named by the system property stub.data). */
package stubserver;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	/** What the server holds; tests may read these. Rooms are {uid, hid, extra}; comments {kind, key, type, uid, content, puttime}. */
	public static final List<JSONObject> users = new ArrayList<JSONObject>(), cases = new ArrayList<JSONObject>(),
			comments = new ArrayList<JSONObject>(), rooms = new ArrayList<JSONObject>(), applications = new ArrayList<JSONObject>();
	/** Uploaded share pictures by the file name they are served under. */
	public static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static final List<JSONObject> sets = new ArrayList<JSONObject>(), products = new ArrayList<JSONObject>();
	private static final Map<String, String> alias = new HashMap<String, String>();
	private static JSONObject config, templates;
	private static JSONArray apps;
	private static File dir;

	static synchronized void reset() {
		try {
			dir = new File(System.getProperty("stub.data", "stubs/server/data"));
			JSONObject c = read("config.json"), k = read("cases.json"), g = read("gallery.json");
			config = c.getJSONObject("config");
			apps = c.getJSONArray("apps");
			templates = k.getJSONObject("rooms");
			fill(users, c.getJSONArray("users"));
			fill(cases, k.getJSONArray("cases"));
			fill(products, k.getJSONArray("products"));
			fill(comments, k.getJSONArray("comments"));
			fill(sets, g.getJSONArray("sets"));
			for (int i = 0; i < g.getJSONArray("comments").length(); i++) {
				comments.add(g.getJSONArray("comments").getJSONObject(i));
			}
			rooms.clear();
			applications.clear();
			uploads.clear();
			alias.clear();
			JSONObject a = k.getJSONObject("alias");
			for (Iterator<String> it = a.keys(); it.hasNext();) {
				String name = it.next();
				alias.put(name, a.getString(name));
			}
			for (JSONObject cs : cases) {
				String vrid = cs.getString("vrid");
				alias.put("iphonepic_" + vrid + ".png", cs.getString("icon"));
				JSONArray parts = room(cs).optJSONArray("partinfo");
				for (int i = 0; parts != null && i < parts.length(); i++) {
					JSONArray menus = parts.getJSONObject(i).getJSONArray("menuinfo");
					for (int m = 0; m < menus.length(); m++) {
						JSONArray pros = menus.getJSONObject(m).getJSONArray("product");
						for (int p = 0; p < pros.length(); p++) {
							JSONObject pro = pros.getJSONObject(p);
							alias.put("pro_" + vrid + "_" + pro.getString("proid") + ".png", base(pro.getString("pic")));
							alias.put("btn_pro_" + vrid + "_" + pro.getString("proid") + ".png", base(pro.getString("btnpic")));
						}
					}
				}
			}
			for (JSONObject set : sets) {
				JSONArray pics = set.getJSONArray("pics");
				for (int i = 0; i < pics.length(); i++) {
					for (String suffix : new String[] { "", "_r", "_t" }) {
						alias.put(set.getString("oldcid") + "_" + (i + 1) + suffix + ".png", pics.getString(i));
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static synchronized Object handle(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/vr/newdata/")) {
			JSONObject c = find(cases, "vrid", name.replace(".json", ""));
			return c == null || !c.getString("isnew").equals("0") ? null : room(c);
		}
		if (name.matches(".*\\.(png|webp|jpg)")) {
			name = name.replace(".webp", ".png");
			File f = new File(dir, alias.containsKey(name) ? alias.get(name) : name);
			return uploads.containsKey(name) ? uploads.get(name) : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		String route = name.equals("index.php") ? p.get("controller") + "/" + p.get("action") : p.get("action");
		if (route == null) {
			return null;
		}
		JSONObject user = find(users, "uid", p.get("uid"));
		switch (route) {
		case "getconfig":
			return new JSONObject().put("content", config);
		case "config/style":
		case "config/housetype":
		case "config/part":
			JSONArray list = config.getJSONArray(route.endsWith("style") ? "style" : route.endsWith("part") ? "jubu" : "hometype");
			JSONArray filters = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				filters.put(new JSONObject().put("name", list.getJSONObject(i).getString("name")).put("id", String.valueOf(list.getJSONObject(i).getInt("id"))));
			}
			return new JSONObject().put("content", filters);
		case "getimg":
			return new JSONObject().put("content", pictures(p.get("s"), p.get("h"), p.get("z"), p.get("p"), p.get("pg")));
		case "case/list":
			if (!p.containsKey("page_no")) {
				return new JSONObject().put("data", pictures(p.get("s"), p.get("h"), p.get("z"), p.get("p"), p.get("pg")));
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : cases) {
				if (is(p.get("style_id"), c.get("style_id")) && is(p.get("type_id"), c.get("type_id")) && is(p.get("zone_id"), c.get("zone_id"))) {
					found.add(c);
				}
			}
			found.sort("1".equals(p.get("order_by")) ? Comparator.comparing((JSONObject c) -> -c.optInt("likenum"))
					: Comparator.comparing((JSONObject c) -> c.optString("puttime")).reversed());
			JSONArray data = new JSONArray();
			for (JSONObject c : page(found, p.get("page_no"), p.get("per_page"))) {
				data.put(new JSONObject().put("vrid", c.get("vrid")).put("title", c.get("title")).put("style_name", style(c.getString("style_id")))
						.put("productnum", productnum(c)).put("likenum", String.valueOf(c.getInt("likenum")))
						.put("commentnum", String.valueOf(count("case", c.getString("vrid")))).put("isnew", c.get("isnew")));
			}
			return new JSONObject().put("content", new JSONObject().put("data", data));
		case "case/addlike":
			JSONObject liked = find(cases, "vrid", p.get("fid"));
			if (liked == null) {
				return new JSONObject().put("status", 0);
			}
			liked.put("likenum", liked.getInt("likenum") + 1);
			return new JSONObject().put("status", 1).put("content", new JSONObject().put("likenum", String.valueOf(liked.getInt("likenum"))));
		case "box/list":
			JSONObject box = find(cases, "vrid", p.get("vrid"));
			return box == null || !box.getString("isnew").equals("1") ? null : new JSONObject().put("content", room(box));
		case "comment/list":
		case "anlicomment/commentlist":
		case "album/commentlist":
			boolean ofCase = route.startsWith("comment");
			String kind = ofCase ? "case" : route.startsWith("anli") ? "anli" : "album";
			String key = ofCase ? key(p) : p.get(kind.equals("anli") ? "cid" : "id");
			List<JSONObject> of = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.getString("kind").equals(kind) && c.getString("key").equals(key) && (!ofCase || c.getString("type").equals(p.get("type")))) {
					JSONObject author = find(users, "uid", c.getString("uid"));
					of.add(new JSONObject().put("username", author.getString("nick")).put("headimg", author.getString("photo"))
							.put("content", c.getString("content")).put("puttime", c.getString("puttime")));
				}
			}
			JSONArray shown = new JSONArray(page(of, ofCase ? p.get("page_no") : p.get("p"), ofCase ? p.get("per_page") : p.get("pg")));
			return new JSONObject().put("content", ofCase ? new JSONObject().put("data", shown) : shown);
		case "comment/add":
		case "anlicomment/addcomment":
		case "album/addcomment":
			ofCase = route.startsWith("comment");
			String about = ofCase ? key(p) : p.get("oid"), text = p.get("content");
			if (user == null || about == null || text == null || text.trim().isEmpty()) {
				return new JSONObject().put("status", -1);
			}
			comments.add(0, new JSONObject().put("kind", ofCase ? "case" : route.startsWith("anli") ? "anli" : "album").put("key", about)
					.put("type", ofCase ? p.getOrDefault("type", "") : "").put("uid", user.getString("uid")).put("content", text).put("puttime", now()));
			return new JSONObject().put("status", 1);
		case "my/addmyroom":
			if (user == null || p.get("hid") == null || p.get("extra") == null) {
				return new JSONObject().put("status", 0);
			}
			JSONObject extra = new JSONObject(p.get("extra"));
			rooms.remove(myroom(p.get("uid"), p.get("hid")));
			rooms.add(0, new JSONObject().put("uid", p.get("uid")).put("hid", p.get("hid")).put("extra", extra));
			return new JSONObject().put("status", 1);
		case "my/myroom":
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject r : rooms) {
				JSONObject c = find(cases, "vrid", r.getString("hid"));
				if (r.getString("uid").equals(p.get("uid")) && c != null && is(p.get("style"), c.get("style_id")) && is(p.get("hometype"), c.get("type_id"))) {
					mine.add(new JSONObject().put("vrid", c.get("vrid")).put("title", c.get("title")).put("styleid", c.get("style_id")).put("isnew", c.get("isnew"))
							.put("productnum", productnum(c)).put("zonetypeid", c.get("zone_id")).put("style", style(c.getString("style_id"))));
				}
			}
			return new JSONObject().put("content", new JSONArray(page(mine, p.get("page_no"), p.get("per_page"))));
		case "my/getroom":
			JSONObject r = myroom(p.get("uid"), p.get("hid"));
			return r == null ? new JSONObject().put("status", 0) : new JSONObject().put("status", 1).put("content", r.get("extra"));
		case "my/delroom":
			return new JSONObject().put("status", rooms.remove(myroom(p.get("uid"), p.get("cid"))) ? 1 : 0);
		case "product/detail":
			for (JSONObject pro : products) {
				if (pro.getString("id").equals(p.get("id")) && pro.getString("isold").equals(p.get("isold"))) {
					return new JSONObject().put("status", 1).put("content", pro);
				}
			}
			return new JSONObject().put("status", 0);
		case "share/image":
			byte[] image = files.get("image");
			if (image == null || p.get("filename") == null) {
				return new JSONObject().put("status", 0);
			}
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(p.get("filename").getBytes(StandardCharsets.UTF_8))));
			uploads.put(md5 + ".png", image);
			return new JSONObject().put("status", 1).put("content", new JSONObject().put("url",
					"/vm/" + md5.substring(0, 2) + "/" + md5.substring(2, 4) + "/" + md5.substring(4, 6) + "/" + md5 + ".png"));
		case "getuserinfo":
			return user == null ? null : new JSONObject().put("content", new JSONObject().put("nick", user.get("nick")).put("photo", user.get("photo")));
		case "getrecommendapp":
			JSONArray listed = new JSONArray();
			for (int i = 0; i < apps.length(); i++) {
				if (is(p.get("type"), apps.getJSONObject(i).get("type"))) {
					listed.put(apps.getJSONObject(i));
				}
			}
			return new JSONObject().put("content", listed);
		case "freeapply":
			if (p.get("phone") == null || p.get("phone").isEmpty()) {
				return new JSONObject().put("status", 0);
			}
			applications.add(new JSONObject(p));
			return new JSONObject().put("status", 1);
		case "verify_member_ask":
			for (JSONObject u : users) {
				if (u.optString("username").equals(p.get("username")) && u.optString("pwd").equals(p.get("pwd")) && !u.optString("pwd").isEmpty()) {
					return new JSONObject().put("tips", "1").put("uid", u.get("uid"));
				}
			}
			return new JSONObject().put("tips", "0");
		case "verify_qq_ask":
		case "verify_sina_ask":
			String sns = route.contains("qq") ? "qq" : "sina", openid = p.get("openid");
			if (openid == null || openid.isEmpty()) {
				return new JSONObject().put("status", "error");
			}
			JSONObject bound = find(users, sns, openid);
			if (bound == null) {
				int max = 0;
				for (JSONObject u : users) {
					max = Math.max(max, u.getInt("uid"));
				}
				bound = new JSONObject().put("uid", String.valueOf(max + 1)).put("nick", p.getOrDefault("username", "")).put("photo", "").put(sns, openid);
				users.add(bound);
			}
			return new JSONObject().put("status", "ok").put("data", new JSONObject().put("uid", bound.get("uid")));
		}
		return null;
	}

	private static JSONArray pictures(String style, String house, String zone, String page, String size) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject set : sets) {
			if (is(style, set.get("style")) && is(house, set.get("house")) && is(zone, set.get("zone"))) {
				JSONArray pics = new JSONArray(), stored = set.getJSONArray("pics");
				String n = String.valueOf(count("anli", set.getString("oldcid")));
				for (int i = 0; i < stored.length(); i++) {
					pics.put(new JSONObject().put("filename", "/tuku/" + set.getString("oldcid") + "_" + (i + 1) + ".png").put("commentnumber", n));
				}
				ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(new File(dir, stored.getString(0)).toPath()));
				found.add(new JSONObject().put("filename", pics.getJSONObject(0).get("filename")).put("width", png.getInt(16)).put("height", png.getInt(20))
						.put("oldcid", set.get("oldcid")).put("commentnum", n).put("pics", pics));
			}
		}
		return new JSONArray(page(found, page, size));
	}

	private static JSONObject room(JSONObject c) throws Exception {
		String json = templates.getJSONObject(c.getString("isnew")).toString();
		return new JSONObject(json.replaceAll("\"vrid\":\"[^\"]*\"", "\"vrid\":\"" + c.getString("vrid") + "\""));
	}

	private static String productnum(JSONObject c) throws Exception {
		boolean isnew = c.getString("isnew").equals("1");
		JSONArray groups = templates.getJSONObject(c.getString("isnew")).getJSONArray(isnew ? "subboxs" : "partinfo");
		int n = 0;
		for (int i = 0; i < groups.length(); i++) {
			JSONArray inner = groups.getJSONObject(i).getJSONArray(isnew ? "factorys" : "menuinfo");
			for (int j = 0; j < inner.length(); j++) {
				n += inner.getJSONObject(j).getJSONArray(isnew ? "goods" : "product").length();
			}
		}
		return String.valueOf(n);
	}

	private static String style(String id) throws Exception {
		JSONObject s = find(config.getJSONArray("style"), id);
		return s == null ? "" : s.getString("name");
	}

	private static String key(Map<String, String> p) {
		return p.get("vid") != null && !p.get("vid").isEmpty() ? p.get("vid") : p.get("cid");
	}

	private static int count(String kind, String key) throws Exception {
		int n = 0;
		for (JSONObject c : comments) {
			n += c.getString("kind").equals(kind) && c.getString("key").equals(key) ? 1 : 0;
		}
		return n;
	}

	private static JSONObject myroom(String uid, String hid) throws Exception {
		for (JSONObject r : rooms) {
			if (r.getString("uid").equals(uid) && r.getString("hid").equals(hid)) {
				return r;
			}
		}
		return null;
	}

	private static boolean is(String wanted, Object value) {
		return wanted == null || wanted.isEmpty() || wanted.equals("0") || wanted.equals(String.valueOf(value));
	}

	private static List<JSONObject> page(List<JSONObject> list, String page, String size) {
		int n = Integer.parseInt(size), from = Math.max(0, (Integer.parseInt(page) - 1) * n);
		return list.subList(Math.min(from, list.size()), Math.min(from + n, list.size()));
	}

	private static JSONObject find(List<JSONObject> list, String field, String value) {
		for (JSONObject o : list) {
			if (o.optString(field).equals(value) && value != null) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray list, String id) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (String.valueOf(list.getJSONObject(i).getInt("id")).equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static void fill(List<JSONObject> list, JSONArray seed) throws Exception {
		list.clear();
		for (int i = 0; i < seed.length(); i++) {
			list.add(seed.getJSONObject(i));
		}
	}

	private static JSONObject read(String file) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8));
	}

	private static String base(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
