/*
 * Builds centred cells for a Boolean column of report rows, showing a view button whose image and
 * enabled state depend on the value and on ConfigC.getCripF(). A mouse filter on the cell selects
 * the clicked row and passes its report to the list controller, which opens the HTML report;
 * errors become a warning dialog.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.ConfigC;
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

class TableCellFactoryOpenReport implements Callback<TableColumn<ReportView, Boolean>, TableCell<ReportView, Boolean>> {

    public TableCellFactoryOpenReport(){
        
    }
    
    @Override
    public TableCell<ReportView, Boolean> call(final TableColumn<ReportView, Boolean> param) {

        final TableCell cell = new TableCell<ReportView, Boolean>() {

            @Override
            public void updateItem(Boolean item, boolean empty) {
                super.updateItem(item, empty);
                // Empty cells get null text, which the click filter checks to ignore them.
                setText(empty ? null : getString());
                setGraphic(null);

                if (!empty) {

                    setCursor(Cursor.HAND);
                    
                    if (item != null) {
                        
                            
                        Button btnPrint = new Button();
                        btnPrint.setTooltip(new Tooltip(Translator.trans("cs.gui.tbcOpen.text")));                        
                        // With getCripF true, a false value disables the button; with it false the
                        // button stays enabled and the value changes only the image.
                        btnPrint.setDisable(ConfigC.getCripF() && ! item);
                        
                        // getCripF true gives see.png for both values; false gives see-admin.png
                        // for true and see-admin-disabled.png for false.
                        String btnImage ="see.png";
                        
                        if(! ConfigC.getCripF()){
                            btnImage = item ? "see-admin.png" : "see-admin-disabled.png";
                        }

                        MyImage.setImageButton(btnPrint,btnImage , Translator.trans("cs.gui.tbcOpen.text"), true, ContentDisplay.CENTER);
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

                    TableCell c = (TableCell) event.getSource();

                    if (c.getText() == null) {
                        return;
                    }
                    // Clearing first leaves the clicked row as the only selection before it is
                    // read back.
                    param.getTableView().getSelectionModel().clearSelection();
                   param.getTableView().getSelectionModel().select(c.getIndex());
                   ReportView reportView = param.getTableView().getSelectionModel().getSelectedItem();
                   ListOfReportsController.openViewHtmlReport(reportView);

                } catch (Exception ex) {
                    MyAlert.showWarningDialog(CSGuiMain.stageMain, Translator.trans("alert"), ex.getMessage());
                }
            }
        });

        cell.setAlignment(Pos.CENTER);

        return cell;
    }

}
