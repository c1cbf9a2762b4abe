package br.com.welveZa.gui.v15;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Formata a cor das células da coluna maior-similaridade (Camada de Apresentação).
 * A tableCell é a célula de cada linha da coluna em questão.
 * <br>Associada ao componente tableView da tela de histórico de relatórios.
 * 
 */
class TableCellFactoryRepGreaterSimilarity implements
Callback<TableColumn<ReportView, String>, TableCell<ReportView, String>>   
{  
	/**
	 * Formata as células
	 */
	@Override
	public TableCell call(TableColumn column) {
		TableCell<ReportView, String> table = new TableCell<ReportView, String>() {
			@Override
			public void updateItem(String item, boolean empty)
			{
				super.updateItem(item, empty);
				setText(empty ? null : getString());
				if (!isEmpty())
				{
					// Removed first, since cells are reused across rows and would keep an old
					// highlight; added at most once.
					getStyleClass().remove("suspectedToBeACopy");
					if (isSuspectedOfCopying(this))
						getStyleClass().add("suspectedToBeACopy");
				}
			}
			// Non-empty values get "%" appended: "12,5" shows as "12,5%".
			private String getString() {return String.format("%s", getItem() + ( getItem().isEmpty() ? "" : "%") );}
		};
		table.setAlignment(Pos.CENTER);
		return table;
	}
	
	private boolean isSuspectedOfCopying(TableCell<ReportView, String> tableCell)
	{
		if (tableCell == null)
			return false;
		double val = 0;
		// A decimal comma becomes a dot, so "3,5" parses as 3.5 and is flagged (>= 3); unparseable
		// text stays 0 and is never flagged.
		String aux = tableCell.getItem().replace(",", ".");
		try {
			val = Double.parseDouble(aux);
		} catch (Exception ex) {	}
		if (val >= 3)
			return true;
		else			
			return false;
	}
}
