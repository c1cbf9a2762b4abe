/*
 * Builds centred table cells that show a similarity value with a percent sign and add the
 * suspectedToBeACopy style class when the value is 3 or more.
 */
package br.com.welveZa.gui.v15;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Exibe a similaridade em porcentagem e destaca as suspeitas de cópia
 *
 */
class TableCellFactoryAlignRightChance implements Callback<TableColumn<InputFileView, String>, TableCell<InputFileView, String>> {

    @Override
    public TableCell call(TableColumn column) {
        TableCell cell = new TableCell<InputFileView, String>() {

            @Override
            public void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // An empty string stays empty; "2,5" shows as "2,5%".
                setText(empty ? null : item + (item.isEmpty() ? "" : "%"));

                // Cells are reused across rows, so the class is removed first and added back only
                // when the current value qualifies.
                getStyleClass().removeAll("suspectedToBeACopy");
                if (!isEmpty() && isSuspectedOfCopying(this)) {
                    getStyleClass().add("suspectedToBeACopy");
                }

            }
        };

        cell.setAlignment(Pos.CENTER);

        return cell;
    }
    
    private boolean isSuspectedOfCopying(TableCell<InputFileView, String> cell){
        if(cell==null){
            return false;
        }
        
        double val=0;
        
        // A decimal comma becomes a point: "3,0" parses to 3.0 and is flagged, "2,9" is not; text
        // that does not parse leaves 0 and is not flagged.
        String aux = cell.getItem().replace(",", ".");
        
        try{
            
            val=Double.parseDouble(aux);
        
        }catch(Exception e){
           
        }
        
        //similaridade a partir de 3% é considerada suspeita
        if(val>=3.0){
            return true;
        }
        
        return false;
        
    }
}
