package standin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The stand-in backend's answers are computed from the requests and its state. */
public class BackendRulesTest {

	private StandInBackend mBackend;

	@Before
	public void setUp() throws Exception { mBackend = StandInBackend.start(0); }

	@After
	public void tearDown() { mBackend.stop(); }

	@Test
	public void registerThenLogin() throws Exception {
		assertEquals("00", code(post("001", register("driver07", "阿七", "pass1234"))));
		JsonObject login = login("driver07", "pass1234");
		assertEquals("00", code(login));
		assertEquals("阿七", login.get("name").getAsString());
		assertEquals("Mazda MX-5", login.get("brand").getAsString() + " " + login.get("cartype").getAsString());
		assertEquals("0", login.get("paid").getAsString());
		assertEquals(0, login.getAsJsonArray("runlist").size());

		assertEquals("07", code(post("001", register("driver07", "別人", "pass1234"))));
		assertEquals("08", code(post("001", register("driver08", "阿七", "pass1234"))));
		assertEquals("02", code(post("001", register("d7", "短帳號", "pass1234"))));
		JsonObject different = register("driver09", "阿九", "pass1234");
		different.addProperty("password-repeat", "pass9999");
		assertEquals("01", code(post("001", different)));
		assertEquals("05", code(login("driver07", "wrong123")));
		assertEquals("09", code(login("nobody99", "pass1234")));

		// the store purchase makes the next login paid; completed maps come back in the runlist
		JsonObject session = session("driver07", login.get("logintime").getAsString());
		session.addProperty("runupdate", "[1001,4001]");
		assertEquals("00", code(post("024", session)));
		mBackend.setPaid("driver07", true);
		JsonObject again = login("driver07", "pass1234");
		assertEquals("1", again.get("paid").getAsString());
		assertEquals("[\"1001\",\"4001\"]", again.getAsJsonArray("runlist").toString());
	}

	@Test
	public void uploadedRecordsComeBackFastestFirst() throws Exception {
		JsonObject fast = signIn("quick001", "快手");
		JsonObject slow = signIn("steady01", "穩穩");
		assertEquals("00", code(post("003", upload(slow, "4001", "04:30.250"))));
		assertEquals("00", code(post("003", upload(fast, "4001", "03:59.900"))));

		JsonArray rank = post("004", with(fast, "mapid", "4001")).getAsJsonArray("rank");
		assertEquals("快手", name(rank, 0));
		assertEquals("老王", name(rank, 1));	// seeded 04:12.060
		assertEquals("穩穩", name(rank, 2));
		JsonArray mazda = post("015", with(with(fast, "mapid", "4001"), "brand", "Mazda")).getAsJsonArray("rank");
		assertEquals(3, mazda.size());

		// a trial account has three free uploads, then a deposit is required
		assertEquals(2, post("008", slow).get("count").getAsInt());
		assertEquals("00", code(post("003", upload(slow, "4001", "04:20.000"))));
		assertEquals("00", code(post("003", upload(slow, "4001", "04:25.000"))));
		assertEquals(0, post("008", slow).get("count").getAsInt());
		assertEquals("18", code(post("003", upload(slow, "4001", "04:10.000"))));
		assertEquals("17", code(post("003", upload(fast, "4001", "fast"))));
		assertEquals("13", code(post("004", with(with(fast, "logintime", "1999-01-01 00:00:00"), "mapid", "4001"))));
	}

	@Test
	public void aReportShowsInTheNextSpeedwayList() throws Exception {
		JsonObject first = post("005", with(new JsonObject(), "mapver", ""));
		assertEquals("15", code(first));
		String version = first.get("ver").getAsString();
		assertEquals("00", code(post("005", with(new JsonObject(), "mapver", version))));

		JsonObject report = with(signIn("reporter", "回報者"), "mapid", "5001");
		assertEquals("00", code(post("019", with(report, "reportcode", "5"))));
		assertEquals("19", code(post("019", with(report, "reportcode", "5"))));

		JsonObject next = post("005", with(new JsonObject(), "mapver", version));
		assertEquals("15", code(next));
		assertTrue(next.getAsJsonArray("mapreports").toString().contains("{\"mapid\":\"5001\",\"reportcode\":\"5\"}"));
	}

	private JsonObject signIn(String account, String name) throws Exception {
		post("001", register(account, name, "pass1234"));
		return session(account, login(account, "pass1234").get("logintime").getAsString());
	}

	private JsonObject login(String account, String password) throws Exception {
		return post("002", with(with(new JsonObject(), "loginid", account), "password", password));
	}

	private static JsonObject register(String account, String name, String password) {
		String[] pairs = {"loginid", account, "name", name, "password", password, "password-repeat", password,
				"brand", "Mazda", "cartype", "MX-5", "cartype2", "0", "email", "a@mail.example", "mobile", "0900", "uid", "1234"};
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
		return o;
	}

	private static JsonObject session(String account, String loginTime) {
		return with(with(new JsonObject(), "loginid", account), "logintime", loginTime);
	}

	private static JsonObject upload(JsonObject session, String mapId, String time) {
		JsonObject o = with(with(session, "mapid", mapId), "time", time);
		return with(with(with(o, "brand", "Mazda"), "cartype", "MX-5"), "cartype2", "0");
	}

	private static JsonObject with(JsonObject o, String key, String value) {
		JsonObject copy = o.deepCopy();
		copy.addProperty(key, value);
		return copy;
	}

	private static String code(JsonObject reply) { return reply.get("code").getAsString(); }

	private static String name(JsonArray rank, int i) { return rank.get(i).getAsJsonObject().get("name").getAsString(); }

	private JsonObject post(String endpoint, JsonElement body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + mBackend.port() + "/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("application/json; charset=UTF-8", c.getContentType());
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
