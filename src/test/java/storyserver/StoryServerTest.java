package storyserver;

import static org.junit.Assert.assertEquals;

import com.obrevik.babystory.TestSupport;
import com.obrevik.babystory.control.RequestPacket;
import com.obrevik.babystory.control.ResponseHandler;
import com.obrevik.babystory.control.TransServer;
import com.obrevik.babystory.model.ResponseError;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story server stand-in answers each action from its data file, as the app's TransServer calls it. */
@RunWith(RobolectricTestRunner.class)
public class StoryServerTest {
	private String host;
	private final Object[] got = new Object[2];
	private final ResponseHandler handler = new ResponseHandler() {
		public void onError(Object sender, RequestPacket request, Exception e) {
			throw new AssertionError(e);
		}
		public void onReceive(Object sender, RequestPacket request, String text) {
			got[0] = text;
		}
		public void onReceive(Object sender, RequestPacket request, Object bytes) {
			got[0] = bytes;
		}
		public void onArriveSlice(Object sender, int sum, int arrived, int total, byte[] buffer, int size) {
			got[1] = total;
		}
	};

	private String ask(String action, Object... args) {
		RequestPacket packet = new RequestPacket();
		packet.action = action;
		for (Object arg : args)
			packet.addArgument(arg);
		got[0] = null;
		new TransServer(host + "/babyServer").request(packet, handler);
		return (String) got[0];
	}

	private static Object json(String text) throws Exception {
		return new JSONParser().parse(text);
	}

	/** One field of each object in a JSON array. */
	private static List<Object> field(Object list, String field) {
		List<Object> values = new ArrayList<>();
		for (Object item : (JSONArray) list)
			values.add(((JSONObject) item).get(field));
		return values;
	}

	@Test
	public void answersEachActionFromItsData() throws Exception {
		host = TestSupport.useServer();
		JSONObject data = (JSONObject) json(Files.readString(Path.of("stubs/server/storydata.json"), StandardCharsets.UTF_8));
		JSONArray categories = (JSONArray) data.get("Categories");
		JSONArray stories = (JSONArray) data.get("Stories");

		// categories: the children of the root and of 童话故事, then nothing new at the current version
		for (long parent : new long[] { 0, 2 }) {
			JSONObject answer = (JSONObject) json(ask("GetStoryCategorysWithNewVersion", parent, 0));
			List<Object> titles = new ArrayList<>(), totals = new ArrayList<>(), hasChild = new ArrayList<>();
			for (Object o : categories) {
				JSONObject c = (JSONObject) o;
				if (c.get("Parent").equals(parent)) {
					titles.add(c.get("Title"));
					long children = categories.stream().filter(k -> ((JSONObject) k).get("Parent").equals(c.get("Id"))).count();
					totals.add(c.containsKey("Stories") ? ((JSONArray) c.get("Stories")).size() : children);
					hasChild.add(children > 0);
				}
			}
			assertEquals(titles, field(answer.get("Items"), "Title"));
			assertEquals(totals.toString(), field(answer.get("Items"), "Total").toString());
			assertEquals(hasChild, field(answer.get("Items"), "HasChild"));
			assertEquals("", ask("GetStoryCategorysWithNewVersion", parent, answer.get("Version")));
		}
		assertEquals(data.get("RootVersion"), ((JSONObject) json(ask("GetStoryCategorysWithNewVersion", 0, 1))).get("Version"));

		// stories of 格林童话: the data's stories, in order, with their Url and Size
		JSONObject grimm = (JSONObject) categories.stream().filter(c -> ((JSONObject) c).get("Id").equals(21L)).findFirst().get();
		JSONObject answer = (JSONObject) json(ask("GetStorysWithNewVersion", 21, 0));
		assertEquals(grimm.get("Version"), answer.get("Version"));
		JSONArray expected = new JSONArray();
		for (Object id : (JSONArray) grimm.get("Stories"))
			expected.add(stories.stream().filter(s -> ((JSONObject) s).get("Id").equals(id)).findFirst().get());
		assertEquals(expected, answer.get("Items"));
		assertEquals("", ask("GetStorysWithNewVersion", 21, grimm.get("Version")));

		// search: a GBK keyword round trip, and no match
		assertEquals(List.of("白雪公主"), field(json(ask("SearchStorys", 0, "公主")), "Title"));
		assertEquals("[]", ask("SearchStorys", 0, "恐龙"));

		// menu, promos (paths become URLs on this server), an unknown action
		assertEquals(data.get("Menu"), json(ask("GetMenu")));
		JSONArray promos = (JSONArray) json(ask("GetAD"));
		assertEquals(field(data.get("Promos"), "Title"), field(promos, "Title"));
		assertEquals("http://" + host + ((JSONObject) ((JSONArray) data.get("Promos")).get(0)).get("Pic"),
				((JSONObject) promos.get(0)).get("Pic"));
		assertEquals(Integer.valueOf(1), ResponseError.parseJson(ask("NoSuchAction")).Code);

		// apps.asp and a media file, by GET
		new TransServer().request("http://" + host + "/babyServer/apps.asp", handler);
		assertEquals(field(data.get("Apps"), "Name"), field(json((String) got[0]), "Name"));
		JSONObject story = (JSONObject) stories.get(1);
		new TransServer().Download(((String) story.get("Url")).replace("media.example", host), handler);
		assertEquals(((Number) story.get("Size")).intValue(), got[0]);
		assertEquals(got[0], got[1]);
	}
}
