/*
 * Static helpers for files that share no state and can be called in any order. One copies a file
 * onto another through NIO channels. One resolves a content Uri to the path stored in the media
 * DATA column. One locates the single fixed-name custom image in the app's internal files
 * directory. One classifies a file as an animated GIF from its name suffix and its first three
 * characters.
 */
package com.belnevo.cameraprank.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.belnevo.cameraprank.singleton.SettingsSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File utility methods
 */
public class FileUtils {
	
	public static void copy(File src, File dst) throws IOException {
		// The source is opened before the try, so if it cannot be opened the exception leaves
		// before anything else exists; the output stream starts null so the finally skips closing
		// it when opening dst throws.
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(dst);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			// Asks the channel to transfer the source's whole size, starting at position 0.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			inStream.close();
			if (outStream != null) {
				outStream.close();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String getPath(Uri uri, ContentResolver contentResolver) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Only the DATA column is requested; a null cursor leaves the returned path null.
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		String path = null;
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read. Without rows the path stays null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return path;
	}
	
	/**
	 * Every custom image has the same name and is stored in the internal memory.
	 */
	public static File getCustomImageFile(Activity context){
		// The name is fixed, so storing a new custom image replaces the previous one; the File is
		// only built here, not created.
		String filename = "customImage.cpimg";
		File filesDir = context.getFilesDir();
		return new File(filesDir, filename);
	}
	
	/**
	 * @return ANIMATED_GIF if the filename ends with "_animated.gif" and the file starts
	 * with the GIF header, OTHER otherwise
	 */
	public static SettingsSingleton.SettingsCustomImageTypeEnum findImageType(File file){
		SettingsSingleton.SettingsCustomImageTypeEnum returnValue = SettingsSingleton.SettingsCustomImageTypeEnum.OTHER;
		String fileName = file.getName();
		// Names without this suffix return OTHER without the file being opened, so "cat.gif" is
		// OTHER whatever it contains.
		if (fileName.endsWith("_animated.gif")){
			FileReader reader = null;
			try {
				reader = new FileReader(file);
				char[] buffer = new char[3];
				reader.read(buffer, 0, 3);
				// Case-sensitive match on the first three characters, e.g. "x_animated.gif"
				// beginning "GIF89a" gives ANIMATED_GIF.
				if (new String(buffer).compareTo("GIF")==0) returnValue = SettingsSingleton.SettingsCustomImageTypeEnum.ANIMATED_GIF;
			} catch (FileNotFoundException e) {
				// Read errors are only printed, and the result stays OTHER.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader!=null) reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnValue;
	}
}
