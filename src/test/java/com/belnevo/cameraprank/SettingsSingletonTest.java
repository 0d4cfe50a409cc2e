/*
 * Checks that SettingsSingleton gives fixed defaults on first use, and that values written through
 * update and the setters come back after another Host.device(false) and a new getInstance. It then
 * reads the raw preferences file and requires that none of those values is stored in readable
 * form.
 */
package com.belnevo.cameraprank;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsCustomImageTypeEnum;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsSingletonTest {

    @Test
    public void defaultsOnceThenValuesSurviveRestartObscured() throws Exception {
        Host.device(false);
        Context app = RuntimeEnvironment.getApplication();
        SettingsSingleton settings = SettingsSingleton.getInstance(app);
        // Defaults before anything is written: image type 1, no loading screen, no custom image
        // and no last photo.
        assertEquals(1, settings.getIntSetting(SettingsEnum.IMAGE_TYPE));
        assertFalse(settings.getBooleanSetting(SettingsEnum.SHOW_LOADING));
        assertEquals(SettingsCustomImageTypeEnum.NONE, settings.getCustomImageTypeSetting());
        assertNull(settings.getLastPhotoTaken());

        settings.update(true, true, true, true, 2, SettingsCustomImageTypeEnum.ANIMATED_GIF);
        settings.setHasFrontCamera(true);
        settings.setLastPhotoTaken("CP_4215143005.jpg");
        Calendar reminder = Calendar.getInstance();
        settings.setNotificationTime(reminder);

        // The reset runs and the instance is fetched again, so every read below goes through
        // whatever getInstance returns afterwards.
        Host.device(false);
        settings = SettingsSingleton.getInstance(app);
        assertEquals(2, settings.getIntSetting(SettingsEnum.IMAGE_TYPE));
        for (SettingsEnum flag : new SettingsEnum[] {SettingsEnum.MAX_VOLUME_SOUND, SettingsEnum.FOUR_CLICKS_SETTINGS,
                SettingsEnum.SHOW_LOADING, SettingsEnum.ENABLE_VIBRATION}) {
            // The flag's name is the failure message, so a failing assertion names the flag that
            // lost its value.
            assertTrue(flag.name(), settings.getBooleanSetting(flag));
        }
        assertTrue(settings.hasFrontCamera());
        assertEquals(SettingsCustomImageTypeEnum.ANIMATED_GIF, settings.getCustomImageTypeSetting());
        assertEquals("CP_4215143005.jpg", settings.getLastPhotoTaken());
        // The reminder is compared in milliseconds, so its stored form must keep full precision.
        assertEquals(reminder.getTimeInMillis(), settings.getNotificationTime().getTimeInMillis());

        SharedPreferences file = app.getSharedPreferences("com.belnevo.cameraprank.PREFS", Context.MODE_PRIVATE);
        // Keys stay readable: IMAGE_TYPE is found under its enum name.
        assertTrue(file.contains(SettingsEnum.IMAGE_TYPE.name()));
        for (Object stored : file.getAll().values()) {
            String value = stored.toString();
            // Every stored value, read as text, must differ from each value written. The all-digit
            // pattern also catches a plain millisecond timestamp or image number.
            assertFalse(value, value.matches("true|false|2|ANIMATED_GIF|CP_4215143005\\.jpg|\\d+"));
        }
    }
}
