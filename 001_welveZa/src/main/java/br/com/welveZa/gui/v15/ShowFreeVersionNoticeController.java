/*
 * Controller for the notice layout: on load it fills the label and buttons with translated text
 * and sets the logo image. Each of the three buttons ends by calling the static close method,
 * which closes the notice stage, clears the static reference held by the notice class and then
 * closes the main application; the like and license buttons first open an external page in the
 * browser. The close method needs the notice stage to be open, since it uses the static field
 * directly.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.icons.MyImage;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class ShowFreeVersionNoticeController implements Initializable {

    @FXML
    private Label lbFreeVersionNotice;
    @FXML
    private ImageView imgViewFreeVersionNotice;
    @FXML
    private Button btnFreeVersionNoticeOk;
    @FXML
    private Button btnFreeVersionNoticeLike;
    @FXML
    private Button btnFreeVersionNoticeBuyLicense;

    private void initShowFreeVersionNotice() {
        lbFreeVersionNotice.setText(Translator.trans("gui.close.freeVersionNotice.msg"));
        btnFreeVersionNoticeOk.setText(Translator.trans("gui.close.freeVersionNotice.btnOk"));
        btnFreeVersionNoticeLike.setText(Translator.trans("gui.close.freeVersionNotice.btnLike"));
        btnFreeVersionNoticeBuyLicense.setText(Translator.trans("gui.close.freeVersionNotice.btnBuyLicense"));
        imgViewFreeVersionNotice.setImage(MyImage.getImage("WelveZa.png"));
    }

    @FXML
    private void onclickBtnFreeVersionNoticeOk(ActionEvent event) {
        try {
            closeShowFreeVersionNotice();
        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiMain.stageMain, Translator.trans("Error"), e.getMessage());
        }

    }

    @FXML
    private void onclickBtnFreeVersionNoticeLike(ActionEvent event) {
        try {
            // If opening the page throws, the close call is skipped and the notice stays open
            // behind an error dialog.
            CSGuiMain.cntNewAux.openInBrowser("https://social.example/vendor-page", ShowFreeVersionNotice.stageShowFreeVersionNotice);
            closeShowFreeVersionNotice();
        } catch (Exception e) {
            MyAlert.showErrorDialog(ShowFreeVersionNotice.stageShowFreeVersionNotice, Translator.trans("Error"), e.getMessage());
        }

    }

    @FXML
    private void onclickBtnFreeVersionNoticeBuyLicense(ActionEvent event) {
        try {
            CSGuiMain.cntNewAux.openLinkAboutTheLicenses(ShowFreeVersionNotice.stageShowFreeVersionNotice);
            closeShowFreeVersionNotice();
        } catch (Exception e) {
            MyAlert.showErrorDialog(ShowFreeVersionNotice.stageShowFreeVersionNotice, Translator.trans("Error"), e.getMessage());
        }

    }

    /**
     * Static so the window's close handler can reach it without a controller instance; the field
     * is set to null after closing so the next start() finds no stage to close.
     */
    protected static void closeShowFreeVersionNotice() {
        ShowFreeVersionNotice.stageShowFreeVersionNotice.close();
        ShowFreeVersionNotice.stageShowFreeVersionNotice = null;
        CSGuiMain.closeCSGuiMain_();

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            // FXML injection has filled the annotated fields before initialize runs, so the
            // setters here can use them.
            initShowFreeVersionNotice();

        } catch (Exception e) {
            MyAlert.showErrorDialog(CSGuiMain.stageMain, "Erro ao inicializar o FXML", e.getMessage());
        }
    }

}
