/*
 * Supplies the table cells of String columns of InputFileView rows. Each cell shows its item as
 * text and takes the alignment given once to the factory.
 */
package br.com.welveZa.gui.v15;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory for String columns. The alignment is fixed per column through the constructor.
 */
class TableCellFactoryStringAlign implements Callback<TableColumn<InputFileView, String>, TableCell<InputFileView, String>> {
	private final Pos alignment;

	public TableCellFactoryStringAlign(Pos alignment) {
		this.alignment = alignment;
	}

	@Override
	public TableCell call(TableColumn param) {
		TableCell<InputFileView, String> cell = new TableCell<InputFileView, String>() {
			@Override
			public void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				// A cell is reused for other rows, so an empty row must clear the text; otherwise
				// a previous row's item would stay visible.
				setText(empty ? null : item);
			}
		};
		// Set on every new cell, so all cells of the column share one alignment.
		cell.setAlignment(alignment);
		return cell;
	}
}
