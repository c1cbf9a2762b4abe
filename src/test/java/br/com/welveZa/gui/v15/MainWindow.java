package br.com.welveZa.gui.v15;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * The program's main window, started once per test run the way the program starts it: init() (settings, language,
 * the licence validation that the site refuses), then start() on the FX thread.
 */
final class MainWindow {
	private static boolean started;
	/** The messages the program showed while it started. */
	static List<String> startMessages;

	static synchronized void start() throws Exception {
		if (started) return;
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
		}
		Platform.setImplicitExit(false);
		Dialogs.watch();
		Dialogs.take();
		CSGuiMain main = new CSGuiMain();
		main.init();
		onFx(() -> { main.start(new Stage()); return null; });
		startMessages = Dialogs.take();
		started = true;
	}

	static <T> T onFx(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try { result.complete(job.call()); } catch (Throwable e) { result.completeExceptionally(e); }
		});
		return result.get(60, TimeUnit.SECONDS);
	}
}
