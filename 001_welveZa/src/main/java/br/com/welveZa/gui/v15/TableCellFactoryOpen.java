/*
 * Builds centred cells for an open column: a non-blank value shows an eye button, while a blank
 * one shows only its text. A mouse filter on the whole cell, not on the button, selects the
 * clicked row and asks the main window to open that row's report if the row has a study; errors
 * become a warning dialog.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.icons.MyImage;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

class TableCellFactoryOpen implements Callback<TableColumn<InputFileView, String>, TableCell<InputFileView, String>> {

    @Override
    public TableCell call(final TableColumn param) {

        final TableCell cell = new TableCell<InputFileView, String>() {

            @Override
            public void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // Empty cells get null text, which the click filter uses to tell them apart; a
                // non-empty cell with a null item gets "".
                setText(empty ? null : getString());
                setGraphic(null);

                if (!empty) {

                    setCursor(Cursor.HAND);

                    // Blank or whitespace-only values get no button, yet the cell keeps the hand
                    // cursor and still reacts to clicks.
                    if (item != null && !item.trim().isEmpty()) {

                        Button btnPrint = new Button();
                        MyImage.setImageButton(btnPrint, "see.png", Translator.trans("cs.gui.tbcOpen.text"), true, ContentDisplay.CENTER);
                        btnPrint.setTooltip(new Tooltip(Translator.trans("cs.gui.tbcOpen.text")));
                        setGraphic(btnPrint);
                        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        btnPrint.setCursor(Cursor.HAND);
                    }

                }

            }

            private String getString() {
                return getItem() == null ? "" : getItem().toString();
            }
        };

        //Tratamento intercepiando o evento do mouse
        cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                try {

                    // As a filter this runs in the capture phase, before the button sees the
                    // click, so a click anywhere in a non-empty cell opens the report.
                    TableCell c = (TableCell) event.getSource();

                    // Null text marks an empty row, so there is nothing to open.
                    if (c.getText() == null) {
                        return;
                    }

                    // Selecting by index first makes the selected item the row under the click,
                    // which is then read back.
                    param.getTableView().getSelectionModel().select(c.getIndex());
                    InputFileView inputFileView = (InputFileView) param.getTableView().getSelectionModel().getSelectedItem();

                    if (inputFileView != null && inputFileView.getStudy() != null) {
                        CSGuiMain.openReportIfItCanBeAccessed(inputFileView.getStudy());
                    }

                } catch (Exception ex) {
                    MyAlert.showWarningDialog(CSGuiMain.stageMain, Translator.trans("alert"), ex.getMessage());
                }
            }
        });

        cell.setAlignment(Pos.CENTER);

        return cell;
    }

}
