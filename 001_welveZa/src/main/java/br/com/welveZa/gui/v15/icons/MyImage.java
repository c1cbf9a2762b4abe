/*
 * Loads bundled icon images and configures JavaFX buttons to show them. The string constants name
 * image resources, and each getImage variant resolves a name relative to this class's package on
 * the classpath. setImageButton uses getImage to put an ImageView on a button, optionally sized,
 * with a tooltip and a transparent background.
 */
package br.com.welveZa.gui.v15.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MyImage{
	/**
	 * Names without a leading slash resolve against this class's package, so these files must sit
	 * in the same resource folder.
	 */
	public static final String IMAGE_PATH_ICON_APLICATION 			= "WelveZa.png";
	public static final String IMAGE_PATH_ICON_NEGATIVE 			= "WelveZa-icon-branco-sem-fundo.png";
	
	public static final String IMAGE_SPLASH  						= "WelveZa-Splash.png";
	
	public static final String IMAGE_PATH_BTN_TBC_REMOVE 			= "delete.png";
	public static final String IMAGE_PATH_BTN_TRASH 				= "trash.png";
	public static final String IMAGE_PATH_BTN_ADDFILLE 				= "addFile.png";
	public static final String IMAGE_PATH_BTN_START 				= "start.png";
	public static final String IMAGE_PATH_BTN_STOP 					= "stop.png";
	public static final String IMAGE_PATH_BTN_STOP_MINI 			= "stop-mini.png";
	public static final String IMAGE_PATH_BTN_SAVE 					= "save.png";
	public static final String IMAGE_PATH_ICON_SCHOLAR_LINK 		= "report.png";
	public static final String IMAGE_PATH_ICON_REPORT_HTML_PDF 		= "reports.png";
	public static final String IMAGE_PATH_BTN_OPTIONS 				= "settings.png";
	public static final String IMAGE_PATH_BTN_CLEAR 				= "clear.png";
	public static final String IMAGE_PATH_FREEVERSIONNOTICE			= "WelveZa.png";
	
	public static final String IMAGE_PATH_BTN_ADDLINK 				= "addLink.png";
	public static final String IMAGE_PATH_BTN_FILTER 				= "filter.png";
	public static final String IMAGE_PATH_BTN_OPEN 					= "see.png";

	public static final String IMAGE_PATH_BTN_OPEN_A 				= "see-admin.png";

	public static final String IMAGE_PATH_BTN_OPEN_A_D 				= "see-admin-disabled.png";

	public static final String IMAGE_PATH_BTN_CLOSE 				= "close.png";
	
	public static final String IMAGE_PATH_BTN_FONT_SIZE_MINUS 		= "font-size-minus.png";

	public static final String IMAGE_PATH_BTN_FONT_SIZE_PLUS 		= "font-size-plus.png";

	public static final String IMAGE_PATH_BTN_FONT_COMPACT			= "font-compact.png";
	
	/**
	 * Reads the resource stream fully into an Image, and try-with-resources closes the stream
	 * afterwards; an IOException is rethrown unchecked.
	 */
	public static Image getImage(String imageName) {
		try (InputStream stream = new MyImage().getClass().getResourceAsStream(imageName)) {
			Image image = new Image(stream);
			return image;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	public static Image getImage(String imageName, double width, double height) {
		// With preserveRatio and smooth both true, the image fits inside the box keeping its
		// proportions, so a 100x50 source requested at 32x32 becomes 32x16.
		Image image = new Image(new MyImage().getClass().getResource(imageName).toExternalForm(), width, height, true, true);
		return image;
	}
	
	public static void setImageButton(ButtonBase btn, String imagePath, String tooltip, boolean transparent, ContentDisplay contentDisplay) {
		// Null sizes leave the icon at its natural pixel size.
		setImageButton(btn, imagePath, tooltip, transparent, contentDisplay, null, null);
	}
	public static void setImageButton(ButtonBase btn, String imagePath, String tooltip, boolean transparent, ContentDisplay contentDisplay, Double width, Double height) {
		if(btn == null) {
			return;
		}
		if(imagePath != null) {
			ImageView imageView = new ImageView(MyImage.getImage(imagePath));
			// ImageView does not preserve the ratio by default, so setting only one fit size
			// stretches the image along that axis.
			if(width != null) {
				imageView.setFitWidth(width);
			}
			if(height != null) {
				imageView.setFitHeight(height);
			}		
			btn.setGraphic(imageView);
			// Content display changes only when an image is given.
			btn.setContentDisplay(contentDisplay);
		}
		if(tooltip != null){
			btn.setTooltip(new Tooltip(tooltip));
		}
		if(transparent) {
			// This replaces the button's whole inline style string.
			btn.setStyle("-fx-background-color: transparent;");				
		}
	}
	
}
