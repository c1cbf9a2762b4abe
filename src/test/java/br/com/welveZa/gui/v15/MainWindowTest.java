package br.com.welveZa.gui.v15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.welveZa.gui.v15.cnt.InstanceManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

class MainWindowTest {

	@Test
	void theMainWindowOpensAfterTheRefusedLicence() throws Exception {
		MainWindow.start();
		List<String> messages = MainWindow.startMessages;
		assertTrue(messages.stream().anyMatch(m -> m.contains("The return from validation is null")), messages.toString());

		MainWindow.onFx(() -> {
			Scene scene = CSGuiMain.stageMain.getScene();
			assertTrue(CSGuiMain.stageMain.isShowing());
			assertNotNull(scene.lookup("#btnMaAddFile_UI"));
			assertEquals("Start", ((Button) scene.lookup("#btnMaStart_UI")).getText());
			assertEquals(3, ((ComboBox<?>) scene.lookup("#cbbMaSearchMode")).getItems().size());
			assertTrue(((TableView<?>) scene.lookup("#tbMaInputFiles")).getColumns().size() >= 7);
			return null;
		});
	}

	/**
	 * A service that holds the instance port and never answers is passed over for the next port. The check runs
	 * on its own copy of InstanceManager, started at a port of the tried range that the silent service holds, so
	 * the program's own registration in this run is left alone.
	 */
	@Test
	void aSilentServiceOnTheInstancePortDoesNotHoldTheStart() throws Exception {
		try (ServerSocket silent = new ServerSocket(44150, 20, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
				URLClassLoader loader = new URLClassLoader(new URL[] { InstanceManager.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
			Class<?> instanceManager = loader.loadClass(InstanceManager.class.getName());
			Field port = instanceManager.getDeclaredField("PORT");
			port.setAccessible(true);
			port.setInt(null, silent.getLocalPort());
			assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> (Boolean) instanceManager.getMethod("registerInstance").invoke(null)));
			Field socket = instanceManager.getDeclaredField("socket");
			socket.setAccessible(true);
			((ServerSocket) socket.get(null)).close();
		}
	}
}
