/*
 * Turns server responses, already parsed into org.json objects, into bean objects and lists. Each
 * method takes the array or object under "content", turns it back into a string, and hands that to
 * a Gson built to read only @Expose fields. Most list parsers start from an empty list and add
 * into it, so a JSONException gives an empty list rather than null. The single-object parsers that
 * read "content" return null on that failure. getCongig also stores the decoded search-filter
 * lists on the application singleton, and Parsecolor reads a bundled asset instead of a response.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorvelia.weishengjianzhuangxiu.To8toApplication;
import com.lorvelia.weishengjianzhuangxiu.bean.ColorGroup;
import com.lorvelia.weishengjianzhuangxiu.bean.Comment;
import com.lorvelia.weishengjianzhuangxiu.bean.DiyCase;
import com.lorvelia.weishengjianzhuangxiu.bean.Filter;
import com.lorvelia.weishengjianzhuangxiu.bean.MoreApp;
import com.lorvelia.weishengjianzhuangxiu.bean.NewCase;
import com.lorvelia.weishengjianzhuangxiu.bean.OldCase;
import com.lorvelia.weishengjianzhuangxiu.bean.PingLun;
import com.lorvelia.weishengjianzhuangxiu.bean.ProductDetaile;
import com.lorvelia.weishengjianzhuangxiu.bean.SerchFilter;
import com.lorvelia.weishengjianzhuangxiu.bean.SpacePartJZ;
import com.lorvelia.weishengjianzhuangxiu.bean.Subcases;
import com.lorvelia.weishengjianzhuangxiu.bean.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtils {
	public static JsonParserUtils utils;
	public final static String UID = "uid";

	public final static String STYLE = "style";
	public final static String JUBU = "jubu";
	public final static String MAINSTYLE = "mainstyle";
	public final static String CITY = "city";
	public final static String PRICES = "prices";
	public final static String HOMETYPE = "hometype";
	public final static String CONTENT = "content";
	public final static String ZONE = "zone";

	/**
	 * Creates the shared instance on the first call and returns that same instance while the field
	 * stays set.
	 */
	public static JsonParserUtils getInstance() {
		if (utils == null) {
			utils = new JsonParserUtils();
		}
		return utils;
	}

	/**
	 * Reads the nick and photo strings from the "content" object. If "content" or either key is
	 * missing, the JSONException is logged and null is returned.
	 */
	public User getUserInfo(JSONObject json) {
		User user = null;
		try {
			JSONObject obj = json.getJSONObject(CONTENT);
			String username = obj.getString("nick");
			String userhead = obj.getString("photo");
			user = new User(username, userhead);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;

	}

	public List<MoreApp> parseMoreApp(JSONObject json) {
		List<MoreApp> moreapp = new ArrayList<MoreApp>();
		try {
			JSONArray object = json.getJSONArray(CONTENT);
			GsonBuilder mGsonBuilder = new GsonBuilder();
			// Only bean fields annotated with @Expose are filled in; unannotated fields keep their
			// Java defaults.
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// MoreApp objects rather than untyped maps.
			Type type = new TypeToken<List<MoreApp>>() {
			}.getType();
			moreapp.addAll((Collection<? extends MoreApp>) mGson.fromJson(
					object.toString(), type));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return moreapp;
	}

	/**
	 * Parses the raw config text and turns seven arrays under "content" into SerchFilter lists,
	 * then stores six of them on the application singleton. It returns the input string unchanged
	 * on success and "" when a JSON step fails.
	 */
	public String getCongig(String data) {
		String result = "";
		try {

			try {
				// Encodes data with the platform default charset and decodes those bytes as UTF-8
				// before parsing.
				String d = new String(data.getBytes(), "utf-8");
				JSONObject jObject = new JSONObject(d)
						.getJSONObject(CONTENT);
				// All seven arrays are fetched before anything is stored, so a missing key throws
				// here and the singleton keeps its previous lists.
				JSONArray zone = jObject.getJSONArray(ZONE);
				JSONArray style = jObject.getJSONArray(STYLE);
				JSONArray jubu = jObject.getJSONArray(JUBU);
				JSONArray mainstyle = jObject.getJSONArray(MAINSTYLE);
				JSONArray city = jObject.getJSONArray(CITY);
				JSONArray prices = jObject.getJSONArray(PRICES);
				JSONArray hometype = jObject.getJSONArray(HOMETYPE);
				GsonBuilder mGsonBuilder = new GsonBuilder();
				mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
				Gson mGson = mGsonBuilder.create();
				// One Type serves all seven arrays because they share the same element shape.
				Type type = new TypeToken<List<SerchFilter>>() {
				}.getType();
				List<SerchFilter> zonelist = mGson.fromJson(zone.toString(),
						type);
				List<SerchFilter> stylelist = mGson.fromJson(style.toString(),
						type);
				List<SerchFilter> jubulist = mGson
						.fromJson(jubu.toString(), type);
				List<SerchFilter> mainstylelist = mGson.fromJson(
						mainstyle.toString(), type);
				List<SerchFilter> citylist = mGson.fromJson(city.toString(),
						type);
				List<SerchFilter> priceslist = mGson.fromJson(prices.toString(),
						type);
				List<SerchFilter> hometypelist = mGson.fromJson(
						hometype.toString(), type);
				// Puts a catch-all entry with id 0 at the front of the style, zone and jubu lists
				// and marks it selected, so these three start with that entry chosen. The
				// mainstyle, city and prices lists get no such entry.
				stylelist.add(0, new SerchFilter(0, "全部风格"));
				zonelist.add(0, new SerchFilter(0, "全部房间"));
				jubulist.add(0, new SerchFilter(0, "全部局部"));
				stylelist.get(0).setSelected(true);
				zonelist.get(0).setSelected(true);
				jubulist.get(0).setSelected(true);
				To8toApplication.getInstance().setZoneList(zonelist);
				To8toApplication.getInstance().setStyleList(stylelist);
				To8toApplication.getInstance().setJubuList(jubulist);
				To8toApplication.getInstance().setMainstyleList(mainstylelist);
				To8toApplication.getInstance().setCityList(citylist);
				To8toApplication.getInstance().setPricesList(priceslist);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Reached also after an encoding exception, so only a JSONException leaves the result
			// as "".
			result = data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Reads the array at content.data rather than content itself; a missing level on either key
	 * yields an empty list.
	 */
	public List<SpacePartJZ> ParseSpacePartJZ(JSONObject json) {
		List<SpacePartJZ> jzs = new ArrayList<SpacePartJZ>();
		try {
			JSONArray object = json.getJSONObject(CONTENT).getJSONArray("data");
			GsonBuilder mGsonBuilder = new GsonBuilder();
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			Type type = new TypeToken<List<SpacePartJZ>>() {
			}.getType();
			jzs.addAll((Collection<? extends SpacePartJZ>) mGson.fromJson(
					object.toString(), type));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jzs;
	}

	public List<DiyCase> parsemydiylist(JSONObject json) {
		List<DiyCase> jzs = new ArrayList<DiyCase>();
		try {
			JSONArray object = json.getJSONArray(CONTENT);
			GsonBuilder mGsonBuilder = new GsonBuilder();
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			Type type = new TypeToken<List<DiyCase>>() {
			}.getType();
			jzs.addAll((Collection<? extends DiyCase>) mGson.fromJson(
					object.toString(), type));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jzs;
	}

	/**
	 * Returns null if "content" is missing or is not an object, because any exception from the
	 * lookup returns at once.
	 */
	public ProductDetaile ParseProductDetaile(JSONObject json) {
		ProductDetaile pd=null;
		JSONObject content;
		try {
			content = json.getJSONObject(CONTENT);
		} catch (Exception e) {
			return pd;
		}
		ProductDetaile mProductDetaile = new ProductDetaile();
		GsonBuilder mGsonBuilder = new GsonBuilder();
		mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
		Gson mGson = mGsonBuilder.create();
		Type type = new TypeToken<ProductDetaile>() {
		}.getType();
		if(content==null||"".equals(content)){
			mProductDetaile=null;
		}else{
			// Maps the whole "content" object onto one ProductDetaile.
			mProductDetaile = mGson.fromJson(content.toString(), type);
		}
		return mProductDetaile;
	}

	/**
	 * Like ParseSpacePartJZ, this reads the nested content.data array.
	 */
	public List<PingLun> ParsePinglun(JSONObject json) {
		List<PingLun> jzs = new ArrayList<PingLun>();
		try {
			JSONArray object = json.getJSONObject(CONTENT).getJSONArray("data");
			GsonBuilder mGsonBuilder = new GsonBuilder();
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			Type type = new TypeToken<List<PingLun>>() {
			}.getType();
			jzs.addAll((Collection<? extends PingLun>) mGson.fromJson(object
					.toString(), type));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jzs;
	}

	public List<Comment> getZhutiComment(JSONObject json) {
		List<Comment> ztlist = new ArrayList<Comment>();
		try {
			JSONArray array = json.getJSONArray(CONTENT);
			GsonBuilder mGsonBuilder = new GsonBuilder();
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			Type type = new TypeToken<List<Comment>>() {
			}.getType();
			List<Comment> zhutilist = mGson.fromJson(array.toString(), type);
			// A null Gson result is skipped, so the caller always gets a list.
			if (zhutilist != null) {
				ztlist.addAll(zhutilist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ztlist;
	}

	/**
	 * Builds the filter list with a catch-all entry first.
	 */
	public List<Filter> parseFilter(JSONObject json) {
		List<Filter> Filters = new ArrayList<Filter>();
		try {
			JSONArray object = json.getJSONArray(CONTENT);
			GsonBuilder mGsonBuilder = new GsonBuilder();
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			Type type = new TypeToken<List<Filter>>() {
			}.getType();

			// Added only after "content" is found to be an array, so a JSONException returns an
			// empty list. Otherwise the entry comes first: three server filters give a list of
			// four, with the "0" entry at index 0.
			Filters.add(new Filter("全部", "0"));
			Filters.addAll((Collection<? extends Filter>) mGson.fromJson(
					object.toString(), type));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Filters;
	}

	/**
	 * Catches Gson's JsonSyntaxException as well as JSONException, so a malformed "content" object
	 * yields null instead of throwing.
	 */
	public OldCase parsediyOldcase(JSONObject json) {
		OldCase jzs = null;
		GsonBuilder mGsonBuilder = new GsonBuilder();
		mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
		Gson mGson = mGsonBuilder.create();
		Type type = new TypeToken<OldCase>() {
		}.getType();
		try {
			jzs = mGson.fromJson(json.getJSONObject(CONTENT).toString(), type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jzs;
	}

	/**
	 * Only a missing or non-object "content" is caught and returns null; a Gson mapping error
	 * propagates.
	 */
	public NewCase parseNewCase(JSONObject json) {
		NewCase newcase = null;
		try {
			JSONObject j = json.getJSONObject(CONTENT);
			GsonBuilder mGsonBuilder = new GsonBuilder();
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			Type type = new TypeToken<NewCase>() {
			}.getType();

			newcase = mGson.fromJson(j.toString(), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newcase;
	}

	/**
	 * Maps the whole response object, not its "content", onto OldCase. No exception is caught
	 * here, so a JsonSyntaxException reaches the caller.
	 */
	public OldCase ParseOldCase(JSONObject json) {
		GsonBuilder mGsonBuilder = new GsonBuilder();
		mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
		Gson mGson = mGsonBuilder.create();
		Type type = new TypeToken<OldCase>() {
		}.getType();
		OldCase jzs = mGson.fromJson(json.toString(), type);
		return jzs;
	}

	/**
	 * Reads the asset color.txt into memory in 1 KB chunks, then maps its "colorgroups" array. On
	 * an I/O or JSON error, the empty list created at the start is returned.
	 */
	public List<ColorGroup> Parsecolor(Context context) {
		List<ColorGroup> colorgroups = new ArrayList<ColorGroup>();
		try {
			byte[] buffer = new byte[1024];
			int length = -1;
			InputStream input = context.getAssets().open("color.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((length = input.read(buffer)) != -1) {

				out.write(buffer, 0, length);
			}
			input.close();
			JSONObject object;
			// ByteArrayOutputStream.toString() decodes with the platform default charset.
			object = new JSONObject(out.toString());
			JSONArray jary = object.getJSONArray("colorgroups");
			GsonBuilder mGsonBuilder = new GsonBuilder();
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			Type type = new TypeToken<List<ColorGroup>>() {
			}.getType();
			colorgroups = mGson.fromJson(jary.toString(), type);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return colorgroups;
	}

	/**
	 * Takes raw text that must be a JSON array and returns null, not an empty list, when it cannot
	 * be parsed. Parsing into JSONArray first checks the text before Gson sees it.
	 */
	public List<Subcases> parseSubcases(String json) {
		List<Subcases> list = null;
		try {
			JSONArray object = new JSONArray(json);
			GsonBuilder mGsonBuilder = new GsonBuilder();
			mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson mGson = mGsonBuilder.create();
			Type type = new TypeToken<List<Subcases>>() {
			}.getType();
			list = mGson.fromJson(object.toString(), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
