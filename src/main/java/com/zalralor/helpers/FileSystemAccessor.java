/*
 * Writes one serializable object to a private app file named by the caller, replacing earlier
 * content, and reports success as a boolean.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Serialized objects in the app's files folder.
 */
public class FileSystemAccessor {
	public static final String TAG = FileSystemAccessor.class.getName();
	private static final FileSystemAccessor instance = new FileSystemAccessor();

	public static FileSystemAccessor get() {
		return instance;
	}

	public boolean putObjectToFile(String name, Object object) {
		// Needs App's context. A non-serializable object throws NotSerializableException, which is
		// an IOException, so the method returns false. By then the file may already exist.
		try (ObjectOutputStream out = new ObjectOutputStream(App.get().openFileOutput(name, Context.MODE_PRIVATE))) {
			out.writeObject(object);
			return true;
		} catch (IOException e) {
			Log.e(TAG, Strings.build("Could not write ", name), e);
			return false;
		}
	}
}
