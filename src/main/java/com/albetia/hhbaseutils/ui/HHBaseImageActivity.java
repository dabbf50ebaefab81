package com.albetia.hhbaseutils.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.albetia.hhbaseutils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Data page that picks images through the system's picker (album) or camera; the picked images
 * arrive as local file paths in {@link #onImagesPicked(ArrayList)} on the UI thread.
 */
public abstract class HHBaseImageActivity extends BaseDataActivity {
	private static final int REQUEST_PICK_IMAGES = 1003;
	private int maxCount;
	private Uri cameraUri;

	/** Local paths of the picked images (at most the count asked for). */
	protected abstract void onImagesPicked(ArrayList<String> paths);

	/** Lets the user pick up to {@code maxCount} images or take a photo. */
	public void pickImages(int maxCount) {
		pickImages(maxCount, 0);
	}

	/**
	 * Lets the user pick up to {@code maxCount} images or take a photo.
	 *
	 * @param colorRes bar colour of the picker; the system's picker keeps its own
	 */
	public void pickImages(int maxCount, int colorRes) {
		this.maxCount = maxCount;
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
		Intent chooser = Intent.createChooser(pick, null);
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		if (cameraUri != null) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
		}
		startActivityForResult(chooser, REQUEST_PICK_IMAGES);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_IMAGES) {
			return;
		}
		final List<Uri> uris = new ArrayList<>();
		if (resultCode == RESULT_OK) {
			if (data != null && data.getClipData() != null) {
				for (int i = 0; i < data.getClipData().getItemCount() && uris.size() < maxCount; i++) {
					uris.add(data.getClipData().getItemAt(i).getUri());
				}
			} else if (data != null && data.getData() != null) {
				uris.add(data.getData());
			} else if (cameraUri != null) {
				uris.add(cameraUri);
			}
		}
		if (cameraUri != null && !uris.contains(cameraUri)) {
			getContentResolver().delete(cameraUri, null, null);
		}
		if (uris.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> paths = new ArrayList<>();
				for (Uri uri : uris) {
					String path = copyToFile(uri);
					if (path != null) {
						paths.add(path);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!paths.isEmpty() && !isPageDestroyed()) {
							onImagesPicked(paths);
						}
					}
				});
			}
		}).start();
	}

	/** Copies a picked image into the app's cache directory; null if it cannot be read. */
	private String copyToFile(Uri uri) {
		File dir = getExternalCacheDir();
		File file = new File(dir == null ? getCacheDir() : dir, "hh_pick_" + System.nanoTime() + ".jpg");
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtils.logError("HHBaseImageActivity", "copy " + uri, e);
			return null;
		}
	}
}
