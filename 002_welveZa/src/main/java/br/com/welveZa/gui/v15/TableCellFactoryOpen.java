/*
 * Builds table cells that show an open button for rows whose value is not blank, and opens the
 * report for the clicked row's study. updateItem sets the cell text from the item and adds a
 * translated button when the text is not blank. The click filter selects the row, reads its
 * InputFileView and passes the study to CSGuiMain.openReportIfItCanBeAccessed. Any exception
 * raised while handling the click is shown in a warning dialog instead of being passed on.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.util.DialogCmt;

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
    public TableCell call(final TableColumn column) {

        TableCell cell = new TableCell<InputFileView, String>() {
            @Override
            public void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // Empty rows get null text, and the click filter uses that to ignore them; a
                // non-empty row with a null item gets "" and so still reacts to clicks.
                setText(empty ? null : getString());
                setGraphic(null);

                if (!empty) {
                    setCursor(Cursor.HAND);
                    // Blank or whitespace-only values get no button, but the cell is not empty, so
                    // a click there still selects the row and tries to open its report.
                    if(item != null && !item.trim().isEmpty()){
                        Button btnPrint = new Button();
                        btnPrint.setText(CSGuiMain.trans("cs.gui.tbcOpen.text"));
                        btnPrint.setTooltip(new Tooltip(CSGuiMain.trans("cs.gui.tbcOpen.text")));
                        setGraphic(btnPrint);
                        // GRAPHIC_ONLY hides the text so that only the button shows.
                        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        btnPrint.setCursor(Cursor.HAND);
                    }
                }
                

            }

            private String getString() {
                return getItem() == null ? "" : getItem().toString();
            }
        };

        cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                try {
                    TableCell c = (TableCell) event.getSource();
                    
                    if(c.getText() == null){
                        return;
                    }

                    column.getTableView().getSelectionModel().select(c.getIndex());

                    // A row without a study does nothing when clicked.
                    InputFileView inputFileView = (InputFileView) column.getTableView().getSelectionModel().getSelectedItem();

                    // Abre o relatório do arquivo selecionado
                    if(inputFileView != null && inputFileView.getStudy() != null){
                        CSGuiMain.openReportIfItCanBeAccessed(inputFileView.getStudy());
                    }
                } catch (Exception ex) {
                    // The warning uses the translated "alert" title and the exception's own
                    // message.
                    DialogCmt.showWarningDialog(CSGuiMain.stageMain, CSGuiMain.trans(("alert")), ex.getMessage());
                }
            }
        });

        cell.setAlignment(Pos.CENTER);
        return cell;
    }
}
