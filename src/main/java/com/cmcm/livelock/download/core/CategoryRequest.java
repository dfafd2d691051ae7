/*
 * Fetches the category list with a GET request and parses the JSON into a CategoryResult of
 * version, counts and Category entries built from id and title. Decoding and error handling match
 * the other list requests. Empty text, a missing data object or items array, or malformed JSON
 * each become a ParseError. Caching is disabled.
 */
package com.cmcm.livelock.download.core;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.livelock.bean.Category;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类的网络请求
 */
public class CategoryRequest extends com.android.volley.toolbox.JsonRequest<CategoryRequest.CategoryResult> {

    public CategoryRequest(String url, Response.Listener<CategoryResult> listener, Response.ErrorListener errorListener) {
        super(0, url, null, listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<CategoryResult> parseNetworkResponse(NetworkResponse response) {
        Response<CategoryResult> result;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(json)) {
                result = Response.error(new ParseError());
            } else {
                CategoryResult categoryResult = parseCategories(json);
                if (categoryResult == null) {
                    result = Response.error(new ParseError());
                } else {
                    result = Response.success(categoryResult, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Public and static, so JSON text can be parsed outside a request. Returns null when data or
     * items is missing, and throws JSONException on malformed text.
     */
    public static CategoryResult parseCategories(String jsonStr) throws JSONException {
        JSONObject rootObj = new JSONObject(jsonStr);
        JSONObject dataObj = rootObj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        int version = dataObj.optInt("version"); //categroy update version
        int counts = dataObj.optInt("counts"); //总的行数
        JSONArray itemArray = dataObj.optJSONArray("items"); //数据数组
        if (itemArray == null) {
            return null;
        }

        int length = itemArray.length();
        List<Category> categories = new ArrayList<Category>(length);
        // Entries that are not JSON objects give null from optJSONObject and are dropped, so the
        // list can be shorter than the array.
        for (int i = 0; i < length; ++i) {
            JSONObject item = itemArray.optJSONObject(i);
            Category category = parseCategory(item);
            if (category == null) {
                continue;
            }
            categories.add(category);
        }

        CategoryResult result = new CategoryResult();
        result.categories = categories;
        result.version = version;
        result.counts = counts;
        return result;
    }

    private static Category parseCategory(JSONObject object) {
        if (object == null) {
            return null;
        }
        Category category = new Category();
        // The title key supplies the name; a missing title gives an empty string and a missing id
        // gives 0.
        category.setName(object.optString("title"));

        category.setId(object.optInt("id"));
        return category;
    }

    /**
     * version is a long here but an int in AudioListResult.
     */
    public static class CategoryResult {
        public List<Category> categories;
        public long version;
        public int counts;
    }
}
