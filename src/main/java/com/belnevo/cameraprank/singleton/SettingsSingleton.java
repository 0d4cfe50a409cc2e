/*
 * Process-wide settings store kept in a private SharedPreferences file wrapped by
 * ObscuredSharedPreferences, with every key taken from an enum constant's name. The first
 * getInstance call builds the store and seeds defaults when the FIRSTACCESS flag is absent, so
 * later reads find stored values. Each setter opens an editor, writes one or more keys, and
 * commits synchronously.
 */
package com.belnevo.cameraprank.singleton;

import ObscuredSharedPreferences.ObscuredSharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class SettingsSingleton {	

	private static SettingsSingleton instance;
	private static final String PREFS_NAME = "com.belnevo.cameraprank.PREFS";
	private ObscuredSharedPreferences settings;
		
	private SettingsSingleton(Context context) {				
		SharedPreferences settingsDelegate = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings = new ObscuredSharedPreferences(context, settingsDelegate);
		validateSettings();
	}
	
	private void validateSettings() {		
		// A missing key reads as true, so only a fresh preferences file triggers the defaults.
		boolean firstAccess = settings.getBoolean("FIRSTACCESS", true);
		if(firstAccess) {
			createDefaultSettings();
		}
	}
	
	private void createDefaultSettings() {
		SharedPreferences.Editor prefEditor = settings.edit();
		// Stored as false so the defaults are never written over user choices on later launches.
		prefEditor.putBoolean("FIRSTACCESS", false);
		prefEditor.putInt(SettingsEnum.IMAGE_TYPE.name(), 1);
		prefEditor.putBoolean(SettingsEnum.MAX_VOLUME_SOUND.name(), false);
		prefEditor.putBoolean(SettingsEnum.SHOW_LOADING.name(), false);
		prefEditor.putBoolean(SettingsEnum.FOUR_CLICKS_SETTINGS.name(), false);
		prefEditor.putBoolean(SettingsEnum.HAS_FRONT_CAMERA.name(), false);
		prefEditor.putBoolean(SettingsEnum.ENABLE_VIBRATION.name(), false);
		prefEditor.putString(SettingsEnum.CUSTOM_IMAGE_TYPE.name(), SettingsCustomImageTypeEnum.NONE.name());		
		prefEditor.putString(SettingsEnum.LAST_PHOTO_TAKEN.name(), null);
		prefEditor.commit();
	}
	
	public static SettingsSingleton getInstance(Context context) {		
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if(instance == null) {			
			instance = new SettingsSingleton(context);
		}
		
		return instance;
	}
	
	public boolean getBooleanSetting(SettingsEnum settingsEnum) {
		// Keys that were never written read as false here, 0 from getIntSetting and an empty
		// string from getStringSetting.
		return settings.getBoolean(settingsEnum.name(), false);
	}
	
	public int getIntSetting(SettingsEnum settingsEnum) {
		return settings.getInt(settingsEnum.name(), 0);
	}
	
	public String getStringSetting(SettingsEnum settingsEnum) {
		return settings.getString(settingsEnum.name(), "");
	}
	
	public void setHasFrontCamera(boolean hasFrontCamera) {
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(SettingsEnum.HAS_FRONT_CAMERA.name(), hasFrontCamera);
		prefEditor.commit();
	}

	
	public boolean hasFrontCamera() {
		return settings.getBoolean(SettingsEnum.HAS_FRONT_CAMERA.name(), false);
	}
	
	public void setLastPhotoTaken(String path) {
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(SettingsEnum.LAST_PHOTO_TAKEN.name(), path);
		prefEditor.commit();
	}
	
	public String getLastPhotoTaken() {
		return settings.getString(SettingsEnum.LAST_PHOTO_TAKEN.name(), null);
	}
	
	public SettingsCustomImageTypeEnum getCustomImageTypeSetting() {
		// valueOf throws IllegalArgumentException if the stored string matches no constant; a
		// missing key falls back to NONE.
		return SettingsCustomImageTypeEnum.valueOf(settings.getString(SettingsEnum.CUSTOM_IMAGE_TYPE.name(), SettingsCustomImageTypeEnum.NONE.name()));
	}
	
	public void setNotificationTime(Calendar notificationTime) {
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putLong(SettingsEnum.NOTIFICATION_TIME.name(), notificationTime.getTimeInMillis());
		prefEditor.commit();
	}
	
	public Calendar getNotificationTime() {
		// When no time was ever saved, this yields 0 ms, so the caller receives a Calendar at the
		// epoch rather than null.
		long timeInMillis = settings.getLong(SettingsEnum.NOTIFICATION_TIME.name(), 0);
		Calendar notificationTime = Calendar.getInstance();		
		notificationTime.setTimeInMillis(timeInMillis);
		return notificationTime;
	}
	
	/**
	 * Leaves HAS_FRONT_CAMERA, LAST_PHOTO_TAKEN and NOTIFICATION_TIME untouched, and
	 * customImageType must be non-null because name() is called on it.
	 */
	public void update(boolean isMaxVolumeSound, boolean fourClickSettings, boolean showLoading, boolean enableVibration, int imageType, SettingsCustomImageTypeEnum customImageType) {		
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt(SettingsEnum.IMAGE_TYPE.name(), imageType);
		prefEditor.putBoolean(SettingsEnum.MAX_VOLUME_SOUND.name(), isMaxVolumeSound);		
		prefEditor.putString(SettingsEnum.CUSTOM_IMAGE_TYPE.name(), customImageType.name());
		prefEditor.putBoolean(SettingsEnum.SHOW_LOADING.name(), showLoading);
		prefEditor.putBoolean(SettingsEnum.ENABLE_VIBRATION.name(), enableVibration);
		prefEditor.putBoolean(SettingsEnum.FOUR_CLICKS_SETTINGS.name(), fourClickSettings);
		prefEditor.commit();		
	}
	
	public enum SettingsCustomImageTypeEnum {
		NONE, ANIMATED_GIF, OTHER;
		
		/**
		 * True for ANIMATED_GIF and OTHER alike.
		 */
		public boolean isValid() {
			return !NONE.equals(this);
		}
		
		public boolean isAnimatedGif() {
			return ANIMATED_GIF.equals(this);
		}
	}
		
	/**
	 * Constant names are the stored keys, so renaming one loses the value already saved under it.
	 */
	public enum SettingsEnum {
		IMAGE_TYPE, 
		MAX_VOLUME_SOUND,
		CUSTOM_IMAGE_TYPE,
		SHOW_LOADING,
		ENABLE_VIBRATION,
		FOUR_CLICKS_SETTINGS,
		HAS_FRONT_CAMERA,
		LAST_PHOTO_TAKEN,
		NOTIFICATION_TIME
	}
}
