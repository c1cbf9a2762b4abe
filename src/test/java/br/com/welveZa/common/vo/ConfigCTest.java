/*
 * Checks that settings written by updateTheConfigFile come back through loadConfig in a fresh
 * ConfigC. It starts from a deleted user file, so the first load shows the defaults.
 */
package br.com.welveZa.common.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigCTest {

	@Test
	void aSavedSettingComesBackThroughLoadConfig() throws Exception {
		// Removing the user file first makes "normal" a check of the default, not of a value left
		// by an earlier run.
		new File(ConfigC.get_PATH_CONFIG_FILE_NAME_USER()).delete();
		ConfigC config = new ConfigC();
		config.loadConfig();
		assertEquals("normal", config.getSearchLevel());

		config.setSearchLevel("detailed");
		config.setUserEmailDefault("ana@example.com");
		config.setStageMainWidth(640.5);
		// A per-study value is set here only to show that it reloads as empty.
		config.setStudyName("20260101000000000");
		config.updateTheConfigFile();

		ConfigC reloaded = new ConfigC();
		reloaded.loadConfig();
		assertEquals("detailed", reloaded.getSearchLevel());
		assertEquals("ana@example.com", reloaded.getUserEmailDefault());
		// Exact equality holds because 640.5 is exactly representable and must survive the write
		// and read as text.
		assertEquals(640.5, reloaded.getStageMainWidth());
		// What belongs to one study is not kept as a user setting, nor what the program's file already says.
		assertEquals("", reloaded.getStudyName());
		// Checked on the file's raw text, so a value supplied from elsewhere on reload cannot hide
		// the key.
		assertFalse(Files.readString(Path.of(ConfigC.get_PATH_CONFIG_FILE_NAME_USER())).contains("CSCollusionPath"));
	}
}
