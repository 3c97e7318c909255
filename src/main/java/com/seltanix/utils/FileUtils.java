package com.seltanix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.seltanix.BaseApplication;

/**
 * 图片文件工具: the image folder, picked images' paths, and the JPEG that is uploaded.
 */
public class FileUtils {

	/** The app's image folder (also BitmapUtils' disk cache): on the SD card when there is one, else in the app's files. */
	public static String getImagePath() {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : BaseApplication.getInstance().getFilesDir();
		return root + File.separator + "seltanix" + File.separator + "images";
	}

	/** The file path of a picked image: a file uri, a media document or a media content uri. */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Uri contentUri = uri;
		String selection = null;
		String[] args = null;
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			args = new String[] { DocumentsContract.getDocumentId(uri).split(":")[1] };
		}
		Cursor cursor = context.getContentResolver().query(contentUri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The image at path, scaled down by powers of 2 while it stays at least the screen's size. */
	public static Bitmap getBitmap(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int sample = 1;
		while (options.outWidth / (sample * 2) >= dm.widthPixels
				&& options.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Writes the bitmap as a JPEG into the image folder and returns the file's path. */
	public static String getImageFile(Bitmap bitmap) {
		File dir = new File(getImagePath());
		dir.mkdirs();
		File file = new File(dir, "upload.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
}
