/*
 * Loads images packaged as resources beside this class and puts them on buttons. The constants
 * name the resource files. getImage reads an image either from a stream at its own size or from
 * its URL scaled to fit a box. setImageButton adds the image, a tooltip and a transparent
 * background to a button, each only when its argument asks for it.
 */
package br.com.welveZa.gui.v15.icons;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class MyImage {

    public static final String IMAGE_PATH_ICON_APLICATION = "WelveZa.png";
    public static final String IMAGE_PATH_ICON_NEGATIVE = "WelveZa-icon-branco-sem-fundo.png";
    public static final String IMAGE_SPLASH= "WelveZa-Splash.png";
    public static final String IMAGE_PATH_BTN_TBC_REMOVE = "delete.png";
    public static final String IMAGE_PATH_BTN_ADDFILLE = "addFile.png";
    public static final String IMAGE_PATH_BTN_START = "start.png";
    public static final String IMAGE_PATH_BTN_STOP = "stop.png";
    public static final String IMAGE_PATH_BTN_STOP_MINI = "stop-mini.png";
    public static final String IMAGE_PATH_BTN_SAVE = "save.png";
    public static final String IMAGE_PATH_ICON_SCHOLAR_LINK = "report.png";
    public static final String IMAGE_PATH_BTN_OPTIONS = "settings.png";
    public static final String IMAGE_PATH_BTN_CLEAR = "clear.png";
    public static final String IMAGE_PATH_FREEVERSIONNOTICE = "WelveZa.png";
    public static final String IMAGE_PATH_BTN_ADDLINK = "addLink.png";
    private final String IMAGE_PATH_BTN_LOGS = "log.png";
    private final String IMAGE_PATH_BTN_WARNINGS = "warning.png";
    private final String IMAGE_PATH_BTN_LINKS = "links.png";
    private final String IMAGE_PATH_BTN_REPORTS = "report.png";
    private final String IMAGE_PATH_BTN_DECRYPT = "decifrar.png";

    public static Image getImage(String imageName) {
        // The resource is found relative to this class's package. The stream is closed once the
        // Image constructor has read it, and an I/O error from that is rethrown as
        // UncheckedIOException.
        try (InputStream stream = new MyImage().getClass().getResourceAsStream(imageName)) {
            Image image = new Image(stream);
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    
    public static Image getImage(String imageName, double width, double height) {
        // preserveRatio and smooth are both true, so the image fits inside the box without
        // distortion; for example, a 100x50 image asked for at 20x20 comes out 20x10.
        Image image = new Image(new MyImage().getClass().getResource(imageName).toExternalForm(), width, height, true, true);
        return image;
    }

    public static void setImageButton(Button btn, String imagePath, String tooltip, boolean transparent, ContentDisplay contentDisplay) {
        // Null width and height leave the image view at the image's own size.
        setImageButton(btn, imagePath, tooltip, transparent, contentDisplay, null, null);
    }

    public static void setImageButton(Button btn, String imagePath, String tooltip, boolean transparent, ContentDisplay contentDisplay, Double width, Double height) {
        // A null button makes the whole call do nothing.
        if (btn == null) {
            return;
        }

        // With a null path the button keeps its current graphic and content display; the content
        // display is only changed when an image is set.
        if (imagePath != null) {
            ImageView imageView = new ImageView(MyImage.getImage(imagePath));

            // Each fit size is applied only when it is given, so the two sizes can be set
            // independently.
            if (width != null) {
                imageView.setFitWidth(width);
            }
            if (height != null) {
                imageView.setFitHeight(height);
            }

            btn.setGraphic(imageView);
            btn.setContentDisplay(contentDisplay);
        }

        if (tooltip != null) {
            btn.setTooltip(new Tooltip(tooltip));
        }

        if (transparent) {
            // The inline style replaces any style set on the button before; false leaves the style
            // as it was.
            btn.setStyle("-fx-background-color: transparent;");
        }

    }
}
