/*
 * Collects a feedback report and posts it from a worker thread: the report holds required text, an
 * optional phone number, an optional type from four radio buttons and up to six photos. photoList
 * backs the grid adapter and ends with a placeholder item whose imagePath is "add" while fewer
 * than six photos are held. Picking, inserting and removing photos all keep the placeholder last.
 * The worker posts the result code in a what-0 message, and processHandlerMsg closes the page on
 * code 100 or shows a toast otherwise.
 */
package com.zenvirix.carguard.base.setting.ui;

import android.Manifest;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ValidateUtils;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.HHBaseImageActivity;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.base.common.GalleryAdapter;
import com.zenvirix.carguard.base.setting.SettingApi;
import com.zenvirix.carguard.base.setting.share.ImageItem;
import com.zenvirix.carguard.base.setting.view.MyRadioGroup;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**<p>平台功能--意见反馈</p>*/
public class FeedbackActivity extends HHBaseImageActivity
		implements AdapterView.OnItemClickListener, ItemClickListener {

	/**反馈类型*/
	private MyRadioGroup typeGroup;
	private RadioButton typeRadio1,typeRadio2,typeRadio3,typeRadio4;
	/**
	 * Stays empty until a radio button is checked; the listener sets "1" to "4", and an unchecked
	 * group submits the empty string.
	 */
	private String feedbackType="";//意见反馈类型
	private String currentPath;
	/**添加图片*/
	private HHAtMostGridView photoGrid;
	/**加载图片数据*/
	private List<ImageItem> photoList;
	/**加载图片的适配器*/
	private GalleryAdapter photoAdapter;
	/**输入联系电话*/
	private EditText phoneEdit;
	/**反馈内容*/
	private EditText contentEdit;
	/**提交按钮*/
	private TextView submitView;
	/**联系方式*/
	private String phone="";
	@Override
	public View initContentView() {
		View view = View.inflate(getPageContext(), R.layout.setting_activity_feed_back, null);
		typeGroup = getViewByID(view, R.id.rg_feed_back_type);
		typeRadio1 = getViewByID(view, R.id.rb_feed_back_type_1);
		typeRadio2 = getViewByID(view, R.id.rb_feed_back_type_2);
		typeRadio3 = getViewByID(view, R.id.rb_feed_back_type_3);
		typeRadio4 = getViewByID(view, R.id.rb_feed_back_type_4);
		photoGrid = getViewByID(view, R.id.gv_add_avtivities);
		phoneEdit = getViewByID(view, R.id.et_feed_back_phone);
		contentEdit = getViewByID(view, R.id.et_feed_back_content);
		submitView = getViewByID(view, R.id.tv_submit_info);
		return view;
	}

	@Override
	public void initValues() {
		// 初始化数据集合
		photoList = new ArrayList<ImageItem>();
		// The list starts with only the placeholder, so an empty grid still shows an add cell at
		// position 0.
		ImageItem item = new ImageItem();
		item.setImagePath("add");
		photoList.add(item);
		// 初始化适配器并绑定
		photoAdapter = new GalleryAdapter(getPageContext(), photoList);
		photoGrid.setAdapter(photoAdapter);
	}

	@Override
	public void initListeners() {
		//加载图片
		photoGrid.setOnItemClickListener(this);
		submitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
		//建议类型的勾选
		typeGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangedListener() {
			@Override
			public void onCheckedChanged(MyRadioGroup radioGroup, int checkedId) {
				if(typeRadio1.getId()==checkedId){
					feedbackType = "1";
				}else if(typeRadio2.getId()==checkedId){
					feedbackType = "2";
				}else if(typeRadio3.getId()==checkedId){
					feedbackType = "3";
				}else if(typeRadio4.getId()==checkedId){
					feedbackType = "4";
				}
			}
		});
	}
	private void submitFeedback() {
		// Content is trimmed and required; a blank entry stops with a toast before anything is
		// sent.
		final String content=contentEdit.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			TipUtils.getInstance().showToast(getPageContext(), R.string.detailed_description_question);
			return;
		}
		phone=phoneEdit.getText().toString().trim();
		// The phone is optional: an empty one passes, and a non-empty one must satisfy
		// ValidateUtils.isPhone. It is kept in the field so the worker can read it.
		if(!TextUtils.isEmpty(phone)&&!ValidateUtils.isPhone(phone)){
			TipUtils.getInstance().showToast(getPageContext(), R.string.phone_format_error);
			return;
		}
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.hh_loading);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String userId= AppPrefs.getUserId(getPageContext());
				// The whole photoList goes to submitFeedback, together with the user id read on
				// this worker thread.
				String json = SettingApi.submitFeedback(content,phone,feedbackType,userId,photoList,getPageContext());
				int code = JsonUtils.parseCode(json);
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = code;
				// On -1, obj stays null, which is why the handler's -1 branch shows a fixed string
				// instead of msg.obj.
				if (-1 != code) {
					msg.obj = JsonUtils.getOptString(json, "msg");
				}
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.gv_add_avtivities:
				// Only a tap on the last cell acts, and only when that cell is the placeholder;
				// with six photos the last cell is a photo and the tap is ignored.
				if (position == photoList.size() - 1) {
					if (!"add".equals(photoList.get(photoList.size() - 1).getImagePath())) {
						return;
					}
					// When this returns true, the picker is not opened on this tap.
					if (requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, getResources().getString(R.string.please_open_read_external_storage))) {
						return;
					}
					// The remaining slots are 6 minus the photos held, that is, minus the list
					// size without the placeholder. For example, 2 photos (size 3) gives 6 - 3 + 1
					// = 4.
					pickImages(6 - photoList.size() + 1, R.color.black);

				}
				break;

			default:
				break;

		}
	}

	private void removePhoto(int position) {
		photoList.remove(position);
		// The placeholder is appended again if the last item is now a photo, which happens after
		// deleting from a full list: 6 photos become 5 photos plus the add cell.
		if (!"add".equals(photoList.get(photoList.size() - 1).getImagePath())) {
			ImageItem item = new ImageItem();
			item.setImagePath("add");
			photoList.add(item);
		}
		photoAdapter.notifyDataSetChanged();
	}
	@Override
	public boolean initOnCreate() {
		changeLoadState(LoadState.SUCCESS);
		setPageTitle(R.string.feedback);
		return true;
	}
	@Override
	protected void onImagesPicked(ArrayList<String> paths) {
		// Each picked path fills all three ImageItem paths and is inserted just before the last
		// item, so the placeholder stays at the end.
		for (int i = 0; i < paths.size(); i++) {
			currentPath = paths.get(i);
			ImageItem image = new ImageItem();
			image.setRemoteUrl(currentPath);
			image.setImagePath(currentPath);
			image.setLocalPath(currentPath);
			photoList.add(photoList.size() - 1, image);
		}
		// Size 7 means six photos plus the placeholder, so the placeholder is dropped to stop
		// further adding. For example, 4 photos plus 2 picked gives 5 + 2 = 7.
		if (photoList.size() == 7) {
			photoList.remove(photoList.size() - 1);
		}
		// Setting the adapter again makes the grid redraw with the changed list.
		photoGrid.setAdapter(photoAdapter);
	}

	@Override
	public void onPageLoad() {
	}
	@Override
	public void onItemClick2(int position, View view) {
		switch (view.getId()) {
			case R.id.iv_avtivity_delete_photo:
				// The placeholder has no delete action; only real photos are removed.
				if (!"add".equals(photoList.get(position).getImagePath())) {
					removePhoto(position);
				}
				break;
		}
	}
	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {

			case 0:
				switch (msg.arg1) {
					// Code 100 shows the server message and closes the page; any other code leaves
					// the form as it was filled.
					case 100:
						TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
						finish();
						break;
					case -1:
						TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
						break;
					default:
						TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
						break;
				}
		}
	}
}
