/*
 * Builds table cells that show a radio button marking which input file is the main one, and keeps
 * the main flag on the shared input file list in step with clicks. updateItem rebuilds the radio
 * each time the cell is reused, taking the old one out of the shared toggle group before adding
 * the new one, so the group only holds radios currently on screen. A click filter on the cell
 * selects its row, clears the main flag on the other files and sets it on the selected file when
 * its radio is selected. Both paths check CSGuiMain.processManager so nothing changes while a run
 * is in progress.
 */
package br.com.welveZa.gui.v15;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.util.Callback;

class TableCellFactoryIsMainFile implements Callback<TableColumn<InputFileView, String>, TableCell<InputFileView, String>> {

    @Override
    public TableCell call(final TableColumn column) {

        TableCell cell = new TableCell<InputFileView, Boolean>() {

            @Override
            public void updateItem(Boolean item, boolean empty) {

                // While a run is in progress the cell is still redrawn for its current row, but
                // the radio is disabled so the main file cannot change mid-process.
                boolean processing = CSGuiMain.processManager.isProcessing();
                
                // super.updateItem must run first so that getItem and the empty state describe the
                // new row before the graphic is rebuilt.
                super.updateItem(item, empty);

                setText("");
                // Cells are reused for different rows, so the previous radio is removed from the
                // shared group before being dropped; otherwise the group would keep gathering
                // toggles that no longer belong to any visible row.
                if (getGraphic() instanceof RadioButton) {
                    CSGuiMain.groupMaSearchMode.getToggles().remove(getGraphic());
                }
                setGraphic(null);
                
                // The radio appears only on non-empty rows and only when the configuration enables
                // it; in any other case the cell stays blank.
                if (!empty && CSGuiMain.configBase.showCheckIsMainInputFile()) {
                    setCursor(Cursor.HAND);

                    RadioButton rbPrint = new RadioButton();
                    setGraphic(rbPrint);
                    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                    rbPrint.setCursor(Cursor.HAND);
                    rbPrint.setDisable(processing);
                    // The radio starts out showing the row's current main flag.
                    rbPrint.setSelected(item);

                    // Sharing one toggle group means selecting the radio in one row deselects the
                    // radios in the other rows.
                    CSGuiMain.groupMaSearchMode.getToggles().add(rbPrint);
                }

            }

            private String getString() {
                return getItem() == null ? "" : getItem().toString();
            }
            
            
        };

        // A filter on the cell receives clicks anywhere in it, including clicks on the radio
        // itself.
        cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                TableCell c = (TableCell) event.getSource();

                // Clicks are ignored during a run, matching the disabled radio drawn by
                // updateItem.
                if (CSGuiMain.processManager.isProcessing()) {
                    return;
                }
                    
                    RadioButton rbPrint = (RadioButton) c.getGraphic();
                    // Selecting the row at the cell's index lets the row's item be read back
                    // through the selection model.
                    column.getTableView().getSelectionModel().select(c.getIndex());
                    
                    InputFileView inputFileViewSelected = (InputFileView) column.getTableView().getSelectionModel().getSelectedItem();
                    
                    // Files are matched by name, so every entry whose name differs from the
                    // selected file loses its flag, and entries with the same name keep theirs;
                    // with no selection every entry is cleared.
                    for (InputFileView inputFileView : CSGuiMain.inputFileList) {
                        if(inputFileViewSelected != null && inputFileView.getInputFileName().equals(inputFileViewSelected.getInputFileName())){
                            continue;
                        }else{
                            inputFileView.setIsMainFile(false);
                        }
                    }
                    
                    // Example: clicking row 2 while its radio is selected leaves only row 2's file
                    // flagged; if that radio is not selected, every flag ends up false.
                    if(inputFileViewSelected != null && rbPrint != null && rbPrint.isSelected()){
                        inputFileViewSelected.setIsMainFile(true);
                    }
            }
        });

        cell.setText("");
        cell.setAlignment(Pos.CENTER);
        // The transparent fill hides any text so that only the radio is seen.
        cell.setTextFill(Color.TRANSPARENT);
        return cell;
    }
}
