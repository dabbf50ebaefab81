/*
 * Turns a JSON array of user reviews into Comment objects, each with its own list of
 * CommentGallery images. It is used in two ways: built from response text and then parsed, or
 * built empty and handed the array text, as HomeData does with comment_list. Every value passes
 * through decode. A parse failure ends in an empty list rather than an exception.
 */
package com.zenvirix.carguard.model.comment;

import com.zenvirix.carguard.model.BaseResponse2;
import com.zenvirix.carguard.model.CommentGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends BaseResponse2 {
    private String addTime, commentContent, scoreTag, totalScore, carModelName, headImg, nickName,
            userId, commentId, carId, packageName, packageId, carModelId;
    /**
     * Set at construction and never reassigned, so getGalleryList never returns null. A comment
     * without a gallery array keeps an empty list.
     */
    private ArrayList<CommentGallery> galleryList = new ArrayList<CommentGallery>();

    public Comment() {
    }

    public Comment(String result) {
        super(result);
    }

    /**
     * The argument is used only when this.result is still null; otherwise the existing text is
     * parsed and the argument is ignored. The argument is copied into result on first use. A later
     * call on the same instance with different text therefore parses the first text again.
     */
    public List<Comment> parse(String result) {
        if (null == this.result) {
            this.result = result;
        }
        List<Comment> comments = new ArrayList<Comment>();
        try {
            // Text that is not a JSON array, such as the empty text optString gives for a missing
            // key, throws JSONException here, and the method returns the empty list.
            JSONArray jsonArray = new JSONArray(this.result);
            if (null != jsonArray && jsonArray.length() > 0) {
                JSONObject jsonObject;
                Comment comment;
                JSONArray jsonArray2;
                JSONObject jsonObject2;
                CommentGallery gallery;
                // Each element becomes a new Comment; the instance doing the parsing gains no
                // entries itself.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    comment = new Comment();
                    comment.addTime = decode(jsonObject.optString("add_time"));
                    comment.commentContent = decode(jsonObject.optString("comment_content"));
                    comment.scoreTag = decode(jsonObject.optString("score_tag"));
                    comment.totalScore = decode(jsonObject.optString("total_score"));
                    comment.carModelName = decode(jsonObject.optString("car_model_name"));
                    comment.carModelId = decode(jsonObject.optString("car_model_id"));
                    comment.carId = decode(jsonObject.optString("car_id"));
                    comment.headImg = decode(jsonObject.optString("head_img"));
                    comment.nickName = decode(jsonObject.optString("nick_name"));
                    comment.userId = decode(jsonObject.optString("user_id"));
                    comment.commentId = decode(jsonObject.optString("comment_id"));
                    comment.packageName = decode(jsonObject.optString("package_name"));
                    comment.packageId = decode(jsonObject.optString("package_id"));
                    // Gallery items keep array order.
                    jsonArray2 = jsonObject.optJSONArray("comment_gallery_list");
                    // A missing or non-array comment_gallery_list leaves that comment's gallery
                    // list empty.
                    for (int j = 0; jsonArray2 != null && j < jsonArray2.length(); j++) {
                        jsonObject2 = jsonArray2.optJSONObject(j);
                        gallery = new CommentGallery();
                        // 评论图片信息
                        gallery.setBigImg(decode(jsonObject2.optString("big_img")));
                        gallery.setThumbImg(decode(jsonObject2.optString("thumb_img")));
                        gallery.setGalleryId(decode(jsonObject2.optString("gallery_id")));
                        comment.galleryList.add(gallery);
                    }
                    comments.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getScoreTag() {
        return scoreTag;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public ArrayList<CommentGallery> getGalleryList() {
        return galleryList;
    }
}
