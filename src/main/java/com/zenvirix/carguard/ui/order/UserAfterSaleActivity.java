/*
 * Collects an after-sale request: a required text description plus up to six photos, submitted for
 * the order_id passed in the intent. The photo grid is backed by photoList, whose last entry is an
 * "add" placeholder while fewer than six photos are held. Tapping the placeholder opens the image
 * picker, picked paths are inserted before it, and deleting a photo from a full grid restores it.
 * Submission runs the network call on a background thread and reports back through the handler to
 * processHandlerMsg. Both the system back key and the top bar back button ask for confirmation
 * before leaving.
 */
package com.zenvirix.carguard.ui.order;

import android.Manifest;
import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.HHBaseImageActivity;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.common.GalleryAdapter;
import com.zenvirix.carguard.base.setting.share.ImageItem;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.listener.ItemClickListener;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class UserAfterSaleActivity extends HHBaseImageActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
	private EditText contentEdit;
	private HHAtMostGridView photoGrid;
	private TextView submitView;
	private GalleryAdapter photoAdapter;
	private List<ImageItem> photoList;

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.apply_for_after_sale);
		// Marks the page as loaded straight away, since the form needs no data before it is shown.
		changeLoadState(LoadState.SUCCESS);
		return true;
	}

	@Override
	public View initContentView() {
		View contentView = View.inflate(getPageContext(), R.layout.activity_user_after_sale, null);
		contentEdit = getViewByID(contentView, R.id.et_after_sale_content);
		photoGrid = getViewByID(contentView, R.id.gv_add_photo);
		submitView = getViewByID(contentView, R.id.tv_apply_refund_sure);
		return contentView;
	}

	@Override
	public void initValues() {
		photoList = new ArrayList<>();
		// Seeds the list with the placeholder item. Its image path "add" is how every other method
		// tells it apart from a real photo.
		ImageItem model = new ImageItem();
		model.setImagePath("add");
		photoList.add(model);
		photoAdapter = new GalleryAdapter(getPageContext(), photoList, 1);
		photoGrid.setAdapter(photoAdapter);

	}

	@Override
	public void initListeners() {
		// 让提交按钮监听click事件
		submitView.setOnClickListener(this);
		photoGrid.setOnItemClickListener(this);
		DefaultTopBar topBar = getTopManager().getTopBar();
		topBar.getBackTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gv_add_photo:
			// Only the trailing placeholder opens the picker; taps on real photos do nothing here.
			if ((position == photoList.size() - 1)
					&& "add".equals(photoList.get(photoList.size() - 1).getImagePath())) {
				if (position == photoList.size() - 1
						&& "add".equals(photoList.get(photoList.size() - 1).getImagePath())) {
					String[] permissionArr = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
					// The picker opens only when this call returns false.
					if (!requestPermissionsIfNeeded(permissionArr, getResources().getString(R.string.please_open_read_external_storage))) {
						// Asks for as many images as slots remain. With just the placeholder this
						// is 6 - 1 + 1 = 6; with two photos and the placeholder it is 6 - 3 + 1 =
						// 4.
						int num = 6 - photoList.size() + 1;
						pickImages(num, R.color.black);
					}
				}

			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_apply_refund_sure:
			submit();
			break;
		}
	}

	private void submit() {
		final String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.pl_input_after_reason);
			return;
		}
		// This dialog is dismissed at the start of processHandlerMsg, whatever the outcome.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The call runs off the main thread. Its code and message are posted to the
				// handler and read back in processHandlerMsg under what 0, with the code as arg1
				// and the message as obj.
				String result = OrderApi.applyCustomerService(AppPrefs.getUserId(getPageContext()),
						getIntent().getStringExtra("order_id"), content, photoList,getPageContext());
				int code = JsonUtils.parseCode(result);
				String msg = MessageUtils.getMessage(result);
				MessageUtils.sendMessage(getHandler(), 0, code, msg);
			}
		}).start();
	}

	/**
	 * 点击返回键，弹出对话框
	 */
	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	/**
	 * 弹出取消对话框
	 */
	private void showCancelDialog() {
		DialogHelper.showSingleButtonDialog(getPageContext(), getString(R.string.cancel_hint), new DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, View button) {
				dialog.dismiss();
				finish();
			}
		});
	}

	private void removePhoto(int position) {
		photoList.remove(position);
		// Keeps the placeholder rule. After removing from a full grid of six photos, the last item
		// is a photo, so a new "add" entry is appended to allow picking again.
		if (!"add".equals(photoList.get(photoList.size() - 1).getImagePath())) {
			ImageItem model = new ImageItem();
			model.setImagePath("add");
			photoList.add(model);
		}
		photoAdapter.notifyDataSetChanged();
	}

	private String picPath;

	@Override
	protected void onImagesPicked(ArrayList<String> localPathList) {
		for (int i = 0; i < localPathList.size(); i++) {
			picPath = localPathList.get(i);
			ImageItem item=new ImageItem();
			item.setRemoteUrl(picPath);
			item.setImagePath(picPath);
			item.setLocalPath(picPath);
			// Inserting at size - 1 puts each new photo just before the placeholder, which keeps
			// it last.
			photoList.add(photoList.size() - 1, item);
		}
		// Seven entries means six photos plus the placeholder, so the placeholder is dropped to
		// stop further picks.
		if (photoList.size() == 7) {
			photoList.remove(photoList.size() - 1);
		}
		// Setting the adapter again makes the grid redraw with the updated list.
		photoGrid.setAdapter(photoAdapter);
	}

	@Override
	public void onItemClick2(int position, View view) {
		switch (view.getId()) {
		case R.id.iv_avtivity_delete_photo:
			// The delete control on the placeholder cell is ignored, so the placeholder is never
			// removed here.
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
			int code = msg.arg1;
			switch (code) {
			// 100 is the success code: the toast shows the server message and the caller gets
			// RESULT_OK. A code of -1 shows the generic network error string instead.
			case 100:
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
				setResult(RESULT_OK);
				finish();
				break;
			case -1:
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				break;
			default:
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
				break;
			}
			break;
		}

	}

	@Override
	public void onPageLoad() {
		
	}
}
