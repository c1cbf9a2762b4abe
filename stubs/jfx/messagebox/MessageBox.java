// Stand-in for the jfx.messagebox library (a JavaFX message box that no package registry serves),
// written from its only caller, br.com.welveZa.common.util.DialogCmt (002). The style is a sum of
// bits: one icon and the buttons; the bit values are the ones the caller's numbers are made of.
package jfx.messagebox;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

public class MessageBox {

	public static final int OK = 65536;
	public static final int CANCEL = 131072;
	public static final int YES = 262144;
	public static final int NO = 524288;
	public static final int ICON_ERROR = 16777216;
	public static final int ICON_WARNING = 33554432;
	public static final int ICON_INFORMATION = 67108864;
	public static final int ICON_QUESTION = 134217728;

	/**
	 * Shows a modal dialog and waits for it to close (call it on the JavaFX thread).
	 * @return the bit of the button pressed, or 0 when the dialog closed without one
	 */
	public static int show(Stage owner, String message, String title, int style) {
		Alert.AlertType type = (style & ICON_ERROR) != 0 ? Alert.AlertType.ERROR
				: (style & ICON_WARNING) != 0 ? Alert.AlertType.WARNING
				: (style & ICON_INFORMATION) != 0 ? Alert.AlertType.INFORMATION
				: (style & ICON_QUESTION) != 0 ? Alert.AlertType.CONFIRMATION : Alert.AlertType.NONE;
		Alert alert = new Alert(type);
		alert.getButtonTypes().clear();
		if ((style & YES) != 0) alert.getButtonTypes().add(ButtonType.YES);
		if ((style & NO) != 0) alert.getButtonTypes().add(ButtonType.NO);
		if ((style & OK) != 0) alert.getButtonTypes().add(ButtonType.OK);
		if ((style & CANCEL) != 0) alert.getButtonTypes().add(ButtonType.CANCEL);
		if (owner != null && owner.getScene() != null) alert.initOwner(owner);
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.setContentText(message);

		ButtonType pressed = alert.showAndWait().orElse(null);
		return pressed == ButtonType.YES ? YES : pressed == ButtonType.NO ? NO
				: pressed == ButtonType.OK ? OK : pressed == ButtonType.CANCEL ? CANCEL : 0;
	}
}
