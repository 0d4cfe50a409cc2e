package com.belnevo.cameraprank.utils;

import static org.junit.Assert.assertEquals;

import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsCustomImageTypeEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SettingsCustomImageTypeEnum typeOf(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
        return FileUtils.findImageType(file);
    }

    @Test
    public void onlyAnAnimatedNamedFileStartingGifIsAnimated() throws Exception {
        assertEquals(SettingsCustomImageTypeEnum.ANIMATED_GIF, typeOf("ghost_animated.gif", "GIF89a\u0001"));
        assertEquals(SettingsCustomImageTypeEnum.OTHER, typeOf("ghost.gif", "GIF89a\u0001"));
        assertEquals(SettingsCustomImageTypeEnum.OTHER, typeOf("face_animated.gif", "\u0089PNG"));
        assertEquals(SettingsCustomImageTypeEnum.OTHER, typeOf("short_animated.gif", "GI"));
    }
}
