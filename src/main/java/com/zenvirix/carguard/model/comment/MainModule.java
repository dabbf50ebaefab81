/*
 * Turns a JSON array of home-screen modules into a list of MainModule items, each with a decoded
 * image URL, title and hint that the getters return.
 */
package com.zenvirix.carguard.model.comment;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One home-screen module: image, title and hint.
 */
public class MainModule extends BaseResponse2 {
    private String imageUrl, title, hint;

    public MainModule() {
    }

    /**
     * Parses a bare JSON array; text that is not an array gives the items read before the error.
     */
    public List<MainModule> parse(String result) {
        // The list is made before the try, so text that is not an array still returns a list,
        // never null.
        List<MainModule> list = new ArrayList<MainModule>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Each element becomes a new instance. The receiver of parse only serves to call
                // it, and its own fields stay unset.
                MainModule module = new MainModule();
                module.imageUrl = decode(jsonObject.optString("img"));
                module.title = decode(jsonObject.optString("title"));
                module.hint = decode(jsonObject.optString("hint"));
                list.add(module);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }
}
