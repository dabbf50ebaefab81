/*
 * Parses a JSON array of regions from result into Region objects, which can be ordered by initial
 * letter through Comparable.
 */
package com.zenvirix.carguard.model.comment;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Region extends BaseResponse2 implements Comparable<Region> {
    private String initialLetter, parentId, layerId, regionName, regionId;

    /**
     * Natural order uses the initial letter alone, so two regions with the same letter compare as
     * equal whatever their names.
     */
    public int compareTo(Region t) {
        return compareByInitial(t);
    }

    public Region() {
    }

    public Region(String result) {
        super(result);
    }

    /**
     * Builds one new Region per element, in array order, and does not sort the list. Text that is
     * not a JSON array returns an empty list.
     */
    public List<Region> parseRegions() {
        List<Region> regions = new ArrayList<Region>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject jsonObject;
            Region region;
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    region = new Region();
                    region.initialLetter = decode(jsonObject.optString("initial_letter"));
                    region.parentId = decode(jsonObject.optString("parent_id"));
                    region.layerId = decode(jsonObject.optString("layer_id"));
                    region.regionName = decode(jsonObject.optString("region_name"));
                    region.regionId = decode(jsonObject.optString("region_id"));
                    regions.add(region);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return regions;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public String getParentId() {
        return parentId;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * Uses String.compareTo, which compares by character code and is case sensitive. For example,
     * "A" against "C" gives -2, and "Z" sorts before "a". Both initial letters must be non-null.
     */
    public int compareByInitial(Region r2) {
        return this.initialLetter.compareTo(r2.getInitialLetter());
    }
}
