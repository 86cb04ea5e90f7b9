/*
 * Builds storage paths for the app, either on external storage or in the app's private data
 * directory, and creates directories and files there with wider permission bits. It also offers
 * helpers for streams, asset text and file sizes. The static path fields are first set from
 * external storage when the class loads. initPath recomputes SDPATH, BASE_PATH and UPDATE_DIRPATH,
 * so it has to run before those fields are read if storage may be unmounted. getInternalPath backs
 * the apk and keymap directory getters, and createSDFileIncludeDir supplies the target file for
 * write2SDFromInput.
 */
package com.brisato.vr.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/**
	 * Set once when the class loads; the public paths below are built from this value and change
	 * only when initPath reassigns them.
	 */
	private static String SDPATH = Environment.getExternalStorageDirectory() + "/";
	public static String BASE_PATH = SDPATH + "Brisato/";
	public static String UPDATE_DIRPATH = BASE_PATH + "Update/";
	/**
	 * Unlike UPDATE_DIRPATH, this carries no storage-root prefix, and initPath resets it to the
	 * same literal.
	 */
	public static String UPDATE_DIRPATH2 = "/Brisato/Update/";

	/**
	 * Under BASE_PATH when the class loads; initPath replaces it with SDPATH + "keymap/" only when
	 * external storage is not mounted.
	 */
	public static String BRISATO_TOUCHMAPXML = BASE_PATH + "KeyMap/";
	public static String BRISATO_CONTROLLER_KEYMAP_FILE = "controllerkeymap.xml";
	public static String BRISATO_CONTROLLER_KEYMAP_TEMPFILE = "controllerkeymap_temp.xml";

	/**
	 * An empty array gives null; a null array throws at b.length, and undecodable bytes also give
	 * null from BitmapFactory.
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * 获取游戏操作映射xml文件目录
	 *
	 * @param context
	 * @return
	 */
	public static String getGameMapPath(Context context) {
		if (context == null) return null;

		// The parent of the cache directory is the app's data directory; both it and its parent
		// get their permissions widened before custom_gamemap is created beneath it.
		String SDPATH = context.getCacheDir().getParent() + "/";
		File SDFile = new File(SDPATH);
		chmod777(new File(SDFile.getParent()));
		chmod777(SDFile);

		String sdcardPath = SDPATH + "custom_gamemap/";
		File sdfile = new File(sdcardPath);

		if (!sdfile.exists()) {
			sdfile.mkdirs();
		}

		chmod777(new File(sdfile.getParent()));
		chmod777(sdfile);
		return sdfile.getAbsolutePath() + "/";
	}


	/**
	 * 在应用包名下查找File
	 *
	 * @param context
	 * @return
	 */
	public static String getInternalPath(Context context, String childFile) {
		if (context == null) return null;
		File cacheFile = context.getCacheDir();
		if (cacheFile == null) return null;

		String SDPATH = cacheFile.getParent() + "/";
		File SDFile = new File(SDPATH);
		chmod777(new File(SDFile.getParent()));
		chmod777(SDFile);

		// childFile is appended as given, so "apk" gives <data dir>/apk/; the returned path ends
		// in "/" so callers can append a file name directly, as isBrisatoAPKExist does.
		String sdcardPath = SDPATH + childFile + "/";

		File sdfile = new File(sdcardPath);
		if (!sdfile.exists()) {
			sdfile.mkdirs();
		}

		chmod777(new File(sdfile.getParent()));
		chmod777(sdfile);
		return sdfile.getAbsolutePath() + "/";
	}


	/**
	 * 获取Apk包路径目录
	 *
	 * @param context
	 * @return
	 */
	public static String getAPKPath(Context context) {
		return getInternalPath(context, "apk");
	}
	/**
	 * 获取 Keymap包路径目录
	 *
	 * @param context
	 * @return
	 */
	public static String getKeymapPath(Context context) {
		return getInternalPath(context, "keymap");
	}
	/**
	 * 判断Apk包是否存在
	 *
	 * @param context
	 * @return
	 */
	public static boolean isBrisatoAPKExist(Context context) {
		String apkPath = getAPKPath(context) + "Brisato.apk";
		File brisatoFile = new File(apkPath);

		return brisatoFile.exists();
	}

	public static boolean isSDAvailable(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static final void initPath(Context context){
		// Falls back to the app's data directory when external storage is not mounted; the check
		// below uses the same condition.
		if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
			SDPATH = context.getCacheDir().getParent() + "/";
		} else {
			SDPATH = Environment.getExternalStorageDirectory() + "/";
		}
		// SD卡不可读写
		if (!isSDAvailable()) {
			BRISATO_TOUCHMAPXML = SDPATH + "keymap/";
		}

		BASE_PATH = SDPATH + "Brisato/";
		UPDATE_DIRPATH = BASE_PATH + "Update/";
		UPDATE_DIRPATH2 = "/Brisato/Update/";
	}


	/**
	 * 设置所有用户可读、可执行，仅所有者可写
	 *
	 * @param path
	 */
	public static void chmod777(File path) {
		path.setReadable(true, false);
		path.setExecutable(true, false);
		path.setWritable(true, true);
	}

	/**
	 * 自动给sd卡添加保存路径目录，并于目录下创建文件
	 *
	 * @param dirname  路径
	 * @param FileName 文件名
	 * @return
	 */
	public static File createSDFileIncludeDir(String dirname, String FileName) {
		// dirname must end with a separator, because the name is concatenated directly: "/a/b/" +
		// "x.xml" gives "/a/b/x.xml", but "/a/b" would give "/a/bx.xml".
		File file;
		File dir = new File(dirname);
		// A .nomedia marker is added only when this call creates the directory.
		if (!dir.exists()) {
			boolean success = dir.mkdirs();
			if (success) {
				try {
					File nomediafile = new File(dirname, ".nomedia");
					nomediafile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		chmod777(dir.getParentFile());
		chmod777(dir);

		String filename = dirname + FileName;
		file = new File(filename);
		// An existing file is reused without truncation; null is returned only when a new file
		// cannot be created.
		if (!file.exists()) {
			try {
				if (file.createNewFile()) {
					chmod777(file);
				} else {
					file = null;
				}
			} catch (IOException e) {
				file = null;
			}
		} else {
			chmod777(file);
		}
		return file;
	}

	/**
	 * 清理 TempFiles
	 *
	 * @param dirPath
	 */
	public static void deleteAllTempFiles(String dirPath, final String fileTail) {
		// fileTail is given without the dot, so "tmp" matches "a.tmp"; only direct children are
		// checked, and failed deletions are ignored.
		File dirFile = new File(dirPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return;
		}

		File[] files = dirFile.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (filename == null) {
					return false;
				}
				return (filename.endsWith("." + fileTail));
			}
		});

		if (files != null && files.length > 0) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 将输入流写入SD卡,读取完毕后关闭输入流
	 *
	 * @param path
	 * @param fileName
	 * @param input
	 * @return 返回null时表示写入失败
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		// Instance method. It buffers the whole stream in memory, then writes it; on any failure
		// the partial file is deleted and null returned. A null input leaves the created or
		// existing file untouched and returns it.
		File file = createSDFileIncludeDir(path, fileName);
		if (file == null) {
			return null;
		}

		if (input != null) {
			FileOutputStream fos = null;
			try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = input.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				input.close();
				byte[] byteArray = output.toByteArray();
				output.close();
				fos = new FileOutputStream(file);
				fos.write(byteArray);
			} catch (Exception ex) {
				ex.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
				file = null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return file;
	}

	/**
	 * 读取Assets下文件内容，并转化为List<String>
	 *
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static List<String> readAssetsFile(Context context, String fileName) {
		// Collects trimmed, non-blank lines; a missing asset or read error returns the lines
		// gathered so far, possibly none.
		List<String> strList = new ArrayList<String>();
		try {
			if (context == null) {
				return strList;
			}
			Resources mResources = null;
			mResources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
			InputStream keyMapStream = mResources.getAssets().open(fileName);
			if (keyMapStream != null) {
				BufferedReader reader = null;
				reader = new BufferedReader(new InputStreamReader(keyMapStream));
				String line = null;
				while ((line = (reader.readLine())) != null) {
					if (line != null && !line.trim().isEmpty()) {
						strList.add(line.trim());
					}
				}
			}
		} catch (Exception ex) {
		}
		return strList;
	}

	/**
	 * The size comes from available() on a freshly opened stream; a missing file or failed open
	 * gives 0.
	 */
	private static long getFileSize(File file) {
		long size = 0;
		if (file.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				size = inputStream.available();
			} catch (Exception ex) {

			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return size;
	}

	/**
	 * Recursively sums file sizes; a null argument or a directory that cannot be listed
	 * contributes 0.
	 */
	public static long getFileSizes(File f) {
		long size = 0;
		if (f == null) {
			return size;
		}

		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			if (flist != null) {
				for (int i = 0; i < flist.length; i++) {
					if (flist[i].isDirectory()) {
						size = size + getFileSizes(flist[i]);
					} else {
						size = size + getFileSize(flist[i]);
					}
				}
			}
		} else {
			size = getFileSize(f);
		}
		return size;
	}
}
