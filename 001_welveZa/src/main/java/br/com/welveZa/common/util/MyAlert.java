/*
 * Builds and shows a JavaFX Alert from fluent settings. The constructor takes the owner, title and
 * message, a setType method picks the alert type and a default title, and optional calls add
 * buttons and an expandable exception panel. show and showAndWait both go through showDialog,
 * which tries the alert on the calling thread. When JavaFX rejects that with
 * IllegalStateException, showDialog reposts the alert to the FX thread with Platform.runLater and
 * polls until an answer arrives. The static helpers wrap the common cases, and the confirm helpers
 * return the ButtonData of the button that was pressed.
 */
package br.com.welveZa.common.util;

import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.WelveZaCntNew;
import br.com.welveZa.gui.v15.icons.MyImage;

import java.util.ArrayList;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

public class MyAlert {
	/**
	 * Volatile so that an answer written by the FX thread in the runLater task is seen by the
	 * polling loop in showDialog; null means no answer yet.
	 */
	private volatile ButtonBar.ButtonData showDialogAnswer;
	private Stage stageOwner;
	private String title;
	private String msg;
	/**
	 * Null until one of the setType methods runs; each static helper sets it before showing.
	 */
	private Alert.AlertType alertType;
	private String exceptionLabel;
	private String exceptionText;
	private ArrayList<ButtonType> buttons;

	public MyAlert(Stage stageOwner, String title, String msg) {
		this.stageOwner = stageOwner;
		this.title = title;
		this.msg = msg;
	}

	/**
	 * The default title applies only when the constructor got null; an empty title is kept here
	 * and becomes "-" in showAlert.
	 */
	public MyAlert setTypeInformation() {
		alertType = Alert.AlertType.INFORMATION;
		title = title==null ? "Information Dialog" : title;
		return this;
	}	

	public MyAlert setTypeWarning() {
		alertType = Alert.AlertType.WARNING;
		title = title==null ? "Warning Dialog" : title;
		return this;
	}	

	public MyAlert setTypeError() {
		alertType = Alert.AlertType.ERROR;
		title = title==null ? "Error Dialog" : title;
		return this;
	}	

	public MyAlert setTypeConfirmation() {
		alertType = Alert.AlertType.CONFIRMATION;
		title = title==null ? "Confirmation Dialog" : title;
		return this;
	}	

	public MyAlert setTypeNone() {
		alertType = Alert.AlertType.NONE;
		title = title==null ? "WelveZa" : title;
		return this;
	}	

	public MyAlert setExceptionInfo(String exceptionLabel, String exceptionText) {
		this.exceptionLabel = exceptionLabel;
		this.exceptionText = exceptionText;
		return this;
	}

	public MyAlert setButtons(ArrayList<ButtonType> buttons) {
		this.buttons = buttons;
		return this;
	}

	public ButtonBar.ButtonData show() {
		return showDialog(false);
	}
	
	public ButtonBar.ButtonData showAndWait() {
		return showDialog(true);
	}
	
	/**
	 * showDialog catches IllegalStateException thrown from here and retries on the FX thread. When
	 * this method returns normally the answer is non-null: without waiting, or when the dialog
	 * gives no result, it is CANCEL_CLOSE.
	 */
	private ButtonBar.ButtonData showAlert(boolean wait) {
		ButtonBar.ButtonData answer = null;

		msg   = msg==null || msg.isEmpty() ? "-" : msg;
		title = title==null || title.isEmpty() ? "-" : title;

		Alert alert = new Alert(alertType);
		// An owner parents the dialog; without one, the application icon is added to the alert's
		// own stage instead.
		if (stageOwner != null) {
			alert.initOwner(stageOwner);
		} else {
			((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(MyImage.getImage("WelveZa.png"));
		}
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.setContentText(msg);

		// A caller's list replaces the default buttons; with a null or empty list, OK alone is
		// shown.
		if (buttons != null && !buttons.isEmpty()) {
			alert.getButtonTypes().setAll(buttons);
		} else {
			alert.getButtonTypes().clear();
			alert.getButtonTypes().add(ButtonType.OK);
		}

		// The expandable details panel appears only when both strings are non-null; the text area
		// grows to fill the grid.
		if (exceptionLabel != null && exceptionText != null) {
		    Label label = new Label(exceptionLabel);
		    TextArea textArea = new TextArea(exceptionText);
		    textArea.setEditable(false);
		    textArea.setWrapText(true);

		    textArea.setMaxWidth(Double.MAX_VALUE);
		    textArea.setMaxHeight(Double.MAX_VALUE);
		    GridPane.setVgrow(textArea, Priority.ALWAYS);
		    GridPane.setHgrow(textArea, Priority.ALWAYS);

		    GridPane expContent = new GridPane();
		    expContent.setMaxWidth(Double.MAX_VALUE);
		    expContent.add(label, 0, 0);
		    expContent.add(textArea, 0, 1);

		    // Set expandable Exception into the dialog pane.
		    alert.getDialogPane().setExpandableContent(expContent);
		}

		// show() returns at once without a choice, so a call made through show() always reports
		// CANCEL_CLOSE.
		if (!wait) {
		    alert.show();

		} else {	
	        Optional<ButtonType> result = alert.showAndWait();

			if (result.isPresent()) {
				answer = result.get().getButtonData();
			}
		}
		if (answer == null) {
			answer = ButtonBar.ButtonData.CANCEL_CLOSE;
		}
		WelveZaCntNew.bringStageToTheFront(stageOwner);

		return answer;
	}

	/**
	 * Resets the answer and first tries the calling thread. On IllegalStateException it queues the
	 * alert with Platform.runLater, then sleeps in 100 ms steps until the queued showAlert stores
	 * its non-null answer. An interrupt during the sleep is swallowed and the wait goes on.
	 */
	private ButtonBar.ButtonData showDialog(final boolean wait) {
		this.showDialogAnswer = null;

		try {
			// Trava o processamento para exibição da janela
			this.showDialogAnswer = showAlert(wait);

		} catch (IllegalStateException casoDeErro) {
			Platform.runLater(new Runnable() {
				@Override public void run() {
					// No JavaFX deve-se executar a açao de mostrar o Dialog na thread principal para que nao dê erro
					MyAlert.this.showDialogAnswer = MyAlert.this.showAlert(wait);
				}
			});

			// Aguarda até que a resposta tenha chegado
			while (this.showDialogAnswer == null) {
				try {
					Thread.sleep(100);

				} catch (InterruptedException eInner) {
				}
			}
		}
		return this.showDialogAnswer;
	}



	/**
	 * Each of these helpers blocks through showAndWait until the dialog closes and discards the
	 * answer.
	 */
	public static void showInformationDialog(Stage stage, String title, String msg) {
		new MyAlert(stage, title, msg).setTypeInformation().showAndWait();
	}

	public static void showWarningDialog(Stage stage, String title, String msg) {
		new MyAlert(stage, title, msg).setTypeWarning().showAndWait();
	}

	public static void showErrorDialog(Stage stage, String title, String msg) {
		new MyAlert(stage, title, msg).setTypeError().showAndWait();
	}

	public static void showDialogWithoutType(Stage stage, String title, String msg) {
		new MyAlert(stage, title, msg).setTypeNone().showAndWait();
	}
	




	/**
	 * Adds buttons in the order Yes, No, OK, Cancel for the flags that are set; with all four
	 * flags false it falls back to OK and Cancel. Labels come from Translator keys. Example:
	 * Yes/No gives the buttons YES and NO, and when the dialog closes with no result the method
	 * returns CANCEL_CLOSE.
	 */
	private static ButtonBar.ButtonData showConfirmDialog(Stage stage, String title, String msg, boolean showBtnYes, boolean showBtnNo, boolean showBtnOk, boolean showBtnCancel) {
		ArrayList<ButtonType> buttons = new ArrayList<>();
		boolean noButtons = !showBtnYes && !showBtnNo && !showBtnOk && !showBtnCancel;

		if (showBtnYes) {
			buttons.add(new ButtonType(Translator.trans("alert.btn.yes"), ButtonBar.ButtonData.YES));
		}
		if (showBtnNo) {
			buttons.add(new ButtonType(Translator.trans("alert.btn.no"), ButtonBar.ButtonData.NO));
		}
		if (showBtnOk || noButtons) {
			buttons.add(new ButtonType(Translator.trans("alert.btn.ok"), ButtonBar.ButtonData.OK_DONE));
		}
		if (showBtnCancel || noButtons) {
			buttons.add(new ButtonType(Translator.trans("alert.btn.cancel"), ButtonBar.ButtonData.CANCEL_CLOSE));
		}

		return new MyAlert(stage, title, msg).setTypeConfirmation().setButtons(buttons).showAndWait();
	}

	public static ButtonBar.ButtonData showConfirmDialogYesNo(Stage stage, String title, String msg) {
		return showConfirmDialog(stage, title, msg, true, true, false, false);
	}

	public static ButtonBar.ButtonData showConfirmDialogYesNoCancel(Stage stage, String title, String msg) {
		return showConfirmDialog(stage, title, msg, true, true, false, true);
	}

	public static ButtonBar.ButtonData showConfirmDialogYesCancel(Stage stage, String title, String msg) {
		return showConfirmDialog(stage, title, msg, true, false, false, true);
	}

	public static ButtonBar.ButtonData showConfirmDialogOkCancel(Stage stage, String title, String msg) {
		return showConfirmDialog(stage, title, msg, false, false, true, true);
	}


}
