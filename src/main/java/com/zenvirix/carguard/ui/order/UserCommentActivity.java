/*
 * Collects a review of an order: an overall star rating that drives a caption, a score label and
 * which set of tags is offered, three sub-ratings, a required text, one required tag and up to
 * four photos. onPageLoad fetches the tag sets on a worker thread, and the handler's message 0
 * then fills the tag layout with the positive set. The rating, the chosen tag and the photo list
 * live in fields shared by the listeners. submitComment reads those fields and posts the review
 * off the main thread, and the handler shows the outcome. The back arrow and the back key both go
 * through a confirm dialog before finishing.
 */
package com.zenvirix.carguard.ui.order;

import android.Manifest;
import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.HHBaseImageActivity;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.base.common.GalleryAdapter;
import com.zenvirix.carguard.base.setting.share.ImageItem;
import com.zenvirix.carguard.coupon.Tag;
import com.zenvirix.carguard.coupon.TagData;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.image.ImageLoader;
import com.zenvirix.huahansoftcustomviewutils.flowlayout.TagFlowLayout;
import com.zenvirix.huahansoftcustomviewutils.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户评价界面
 *
 */
public class UserCommentActivity extends HHBaseImageActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {

    private TextView totalScoreText;
    private BaseRatingBar totalScoreBar;
    private TextView commentText;
    private TagFlowLayout commentTagLayout;
    private BaseRatingBar serviceAttitudeBar;
    private BaseRatingBar doorSpeedBar;
    private BaseRatingBar technologyBar;
    private EditText commentContent;
    private HHAtMostGridView photoGrid;
    private TextView sureButton;
    
    private List<ImageItem> photoList;
    private String currentPhoto;//当前可以上传的图片地址
    private GalleryAdapter photoAdapter;
    private List<Tag> positiveTags;
    private List<Tag> negativeTags;
    /**
     * Starts at 5 to match the "5.0" label set in initValues and the positive tags shown first;
     * the rating listener compares against it to skip repeat events and to detect crossings
     * between the 1–3 and 4–5 bands.
     */
    private int lastScore = 5;
    /**
     * Empty means no tag is chosen, and submitComment refuses to send in that case; the rating
     * listener clears it whenever the shown tag set switches, so a tag id from the other set is
     * never kept.
     */
    private String selectedTag = "";

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.add_comment);
        return false;
    }

    @Override
    public void onPageLoad() {
        // Tags must arrive before anything can be shown in the tag layout; showTags runs only from
        // the handler's message 0.
        loadCommentTags();
    }

    @Override
    public View initContentView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_comment, null);
        totalScoreText = getViewByID(view, R.id.tv_order_total_score);
        totalScoreBar = getViewByID(view, R.id.rb_order_total_score);
        commentText = getViewByID(view, R.id.tv_order_comment_text);
        commentTagLayout = getViewByID(view, R.id.fl_order_comment_tag);
        serviceAttitudeBar = getViewByID(view, R.id.rb_order_service_attitude_score);
        doorSpeedBar = getViewByID(view, R.id.rb_order_door_speed);
        technologyBar = getViewByID(view, R.id.rb_order_technology);
        commentContent = getViewByID(view, R.id.et_order_comment_content);
        photoGrid = getViewByID(view, R.id.gv_comment_add_photo);
        sureButton = getViewByID(view, R.id.tv_comment_sure);
        return view;
    }

    @Override
    public void initValues() {
        //默认设置成5星
        totalScoreText.setText(String.format(getString(R.string.total_score), "5.0"));
        //初始化添加图片控件
        photoList = new ArrayList<>();
        // The list ends with an "add" placeholder while fewer than four photos are held;
        // onItemClick treats a click on it as the pick action, and onImagesPicked and removePhoto
        // keep it in last place.
        ImageItem imageItem = new ImageItem();
        imageItem.setImagePath("add");
        photoList.add(imageItem);
        photoAdapter = new GalleryAdapter(getPageContext(), photoList, 1);
        photoGrid.setAdapter(photoAdapter);

        // One selectable tag matches the single tag id kept in selectedTag.
        commentTagLayout.setMaxSelectCount(1);
    }

    @Override
    public void initListeners() {
        totalScoreBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                //只有当前评分相比上个评分有改变，才进行更新UI
                if (lastScore == totalScoreBar.getRating()) {
                    return;
                }

                String[] commentTextArray = getResources().getStringArray(R.array.order_comment_text);
                // Ratings 1 to 5 map to indexes 0 to 4; for example 3 stars gives index 2, and 3.5
                // also truncates to 2.
                commentText.setText(commentTextArray[(int)(totalScoreBar.getRating()-1)]);
                totalScoreText.setText(String.format(getString(R.string.total_score), totalScoreBar.getRating()  + ""));
                //标签要随着总评分改变
                if (totalScoreBar.getRating() <= 3 ) {
                    //只有第一次低于3分时，才需要隐藏正面的标签，或者后面还是最低分，但是之前不是高于3分的
                    if (lastScore > 3) {
                        //选中的标签也清空
                        selectedTag = "";
                        showTags(false);
                    }
                } else {
                    if (lastScore < 4) {
                        selectedTag = "";
                        showTags(true);
                    }
                }

                // Stored truncated, so a rating of 4.5 is kept as 4.
                lastScore = (int)totalScoreBar.getRating();
            }
        });
        //设置返回箭头监听
        getTopManager().getTopBar().getBackTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        photoGrid.setOnItemClickListener(this);
        //标签监听
        commentTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, com.zenvirix.huahansoftcustomviewutils.flowlayout.FlowLayout parent) {
                // The position indexes the list showTags last displayed, picked by the same 3/4
                // rule. This holds only while that list and the rating stay in step.
                if (totalScoreBar.getRating() > 3) {
                    selectedTag = positiveTags.get(position).getTagId();
                } else {
                    selectedTag = negativeTags.get(position).getTagId();
                }
                return false;
            }
        });
        sureButton.setOnClickListener(this);
    }

    /**
     * Replaces the tag views with the names of one set, in list order, so a click position in
     * onTagClick indexes that same list; both lists are filled only when the tag load returned
     * code 100.
     */
    private void showTags(boolean isPositive) {
        commentTagLayout.removeAllViews();
        List<String> showTags = new ArrayList<>();
        if (isPositive) {
            for (Tag tag : positiveTags) {
                showTags.add(tag.getTagName());
            }
        } else {
            for (Tag tag : negativeTags) {
                showTags.add(tag.getTagName());
            }
        }
        final LayoutInflater inflater = LayoutInflater.from(getPageContext());
        commentTagLayout.setAdapter(new com.zenvirix.huahansoftcustomviewutils.flowlayout.TagAdapter<String>(showTags) {
            @Override
            public View getView(com.zenvirix.huahansoftcustomviewutils.flowlayout.FlowLayout parent, int position, String tagName) {
                // Inflated against the layout for its layout params but not attached, since the
                // adapter hands the view back to the layout itself.
                RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.view_order_comment_tags, commentTagLayout, false);
                radioButton.setText(tagName);
                return radioButton;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_comment_sure:
                submitComment();
                break;
        }
    }

    /**
     * 提交评价
     */
    private void submitComment() {
        // Each score is sent as a whole number, so a 4.5 rating is sent as "4".
        final String totalScore = (int)totalScoreBar.getRating() + "";
        final String content = commentContent.getText().toString().trim();
        final String serviceScore = (int)serviceAttitudeBar.getRating()+ "";
        final String doorScore = (int)doorSpeedBar.getRating()+ "";
        final String technologyScore = (int)technologyBar.getRating()+ "";
        // Text is checked before the tag, and both checks run before the progress dialog appears,
        // so a rejected submit leaves no dialog to dismiss.
        if (TextUtils.isEmpty(content)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_content);
            return;
        }
        if (TextUtils.isEmpty(selectedTag)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.select_label);
            return;
        }
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The order id comes from the intent extra "order_id"; the request runs on this
                // worker thread, and its result reaches the UI only through the handler.
                String json = OrderApi.addOrderComment(getIntent().getStringExtra("order_id"), totalScore, serviceScore, doorScore, technologyScore,
                               selectedTag, content, photoList, getPageContext());
                int code = JsonUtils.parseCode(json);
                String msg = MessageUtils.getMessage(json);
                // Code 100 becomes message 1, which closes the screen; any other code is passed on
                // as a different message that only shows a toast.
                if (100 == code) {
                    MessageUtils.sendMessage(getHandler(), 1, code, msg);
                } else {
                    MessageUtils.sendMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.gv_comment_add_photo:
                if (position == photoList.size() - 1 && "add".equals(photoList.get(photoList.size() - 1).getImagePath())) {
                if (position == photoList.size() - 1 && "add".equals(photoList.get(photoList.size() - 1).getImagePath())) {
					// The pick allowance keeps the total at four photos; for example two photos
					// plus the placeholder give size 3, so 4 - 3 + 1 = 2 more may be picked.
					if (requestPermissionsIfNeeded(new String[]{
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA}, getResources().getString(R.string.please_open_read_external_storage))) {
					} else {
                        // 当需要使用的权限都通过后操作
						pickImages(4 - photoList.size() + 1, R.color.black);
					}
				}
                } else {
                    // Any other position opens the browser at that photo; the cast holds because
                    // initValues creates an ArrayList.
                    ImageLoader.getInstance().openImageBrowser(getPageContext(), (ArrayList<ImageItem>) photoList, position);
                }
                break;
        }
    }

    /**
     * After a removal, the placeholder is appended again if the last entry is now a real photo,
     * which happens when the list was full; for example four photos minus one gives three photos
     * plus "add".
     */
    private void removePhoto(int position) {
        photoList.remove(position);
        if (!"add".equals(photoList.get(photoList.size() - 1).getImagePath())) {
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath("add");
            photoList.add(imageItem);
        }
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick2(int position, View view) {
        switch (view.getId()) {
            case R.id.iv_avtivity_delete_photo:
                // A delete on the placeholder is ignored, so it is never removed here.
                if (!"add".equals(photoList.get(position).getImagePath()))
                    removePhoto(position);
                break;
            default:
                break;
        }
    }

    /**
     * 加载评价标签
     */
    private void loadCommentTags() {
        // The tag lists are assigned only on code 100, but message 0 is sent in every case with
        // the code in arg1, so the handler decides between loaded, no-data and failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = OrderApi.getCommentTagList();
                TagData tagData = new TagData(json);
                if (100 == tagData.getCode()) {
                    tagData = tagData.parse();
                    positiveTags = tagData.getHighTagList();
                    negativeTags = tagData.getLowTagList();
                }
                MessageUtils.sendMessage(getHandler(), 0, tagData.getCode(), "");
            }
        }).start();
    }

    @Override
    protected void onImagesPicked(ArrayList<String> paths) {
        // Each path is inserted just before the last entry, so the placeholder stays last and
        // picked photos keep their order.
        for (int i = 0; i < paths.size(); i++) {
            currentPhoto = paths.get(i);
            ImageItem imageItem = new ImageItem();
            imageItem.setRemoteUrl(currentPhoto);
            imageItem.setImagePath(currentPhoto);
            imageItem.setLocalPath(currentPhoto);
            photoList.add(photoList.size() - 1, imageItem);
        }
        // Four photos (five entries with the placeholder) drop the trailing placeholder, so no
        // further picks are offered.
        if (photoList.size() > 4) {
            photoList.remove(photoList.size() - 1);
        }
        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * 返回时弹出对话框确定是否真的返回
     */
    private void confirmExit() {
        // The dialog's single button dismisses and finishes; without pressing it the activity
        // stays open.
        DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.cancel_hint), new com.albetia.hhbaseutils.listener.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same confirm path as the top bar's back arrow.
        confirmExit();
    }

    @Override
    public void processHandlerMsg(Message message) {
        // The dialog is dismissed first for every message, so both the success and the failure
        // results of a submit clear it.
        TipUtils.getInstance().dismissProgressDialog();
        switch (message.what) {
            case 0:
                // For the tag load, 100 shows the positive tags, 101 marks the page as empty, and
                // anything else marks it as failed.
                if (100 == message.arg1) {
                    changeLoadState(LoadState.SUCCESS);
                    showTags(true);
                } else if (101 == message.arg1) {
                    changeLoadState(LoadState.NODATA);
                } else{
                    changeLoadState(LoadState.FAILED);
                }
                break;
            case 1:
                TipUtils.getInstance().showToast(getPageContext(), message.obj.toString());
                // RESULT_OK tells the caller that the review was saved before this screen closes.
                setResult(RESULT_OK);
                finish();
                break;
            case 100:
                // An arg1 of -1 gets the generic network-error text; otherwise the server's
                // message is shown.
                if (-1 == message.arg1) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), message.obj.toString());
                }
                break;
            default:
                break;
        }
    }
}
