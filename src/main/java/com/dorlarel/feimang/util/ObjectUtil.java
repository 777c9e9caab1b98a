package com.dorlarel.feimang.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象存入/读出应用私有文件
 */
public class ObjectUtil {
	/**
	 * Writes obj to the private file fileName, replacing its content. False when writing fails.
	 */
	public static boolean saveObject(Context context, Object obj, String fileName) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(context.openFileOutput(fileName,
					Context.MODE_PRIVATE));
			oos.writeObject(obj);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads back the object saved in fileName, or null when the file is missing or unreadable.
	 */
	public static Object openObject(Context context, String fileName) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			return ois.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (ois != null || fis != null) {
				try {
					if (ois != null) {
						ois.close();
					} else {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
