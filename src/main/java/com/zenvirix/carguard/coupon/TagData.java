/*
 * Splits a tag response into a high and a low list of Tag objects.
 */
package com.zenvirix.carguard.coupon;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagData extends BaseResponse2 {
    private List<Tag> highTagList, lowTagList;

    public TagData() {
    }

    public TagData(String result) {
        super(result);
    }

    /**
     * With code 100, parses result as a JSON object, fills both lists on this instance and returns
     * it. Any other code, or text that is not a JSON object, returns null. A list whose key is
     * missing is left null, so callers must check each list and not only the returned object.
     */
    public TagData parse() {
        if (100 == getCode()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray lowTags = jsonObject.optJSONArray("low_tag_list");
                JSONArray highTags = jsonObject.optJSONArray("high_tag_list");
                highTagList = new Tag().parseTags(highTags);
                lowTagList = new Tag().parseTags(lowTags);
                return this;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }


    public List<Tag> getHighTagList() {
        return highTagList;
    }

    public List<Tag> getLowTagList() {
        return lowTagList;
    }
}
