/*
 * Exercises the project's format converters and two utilities by hand against fixed local file
 * paths. Most private methods build one parser, point it at a hard-coded source document, and then
 * either call convertToText with a source path and a destination path, or call getText and print
 * the returned text. The other two compare the encoding an InputStreamReader reports with
 * Util.detectEncoding on two text files, and ask a CmtProxy for internet proxy settings. The
 * methods share no fields and need no call order, and each creates its own objects.
 */
package br.com.welveZa.teste;

import br.com.welveZa.common.dao.FileDAO;
import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUnexpectedStop;
import br.com.welveZa.common.util.Util;
import br.com.welveZa.common.vo.CmtProxy;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.fileConverter.DOCTextParser;
import br.com.welveZa.fileConverter.DocxTextParser;
import br.com.welveZa.fileConverter.HtmlTextParser;
import br.com.welveZa.fileConverter.PDFTextParser;
import br.com.welveZa.fileConverter.PptTextParser;
import br.com.welveZa.fileConverter.PptxTextParser;
import br.com.welveZa.fileConverter.RtfTextParser;
import br.com.welveZa.fileConverter.TextTextParser;
import br.com.welveZa.fileConverter.XlsTextParser;
import br.com.welveZa.fileConverter.XlsxTextParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Teste {

	private void testeDOCTextParser() throws CmtException{
		
		String fileName = "C:/Documents and Settings/fsouza/Desktop/atual/Mono Paulo Lima_Ok.doc";
		String file2 = "C:/Documents and Settings/fsouza/Desktop/atual/Mono Paulo Lima_Ok.doc.txt";
		final DOCTextParser docTextParser = new DOCTextParser(); 
		// The destination path is the source path with .txt appended, so the text lands beside the
		// original document.
		docTextParser.convertToText(fileName,file2);
		
	}
	
	private void testeDocxTextParser() throws FileNotFoundException, IOException, CmtExceptionIO, CmtExceptionUnexpectedStop{
		
		String file1 = "F:/velho/doc2010_texto.docx";
		String file2 = "F:/velho/doc2010_texto.txt";
		
		DocxTextParser parser = new DocxTextParser();
		parser.convertToText(file1,file2);
		
	}
	
	private void testeHtmlTextParser() throws CmtException{
		
		FileDAO fd = new FileDAO();
		String html = "K:/ProjetoAntiplagio/tests/TesteCollusion/webSearch/files/http___www.scielo.br_scielo.php_pid=S0103-84782010000400005&script=sci_arttext.html";
		
		try {
			// getContentFile returns the file's content, which replaces the path held in html. If
			// it throws CmtExceptionIO, the trace is printed and html still holds the path, so
			// getText then parses the path string itself.
			html = fd.getContentFile(html,null);
		} catch (CmtExceptionIO e) {
			e.printStackTrace();
		}
		
		// Unlike the RTF test, which hands its parser a file path, this getText call receives the
		// string loaded into memory above.
		String text = new HtmlTextParser().getText(html);
		System.out.println(text);
		
	}
	
	/**
	 * Converte PDF para TXT
	 * @throws CmtException 
	 */
	private void PDFTextParser() throws CmtException{
		
		// Backslashes are escaped Java-style, and the output name again appends .txt to the input
		// name.
		String file1 = "K:\\Antiplagio_historico\\studies\\study8-collusion\\arquivoDeEntrada\\http___www.fucape.br_premio_melhores_2007_115.pdf";
		String file2 = "K:\\Antiplagio_historico\\studies\\study8-collusion\\arquivoDeEntrada\\http___www.fucape.br_premio_melhores_2007_115.pdf.txt";
		PDFTextParser pdfTextParserObj = new PDFTextParser();
		pdfTextParserObj.convertToText(file1,file2);
		
	}
	
	private void testePptTextParser() throws FileNotFoundException, IOException, CmtException{
		
		String file1 = "C:\\Documents and Settings\\Administrador\\Desktop\\" +
				"teste\\TCC2 - Anti-pl\u00E1gio - APRESENTA\u00C7\u00C3O_v3.pptx";
		String file2 = "C:\\Documents and Settings\\Administrador\\Desktop\\" +
		"teste\\TCC2 - Anti-pl\u00E1gio - APRESENTA\u00C7\u00C3O.txt";
		
		PptTextParser parser = new PptTextParser();
		parser.convertToText(file1,file2);
	}
	
	private void testePptxTextParser() throws FileNotFoundException, IOException, CmtException{
		
		String file1 = "F:/velho/pptx2010_texto.pptx";
		String file2 = "F:/velho/pptx2010_texto.txt";
		
		PptxTextParser parser = new PptxTextParser();
		parser.convertToText(file1,file2);
	}
	
	private void testeRtfTextParser() throws CmtException{
	
		RtfTextParser rp = new RtfTextParser();
		
		String caminhoArquivo = 
			"C:\\Documents and Settings\\fsouza\\Desktop\\atual\\Mono Paulo Lima_Ok.rtf";
		// The extracted text is only printed, and nothing is written to disk in this test.
		System.out.println(rp.getText(caminhoArquivo));
	}
	
	private void testeTextTextParser() throws CmtException{
		
		String file2 = "C:/Documents and Settings/Administrador/Desktop/teste/File.txt";
		String file3 = "C:/Documents and Settings/Administrador/Desktop/teste/File2.txt";
		TextTextParser parser = new TextTextParser();
		parser.convertToText(file2, file3);
		
	}
	
	private void testeXlsTextParser() throws FileNotFoundException, IOException, CmtException{
		
		String file1 = "C:\\Users\\fulano\\Desktop\\velho\\teste\\file.xls";
		String file2 = "C:\\Users\\fulano\\Desktop\\velho\\teste\\file.txt";
		
		
		XlsTextParser parser = new XlsTextParser();
		parser.convertToText(file1,file2);
		
	}
	
	private void testeXlsxTextParser() throws IOException, CmtExceptionIO, CmtExceptionUnexpectedStop{
		
		String file1 = "F:/velho/xlsx2010_texto.xlsx";
		String file2 = "F:/velho/xlsx2010_texto.txt";
		XlsxTextParser parser = new XlsxTextParser();
		parser.convertToText(file1,file2);
		
	}
	
	@SuppressWarnings("unused")
	private void testeUtil(String[] args) throws FileNotFoundException, IOException {
		
		File in = new File("C:\\Users\\fulano\\Desktop\\teste\\charset\\Vers\u00E3o 3_Joana Silva.docx.txt");
		// With no charset argument the reader decodes with the platform default, so getEncoding
		// prints that default whatever the file holds; only detectEncoding's output depends on the
		// file's bytes.
		InputStreamReader r = new InputStreamReader(new FileInputStream(in));
		System.out.println(r.getEncoding());
		// The first reader is closed before r is reassigned to the second file, so its stream is
		// not left open.
		r.close();
		System.out.println(Util.detectEncoding(in));
		in = new File("C:\\Users\\fulano\\Desktop\\teste\\charset\\Vers\u00E3o 3_Joana Silva.docx-ansi.txt");
		r = new InputStreamReader(new FileInputStream(in));
		// The blank lines separate the two files' results on the console.
		System.out.println("\n\n"+r.getEncoding());
		r.close();
		System.out.println(Util.detectEncoding(in));
		
		
	}
	
	private void testeCmtProxy(String[] args){
		
		CmtProxy bP = new CmtProxy(new ConfigC(),new PropertyValueC());
		try {
			// The settings lookup's result is discarded, and a CmtException is printed and
			// swallowed, so this method declares no checked exceptions.
			bP.getTheProxySettingsForInternetAccess();
		} catch (CmtException e) {
			
			e.printStackTrace();
		}
		
		
	}

}
