/*
 * Starts the camera, gallery and crop activities for picking an image, each with its own request
 * code so onActivityResult can tell the replies apart. The camera and crop calls write to new
 * files, and their URIs are kept in static fields for the caller to read once the result arrives.
 * A later call of the same kind replaces the stored URI. uri2File turns a returned URI into a file
 * path.
 */
package com.common.uitl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选择图片：相册（5002）、拍照（5001）、裁剪（5003）
 */
public class ImageUtils {

	public static final int GET_IMAGE_BY_CAMERA = 5001;
	public static final int GET_IMAGE_FROM_PHONE = 5002;
	public static final int CROP_IMAGE = 5003;

	/**
	 * Set by openCameraImage just before launching; it holds where the camera was asked to save
	 * the photo.
	 */
	public static Uri imageUriFromCamera;
	/**
	 * Set by cropImage just before launching; it holds where the crop activity was asked to write
	 * its output.
	 */
	public static Uri cropImageUri;

	public static void openCameraImage(Activity activity) {
		imageUriFromCamera = Uri.fromFile(newImageFile(activity, "camera"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
	}

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
	}

	public static void cropImage(Activity activity, Uri srcUri) {
		cropImageUri = Uri.fromFile(newImageFile(activity, "crop"));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		// A 16:10 aspect, matched by the 640x400 output size below.
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 10);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 400);
		// With return-data false, the cropped image is written to cropImageUri instead of being
		// sent back in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Uri 对应的文件路径
	 */
	public static String uri2File(Activity activity, Uri uri) {
		// file: URIs already carry the path; other URIs are looked up through the DATA column of
		// the content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Returns null when the query finds no row; the cursor is closed in either case.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static File newImageFile(Activity activity, String prefix) {
		File dir = activity.getExternalFilesDir(null);
		// Falls back to the internal cache directory when external storage is not available.
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		// A timestamp keeps each file separate; for example, the prefix camera gives camera_, then
		// the current milliseconds, then .jpg.
		return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
	}
}
