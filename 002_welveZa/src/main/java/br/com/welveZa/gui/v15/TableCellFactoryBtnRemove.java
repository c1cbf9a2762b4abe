/*
 * Supplies cells for the remove column, showing a delete button on eligible rows and nothing
 * otherwise. A cell finds its row's InputFileView by index in the table items and decides from its
 * study and the search-mode combo box. A click selects that row and passes the selected item to
 * CSGuiMain.removeInputFile.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.enums.StudyStatusEnum;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.icons.MyImage;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class TableCellFactoryBtnRemove implements Callback<TableColumn<InputFileView, String>, TableCell<InputFileView, String>> {
	@Override
	public TableCell call(TableColumn param) {
		TableCell cell = new TableCell() {
			@Override
			public void updateItem(Object item, boolean empty) {
				super.updateItem(item, empty);
				// Text and graphic are cleared on every update because cells are reused across
				// rows; without this a recycled cell could keep another row's button.
				setText(null);
				setGraphic(null);
				if (!empty) {
					InputFileView inputFileView = (InputFileView) param.getTableView().getItems().get(getIndex());
					Study study = inputFileView.getStudy();
					// A button appears only when the row has a study, and either the web search
					// mode is selected or the study is still waitingToProcess.
					if (study != null
							&& (CSGuiMain.cbbMaSearchMode_STATIC.getSelectionModel().getSelectedIndex() == CSGuiMain.cbbMaSearchMode_WEB || study.getStatus().equals(StudyStatusEnum.waitingToProcess))) {
						Button btnRemove = new Button();
						btnRemove.setOnAction(new EventHandler<ActionEvent>() {
							@Override
							public void handle(ActionEvent event) {
								//seleciona a linha onde o botão de remover foi clicado
								param.getTableView().getSelectionModel().select(getIndex());
								//recupera a linha selecionada
								InputFileView inputFileView = (InputFileView) param.getTableView().getSelectionModel().getSelectedItem();
								// The selection is read back after select, so the click is ignored
								// if nothing ends up selected.
								if (inputFileView != null) {
									CSGuiMain.removeInputFile(inputFileView);
								}
							}
						});
						MyImage.setImageButton(btnRemove, "delete.png", Translator.trans("cs.gui.btnMaRemoveFile"), true, ContentDisplay.CENTER);
						setGraphic(btnRemove);
						setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
						btnRemove.setCursor(Cursor.HAND);
					}
				}
			}
		};
		cell.setAlignment(Pos.CENTER);
		return cell;
	}
}
