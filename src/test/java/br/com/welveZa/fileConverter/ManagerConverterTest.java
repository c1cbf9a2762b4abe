/*
 * Converts input files to text through ManagerConverter, inside a collusion study prepared as the
 * application prepares one, and checks the text files it writes. write builds each accepted type
 * in the temporary folder with the library that reads that type. The exception is .doc, which
 * writeDoc lays out byte by byte. convert loads the configuration, prepares the study and runs the
 * conversion. Each test then reads the converted file from the study's save directory, found
 * through getFileNameConverted.
 */
package br.com.welveZa.fileConverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.welveZa.common.enums.InputFileEnum;
import br.com.welveZa.common.enums.SearchModeEnum;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.Study;
import br.com.welveZa.gui.v15.InputFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;

import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManagerConverterTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so the same file names
	 * can be used in every test.
	 */
	@TempDir
	File dir;

	/** Each accepted type, made here, becomes the text file that the analysis compares. */
	@Test
	void everyAcceptedTypeBecomesText() throws Exception {
		// The two .txt files differ only in encoding, so the converter has to read both UTF-8 and
		// Latin-1 correctly to keep the accented words of phrase.
		String[] names = {"utf8.txt", "latin1.txt", "pagina.html", "artigo.pdf", "carta.rtf", "antigo.doc",
				"novo.docx", "slides.ppt", "slides.pptx", "planilha.xls", "planilha.xlsx"};
		LinkedList<InputFile> files = new LinkedList<>();
		for (String name : names) {
			File file = new File(dir, name);
			write(file, phrase(name));
			files.add(new InputFile(file.getPath(), InputFileEnum.FILE));
		}

		Study study = convert(files);

		for (InputFile file : files) {
			// The failure message appends the study's warnings, which hold the reason a file was
			// not converted.
			assertTrue(file.isConverted(), file.getReportName() + study.getLog().getWarnings());
			String text = Files.readString(new File(file.getFileNameConverted(study.getConfig().getWSDirToSaveFiles())).toPath());
			// The report name is the file name, so phrase rebuilds exactly the text that write put
			// into that source.
			assertTrue(text.contains(phrase(file.getReportName())), file.getReportName() + ": " + text);
		}
	}

	@Test
	void anEmptyFileIsReportedAsEmpty() throws Exception {
		File empty = new File(dir, "vazio.txt");
		// A zero-byte file, which must be refused rather than converted to an empty text.
		empty.createNewFile();
		LinkedList<InputFile> files = new LinkedList<>();
		files.add(new InputFile(empty.getPath(), InputFileEnum.FILE));

		Study study = convert(files);

		assertEquals(InputFile.ConvertStatus.NOT_CONVERTED, files.get(0).getConvertStatus());
		// The warning joins the file name and the message key with " - ".
		assertTrue(study.getLog().getWarnings().contains("vazio.txt - msg.the_file_is_empty"), study.getLog().getWarnings());
	}

	@Test
	void aTextFileKeepsTheBlankLinesItBeginsWith() throws Exception {
		File text = new File(dir, "margem.txt");
		// The content starts with two line feeds and has no trailing one.
		Files.writeString(text.toPath(), "\n\nlinha um\nlinha dois");
		LinkedList<InputFile> files = new LinkedList<>();
		files.add(new InputFile(text.getPath(), InputFileEnum.FILE));

		Study study = convert(files);

		// Lines are written with the platform separator and the two leading empty lines are kept.
		// With "\n" as the separator the expected text is "\n\nlinha um\nlinha dois", with nothing
		// added at the end.
		String n = System.lineSeparator();
		assertEquals(n + n + "linha um" + n + "linha dois",
				Files.readString(new File(files.get(0).getFileNameConverted(study.getConfig().getWSDirToSaveFiles())).toPath()));
	}

	/** As a collusion study: the window builds it, the study manager prepares it and converts its files. */
	private Study convert(LinkedList<InputFile> files) throws Exception {
		// loadConfig has to run first, because the save directory used below comes from the loaded
		// settings.
		ConfigC config = new ConfigC();
		config.loadConfig();
		config.setSearchMode(SearchModeEnum.collusion);
		Study study = new Study(config, null, files, null);
		// The study is prepared before getFilesToConvert is read and before the save directory is
		// created.
		study.initStudy();
		// Conversion writes into this directory, so it is created before the run.
		new File(config.getWSDirToSaveFiles()).mkdirs();
		new ManagerConverter().convertFiles(study, study.getFilesToConvert(), config, study.getProgressTime().PERCENTAGE_TO_CONVERTER);
		return study;
	}

	/**
	 * The file name makes each file's text unique, and the accented words show any encoding that
	 * was read wrongly.
	 */
	private static String phrase(String name) {
		return "Texto de " + name + ": avaliação, cópia e pêssego";
	}

	private static void write(File file, String text) throws Exception {
		String name = file.getName();
		try (OutputStream out = new FileOutputStream(file)) {
			// The .txt files are told apart by full name, the other types by extension; xls and
			// xlsx fall through to the workbook branch.
			if (name.equals("utf8.txt")) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("latin1.txt")) {
				out.write(text.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name.endsWith(".html")) {
				out.write(("<html><head><meta charset=\"utf-8\"><title>t</title></head><body><p>" + text + "</p></body></html>")
						.getBytes(StandardCharsets.UTF_8));
			} else if (name.endsWith(".pdf")) {
				PDDocument pdf = new PDDocument();
				PDPage page = new PDPage();
				pdf.addPage(page);
				PDPageContentStream content = new PDPageContentStream(pdf, page);
				content.beginText();
				content.setFont(PDType1Font.HELVETICA, 12);
				// PDF coordinates start at the bottom left, so (50, 700) puts the single line on
				// the visible page.
				content.moveTextPositionByAmount(50, 700);
				content.drawString(text);
				content.endText();
				content.close();
				pdf.save(out);
				pdf.close();
			} else if (name.endsWith(".rtf")) {
				RTFEditorKit kit = new RTFEditorKit();
				Document rtf = kit.createDefaultDocument();
				rtf.insertString(0, text, null);
				// The whole document is written, from offset 0 to its length.
				kit.write(out, rtf, 0, rtf.getLength());
			} else if (name.endsWith(".doc")) {
				writeDoc(out, text);
			} else if (name.endsWith(".docx")) {
				XWPFDocument docx = new XWPFDocument();
				docx.createParagraph().createRun().setText(text);
				docx.write(out);
			} else if (name.endsWith("ppt") || name.endsWith("pptx")) {
				// A trailing "x" picks the XML format (pptx); otherwise the older binary format is
				// used.
				SlideShow<?, ?> slides = name.endsWith("x") ? new XMLSlideShow() : new HSLFSlideShow();
				slides.createSlide().createTextBox().setText(text);
				slides.write(out);
			} else {
				// Workbooks follow the same rule: xlsx gets XSSF and xls gets HSSF.
				Workbook book = name.endsWith("x") ? new XSSFWorkbook() : new HSSFWorkbook();
				book.createSheet().createRow(0).createCell(0).setCellValue(text);
				book.write(out);
			}
		}
	}

	/**
	 * POI reads .doc but makes no new one: the smallest Word 97 file, one paragraph of 8-bit text, is
	 * laid out here (FIB, the text, one PAPX page; in 1Table the PAPX bin table, the document
	 * properties and the piece table) and written into an OLE2 file by POI.
	 */
	private static void writeDoc(OutputStream out, String text) throws Exception {
		// The carriage return ends the paragraph. windows-1252 gives one byte per character, so
		// chars.length is both the character count and the byte count in the offsets below. A
		// character outside that charset is replaced, not kept.
		byte[] chars = (text + "\r").getBytes("windows-1252");
		// Every put with an index leaves the buffer position alone; only the relative put of the
		// text depends on position.
		ByteBuffer main = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
		// FIB: wIdent, nFib (Word 97), 1Table; csw, cslw, ccpText, cbRgFcLcb; fc/lcb of PlcfBtePapx, Dop, Clx
		main.putShort(0, (short) 0xA5EC).putShort(2, (short) 193).putShort(10, (short) 0x0200);
		main.putShort(32, (short) 14).putShort(62, (short) 22).putInt(76, chars.length).putShort(152, (short) 93);
		main.putInt(258, 32).putInt(262, 12).putInt(402, 512).putInt(406, 500).putInt(418, 64).putInt(422, 21);
		// The text is placed at the offset the tables point to. It must end before offset 1536,
		// where the next block is written, so it can hold at most 512 bytes.
		main.position(1024);
		main.put(chars);
		// PAPX page 3: the run's fc range, its PAPX at word 100 (istd 0), crun 1
		main.putInt(1536, 1024).putInt(1540, 1024 + chars.length).put(1544, (byte) 100).put(1737, (byte) 1).put(2047, (byte) 1);
		ByteBuffer table = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		// PAPX bin table (fc range -> page 3); piece table: cp 0..length, 8-bit text at fc 1024
		table.putInt(32, 1024).putInt(36, 1024 + chars.length).putInt(40, 3);
		table.put(64, (byte) 2).putInt(65, 16).putInt(73, chars.length).putInt(79, 2048 | 0x40000000);
		// POIFSFileSystem stores the two arrays as named streams of one OLE2 file and writes them
		// out; try-with-resources then closes it.
		try (POIFSFileSystem fs = new POIFSFileSystem()) {
			fs.createDocument(new ByteArrayInputStream(main.array()), "WordDocument");
			fs.createDocument(new ByteArrayInputStream(table.array()), "1Table");
			fs.writeFilesystem(out);
		}
	}
}
