package com.peldarex.ilauncher;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Gives one launcher item a custom icon. It has no layout: it opens the image picker at once,
 * turns the picked image into a framed icon, stores it and finishes. The "app" extra is the
 * item key made by Application.packItem.
 */
public class IconChangerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the picker is already open and its result still comes here.
		if (savedInstanceState == null) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// finish() sits in the finally block, so the activity closes on cancel, on empty data,
			// and when changeIcon throws.
			if (requestCode == 1 && data != null && data.getData() != null)
				changeIcon(data);
		} finally {
			finish();
		}
	}

	private void changeIcon(Intent data) {
		LauncherActivity launcher = ((Application) getApplication()).getLauncherActivity();
		if (launcher == null || launcher.isFinishing())
			return;
		// The key comes from Application.packItem. With no key, or no matching item, nothing
		// changes.
		Object[] key = (Object[]) getIntent().getSerializableExtra("app");
		ItemInfo item = key == null ? null : launcher.findItem(key);
		if (item == null)
			return;
		try {
			// Requests a collection before a full-size decode, which can be large.
			System.gc();
			Bitmap image = decodeImage(data);
			if (image == null) {
				Toast.makeText(launcher, R.string.message_wrong_file, Toast.LENGTH_SHORT).show();
				return;
			}
			// The centre square is taken so the picture is not stretched into the icon.
			int side = Math.min(image.getWidth(), image.getHeight());
			if (image.getWidth() != side || image.getHeight() != side)
				image = IconUtils.cropBitmap(image, (image.getWidth() - side) / 2,
						(image.getHeight() - side) / 2, side, side, null, true);
			IconFactory factory = launcher.iconFactory;
			// Scaled to the cell first, so framing does not read every pixel of a large photo.
			Bitmap icon = factory.cropAndFrameIcon(factory.scaleToIconSize(image));
			// Shortcuts are stored by id and other items by package and class, the same two key
			// forms packItem makes.
			if (item instanceof ShortcutInfo)
				launcher.database.updateShortcutIcon(((ShortcutInfo) item).id, icon);
			else
				launcher.database.updateIcon(item.getPackageName(), item.getClassName(), icon);
			// The stored icon is set directly: IconFactory.loadItemIcon(item, false) would
			// rebuild the default icon.
			item.clearSoftIcons();
			item.icon = null;
			item.setIcon(icon);
			launcher.refreshItem(item);
		} catch (OutOfMemoryError oom) {
			Toast.makeText(launcher, R.string.message_image_too_large, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes the picked image from its file path, as LauncherSettingsFragment does for the
	 * logo, or from the content stream when the provider gives no path. Null when unreadable.
	 */
	private Bitmap decodeImage(Intent data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps the alpha channel and full colour for framing.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap image = null;
		String path = null;
		// Providers that have no file path return no row or null, or throw. A throw is handled
		// like a missing path.
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext())
					path = cursor.getString(0);
			} catch (RuntimeException e) {
				path = null;
			} finally {
				cursor.close();
			}
		}
		if (path != null)
			image = IconUtils.decodeFile(path, options);
		// The stream is also tried when decoding from the file path fails.
		if (image == null) {
			try {
				InputStream is = getContentResolver().openInputStream(data.getData());
				if (is != null) {
					try {
						image = IconUtils.decodeStream(is, options);
					} finally {
						is.close();
					}
				}
			} catch (Exception e) {
				// Any failure here gives null, which the caller reports as a wrong file.
				image = null;
			}
		}
		return image;
	}
}
