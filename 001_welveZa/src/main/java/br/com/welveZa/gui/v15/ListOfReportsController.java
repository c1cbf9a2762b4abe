/*
 * Lists the analysis folders of the workspace as reports in a paged table, filtered by the
 * folder's last-modified day, sortable by date or input file name, with actions to export PDFs,
 * delete folders and open an HTML view on double click. Data moves in a fixed order. loadReports
 * scans the workspace into fileViewAll and hands the same rows to a ThreadLoadFilename,
 * sortReports reorders fileViewAll in place, and loadPage copies one 20-row slice into
 * fileViewPage, which is the table's item list, then rebuilds the page buttons. Controls, columns
 * and lists are also kept in static fields so the static methods closeListOfReports,
 * changeLanguage, exportReports and openViewHtmlReport can reach them; those fields are only set
 * once initListOfReports has run.
 */
package br.com.welveZa.gui.v15;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.util.MyAlert;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Translator;
import br.com.welveZa.gui.v15.icons.MyImage;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

/** FXML Controller class
 *
 */
public class ListOfReportsController implements Initializable {
    /**
     * Shows only the rows of the current page, because its items are fileViewPage; selection is
     * switched to multiple rows during init.
     */
    @FXML
    private TableView tblListOfReports;
    /**
     * Emptied and refilled with navigation and page-number buttons on every loadPage call.
     */
    @FXML
    private ToolBar toolBarPageLinks;
    /**
     * The two export boxes are kept from both being unticked: unticking one ticks the other.
     */
    @FXML
    private CheckBox cbExportToPdf;
    @FXML
    private CheckBox cbExportToHtml;
    private static CheckBox cbExportToHtml_STATIC;
    @FXML
    private Button btnSave;
    /**
     * The static copies of controls are assigned in initListOfReports and stay null until then, so
     * changeLanguage must not run before it.
     */
    private static Button btnSave_STATIC;
    @FXML
    private Button btnRemove;
    private static Button btnRemove_STATIC;
    @FXML
    private Button btnFilter;
    private static Button btnFilter_STATIC;
    @FXML
    private DatePicker datePickerInitial;
    @FXML
    private DatePicker datePickerFinal;
    @FXML
    private Label lbFilterDateFrom;
    private static Label lbFilterDateFrom_STATIC;
    @FXML
    private Label lbFilterDateTo;
    private static Label lbFilterDateTo_STATIC;
    @FXML
    private Button btnClose;
    protected static Button btnClose_STATIC;
    /**
     * Every report that passed the last date filter, in the last sort order; loadPage takes its
     * slices from here and removal deletes from it.
     */
    private static ArrayList<ReportView> fileViewAll;
    /**
     * Holds the same ReportView objects as fileViewAll at scan time and is given to the background
     * thread; a new list is made on each scan, so a thread that is being stopped keeps its own
     * list.
     */
    private static ArrayList<ReportView> fileViewToLoadFilename;
    /**
     * Backing list of the table; clearing or adding here updates the visible rows directly.
     */
    protected static ObservableList<ReportView> fileViewPage;
    /**
     * Columns are static so changeLanguage can set their headers; only the date and
     * input-file-name columns get ids, and those ids drive sortReports.
     */
    private static TableColumn<ReportView, String> tbcInputFileName;
    private static TableColumn<ReportView, String> tbcStatus;
    private static TableColumn<ReportView, String> tbcSearchMode;
    private static TableColumn<ReportView, String> tbcCSVersion;
    private static TableColumn<ReportView, String> tbcGreaterSimilarity;
    private static TableColumn<ReportView, String> tbcDate;
    private static TableColumn<ReportView, Boolean> tbcOpenReport;
    /**
     * One-based page shown; it stays 0 until the first loadPage and is used as the base for
     * relative navigation.
     */
    private int currentPage = 0;
    /**
     * Column ids double as the keys tested in sortReports, so renaming one needs both places
     * changed.
     */
    private static final String COLUMN_DATE_ID = "lastModifiedFormated";
    private static final String COLUMN_INPUTFILENAME_ID = "inputFileName";
    /**
     * These labels are also the commands loadPage recognises; any other label is treated as a
     * plain page number.
     */
    private static final String LABEL_PREVIOUS = "<";
    private static final String LABEL_NEXT = ">";
    private static final String LABEL_PREVIOUS_PAGE = "<<";
    private static final String LABEL_NEXT_PAGE = ">>";
    /**
     * Remembered so that a new filter or a re-sort request keeps the order the user last picked.
     */
    private String lastSortedColumnId;
    private SortType lastSortedSortType;
    /**
     * Kept so the next scan can stop the previous thread before starting another one.
     */
    private ThreadLoadFilename threadLoadFilename;
    /**
     * Key of the last applied sort as "columnId-SORTTYPE", for example "inputFileName-ASCENDING";
     * it lets sortReportsAndLoadPage skip work when several listeners report the same change.
     */
    private String lastOrdered = "";

    /**
     * Default order is newest first, applied by the first scan in initListOfReports.
     */
    public ListOfReportsController() {
        lastSortedColumnId = COLUMN_DATE_ID;
        lastSortedSortType = SortType.DESCENDING;
    }

    /**
     * Enter on the focused button acts like a click; the handlers ignore their event, so null is
     * passed.
     */
    @FXML
    private void btnSaveOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickBtnSave(null);
        }
    }

    /**
     * A free licence stops here with a message, and an empty selection only warns. Otherwise the
     * selected rows are exported as PDF only, with exportToPdf true and exportToHtml false.
     */
    @FXML
    private void onclickBtnSave(ActionEvent event) {
        try {
            if (CSGuiMain.getTipoLicencaId().equals(CSGuiMain.getTipoLicencaFree())) {
                 CSGuiMain.cntNewAux.showMessageFeatureNotAvailableForTheFreeLicense(ListOfReports.stageListOfReports);
                 return;
            }
            if (tblListOfReports.getSelectionModel() == null
                    || tblListOfReports.getSelectionModel().getSelectedItems() == null
                    || tblListOfReports.getSelectionModel().getSelectedItems().size() < 1) {
                MyAlert.showWarningDialog(ListOfReports.stageListOfReports,
                        Translator.trans("alert"),
                        Translator.trans("listOfReports.selectTheReport"));
                return;
            }
            ObservableList<ReportView> selectedItems = tblListOfReports.getSelectionModel().getSelectedItems();
            exportReports(selectedItems, ListOfReports.stageListOfReports, true, false);
        } catch(Exception e) {
            MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }

    @FXML
    private void btnCloseOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickBtnClose(null);
        }
    }

    @FXML
    private void onclickBtnClose(ActionEvent event) {
        try { 
            closeListOfReports();
        } catch(Exception e) {
            MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }

    /**
     * Unticking PDF forces HTML on, so one export format always stays chosen; ticking needs no
     * action.
     */
    @FXML
    private void onclickCbExportToPdf(ActionEvent event) {
        try {
            if (cbExportToPdf.isSelected() == false) {
                cbExportToHtml.setSelected(true);
            }
        } catch(Exception e) {
            MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }

    /**
     * Mirror of the PDF handler: unticking HTML forces PDF on.
     */
    @FXML
    private void onclickCbExportToHtml(ActionEvent event) {
        try {
            if (cbExportToHtml.isSelected() == false) {
                cbExportToPdf.setSelected(true);
            }
        } catch(Exception e) {
            MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }

    @FXML
    private void btnFilterOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickBtnFilter(null);
        }
    }

    /**
     * Rescans with the current date pickers, reapplies the remembered sort and returns to page 1,
     * because the old page number may not exist in the new list.
     */
    @FXML
    private void onclickBtnFilter(ActionEvent event) {
        try {
            loadReports();
            sortReports(lastSortedColumnId, lastSortedSortType);
            loadPage(1, "1");
        } catch(Exception e) {
            MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }

    @FXML
    private void btnRemoveOnKeyPressed(KeyEvent ke) {
        if (ke.getCode().equals(KeyCode.ENTER)) {
            onclickBtnRemove(null);
        }
    }

    /**
     * Requires a paid licence, a selection and a Yes answer before anything is deleted.
     */
    @FXML
    private void onclickBtnRemove(ActionEvent event) {
        try {
            if (CSGuiMain.getTipoLicencaId().equals(CSGuiMain.getTipoLicencaFree())) {
                 CSGuiMain.cntNewAux.showMessageFeatureNotAvailableForTheFreeLicense(ListOfReports.stageListOfReports);
                 return;
            }
            if (tblListOfReports.getSelectionModel() == null
                    || tblListOfReports.getSelectionModel().getSelectedItems() == null
                    || tblListOfReports.getSelectionModel().getSelectedItems().size() < 1) {
                MyAlert.showWarningDialog(ListOfReports.stageListOfReports,
                        Translator.trans("alert"),
                        Translator.trans("listOfReports.selectTheReport"));
                return;
            }
            ButtonData response = MyAlert.showConfirmDialogYesNo(ListOfReports.stageListOfReports,
                    Translator.trans("alert"),
                    Translator.trans("listOfReports.removeAnalysis.confirm"));
            if (response != ButtonData.YES) {
                return;
            }
            FileDAO fileDAO = new FileDAO();
            // Copied into a new list because removing rows from the table below changes the live
            // selection list while it is being iterated.
            ObservableList<ReportView> selectedItems = FXCollections.observableArrayList(
                    tblListOfReports.getSelectionModel().getSelectedItems());
            for (ReportView reportView : selectedItems) {
                // Analyses still loaded on the main screen are skipped without notice, so a mixed
                // selection deletes only the others.
                if (isTheAnalysisOnTheMainScreen(reportView) == true) {
                    continue;
                }
                // analyzeFolder
                String reportPath = CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder();
                // A folder is deleted only if it looks like an analysis. It needs a PDF or HTML
                // report under "view", or both a "view" folder and "cs.log".
                if ((fileDAO.fileExists(CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder()
                                + File.separator + "view"
                                + File.separator + ConfigC.getReportPdfFileName())
                        || fileDAO.fileExists(CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder()
                                + File.separator + "view"
                                + File.separator + ConfigC.getReportHtmlFileName()))
                        || (fileDAO.fileExists(CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder()
                            + File.separator + "view")
                        && fileDAO.fileExists(CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder()
                            + File.separator + "cs.log"))) {
                    // After deletion the row leaves both the visible page and fileViewAll; the
                    // page is not rebuilt, so it just shows fewer rows until the next loadPage.
                    new FileDAO().deleteDirectoryAndContent(reportPath);
                    tblListOfReports.getItems().remove(reportView);
                    fileViewAll.remove(reportView);
                }
            }
        } catch(Exception e) {
            MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any failure during setup is reported over the main window, which is the only stage known
        // to exist, and then this window is closed.
        try {
            initListOfReports();
            changeLanguage();
        } catch (Exception e) {
            MyAlert.showWarningDialog(CSGuiMain.stageMain,
                    Translator.trans("alert"),
                    Translator.trans("Erro ao inicializar o FXML")
                    + " " + e.getMessage());
            closeListOfReports();
        }
    }

    /**
     * Closes an open HTML view only when it uses this window's stage, then saves this window's
     * size and position in configBase before closing. Failures from the HTML view are ignored so
     * the window still closes.
     */
    protected static void closeListOfReports() {
        try {
            if (ViewHtmlReport.primaryStage == ListOfReports.stageListOfReports) {
                ViewHtmlReportController.closeViewHtmlReport();
            }
        } catch (Exception e) {
            // do nothing
        }
        if (ListOfReports.stageListOfReports != null) {
            CSGuiMain.configBase.setStageReportsWidth(ListOfReports.stageListOfReports.getWidth());
            CSGuiMain.configBase.setStageReportsHeigth(ListOfReports.stageListOfReports.getHeight());
            CSGuiMain.configBase.setStageReportsPosX(ListOfReports.stageListOfReports.getX());
            CSGuiMain.configBase.setStageReportsPosY(ListOfReports.stageListOfReports.getY());
            ListOfReports.stageListOfReports.close();
        }
        // Cleared even if it was already null, so later checks such as the title update in
        // changeLanguage know the window is gone.
        ListOfReports.stageListOfReports = null;
        try {
            // Turning always-on-top on and straight off raises the main window in front without
            // leaving it pinned there.
            CSGuiMain.stageMain.setAlwaysOnTop(true);
            CSGuiMain.stageMain.setAlwaysOnTop(false);
        } catch (Exception e) {
           // do nothing
        }
    }

    /**
     * Builds the columns, listeners and row behaviour, then fills the first page. The default
     * filter is the thirty days before today up to today, and loadReports treats both ends as
     * inclusive.
     */
    private void initListOfReports() {
        LocalDateTime now = LocalDateTime.now();
        // Rebuilding the date from year, month and day drops the time of day, so the picker holds
        // a plain date.
        LocalDate localDate = LocalDate.of(now.getYear(), now.getMonth(), now.getDayOfMonth());
        datePickerFinal.setValue(localDate);
        datePickerInitial.setValue(localDate.minusDays(30));
        MyImage.setImageButton(btnFilter, "filter.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnSave, "save.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnRemove, "trash.png", null, false, ContentDisplay.TOP);
        MyImage.setImageButton(btnClose, "close.png", null, false, ContentDisplay.TOP);
        tbcInputFileName = new TableColumn<ReportView, String>();
        tbcStatus = new TableColumn<ReportView, String>();
        tbcSearchMode = new TableColumn<ReportView, String>();
        tbcCSVersion = new TableColumn<ReportView, String>();
        tbcGreaterSimilarity = new TableColumn<ReportView, String>();
        tbcDate = new TableColumn<ReportView, String>();
        tbcOpenReport = new TableColumn<ReportView, Boolean>();
        tbcInputFileName.setId(COLUMN_INPUTFILENAME_ID);
        tbcDate.setId(COLUMN_DATE_ID);
        // Widths follow the table width as fractions that sum to 0.97, so the columns resize with
        // the window.
        tbcDate.prefWidthProperty().bind(tblListOfReports.widthProperty().multiply(0.15));
        tbcInputFileName.prefWidthProperty().bind(tblListOfReports.widthProperty().multiply(0.43));
        tbcStatus.prefWidthProperty().bind(tblListOfReports.widthProperty().multiply(0.09));
        tbcSearchMode.prefWidthProperty().bind(tblListOfReports.widthProperty().multiply(0.1));
        tbcCSVersion.prefWidthProperty().bind(tblListOfReports.widthProperty().multiply(0.08));
        tbcGreaterSimilarity.prefWidthProperty().bind(tblListOfReports.widthProperty().multiply(0.07));
        tbcOpenReport.prefWidthProperty().bind(tblListOfReports.widthProperty().multiply(0.05));
        tbcDate.setStyle("-fx-alignment: CENTER;");
        tbcGreaterSimilarity.setStyle("-fx-alignment: CENTER;");
        tbcOpenReport.setStyle("-fx-alignment: CENTER;");
        tbcGreaterSimilarity.setCellFactory(new TableCellFactoryRepGreaterSimilarity());
        tbcOpenReport.setCellFactory(new TableCellFactoryOpenReport());
        // PropertyValueFactory looks up ReportView members by these names, for example "status"
        // finds statusProperty() or getStatus(), so a renamed getter leaves the column blank
        // instead of failing.
        tbcDate.setCellValueFactory(new PropertyValueFactory("lastModifiedFormated"));
        tbcInputFileName.setCellValueFactory(new PropertyValueFactory("inputFileName"));
        tbcStatus.setCellValueFactory(new PropertyValueFactory("status"));
        tbcSearchMode.setCellValueFactory(new PropertyValueFactory("searchMode"));
        tbcCSVersion.setCellValueFactory(new PropertyValueFactory("WelveZaVersion"));
        tbcGreaterSimilarity.setCellValueFactory(new PropertyValueFactory("greaterSimilarity"));
        tbcOpenReport.setCellValueFactory(new PropertyValueFactory("reportHtmlExists"));
        // Only the date and input-file-name columns stay sortable, which are the two ids
        // sortReports handles.
        tbcSearchMode.setSortable(false);
        tbcCSVersion.setSortable(false);
        tbcStatus.setSortable(false);
        tbcGreaterSimilarity.setSortable(false);
        tbcOpenReport.setSortable(false);
        // The listeners below sort all the filtered reports and reload the page; the table itself
        // leaves the page as loaded (by the text shown, dates would go day first).
        tblListOfReports.setSortPolicy(table -> true);
        // The first column in the sort order decides the order; when the list becomes empty
        // nothing is re-sorted and the rows keep their last order.
        tblListOfReports.getSortOrder().addListener(new ListChangeListener<TableColumn<ReportView, ?>>() {
            @Override
            public void onChanged(Change<? extends TableColumn<ReportView, ?>> change) {
                try {
                    if (tblListOfReports.getSortOrder().size() > 0) {
                        TableColumn obj = (TableColumn) tblListOfReports.getSortOrder().get(0);
                        sortReportsAndLoadPage(obj.getId(), obj.getSortType());
                    }
                } catch(Exception e) {
                    MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                            Translator.trans("Error"),
                            e.getMessage());
                }
            }
        });
        // Flipping the direction of a column already in the sort order leaves that list unchanged,
        // so this listener is what catches the second click on the date header.
        tbcDate.sortTypeProperty().addListener(new ChangeListener<SortType>() {
            @Override
            public void changed(ObservableValue<? extends SortType> observable, SortType oldValue, SortType newValue) {
                try {
                    sortReportsAndLoadPage(tbcDate.getId(), tbcDate.getSortType());
                } catch(Exception e) {
                    MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                            Translator.trans("Error"),
                            e.getMessage());
                }
            }
        });
        // Same direction-change hook for the input-file-name column.
        tbcInputFileName.sortTypeProperty().addListener(new ChangeListener<SortType>() {
            @Override
            public void changed(ObservableValue<? extends SortType> observable, SortType oldValue, SortType newValue) {
                try {
                    sortReportsAndLoadPage(tbcInputFileName.getId(), tbcInputFileName.getSortType());
                } catch(Exception e) {
                    MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                            Translator.trans("Error"),
                            e.getMessage());
                }
            }
        });
        // A double primary click on a filled row opens its HTML view; clicks on the empty rows
        // below the data do nothing.
        tblListOfReports.setRowFactory(tv -> {
            TableRow<ReportView> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                try {
                    if (!row.isEmpty() && event.getButton().equals(MouseButton.PRIMARY)
                         && event.getClickCount() == 2) {
                        ReportView currentReportView = row.getItem();
                        if (currentReportView != null) {
                            openViewHtmlReport(currentReportView);
                        }
                    }
                } catch (Exception ex) {
                    MyAlert.showErrorDialog(CSGuiMain.stageMain,
                            Translator.trans("Error"),
                            ex.getMessage());
                }
            });
            return row;
        });
        // Both buttons are disabled first, so an empty selection leaves them off. Save turns on if
        // any selected row has a PDF, and Remove turns on if any selected row is not open on the
        // main screen.
        tblListOfReports.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldSelection, newSelection) -> {
            btnSave.setDisable(true);
            btnRemove.setDisable(true);
            if (tblListOfReports.getSelectionModel() != null) {
                ObservableList<ReportView> selectedItems = tblListOfReports.getSelectionModel().getSelectedItems();
                for (ReportView reportView : selectedItems) {
                    if (reportView.reportPdfExists()) {
                        btnSave.setDisable(false);
                        break;
                    }
                }
                for (ReportView reportView : selectedItems) {
                    if (isTheAnalysisOnTheMainScreen(reportView) == false) {
                        btnRemove.setDisable(false);
                        break;
                    }
                }
            }
        });
        // This order sets the left-to-right order of the columns.
        tblListOfReports.getColumns().addAll(
                tbcDate,
                tbcInputFileName,
                tbcStatus,
                tbcSearchMode,
                tbcCSVersion,
                tbcGreaterSimilarity,
                tbcOpenReport);
        tblListOfReports.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // A new page list is made on each init and bound to the table; being static, it is
        // replaced whenever the window is opened again.
        fileViewPage = FXCollections.observableArrayList();
        tblListOfReports.setItems(fileViewPage);
        // Copied to the statics here, before initialize calls changeLanguage, which reads only the
        // statics.
        lbFilterDateFrom_STATIC = lbFilterDateFrom;
        lbFilterDateTo_STATIC = lbFilterDateTo;
        btnFilter_STATIC = btnFilter;
        btnSave_STATIC = btnSave;
        btnRemove_STATIC = btnRemove;
        btnClose_STATIC = btnClose;
        // The first fill follows the same scan, sort, page-one sequence as the filter button.
        loadReports();
        sortReports(lastSortedColumnId, lastSortedSortType);
        loadPage(1, "1");
    }

    /**
     * Stops any running thread first so only the newest scan's rows receive file names; each
     * thread gets the list built by the latest loadReports.
     */
    private void loadInputFilenameForEachReport() {
        if (threadLoadFilename != null) {
            threadLoadFilename.stopNow();
        }
        threadLoadFilename = new ThreadLoadFilename(fileViewToLoadFilename);
        threadLoadFilename.start();
    }

    /**
     * Scans only the top level of the workspace and keeps directories whose last-modified day lies
     * within the pickers, ends inclusive; a null picker leaves that side open. Rows are numbered
     * from 1 in listing order among kept folders, start with both report flags false, and the
     * file-name thread starts at the end.
     */
    private void loadReports() {
        LocalDate dateInitial = datePickerInitial.getValue();
        LocalDate dateFinal = datePickerFinal.getValue();
        fileViewAll = new ArrayList<>();
        fileViewToLoadFilename = new ArrayList<>();
        File dir = new File(CSGuiMain.configBase.getWorkspace());
        // listFiles returns null when the workspace is not a readable directory, for example
        // before the first analysis has made it; then there is no report to list.
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        int index = 1;
        for (File file : files) {

            // The millisecond timestamp is turned into a day in the system time zone, so a folder
            // modified late on the final day still passes the upper bound.
            Date date = new Date(file.lastModified());
            LocalDate localDate =
                    date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate dateFile = LocalDate.of(localDate.getYear(), localDate.getMonth(),
                    localDate.getDayOfMonth());
            
            // verifica se é diretório
            if (file.isDirectory() == true) {
                if ((dateInitial == null || dateFile.compareTo(dateInitial) >= 0)
                        && (dateFinal == null || dateFile.compareTo(dateFinal) <= 0)) {
                    boolean reportPdfExists = false;
                    boolean reportHtmlExists = false;
                    ReportView reportView = new ReportView(
                                index++,
                                file.getName(),
                                file.lastModified(),
                                reportPdfExists,
                                reportHtmlExists);
                    fileViewAll.add(reportView);
                    fileViewToLoadFilename.add(reportView);
                } // date
            } // diretório
        }
        loadInputFilenameForEachReport();
    }

    /**
     * Skips work when the same column and direction were just applied, since both listeners can
     * fire for one click. Otherwise it stays on the current page number instead of going back to
     * page 1; that number's text matches no navigation label, so loadPage uses it as is.
     */
    private void sortReportsAndLoadPage(String columnId, SortType sortType) {
        if (lastOrdered.equals(columnId + "-" + sortType)) {
            return;
        }
        // ordena os arquivos verificando a coluna do cabeçalho da tabela
        sortReports(columnId, sortType);
        // atualiza a página
        loadPage(currentPage, currentPage + "");
        lastOrdered = columnId + "-" + sortType;
    }

    /**
     * Sorts fileViewAll in place. A null or unknown column id leaves the order untouched but is
     * still remembered, and Collections.sort is stable, so equal keys keep their scan order.
     */
    private void sortReports(String columnId, SortType sortType) {
        if (columnId != null) {
            // ordena os arquivos verificando a coluna do cabeçalho da tabela
            if (columnId.equals(COLUMN_DATE_ID)) {
                if (sortType == SortType.ASCENDING) {
                    // Dates are compared through their text form, so the order follows that
                    // string's characters.
                    Collections.sort(fileViewAll, (ReportView a, ReportView b) ->
                    a.getLastModifiedString().compareToIgnoreCase(b.getLastModifiedString()));
                } else if (sortType == SortType.DESCENDING) {
                    Collections.sort(fileViewAll, (ReportView a, ReportView b) ->
                    b.getLastModifiedString().compareToIgnoreCase(a.getLastModifiedString()));
                }
            } else if (columnId.equals(COLUMN_INPUTFILENAME_ID)) {
                if (sortType == SortType.ASCENDING) {
                    // Case is ignored, so "abc.pdf" sorts before "ABD.pdf".
                    Collections.sort(fileViewAll, (ReportView a, ReportView b) ->
                        a.getInputFileName().compareToIgnoreCase(b.getInputFileName()));
                } else if (sortType == SortType.DESCENDING) {
                    Collections.sort(fileViewAll, (ReportView a, ReportView b) ->
                        b.getInputFileName().compareToIgnoreCase(a.getInputFileName()));
                }
            }
        }
        // quarda informação para manter oordenação qundo da atualização de página
        lastSortedColumnId = columnId;
        lastSortedSortType = sortType;
    }

    /**
     * A null label does nothing. Number labels use the page argument; "<<" and ">>" move ten pages
     * and "<" and ">" move one, clamped to the existing pages. The slice is a one-based range, for
     * example 45 reports on page 3 gives indexIni 41 and indexFim 60, clamped to 45, so rows 41 to
     * 45 appear.
     */
    private void loadPage(Integer page, String pageLabel) {
        if (pageLabel == null) {
            return;
        }
        final int rowsPerPage = 20;
        final int maxOfPageLinks = 10;
        fileViewPage.clear();
        toolBarPageLinks.getItems().clear();
        // Rounded-up division: 45 reports give 2 full pages plus 1 partial, so 3 pages; no reports
        // gives 0 pages.
        int numberOfPages = (fileViewAll.size() / rowsPerPage)
                + ((fileViewAll.size()%rowsPerPage) > 0 ? 1 : 0);
        if (pageLabel.equals(LABEL_PREVIOUS_PAGE)) {
            page = currentPage-maxOfPageLinks;
            if (page < 1) {
                page = 1;
            }
        } else if (pageLabel.equals(LABEL_NEXT_PAGE)) {
            page = currentPage+maxOfPageLinks;
            if (page > numberOfPages) {
                page = numberOfPages;
            }
        } else if (pageLabel.equals(LABEL_PREVIOUS)) {
            page = currentPage-1;
            if (page < 1) {
                page = 1;
            }                
        } else if (pageLabel.equals(LABEL_NEXT)) {
            page = currentPage+1;
            if (page > numberOfPages) {
                page = numberOfPages;
            }
        }
        // With no reports, page 1 gives indexFim 0, so no row is added and every navigation button
        // ends up disabled.
        currentPage = page;
        int indexIni = (page * rowsPerPage) - rowsPerPage + 1;
        int indexFim = indexIni + rowsPerPage - 1;
        // verifica limites
        if (indexFim > fileViewAll.size()) {
            indexFim = fileViewAll.size();
        }
        for (int index = indexIni; index <= indexFim; index++) {
            ReportView reportView = fileViewAll.get(index-1);
            fileViewPage.add(reportView);
        }
        // atualiza links para as paginas
        int linkPageIni = page-(maxOfPageLinks/2);
        if (linkPageIni < 1) {
            linkPageIni = 1;
        }
        int linkPageFim = linkPageIni+maxOfPageLinks-1;
        if (linkPageFim > numberOfPages) {
            linkPageFim = numberOfPages;
            // adiciona links para pagina anteriores
            while (linkPageIni > 1 && (linkPageFim-linkPageIni+1) < maxOfPageLinks) {
                linkPageIni--;
            }
        }
        // "<<" is enabled only when links before the window exist, and ">>" only when pages after
        // it exist.
        addButtonPageLink(null, LABEL_PREVIOUS_PAGE, (linkPageIni > 1));
        addButtonPageLink(null, LABEL_PREVIOUS, (page > 1));
        // links para as paginas
        while (linkPageIni <= linkPageFim) {
            addButtonPageLink(linkPageIni, linkPageIni+"", true);
            linkPageIni++;
        }
        addButtonPageLink(null, LABEL_NEXT, (page < numberOfPages));
        addButtonPageLink(null, LABEL_NEXT_PAGE, (linkPageFim < numberOfPages));
    }

    /**
     * Number buttons carry their page; navigation buttons pass null and rely on their label, and
     * the button of the current page is disabled.
     */
    private void addButtonPageLink(Integer page, String label, boolean enabled) {
        Button button = new Button(label);
        button.setCursor(Cursor.HAND);
        button.setMinWidth(36);
        button.setDisable(!enabled);
        // The lambda captures this button's page and label, so a click replays loadPage with
        // exactly those values.
        button.setOnAction(event -> {
            try {
                loadPage(page, label);
            } catch(Exception er) {
                MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                        Translator.trans("Error"),
                        er.getMessage());
            }
        });
        if (page != null && page.intValue() == currentPage) {
            button.setDisable(true);
        }
        toolBarPageLinks.getItems().add(button);
    }

    /**
     * One selected report opens a save dialog proposing "<name>-<PDF file name>"; several open a
     * folder chooser, and cancelling either returns with nothing saved. Each report's view PDF is
     * copied out, and failures are collected per report so the rest still run.
     */
    protected static void exportReports(ObservableList<ReportView> selectedItems,
            Stage stage, boolean exportToPdf, boolean exportToHtml) {
        FileDAO fileDAO = new FileDAO();
        String filesSaved = "";
        String filesNotSaved = "";
        File selectedDirOrFile;
        // Empty selections are stopped by the callers, so there is always at least one item here.
        boolean isOneFileMode = selectedItems.size() == 1;
        String destDirectory;
        String destFilename;
        String lastFilePath = CSGuiMain.configBase.getLastSelectedFolder();
        if (isOneFileMode) {
            destFilename = ReportView.getName(selectedItems
                    .get(0).getInputFileName())
                    + "-" + ConfigC.getReportPdfFileName();
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().add(new ExtensionFilter("PDF (*.pdf)", "*.pdf"));
            if (new FileDAO().isDirectory(lastFilePath) == true) {
                fileChooser.setInitialDirectory(new File(lastFilePath));
            }
            fileChooser.setInitialFileName(destFilename);
            selectedDirOrFile = fileChooser.showSaveDialog(stage);
        } else {
            DirectoryChooser directoryChooser = new DirectoryChooser();
            if (new FileDAO().isDirectory(lastFilePath) == true) {
                directoryChooser.setInitialDirectory(new File(lastFilePath));
            }
            selectedDirOrFile = directoryChooser.showDialog(stage);
        }
        if (selectedDirOrFile == null) {
            return; // cancelar
        }
        // In one-file mode the folder is the parent of the chosen file and the file keeps the
        // user's name; with several files the chosen path is the folder itself.
        destDirectory = isOneFileMode ? selectedDirOrFile.getParent() : selectedDirOrFile.toString();
        destFilename = selectedDirOrFile.getName();
        // salva o último diretório selecionado
        CSGuiMain.configBase.setLastSelectedFolder(destDirectory);
        for (ReportView reportView : selectedItems) {
            String studyPath = CSGuiMain.configBase.getWorkspace() + reportView.getAnalyzeFolder();
            String filename = ReportView.getName(reportView.getInputFileName());
            // Reports without a PDF are listed as unavailable and skipped instead of stopping the
            // export.
            if (reportView.reportPdfExistsProperty().get() == false) {
                filesNotSaved += reportView.getInputFileName() + "-" + ConfigC.getReportPdfFileName() + ": "
                        + Translator.trans("listOfReports.fileUnavailable") + "\n";
                continue;
            }
            // archivePdf
            try {
                // Report version 4 or above marks the PDF as encrypted for the copy.
                boolean pdfIsEncrypted = reportView.getReportVersion() >= 4;
                if (reportView.reportPdfExistsProperty().get()) {
                    fileDAO.copyBinaryFile(
                            studyPath
                                    + File.separator + "view"
                                    + File.separator + ConfigC.getReportPdfFileName(),
                            destDirectory
                                    + File.separator + (isOneFileMode ? destFilename
                                                : reportView.getLastModifiedString() + "-" +
                                                    filename + "-" + ConfigC.getReportPdfFileName()),
                            pdfIsEncrypted,
                            false,
                            isOneFileMode);
                    filesSaved += reportView.getInputFileName() + "-" + ConfigC.getReportPdfFileName() + "\n";
                }
            } catch (Exception ex) {
                filesNotSaved += reportView.getInputFileName() + "-" + ConfigC.getReportPdfFileName() + ": " + ex.getMessage() + "\n";
            }
        }    
        // Any failure shows one error listing every unsaved file. A clean single export opens the
        // file in the browser; a clean multiple export shows a confirmation.
        if (filesNotSaved.isEmpty() == false) {
            new MyAlert(stage,
                    Translator.trans("Error"),
                    Translator.trans("listOfReports.save.someUnsaved"))
                    .setTypeError()
                    .setExceptionInfo(Translator.trans("listOfReports.save.unsaved"), filesNotSaved)
                    .showAndWait();
        } else {
            if (isOneFileMode) {
                CSGuiMain.cntNewAux.openInBrowser(destDirectory
                        + File.separator + destFilename, ListOfReports.stageListOfReports);
            } else {
                String msg = Translator.trans(isOneFileMode ? "the_report_were_exported" : "the_reports_were_exported");
                MyAlert.showInformationDialog(stage,
                        Translator.trans("alert"),
                        msg);
            }
        }
    }

    /**
     * Compares the row's analysis folder name with the study name of each main-screen input that
     * has a study; the first match answers true.
     */
    private boolean isTheAnalysisOnTheMainScreen(ReportView reportView) {
        for (InputFileView inputFileView : CSGuiMain.inputFileList) {
            if (inputFileView.getStudy() != null
                    && reportView.getAnalyzeFolder().equals(
                            inputFileView.getStudy().getConfig().getStudyName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A free licence only gets a message; otherwise the HTML view is loaded with this window's
     * stage as its owner.
     */
    protected static void openViewHtmlReport(ReportView reportView) {
        try {
            if (CSGuiMain.getTipoLicencaId().equals(CSGuiMain.getTipoLicencaFree())) {
                 CSGuiMain.cntNewAux.showMessageFeatureNotAvailableForTheFreeLicense(
                         ListOfReports.stageListOfReports);
                 return;
            }
            ViewHtmlReportController.loadWebPage(reportView, ListOfReports.stageListOfReports);
        } catch (Exception e) {
            MyAlert.showErrorDialog(ListOfReports.stageListOfReports,
                    Translator.trans("Error"),
                    e.getMessage());
        }
    }

    /**
     * Static so language changes elsewhere can relabel this window. It needs initListOfReports to
     * have filled the statics, while the title is set only when the window's stage exists.
     */
    protected static void changeLanguage() {
        if (ListOfReports.stageListOfReports != null) {
            ListOfReports.stageListOfReports.setTitle(Translator.trans("ListOfReports.title"));
        }
        lbFilterDateFrom_STATIC.setText(Translator.trans("listOfReports.labelDateFrom"));
        lbFilterDateTo_STATIC.setText(Translator.trans("listOfReports.labelDateTo"));
        btnFilter_STATIC.setText(Translator.trans("listOfReports.btnFilter"));
        btnSave_STATIC.setText(Translator.trans("cs.gui.btnMaSave"));
        btnRemove_STATIC.setText(Translator.trans("listOfReports.btnRemove"));
        tbcInputFileName.setText(Translator.trans("cs.gui.tbcInputFileName"));
        tbcStatus.setText(Translator.trans("cs.gui.tbcStatus"));
        tbcSearchMode.setText(Translator.trans("listOfReports.column.searchMode"));
        tbcCSVersion.setText(Translator.trans("cs.status.version_label"));
        tbcGreaterSimilarity.setText(Translator.trans("cs.gui.tbcChance"));
        tbcDate.setText(Translator.trans("listOfReports.column.date"));
        tbcOpenReport.setText(Translator.trans("listOfReports.column.openReport"));
        btnClose_STATIC.setText(Translator.trans("cs.gui.btnClose"));
    }

}
