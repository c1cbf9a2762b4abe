/*
 * Builds centred cells for the plagiarism-chance column. A "%" is added to non-empty values, and
 * values of 3 or more are painted red.
 */
package br.com.welveZa.gui.v15;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.paint.Color;
import javafx.util.Callback;

class TableCellFactoryAlignRightChance implements Callback<TableColumn<InputFileView, String>, TableCell<InputFileView, String>> {
	@Override
	public TableCell call(TableColumn param) {
		TableCell<InputFileView, String> cell = new TableCell<InputFileView, String>() {
			@Override
			public void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				setText(empty ? null : item + (item.isEmpty() ? "" : "%"));
				if (!isEmpty() && isSuspectedOfCopying(this)) {
					setTextFill(Color.RED);
				} else {
					setTextFill(Color.BLACK);
				}
			}
		};
		cell.setAlignment(Pos.CENTER);
		return cell;
	}

	private boolean isSuspectedOfCopying(TableCell<InputFileView, String> cell) {
		if (cell == null) {
			return false;
		}
		double val = 0;
		// The comma becomes a dot so locale-formatted text such as "3,5" parses as 3.5. Text that
		// fails to parse leaves val at 0, so the cell stays black.
		String aux = cell.getItem().replace(",", ".");
		try {
			val = Double.parseDouble(aux);
		} catch (Exception e) {
		}
		if (val >= 3) {
			return true;
		} else {
			return false;
		}
	}
}
