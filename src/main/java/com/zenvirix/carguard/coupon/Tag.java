/*
 * Builds Tag objects from a JSON array of tag entries; TagData uses it for its high and low lists.
 */
package com.zenvirix.carguard.coupon;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tag extends BaseResponse2 {
    private String tagId, tagName, tagClass;

    /**
     * Returns null for a null array. Otherwise it returns one new Tag per element, in array order,
     * with tag_id, tag_name and tag_class each passed through decode, so an empty array gives an
     * empty list. The Tag it is called on is not changed.
     */
    public List<Tag> parseTags(JSONArray jsonArray) {
        if (null != jsonArray) {
            List<Tag> tags = new ArrayList<Tag>();
            Tag tag;
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                tag = new Tag();
                jsonObject = jsonArray.optJSONObject(i);
                tag.tagId = decode(jsonObject.optString("tag_id"));
                tag.tagName = decode(jsonObject.optString("tag_name"));
                tag.tagClass = decode(jsonObject.optString("tag_class"));
                tags.add(tag);
            }
            return tags;
        } else {
            return null;
        }
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
