/*
 * Creates cells for integer columns that show the value as text with the alignment chosen at
 * construction, and blank text for empty rows.
 */
package br.com.welveZa.gui.v15;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class TableCellFactoryIntegerAlign implements Callback<TableColumn<InputFileView, Integer>, TableCell<InputFileView, Integer>> {
	private final Pos alignment;

	public TableCellFactoryIntegerAlign(Pos alignment) {
		this.alignment = alignment;
	}

	@Override
	public TableCell call(TableColumn param) {
		TableCell<InputFileView, Integer> cell = new TableCell<InputFileView, Integer>() {
			@Override
			public void updateItem(Integer item, boolean empty) {
				super.updateItem(item, empty);
				setText(empty ? null : "" + item);
			}
		};
		// The alignment is fixed per factory, so one instance gives every cell of its column the
		// same position.
		cell.setAlignment(alignment);
		return cell;
	}
}
