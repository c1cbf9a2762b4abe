/*
 * Table cell that shows a remove button for rows that may be removed: any row with a study when
 * the search mode box is on the web option, otherwise only rows whose study is still waiting.
 * Pressing it walks the table's item list and removes the clicked row together with every row
 * whose study is waiting or processing, drops those studies from the static copy list held by the
 * factory, and, outside the free version, removes their pages from the file pane. Failures show a
 * warning dialog.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.icons.MyImage;

import java.util.ArrayList;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

class TableCellFactoryBtnRemove$1 extends TableCell {

    final TableColumn column;
    final TableCellFactoryBtnRemove outer;

    TableCellFactoryBtnRemove$1( TableCellFactoryBtnRemove outer, TableColumn tablecolumn ) {
        super();
        this.outer = outer;
        column = tablecolumn;
    }

    @Override
    public void updateItem( Object item, boolean empty ) {
        super.updateItem( item, empty );
        // Cells are reused, so text and graphic are cleared before deciding whether this row gets
        // a button.
        setText( null );
        setGraphic( null );

        if ( !empty ) {

            // The row's view is read from the table by the cell index rather than from item.
            InputFileView inputFileView = ( InputFileView ) column.getTableView().getItems().get( getIndex() );
            Study study = inputFileView.getStudy();

            // The button is offered in the web search mode for any row with a study. In other
            // modes it is offered only for studies still waiting.
            if ( study != null
                    && ( ( CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == CSGuiMain.cbbMaSearchMode_WEB )
                    || study.getStatus().equals( StudyStatusEnum.waitingToProcess ) ) ) {

                Button btnRemove = new Button();

                btnRemove.setOnAction( new EventHandler<ActionEvent>() {
                    
                    @Override
                    public void handle( ActionEvent event ) {
                 
                        try {
                            
                            ObservableList<InputFileView> list = column.getTableView().getItems();

                            int i = 0;

                            ArrayList<InputFileView> listRemoved = new ArrayList<>();
                            InputFileView inputFileViewRemoved = null;

                            // Removing at i shifts later items down, so i is stepped back and then
                            // forward again to test the same index. E.g. [A waiting, B clicked, C
                            // processing, D done]: A, then B, then C are removed at index 0, and
                            // the loop ends with [D].
                            while ( i < list.size() ) {

                                InputFileView inputFileView2 = list.get( i );
                                Study study2 = inputFileView2.getStudy();

                                if ( inputFileView2.equals( getTableRow().getItem() )
                                        || ( study2 != null && ( study2.getStatus().equals( StudyStatusEnum.waitingToProcess )
                                        || study2.getStatus().equals( StudyStatusEnum.processing ) ) ) ) {

                                    inputFileViewRemoved = inputFileView2;
                                    listRemoved.add( list.remove( i ) );
                                    TableCellFactoryBtnRemove.INPUT_FILE_VIEW_LIST_COPY.remove( study2 );
                                    i--;

                                }

                                if ( inputFileViewRemoved != null && !list.isEmpty() && i < ( list.size() - 1 ) ) {
                                    CSGuiMain.tbvMaListOfFiles_STATIC.getSelectionModel().select( inputFileViewRemoved );
                                }
                                i++;

                            }
                            
                            // Pages are removed for the whole batch, not only the clicked row.
                            if(! CSGuiMain.isFreeVersion()){
                               CSGuiMain.removePagesOfTheFilePane(listRemoved); 
                            }

                        } catch ( Exception e ) {
                            MyAlert.showWarningDialog( CSGuiMain.stageMain, Translator.trans( "alert" ), e.getMessage() );
                        }
                    }
                } );

                MyImage.setImageButton( btnRemove, "delete.png", Translator.trans( "cs.gui.btnMaRemoveFile" ), true, ContentDisplay.CENTER );
                setGraphic( btnRemove );
                // Graphic only, so no text shows beside the button.
                setContentDisplay( ContentDisplay.GRAPHIC_ONLY );
                btnRemove.setCursor( Cursor.HAND );

            }
        }

    }

}
