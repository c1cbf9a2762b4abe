package br.com.welveZa.gui.v15;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

/**
 * Answers the program's message boxes in tests, as a person would: each one's text is recorded, then the button
 * whose kind is {@link #answer} (or else the first one) is pressed.
 */
final class Dialogs {
	static final List<String> shown = Collections.synchronizedList(new ArrayList<>());
	static volatile ButtonBar.ButtonData answer = ButtonBar.ButtonData.OK_DONE;
	private static Thread watcher;

	static synchronized void watch() {
		if (watcher != null) return;
		watcher = new Thread(() -> {
			while (true) {
				Platform.runLater(Dialogs::answerTheOpenOnes);
				try { Thread.sleep(150); } catch (InterruptedException e) { return; }
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	/** The texts shown since the last call. */
	static List<String> take() {
		synchronized (shown) {
			List<String> texts = new ArrayList<>(shown);
			shown.clear();
			return texts;
		}
	}

	private static void answerTheOpenOnes() {
		for (Window window : new ArrayList<>(Window.getWindows())) {
			if (!window.isShowing() || window.getScene() == null) continue;
			Node node = window.getScene().getRoot().lookup(".dialog-pane");
			if (!(node instanceof DialogPane) || node.getProperties().containsKey(Dialogs.class)) continue;
			DialogPane pane = (DialogPane) node;
			pane.getProperties().put(Dialogs.class, true);
			shown.add(pane.getContentText());
			ButtonType pressed = pane.getButtonTypes().get(0);
			for (ButtonType type : pane.getButtonTypes()) if (type.getButtonData() == answer) pressed = type;
			((Button) pane.lookupButton(pressed)).fire();
		}
	}
}
