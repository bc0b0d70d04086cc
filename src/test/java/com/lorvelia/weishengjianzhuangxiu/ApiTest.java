/*
 * Exercises the request layer on its own: each test puts a url, a request type and name/value
 * pairs into To8toParameters, sends them through To8toRequestInterfaceImp, and idles the main
 * looper until the listener records either a JSON answer or an exception, along with the tag it
 * was given. The answers are then fed to JsonParserUtils to check that the config and both case
 * formats parse. The three fields are shared by the listener and the tests, so requests must run
 * one after another.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.NewCase;
import com.lorvelia.weishengjianzhuangxiu.bean.OldCase;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;

import org.json.JSONObject;
import org.junit.Test;

public class ApiTest extends AppTest {
	private JSONObject answer;
	private Exception failure;
	private String answeredTag;

	/**
	 * keyValues alternate name and value, so it must hold an even count; an odd one would read
	 * past the end at keyValues[i + 1].
	 */
	private void request(String url, String type, String tag, String... keyValues) {
		To8toParameters params = new To8toParameters();
		params.addParam("url", url);
		params.addParam("requestype", type);
		for (int i = 0; i < keyValues.length; i += 2) {
			params.addParam(keyValues[i], keyValues[i + 1]);
		}
		// Cleared so that waitFor stops only on this request's outcome, not on a previous one;
		// answeredTag is not cleared, so reading it depends on a callback having run.
		answer = null;
		failure = null;
		new To8toRequestInterfaceImp().dorequest(params, new To8toResponseListener() {
			@Override
			public void onComplete(JSONObject json, String tag) {
				answer = json;
				answeredTag = tag;
			}

			@Override
			public void onException(Exception e, String tag) {
				failure = e;
				answeredTag = tag;
			}
		}, app(), tag);
		// Returns as soon as either callback has set its field; the callbacks are delivered while
		// waitFor idles the main looper.
		waitFor(() -> answer != null || failure != null);
	}

	@Test
	public void getSendsItsParamsAndAnswersWithTheTag() throws Exception {
		request(Confing.getcaselist, "get", "7", "page_no", "2", "per_page", "4", "style_id", "0",
				"type_id", "0", "order_by", "0", "zone_id", "5");
		// The tag given to dorequest comes back unchanged, and per_page 4 yields four parsed
		// cases.
		assertEquals("7", answeredTag);
		assertEquals(4, JsonParserUtils.getInstance().ParseSpacePartJZ(answer).size());
	}

	@Test
	public void postOverHttpsReachesTheListener() throws Exception {
		request("https://www.decor-app.example/mobileapp/ask_model.php?action=verify_member_ask", "post", "3",
				"username", "test01", "pwd", "123456");
		assertEquals("3", answeredTag);
		// The same uid 101 is what the later login tests expect for test01.
		assertEquals("101", answer.getString("uid"));
	}

	@Test
	public void failedRequestReachesOnException() {
		// A page the server lacks must end in onException, still carrying its tag.
		request("http://www.lorvelia.com/no/such/page.php", "get", "9");
		assertNotNull(failure);
		assertEquals("9", answeredTag);
	}

	@Test
	public void parsesConfigAndBothCaseFormats() throws Exception {
		request("http://www.decor-host.example/mobileapp/zxhelper.php?action=getconfig", "get", "");
		JsonParserUtils parser = JsonParserUtils.getInstance();
		// The style and city lists checked next are read from To8toApplication after getCongig has
		// parsed this answer.
		parser.getCongig(answer.toString());
		// the server's styles behind the added 全部风格
		assertEquals(answer.getJSONObject("content").getJSONArray("style").length() + 1,
				To8toApplication.getInstance().getStyleList().size());
		assertTrue(To8toApplication.getInstance().getCityList().size() > 0);

		// A case in the new format, made of boxes and sub-boxes with makers and goods.
		request("http://www.lorvelia.com/mobileapp/xnjz/index.php?controller=box&action=list&vrid=1001", "get", "1");
		NewCase newcase = parser.parseNewCase(answer);
		assertTrue(newcase.getBoxs().size() > 1);
		assertTrue(newcase.getSubboxs().get(0).getFactorys().get(0).getGoods().size() > 0);

		// A case in the old format, made of parts, menus and products.
		request("http://www.lorvelia.com/vr/newdata/1002.json", "get", "0");
		OldCase oldcase = parser.ParseOldCase(answer);
		assertEquals("1002", oldcase.getBaseinfo().getVrid());
		assertTrue(oldcase.getParts().get(1).getMenus().get(0).getProducts().size() > 0);
	}
}
