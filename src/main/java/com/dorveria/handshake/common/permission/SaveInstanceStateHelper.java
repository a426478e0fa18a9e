/*
 * Moves a saved-state Bundle into a gzip file under the app cache on Android N and later, leaving
 * only a numeric id in the Bundle, and merges the file back on restore. init must run first,
 * because it sets the preferences and storage directory that saving and restoring use. init also
 * marks stored files for deletion when the recorded device fingerprint or app version differs. Ids
 * come from a counter kept in SharedPreferences, so each save writes a new file named by the next
 * id.
 */
package com.dorveria.handshake.common.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 专用于 Android N 及以上：把 INSTANCE_STATE 的 Bundle 存到缓存目录的文件中，
 * 防止 Activity 或 Fragment 的 INSTANCE_STATE 尺寸过大
 *
 */
public final class SaveInstanceStateHelper {

	/**
	 * Its presence in a restored Bundle is what marks it as holding a file id.
	 */
	private static final String KEY_STORED_BUNDLE_ID = "SaveInstanceStateHelper.KEY_STORED_BUNDLE_ID";

	private final String storeName;

	private final String appVersionName;

	private final int appVersionCode;

	private File storageDir;

	private SharedPreferences preferences;

	/**
	 * Lazy-holder singleton; the instance still needs init before use.
	 */
	public static SaveInstanceStateHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		File cacheDir = context.getCacheDir();
		storageDir = new File(cacheDir, storeName);
		if (!storageDir.exists()) storageDir.mkdirs();
		String fingerprint = Build.FINGERPRINT;
		String deviceFingerprint = fingerprint == null ? "" : fingerprint;
		// On first run nothing is recorded, so the null strings and the default code 0 mismatch
		// and force the reset branch.
		boolean shouldDeleteData = !deviceFingerprint.equals(
				preferences.getString("deviceFingerprint", null))
				|| !appVersionName.equals(preferences.getString("appVersionName", null))
				|| appVersionCode != preferences.getInt("appVersionCode", 0);
		// The counter is written back unchanged on reset, so ids keep rising and old file names
		// are not reused.
		long lastStoredBundleId = preferences.getLong("lastStoredBundleId", 1L);
		if (shouldDeleteData) {
			// Files are only marked with deleteOnExit, so they disappear when the VM exits, not
			// immediately.
			deleteStoredFiles();
			preferences
					.edit()
					.putString("deviceFingerprint", Build.FINGERPRINT)
					.putString("appVersionName", appVersionName)
					.putInt("appVersionCode", appVersionCode)
					.putLong("lastStoredBundleId", lastStoredBundleId)
					.apply();
		}
	}

	private static final class SingletonHolder {
		private static final SaveInstanceStateHelper INSTANCE = new SaveInstanceStateHelper(
				"1.27.1", 1270101);
	}

	private SaveInstanceStateHelper(String appVersionName, int appVersionCode) {
		// The store name doubles as the preferences file name and the cache subdirectory name.
		this(appVersionName, appVersionCode, "tooLargeExceptionHelper");
	}

	private SaveInstanceStateHelper(String appVersionName, int appVersionCode,
	                                String storeName) {
		this.storeName = storeName;
		this.appVersionName = appVersionName;
		this.appVersionCode = appVersionCode;
	}

	/**
	 * 从本地文件恢复 {@link #saveBundle(Bundle)} 保存的数据，putAll 到 savedInstanceState 中
	 *
	 * @param savedInstanceState onCreate 传入的
	 * @param shouldDelete 是否在恢复结束后删除保存在本地的文件
	 */
	public void restoreStoredBundle(@Nullable Bundle savedInstanceState,
	                                boolean shouldDelete) {
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) || savedInstanceState == null
				|| !savedInstanceState.containsKey(KEY_STORED_BUNDLE_ID)) return;
		long storedBundleId = savedInstanceState.getLong(KEY_STORED_BUNDLE_ID);
		// A stored id of 5 maps to the file "5.bin".
		File storedBundleFile = new File(storageDir, storedBundleId + ".bin");
		Bundle storedBundle = readBundleFromFile(storedBundleFile);
		if (storedBundle != null) {
			// Stored entries are merged in; the id key itself stays in the Bundle.
			savedInstanceState.putAll(storedBundle);
		}
		// Deletion happens even when reading failed.
		if (shouldDelete) storedBundleFile.delete();
	}

	public void restoreState(@Nullable Bundle savedInstanceState, boolean shouldDelete) {
		restoreStoredBundle(savedInstanceState, shouldDelete);
	}

	public void saveState(@Nullable Bundle outState) {
		saveBundle(outState);
	}

	/**
	 * 把 outState 写入本地文件，清空 outState，只在其中保留文件的 ID
	 */
	public void saveBundle(@Nullable Bundle outState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || outState == null) return;
		// Example: counter 7 gives file "8.bin" and stores 8. The id is consumed before writing,
		// so a failed write still advances it.
		long lastStoredBundleId = preferences.getLong("lastStoredBundleId", 1L);
		long storedBundleId = lastStoredBundleId + 1;
		preferences.edit().putLong("lastStoredBundleId", storedBundleId).apply();
		File storedBundleFile = new File(storageDir, storedBundleId + ".bin");
		writeBundleToFile(outState, storedBundleFile);
		// A failed write removes the file, and outState is then kept as it is.
		if (!storedBundleFile.isFile()) return;
		// Clearing first leaves the id as the only entry.
		outState.clear();
		outState.putLong(KEY_STORED_BUNDLE_ID, storedBundleId);
	}

	private void writeBundleToFile(@NonNull Bundle bundle, @NonNull File file) {
		byte[] bytes = toParcelBytes(bundle);
		// Closing the gzip stream writes its trailer. On IOException the partial file is deleted,
		// which makes saveBundle's isFile check fail.
		try (OutputStream os = new GZIPOutputStream(new FileOutputStream(file))) {
			os.write(bytes);
			os.flush();
		} catch (IOException ignored) {
			file.delete();
		}
	}

	/**
	 * @param file 需要读取的文件
	 * @return 如果能从 File 读出保存的 Bundle 则返回它, 否则返回 null
	 */
	@Nullable
	private Bundle readBundleFromFile(@NonNull File file) {
		Bundle result = null;
		byte[] bytes = null;
		// A missing file raises FileNotFoundException, leaving bytes null and the result null.
		try (InputStream is = new GZIPInputStream(new FileInputStream(file))) {
			try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
				int length;
				byte[] data = new byte[1024];
				while ((length = is.read(data)) > -1) {
					os.write(data, 0, length);
				}
				os.close();
				bytes = os.toByteArray();
			}
		} catch (IOException ignored) {
			// ignored
		}
		if (bytes != null) {
			try {
				// Malformed bytes throw during unmarshalling and also yield null.
				result = fromParcelBytes(bytes);
			} catch (Exception ignored) {}
		}
		return result;
	}

	private void deleteStoredFiles() {
		// listFiles returns null when the directory is missing or unreadable.
		if (storageDir == null || storageDir.listFiles() == null) return;
		for (File file : storageDir.listFiles()) {
			if (file.isFile() && file.getName().endsWith(".bin")) {
				file.deleteOnExit();
			}
		}
	}

	private static <T extends Parcelable> byte[] toParcelBytes(T obj) {
		Parcel parcel = Parcel.obtain();
		// writeValue stores a type tag ahead of the Bundle so readValue can rebuild it.
		parcel.writeValue(obj);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}

	private static <T extends Parcelable> T fromParcelBytes(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		// After unmarshall the position sits at the end, so it is rewound before reading.
		parcel.setDataPosition(0);
		@SuppressWarnings("unchecked")
		T obj = (T) parcel.readValue(SaveInstanceStateHelper.class.getClassLoader());
		parcel.recycle();
		return obj;
	}

}
