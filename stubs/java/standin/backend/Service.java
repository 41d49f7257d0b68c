/*
 * StandInBackend passes each POST here with its three-digit endpoint. handle is synchronized, so
 * requests run one at a time. It answers the open endpoints directly. The rest need a session: a
 * loginid together with a logintime that 002 handed out, and without one they get code 13. Ranking
 * uploads, road reports, completed maps and garage edits change the maps that later answers read.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's state and endpoints (part of the stand-in, not the real server). Static
 * data (speedways, catalogue, ads, notices...) comes from the data file; accounts, sessions, cars,
 * ranking records, road reports and completed maps change with the requests. Every answer is
 * computed from the request and that state. Codes follow APIContainer's names.
 */
class Service {

	/** The car-info fields a garage car may hold (031 stores them, 027 and 033 return them). */
	private static final String[] CAR_INFO = {"carmodel", "carcc", "horsepower", "tirebrand", "tiremodel",
			"ftirewidth", "faspectratio", "frimsize", "frimet", "frimbrand", "frimmodel", "rtirewidth",
			"raspectratio", "rrimsize", "rrimet", "rrimbrand", "rrimmodel", "susbrand", "susmodel", "fsuskg",
			"rsuskg", "barbrand", "fbarmm", "rbarmm", "ftoe", "fcamber", "rtoe", "rcamber", "caliperbrand",
			"fcliperpiston", "fdiscmm", "fliningbrand", "fliningmodel", "rcliperpiston", "rdiscmm",
			"rliningbrand", "rliningmodel"};
	private static final int MAX_CARS = 5;

	private final JsonObject mData;
	private final Map<String, JsonObject> mSpeedways = new HashMap<>();
	private final Map<String, Account> mAccounts = new HashMap<>();
	/** Per map, each driver's best record, kept fastest first. */
	private final Map<String, List<Rank>> mRanking = new HashMap<>();
	/** Per map, its latest road report. */
	private final Map<String, JsonObject> mReports = new HashMap<>();
	private final Map<String, Integer> mAdClicks = new HashMap<>();
	private final Map<String, Integer> mRoadsideCalls = new HashMap<>();
	private int mReportCount = 0;

	private static class Account {
		String loginid, password, name;
		boolean paid;
		int defaultCar = 0, freeUsed = 0, messagesSeen = 0;
		final List<JsonObject> cars = new ArrayList<>();
		final List<String> sessions = new ArrayList<>(), runlist = new ArrayList<>(), pushes = new ArrayList<>();
	}

	private static class Rank {
		String loginid, time, brand, cartype, cartype2;
		long millis;
	}

	Service(String json) {
		mData = JsonParser.parseString(json).getAsJsonObject();
		for (JsonElement e : mData.getAsJsonArray("speedways")) {
			mSpeedways.put(str(e.getAsJsonObject(), "mapid"), e.getAsJsonObject());
		}
		for (JsonElement e : mData.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			Account a = new Account();
			a.loginid = str(o, "loginid");
			a.password = str(o, "password");
			a.name = str(o, "name");
			a.paid = o.get("paid").getAsBoolean();
			for (JsonElement car : o.getAsJsonArray("cars")) a.cars.add(car.getAsJsonObject().deepCopy());
			a.defaultCar = o.get("default").getAsInt() - 1;
			for (JsonElement id : o.getAsJsonArray("runlist")) a.runlist.add(id.getAsString());
			mAccounts.put(a.loginid, a);
		}
		for (JsonElement e : mData.getAsJsonArray("ranking")) {
			JsonObject o = e.getAsJsonObject();
			addRank(str(o, "mapid"), str(o, "loginid"), str(o, "time"), o);
		}
		for (JsonElement e : mData.getAsJsonArray("reports")) {
			mReports.put(str(e.getAsJsonObject(), "mapid"), e.getAsJsonObject());
		}
	}

	synchronized void setPaid(String account, boolean paid) {
		Account a = mAccounts.get(account);
		if (a == null) throw new IllegalArgumentException("no account " + account);
		a.paid = paid;
	}

	/** Answers endpoint NNN, or null for an endpoint the stand-in does not know. */
	synchronized JsonObject handle(String endpoint, JsonObject req) {
		switch (endpoint) {
			case "001": return register(req);
			case "002": return login(req);
			case "005": return versioned(req, "mapver", speedwayVersion(), "ver", speedways());
			case "006": return versioned(req, "carver", str(mData, "carver"), "ver", field("car", mData.get("cars")));
			case "007": return versioned(req, "noticever", str(mData, "noticever"), "noticever", notices());
			case "011": return versioned(req, "mappicver", str(mData, "mappicver"), "mappicver", field("picdata", mData.get("mappics")));
			case "014": return versioned(req, "ggver", str(mData, "ggver"), "ggver", field("picdata", mData.get("ads")));
			case "017": return count(mAdClicks, str(req, "location"));
			case "020": return versioned(req, "towver", str(mData, "towver"), "towver", field("towdata", mData.get("towdata")));
			case "030": return with(code("00"), "cardata", mData.get("carinfocolumns"));
			case "033": return rankedCarInfo(req);
			case "016": return pushes(req);
		}
		if (!"003 004 008 015 019 022 024 026 027 028 029 031 032".contains(endpoint)) return null;
		Account a = mAccounts.get(str(req, "loginid"));
		if (a == null || !a.sessions.contains(str(req, "logintime"))) return code("13");
		switch (endpoint) {
			case "003": return uploadRanking(a, req);
			case "004": return ranking(str(req, "mapid"), null);
			case "008": return freeCount(a);
			case "015": return ranking(str(req, "mapid"), str(req, "brand"));
			case "019": return reportStatus(a, req);
			case "022": return reportUpgrade(a);
			case "024": return completedMaps(a, req.get("runupdate"));
			case "026": return mSpeedways.containsKey(str(req, "mapid")) ? count(mRoadsideCalls, str(req, "mapid")) : code("14");
			case "027": return myCars(a);
			case "028": return addCar(a, req);
			case "029": return setDefaultCar(a, req);
			case "031": return uploadCarInfo(a, req);
			case "032": return newMessages(a);
		}
		return null;
	}

	// ---- accounts

	private JsonObject register(JsonObject req) {
		String loginid = str(req, "loginid"), password = str(req, "password"), name = str(req, "name");
		String error = empty(password) ? "10" : empty(str(req, "uid")) ? "11"
				: empty(str(req, "brand")) || empty(str(req, "cartype")) ? "12"
				: loginid == null || loginid.length() < 6 || loginid.length() > 12 ? "02"
				: !loginid.matches("[a-zA-Z0-9]+") ? "04"
				: password.length() < 6 || password.length() > 12 ? "03"
				: !password.matches("[a-zA-Z0-9]+") ? "05"
				: !password.equals(str(req, "password-repeat")) ? "01"
				: empty(name) || name.matches(".*[\\[\\],\\\\].*") ? "06"
				: mAccounts.containsKey(loginid) ? "07" : null;
		for (Account other : mAccounts.values()) {
			if (other.name.equals(name)) error = error == null ? "08" : error;
		}
		if (error != null) return code(error);
		Account a = new Account();
		a.loginid = loginid;
		a.password = password;
		a.name = name;
		JsonObject car = new JsonObject();
		car.addProperty("brand", str(req, "brand"));
		car.addProperty("cartype", str(req, "cartype"));
		car.addProperty("cartype2", empty(str(req, "cartype2")) ? "0" : str(req, "cartype2"));
		a.cars.add(car);
		mAccounts.put(loginid, a);
		return code("00");
	}

	private JsonObject login(JsonObject req) {
		if (empty(str(req, "password"))) return code("10");
		Account a = mAccounts.get(str(req, "loginid"));
		if (a == null) return code("09");
		if (!a.password.equals(str(req, "password"))) return code("05");
		String loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (!a.sessions.contains(loginTime)) a.sessions.add(loginTime);
		JsonObject car = a.cars.get(a.defaultCar);
		JsonObject reply = code("00");
		reply.addProperty("name", a.name);
		reply.addProperty("brand", str(car, "brand"));
		reply.addProperty("cartype", str(car, "cartype"));
		reply.addProperty("cartype2", str(car, "cartype2"));
		reply.addProperty("logintime", loginTime);
		reply.addProperty("paid", a.paid ? "1" : "0");
		reply.add("runlist", strings(a.runlist));
		return reply;
	}

	/** The app reports a store purchase of the premium upgrade. */
	private JsonObject reportUpgrade(Account a) {
		a.paid = true;
		JsonObject reply = code("00");
		reply.addProperty("paid", 1);
		return reply;
	}

	/** runupdate comes as the text "[3,7]" (MainActivity builds it by hand) or as an array. */
	private JsonObject completedMaps(Account a, JsonElement runupdate) {
		List<String> ids = new ArrayList<>();
		if (runupdate != null && runupdate.isJsonArray()) {
			for (JsonElement e : runupdate.getAsJsonArray()) ids.add(e.getAsString());
		} else if (runupdate != null && !runupdate.isJsonNull()) {
			for (String id : runupdate.getAsString().replaceAll("[\\[\\]\"\\s]", "").split(",")) ids.add(id);
		}
		for (String id : ids) {
			if (mSpeedways.containsKey(id) && !a.runlist.contains(id)) a.runlist.add(id);
		}
		JsonObject reply = code("00");
		reply.add("runlist", strings(a.runlist));
		return reply;
	}

	private JsonObject pushes(JsonObject req) {
		Account a = mAccounts.get(str(req, "loginid"));
		if (a == null) return code("09");
		List<String> all = new ArrayList<>(a.pushes);
		for (JsonElement e : mData.getAsJsonArray("push")) all.add(e.getAsString());
		JsonObject reply = code("00");
		for (int i = 0; i < 7 && i < all.size(); i++) reply.addProperty("push" + (i + 1), all.get(i));
		return reply;
	}

	private JsonObject newMessages(Account a) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : mData.getAsJsonArray("newmessages")) list.add(e.getAsJsonObject());
		list.sort((x, y) -> str(y, "date").compareTo(str(x, "date")));
		JsonObject reply = code("00");
		with(reply, "info", toArray(list));
		reply.addProperty("newbj", list.size() > a.messagesSeen ? "1" : "0");
		a.messagesSeen = list.size();
		return reply;
	}

	// ---- speedways and reports

	private String speedwayVersion() {
		return str(mData, "mapver") + "." + mReportCount;
	}

	private JsonObject speedways() {
		JsonObject reply = field("map", mData.get("speedways"));
		JsonArray reports = new JsonArray();
		for (JsonObject report : mReports.values()) {
			JsonObject r = new JsonObject();
			r.addProperty("mapid", str(report, "mapid"));
			r.addProperty("reportcode", str(report, "reportcode"));
			reports.add(r);
		}
		reply.add("mapreports", reports);
		return reply;
	}

	/** A new road report changes the speedway data, so its version moves on. */
	private JsonObject reportStatus(Account a, JsonObject req) {
		String mapId = str(req, "mapid"), reportCode = str(req, "reportcode");
		if (!mSpeedways.containsKey(mapId)) return code("14");
		if (reportCode == null || !reportCode.matches("[0-5]")) return code("19");
		JsonObject last = mReports.get(mapId);
		if (last != null && reportCode.equals(str(last, "reportcode")) && a.loginid.equals(str(last, "loginid"))) return code("19");
		JsonObject report = new JsonObject();
		report.addProperty("mapid", mapId);
		report.addProperty("reportcode", reportCode);
		report.addProperty("loginid", a.loginid);
		mReports.put(mapId, report);
		mReportCount++;
		return code("00");
	}

	// ---- ranking

	private JsonObject uploadRanking(Account a, JsonObject req) {
		String mapId = str(req, "mapid");
		if (!mSpeedways.containsKey(mapId)) return code("14");
		if (empty(str(req, "brand")) || empty(str(req, "cartype"))) return code("12");
		if (millis(str(req, "time")) <= 0) return code("17");
		if (!a.paid && a.freeUsed >= mData.get("freeuploads").getAsInt()) return code("18");
		if (!a.paid) a.freeUsed++;
		long before = Long.MAX_VALUE;
		for (Rank r : mRanking.getOrDefault(mapId, new ArrayList<>())) if (r.loginid.equals(a.loginid)) before = r.millis;
		Rank mine = addRank(mapId, a.loginid, str(req, "time"), req);
		List<Rank> list = mRanking.get(mapId);
		for (Rank r : list) {
			Account beaten = mAccounts.get(r.loginid);
			// tell the drivers this upload has just passed
			if (beaten != null && r.millis > mine.millis && r.millis < before) {
				beaten.pushes.add(0, a.name + " 在「" + str(mSpeedways.get(mapId), "mapname") + "」以 " + mine.time + " 超越了您的紀錄");
			}
		}
		JsonObject reply = code("00");
		reply.addProperty("rank", list.indexOf(mine) + 1);
		return reply;
	}

	/** Keeps each driver's best time on the map; returns the driver's entry. */
	private Rank addRank(String mapId, String loginid, String time, JsonObject car) {
		List<Rank> list = mRanking.computeIfAbsent(mapId, k -> new ArrayList<>());
		Rank rank = null;
		for (Rank r : list) if (r.loginid.equals(loginid)) rank = r;
		if (rank != null && rank.millis <= millis(time)) return rank;
		if (rank == null) list.add(rank = new Rank());
		rank.loginid = loginid;
		rank.time = time;
		rank.millis = millis(time);
		rank.brand = str(car, "brand");
		rank.cartype = str(car, "cartype");
		rank.cartype2 = empty(str(car, "cartype2")) ? "0" : str(car, "cartype2");
		list.sort((x, y) -> Long.compare(x.millis, y.millis));
		return rank;
	}

	private JsonObject ranking(String mapId, String brand) {
		if (!mSpeedways.containsKey(mapId)) return code("14");
		JsonArray ranks = new JsonArray();
		for (Rank r : mRanking.getOrDefault(mapId, new ArrayList<>())) {
			if (brand != null && !brand.equalsIgnoreCase(r.brand)) continue;
			Account a = mAccounts.get(r.loginid);
			JsonObject car = a == null ? null : findCar(a, r.brand, r.cartype, r.cartype2);
			JsonObject o = new JsonObject();
			o.addProperty("laps", String.valueOf(ranks.size() + 1));
			o.addProperty("name", a == null ? r.loginid : a.name);
			o.addProperty("loginid", r.loginid);
			o.addProperty("brand", r.brand);
			o.addProperty("cartype", r.cartype);
			o.addProperty("cartype2", r.cartype2);
			o.addProperty("time", r.time);
			o.addProperty("info", car != null && hasInfo(car) ? "1" : "0");
			ranks.add(o);
		}
		JsonObject reply = code("00");
		reply.add("rank", ranks);
		return reply;
	}

	private JsonObject freeCount(Account a) {
		JsonObject reply = code("00");
		reply.addProperty("free", a.paid ? 0 : 1);
		reply.addProperty("count", a.paid ? 0 : Math.max(0, mData.get("freeuploads").getAsInt() - a.freeUsed));
		return reply;
	}

	private JsonObject rankedCarInfo(JsonObject req) {
		Account a = mAccounts.get(str(req, "checkloginid"));
		if (a == null) return code("09");
		if (!mSpeedways.containsKey(str(req, "mapid"))) return code("14");
		JsonObject car = findCar(a, str(req, "brand"), str(req, "cartype"), str(req, "cartype2"));
		if (car == null || !hasInfo(car)) return code("21");
		JsonObject reply = code("00");
		reply.add("info", carData(a, car));
		return reply;
	}

	// ---- garage

	private JsonObject myCars(Account a) {
		JsonArray cars = new JsonArray();
		for (JsonObject car : a.cars) cars.add(carData(a, car));
		for (int i = a.cars.size() + 1; i <= MAX_CARS; i++) {
			JsonObject empty = new JsonObject();
			empty.addProperty("code", i);
			for (String key : new String[]{"brand", "cartype", "cartype2"}) empty.addProperty(key, "0");
			cars.add(empty);
		}
		JsonObject reply = code("00");
		reply.add("cardata", cars);
		return reply;
	}

	private JsonObject addCar(Account a, JsonObject req) {
		String brand = str(req, "brand"), type = str(req, "cartype");
		String type2 = empty(str(req, "cartype2")) ? "0" : str(req, "cartype2");
		if (empty(brand) || empty(type)) return code("12");
		if (findCar(a, brand, type, type2) != null) return code("20");
		if (a.cars.size() >= MAX_CARS) return code("21");
		JsonObject car = new JsonObject();
		car.addProperty("brand", brand);
		car.addProperty("cartype", type);
		car.addProperty("cartype2", type2);
		a.cars.add(car);
		return code("00");
	}

	private JsonObject setDefaultCar(Account a, JsonObject req) {
		int index = carIndex(a, str(req, "code"));
		if (index < 0) return code("21");
		a.defaultCar = index;
		return code("00");
	}

	/** The posted fields replace the car's info: the app leaves out the ones that are empty. */
	private JsonObject uploadCarInfo(Account a, JsonObject req) {
		int index = carIndex(a, str(req, "code"));
		if (index < 0) return code("21");
		JsonObject car = a.cars.get(index);
		for (String key : CAR_INFO) {
			car.remove(key);
			if (!empty(str(req, key))) car.addProperty(key, str(req, key));
		}
		return code("00");
	}

	private int carIndex(Account a, String code) {
		try {
			int index = Integer.parseInt(code) - 1;
			return index >= 0 && index < a.cars.size() ? index : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private JsonObject findCar(Account a, String brand, String type, String type2) {
		String t2 = empty(type2) ? "0" : type2;
		for (JsonObject car : a.cars) {
			if (str(car, "brand").equals(brand) && str(car, "cartype").equals(type) && str(car, "cartype2").equals(t2)) return car;
		}
		return null;
	}

	private boolean hasInfo(JsonObject car) {
		for (String key : CAR_INFO) if (!empty(str(car, key))) return true;
		return false;
	}

	private JsonObject carData(Account a, JsonObject car) {
		JsonObject o = car.deepCopy();
		o.addProperty("code", a.cars.indexOf(car) + 1);
		return o;
	}

	// ---- versioned downloads and helpers

	/** "15" with the server's version and data when the client's version differs, else "00". */
	private JsonObject versioned(JsonObject req, String key, String version, String replyKey, JsonObject data) {
		if (version.equals(str(req, key))) return code("00");
		JsonObject reply = code("15");
		reply.addProperty(replyKey, version);
		for (Map.Entry<String, JsonElement> e : data.entrySet()) with(reply, e.getKey(), e.getValue());
		return reply;
	}

	private JsonObject notices() {
		JsonObject o = new JsonObject();
		for (String key : new String[]{"notice1", "notice2", "notice3"}) o.add(key, mData.get(key));
		return o;
	}

	private static JsonObject count(Map<String, Integer> counter, String key) {
		counter.merge(String.valueOf(key), 1, Integer::sum);
		JsonObject reply = code("00");
		reply.addProperty("count", counter.get(String.valueOf(key)));
		return reply;
	}

	/** "mm:ss.SSS" (or h:mm:ss.SSS) as milliseconds; -1 when it is not a time. */
	static long millis(String time) {
		if (time == null || !time.matches("(\\d+:){1,2}\\d+(\\.\\d+)?")) return -1;
		double total = 0;
		for (String part : time.split(":")) total = total * 60 + Double.parseDouble(part);
		return Math.round(total * 1000);
	}

	private static JsonObject code(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		return o;
	}

	private static JsonObject field(String key, JsonElement value) {
		return with(new JsonObject(), key, value);
	}

	private static JsonObject with(JsonObject o, String key, JsonElement value) {
		o.add(key, value.deepCopy());
		return o;
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) array.add(o);
		return array;
	}

	private static JsonArray strings(List<String> list) {
		JsonArray array = new JsonArray();
		for (String s : list) array.add(s);
		return array;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
