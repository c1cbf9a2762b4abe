package br.com.welveZa.common.dao;

import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.util.Crypto2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.Scanner;

/**
 * File helpers for reading, writing, copying and deleting files and directories, with optional
 * encryption through Crypto2.
 */
public class FileDAO {
	
	/**
	 * Returna o texto entre a tag Inicial e a final (Será desconsiderado as tag inicial e final no resultado).
	 * 
	 * @param text
	 * @param tagIni
	 * @param tagFim
	 * @return
	 */
	static String getTextFromTagIniToTagFim(String text, String tagIni, String tagFim) {
		// Tags match only a whole line that equals them exactly. If tagIni never appears, the
		// first loop reads all input and the result is "". If tagFim is missing, every line after
		// tagIni is returned.
		String textResult="";
		Scanner sc = new Scanner(text);
		Boolean sair=false;
		// Obtendo a Tag Inicial
		while(sc.hasNextLine() && !sair) {
			String line = sc.nextLine();
			if(line.equals(tagIni))
				sair=true;
		}
		// Obtendo as linha até a tag final
		sair=false;
		boolean primeiraLinha=true;
		// Lines are joined with System.lineSeparator(), with nothing after the last one, and
		// neither tag line is included.
		while(sc.hasNextLine() && !sair) {
			String line = sc.nextLine();
			if(line.equals(tagFim))
				sair=true;
			else {
				textResult = textResult + ( primeiraLinha?"":System.lineSeparator() ) + line;
				primeiraLinha=false;
			}
		}
		
		return textResult;
	}

	/**
	 * Retorna o conteudo de um File. Opcionalmente poderá descriptografar o texto
	 * 
	 * @param filename O caminho completo do arquivo a ser lido
	 * @param charsetName Caso receba o nome do charset, irá ler o valor do arquivo no 
	 * formato referido ao charset
	 * @param decifrar Se deve decifrar ou não o texto 
	 * @return O texto com o conteudo do arquivo
	 * @throws CmtExceptionIO Qualquer exeção ocorrida
	 */
	public String getContentFile(String filename, String charsetName, boolean decifrar) throws CmtExceptionIO {
		// Decryption runs on text already rejoined with System.lineSeparator(), so the input has
		// the platform's line breaks, not the file's.
		String text = getContentFile(filename, charsetName);
		if(decifrar)
			text = decryptText(text);
		return text;
	}
	
	/**
	 * Retorna o conteudo de um File
	 * 
	 * @param filename O caminho completo do arquivo a ser lido
	 * @param charsetName Caso receba o nome do charset, irá ler o valor do arquivo no 
	 * formato referido ao charset
	 * @return O texto com o conteudo do arquivo
	 * @throws CmtExceptionIO Qualquer exceção ocorrida
	 */
	public String getContentFile(String filename, String charsetName) throws CmtExceptionIO {
		// A null or empty filename returns null instead of throwing. A missing file throws
		// CmtExceptionIO.
		if(filename==null || filename.isEmpty())
			return null;
		
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(filename);
		} catch (FileNotFoundException e1) {
			throw new CmtExceptionIO(e1.getMessage());
		}
		
		// Estrutura para abertura do arquivo
		InputStreamReader streamReader=null;
		// A null or empty charset reads with the platform default charset.
		if(charsetName==null || charsetName.isEmpty())
			streamReader = new InputStreamReader(stream);
		else
			try {
				streamReader = new InputStreamReader(stream, charsetName);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				try {stream.close();} catch (IOException e) {}
				throw new CmtExceptionIO(e1.getMessage());
			}

		BufferedReader reader = new BufferedReader(streamReader);
		String line = null;

		// Obtendo o conteudo do Arquivo
		StringBuilder text = new StringBuilder();
		boolean primeiraLinha = true;
		try {
			while((line = reader.readLine()) != null) {
			    // A separator goes only between lines, so "a\nb\n" gives "a" + separator + "b" and
			    // the trailing line break is dropped. An empty file gives "".
			    if(!primeiraLinha)
			    	text.append(System.lineSeparator());
			    text.append(line);
			    primeiraLinha = false;
			}
		} catch (IOException e) {
			try {reader.close();} catch (IOException e2) {}
			throw new CmtExceptionIO(e.getMessage());
		}

		// Garantir que os objetos sejam limpos da mémória
		try {reader.close();} catch (IOException e) {}
		// Closing the BufferedReader already closes the wrapped reader and stream, so these later
		// closes only repeat it.
		try {streamReader.close();} catch (IOException e) {}
		try {stream.close();} catch (IOException e) {}

		return text.toString();
	}
	
	/**
	 * Retorna o conteudo de um File
	 * 
	 * @param filename O caminho completo do arquivo a ser lido
	 * @param charsetName Caso receba o nome do charset, irá ler o valor do arquivo no 
	 * formato referido ao charset
	 * @return O texto com o conteudo do arquivo
	 * @throws CmtExceptionIO Qualquer exceção ocorrida
	 */
	public String getContentFile(String filename, String charsetName, int stringLength) throws CmtExceptionIO {
		// Preparando a Entrada
		if(filename==null || filename.isEmpty() || stringLength<0)
			return null;

		// A negative stringLength returns null before the file is opened.
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(filename);
		} catch (FileNotFoundException e1) {
			throw new CmtExceptionIO(e1.getMessage());
		}

		// Estrutura para abertura do arquivo
		InputStreamReader streamReader=null;
		if(charsetName==null || charsetName.isEmpty())
			streamReader = new InputStreamReader(stream);
		else
			try {
				streamReader = new InputStreamReader(stream, charsetName);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				try {stream.close();} catch (IOException e) {}
				throw new CmtExceptionIO(e1.getMessage());
			}

		BufferedReader reader = new BufferedReader(streamReader);
		String text = "";

		// Obtendo o conteudo do Arquivo
		char[] textBlock = new char[stringLength];
		try {
			// Reads at most stringLength characters from the start of the file, in a single read
			// call.
			int lidos = reader.read(textBlock, 0, stringLength);
			text = text + new String(textBlock, 0, Math.max(lidos, 0));
		} catch (IOException e) {
			try {reader.close();} catch (IOException e2) {}
			throw new CmtExceptionIO(e.getMessage());
		}

		// Garantir que os objetos sejam limpos da mémória
		try {reader.close();} catch (IOException e) {}
		try {streamReader.close();} catch (IOException e) {}
		try {stream.close();} catch (IOException e) {}

		return text;
	}
	
	/**
	 * Reads the whole file as raw bytes in 4096-byte chunks, with no charset involved.
	 */
	private static ByteArrayOutputStream getContentFile(String filename) throws Exception {
		File file = new File(filename); 
        ByteArrayOutputStream baos = null;
        
        InputStream ios = null;

        try {
            byte[] buffer = new byte[4096];
            baos = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so callers can still read the
            // returned baos after this block.
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (ios != null) {
                    ios.close();
                }
            } catch (IOException e) {
            }
        }
        return baos;
	}
	
	/**
	 * Função responsável por salvar o conteúdo de uma string em um arquivo
	 * 
	 * @param text A string que terá o valor salvo no arquivo
	 * @param filename O caminho completo para o arquivo
	 * @param charset O formato que deverá ser utilizado ao salvar o arquivo
	 * @param cifrar Indica se o texto será cifrado
	 * @throws Exception Qualquer exceção ocorrida
	 */
	public void saveToFile(String text, String filename, String charset, boolean cifrar) throws Exception {
		// A null text or filename returns without writing. When cifrar is set, the encrypted text
		// is what gets written with the charset.
		if(filename==null || text==null)
			return;

		if(cifrar)
			text = encryptText(text);
		
		saveToFile(text, filename, charset);
	}
	
	/**
	 * Função responsável por salvar o conteúdo de uma string em um arquivo
	 * 
	 * @param baos A ByteArrayOutputStream que terá o valor salvo no arquivo
	 * @param filename O caminho completo para o arquivo
	 * @throws Exception Qualquer exceção ocorrida
	 */
	public void saveToFile(ByteArrayOutputStream baos, String filename) throws Exception {
		// Preparando a Saida
		if(filename==null || baos==null)
			return;

		// Criar diretórios, caso não exista
		createDirIfDontExistsFromFilename(filename);

		// FileOutputStream truncates an existing file, so the old content is replaced, not
		// appended to.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(filename));
			baos.writeTo(fos);
		} catch(IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			if(fos != null)
				fos.close();
		}
	}
	
	/**
	 * Função responsável por salvar o conteúdo de uma string em um arquivo
	 * 
	 * @param text A string que terá o valor salvo no arquivo
	 * @param filename O caminho completo para o arquivo
	 * @param charset O formato que deverá ser utilizado ao salvar o arquivo
	 * @throws Exception Qualquer exceção ocorrida
	 */
	public void saveToFile(String text, String filename, String charset) throws Exception {
		// Preparando a Saida
		if(filename==null || text==null)
			return;

		// Criar diretórios, caso não exista
		createDirIfDontExistsFromFilename(filename);

		BufferedWriter out = null;
		// A null or empty charset writes with the platform default charset. Any existing file is
		// overwritten.
		if(charset==null || charset.isEmpty())
			out = new BufferedWriter(new OutputStreamWriter(
			    new FileOutputStream(filename)));
		else
			out = new BufferedWriter(new OutputStreamWriter(
			    new FileOutputStream(filename), 
			    charset));

		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
	
	/**
	 * Acrescenta o texto ao final de um arquivo
	 * 
	 * @param text O texto a ser salvo
	 * @param fileName O nome do arquivo (caminho completo)
	 * @param charsetFile O charset desejado para o arquivo 
	 * (quando não informado será utilizado o default do sistema)
	 * @param cifrar Indica se o texto será cifrado
	 * @throws CmtExceptionIO Qualquer exceção ocorrida
	 */
	public void appendToFile(String text, String fileName, String charsetFile, boolean cifrar) throws CmtExceptionIO {
		// Null or empty text returns early, so the file is neither created nor touched.
		if(fileName==null || fileName.isEmpty() || text==null || text.isEmpty())
			return;

		// Each call encrypts only its own chunk. A file built from several appends holds
		// separately encrypted pieces, not one ciphertext.
		if(cifrar)
			text = encryptText(text);
		
		try {
			BufferedWriter out = null;
			// Only null selects the platform default here. An empty string goes to the charset
			// branch.
			if(charsetFile==null)
				out = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(fileName, true))); // true para escrever ao final
			else
				out = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(fileName, true), charsetFile)); // true para escrever ao final
	
			try {
				out.write(text);
			} finally {
				out.close();
			}
		} catch(Exception ex) {
			throw new CmtExceptionIO(ex.toString());
		}
	}
	
	/**
	 * Copia um arquivo e salva
	 * 
	 * @param sourceFileName Caminho absoluto do arquivo origem
	 * @param destFileName Caminho absoluto do arquivo destino
	 * @param replaceFileIfExists Se houver um arquivo de destino
	 * fará ou não o overwrite do arquivo (Caso false, o nome será
	 * incrementado. Ex: arquivo(1).dat)
	 * @throws CmtExceptionIO
	 * @Return Nada
	 */
	public void copyFile(String sourceFileName, String destFileName, boolean replaceFileIfExists) throws CmtExceptionIO {
		// The final destination name is settled before copying, so a false flag never overwrites
		// an existing file.
		destFileName = tratarReplaceFileIfExists(destFileName, replaceFileIfExists);
		
		// Copiando o arquivo
		copyFile(new File(sourceFileName), new File(destFileName));
	}
	
	/**
	 * Função privada que irá faser Incremento de FileName (arquivo(1), arquivo(2), arquivo(3), etc)
	 * 
	 * @param destFileName O valor do nome do arquivo desejado
	 * @param replaceFileIfExists Se deve ou não suportar o incremento do nome
	 * @return 
	 */
	private String tratarReplaceFileIfExists(String destFileName, boolean replaceFileIfExists) {
		// Example: if "dir\\rel.dat" exists, this tries "dir\\rel(1).dat", then "dir\\rel(2).dat",
		// and stops at the first name that does not exist.
		if(!replaceFileIfExists && fileExists(destFileName)) {
			// Aumentar o tamanho do nome do arquivo e verificar se existe
			int count = 1;
			String extension = "";
			String destFileNameWithoutExtension = destFileName;
			
			// Obter nome do arquivo e extensão
			int lastIndexOfDod = destFileName.lastIndexOf(".");
			if(lastIndexOfDod!=-1) {
				destFileNameWithoutExtension = destFileName.substring(0, lastIndexOfDod);
				extension = destFileName.substring(lastIndexOfDod);
			}
			
			String destFileNameAux;
			do {
				destFileNameAux = destFileNameWithoutExtension + "(" + count + ")" + extension;
				count++;
			} while(fileExists(destFileNameAux));
			destFileName = destFileNameAux;
		}
		return destFileName;
	}
	
	/**
	 * Cria uma cópia de um arquivo, alterando ou não o seu conteudo.</b> Ele irá alterar 
	 * o conteudo com a <code>Crypto2.encrypt</code> ou com a <code>Crypto2.decrypt</code>
	 * 
	 * @param sourceFileName Caminho absoluto do arquivo origem
	 * @param destFileName Caminho absoluto do arquivo destino
	 * @param sourceIsEncrypted Se o arquivo origem está criptografado ou não
	 * @param encryptDest Se o destino será criptografado ou não
	 * @param replaceFileIfExists Se houver um arquivo de destino
	 * fará ou não o overwrite do arquivo (Caso false, o nome será
	 * incrementado. Ex: arquivo(1).dat)
	 * @throws Exception Qualquer Exceção ocorrida
	 */
	public void copyBinaryFile(String sourceFileName, String destFileName, boolean sourceIsEncrypted, boolean encryptDest, boolean replaceFileIfExists) throws Exception {
		// Checar ambiente
		if(!fileExists(sourceFileName))
			throw new CmtExceptionIO("File do not exists: " + sourceFileName);
		// The source is checked first, so a missing source throws before any destination name is
		// chosen.
		destFileName = tratarReplaceFileIfExists(destFileName, replaceFileIfExists);
		
		// Copiar arquivo com o Stream
		ByteArrayOutputStream baos = getContentFile(sourceFileName);
		// Content changes only when the flags differ. When both are true, the ciphertext is copied
		// as is, not decrypted and re-encrypted.
		if(sourceIsEncrypted!=encryptDest) { 
			if(sourceIsEncrypted) {
				byte[] bytes = Crypto2.decrypt(baos.toByteArray());
				baos = new ByteArrayOutputStream();
				baos.write(bytes);
			}
			if(encryptDest) {
				byte[] bytes = Crypto2.encrypt(baos.toByteArray());
				baos = new ByteArrayOutputStream();
				baos.write(bytes);
			}
		}
		
		// Salvar arquivo
		saveToFile(baos, destFileName);
	}
	
	/**
	 * Faz a cópia de um arquivo para outro arquivo (ou mesmo re-escrevendo o arquivo antigo)
	 * 
	 * @param sourceFile O File origem
	 * @param destFile O futuro File com o conteúdo da cópia do arquivo original
	 * Ex: <code>destFile = new File(id+".png");</code> (Onde: <code>destFile.canREad()</code> deve retornar true)
	 * @return Nada
	 * @Throws CmtExceptionIO Gerada por não ser capaz de ler ou escrever nos arquivos de origem e destino
	 */
	public void copyFile(File sourceFile, File destFile) throws CmtExceptionIO {
		// A null file on either side returns silently, with no exception.
		if(sourceFile==null || destFile==null)
			return;
		
		// Checar ambiente
		if(!destFile.exists())
			try {
				// The destination is created ahead of the copy when absent. FileOutputStream below
				// then truncates it, so existing content is overwritten.
				destFile.createNewFile();
			} catch (IOException e) {
				throw new CmtExceptionIO(e.getMessage());
			}
	 
		FileChannel source = null;
		FileChannel destination = null;
	 
		try {
			try {
				source = new FileInputStream(sourceFile).getChannel();
			} catch(FileNotFoundException e) {
				throw new CmtExceptionIO(e.getMessage());
			}
			
			long count = 0;
			long size;
			try {
				destination = new FileOutputStream(destFile).getChannel();
			} catch(FileNotFoundException e) {
				throw new CmtExceptionIO(e.getMessage());
			}
			try {
				size = source.size();
			} catch (IOException e) {
				throw new CmtExceptionIO(e.getMessage());
			}              
			// transferFrom may move fewer bytes than asked, so each result is added to count until
			// count reaches size. For an empty source, size is 0 and the loop ends after one call
			// that returns 0.
			try {
				while((count += destination.transferFrom(source, count, size-count))<size);
			} catch (IOException e) {
				throw new CmtExceptionIO(e.getMessage());
			}
		} finally {
			// Each channel is closed in its own try, so a failure closing one still lets the other
			// close.
			if(source != null)
				try {
					source.close();
				} catch (IOException e) {}
			
			if(destination != null)
				try {
					destination.close();
				} catch (IOException e) {}
		} //try
	}	//copyFile
	
	/**
	 * Deletar fisicamente um arquivo ou diretório
	 * 
	 * @param filename O caminho completo do arquivo ou diretório a excluir
	 * @return Nada
	 * @throws CmtExceptionIO
	 */
	public void deleteFile(String filename) throws CmtExceptionIO {
		// A null or empty name is ignored. Otherwise the checks run in this order: the path
		// exists, it is writable, a directory is empty, and only then is it deleted.
		if(filename==null || filename.isEmpty())
			return;
		
		File file = new File(filename);
		
		if(!file.exists()) {
            throw new CmtExceptionIO("Delete: no such file or directory: "
                                        + filename);
		}

		if(!file.canWrite()) {
			throw new CmtExceptionIO("Delete: write protected: "
                                          + filename);
		}

		// Attempt to delete it
		if(file.isDirectory()) {
			// Only empty directories are deleted here. deleteDirectoryAndContent removes whole
			// trees.
			String files[] = file.list();
			if(files.length > 0) {
				throw new CmtExceptionIO("Delete: directory not empty: "
                                              + filename);
			}
		}

		boolean success = file.delete();

		if(!success) {
			throw new CmtExceptionIO("Delete: deletion failed");
		}
	}
	
	/**
	 * Checa a Existencia de um arquivo ou diretório
	 * 
	 * @param filename O caminho completo do arquivo ou diretório
	 * @return <code>true</code>
	 * 		O arquivo existe, 
	 * 		caso contrário retornar <code>false</code>.
	 */
	public boolean fileExists(String filename) {
		// Directories count as existing too. isFile checks for a regular file.
		if(filename==null || filename.isEmpty())
			return false;
		File file = new File(filename);
		return file.exists();
	}
	
	/**
	 * Checa se é um arquivo 
	 * 
	 * @param filename O caminho completo do arquivo 
	 * @return <code>true</code>
	 * 		O recurso já existe e é um arquivo. Caso não,
	 * 		retornar <code>false</code>.
	 */
	public boolean isFile(String filename) {
		if(filename==null || filename.isEmpty())
			return false;
		File file = new File(filename);
		return file.isFile();
	}
	
	/**
	 * Identifica se existe o diretório do arquivo de destino e, caso não exista, o cria 
	 * 
	 * @param filename O caminho completo do arquivo.
	 */
	private void createDirIfDontExistsFromFilename(String filename) {
		// The folder is everything before the last separator, e.g. "C:\\data\\out.txt" gives
		// "C:\\data". A bare file name has no folder to create.
		int lastSeparator = filename.lastIndexOf(File.separator);
		if (lastSeparator < 0)
			return;
		String folder = filename.substring(0, lastSeparator);
		if(!fileExists(folder))
			createDir(folder);
	}
	
	/**
	 * Função responsável por criar um diretório
	 * 
	 * @param string O nome do diretório
	 */
	public void createDir(String string) {
		File file = new File(string);
		// mkdirs also creates any missing parent directories.
		file.mkdirs();
		file.setWritable(true);
	}

	/**
	 * Deleta o diretório e todos os seus arquivos e subdiretórios
	 * 
	 * @param directory O nome do diretório a ser deletado
	 * @throws CmtExceptionIO
	 */
	public void deleteDirectoryAndContent(String directory) throws CmtExceptionIO {
		// Children are removed before their directory. Errors are swallowed, so one failure does
		// not stop the rest of the walk.
		if(directory==null || directory.isEmpty())
			return;
		File diretorio = new File(directory);
		File[] fList = diretorio.listFiles();
		if(fList==null)
			return;
		for(File fList1 : fList) {
			String fileName = fList1.getName();
			// Child paths are joined with "/" whatever separator the given directory uses.
			String path = directory + "/" + fileName;

			if(new File(path).isDirectory()) {
				deleteDirectoryAndContent(path);
			}
			try {deleteFile(path);} catch(Exception ex) {}
	 	}
		try {deleteFile(directory);} catch(Exception ex) {}
	}
	
	/**
	 * Checa se o diretório existe e é um diretório válido
	 * 
	 * @param directory Caminho do diretório raiz
	 * @return true caso seja um diretório válido
	 */
	public boolean isDirectory(String directory) {
		// A null or empty path is false, and the check short-circuits before a File is built.
		boolean ans = directory!=null && !directory.isEmpty();
		ans = ans && new File(directory).isDirectory();
		return ans;
	}
		
	/**
	 * Copia um diretório com seu conteúdo para outro diretório
	 * 
	 * @param sourceDir Diretório cópia origem
	 * @param destDirName Diretório destino
	 * @throws CmtExceptionIO
	 */
	public void copyDirectory(String sourceDir, String destDirName) throws CmtExceptionIO {
		if(sourceDir==null || sourceDir.isEmpty() || destDirName==null || destDirName.isEmpty())
			return;
		copyDirectory(new File(sourceDir), new File(destDirName));
	}
	
	/**
	 * Copia um diretório com seu conteúdo para outro diretório
	 * 
	 * @param srcDir Diretório cópia origem
	 * @param dstDir Diretório destino
	 * @throws CmtExceptionIO
	 */
	public void copyDirectory(File srcDir, File dstDir) throws CmtExceptionIO {
		if(srcDir==null || dstDir==null)
			return;
		// Directories recurse child by child. Anything else is copied with copyFile, which
		// overwrites an existing target.
		if (srcDir.isDirectory()) {
    		if (!dstDir.exists()) {
    			// mkdir creates only the last level, so at the top call the parent of dstDir must
    			// already exist.
    			dstDir.mkdir();
    		}
    		String[] children = srcDir.list();
    		for (String children1 : children) {
    			copyDirectory(new File(srcDir, children1), new File(dstDir, children1));
    		}
    	} else
    		copyFile(srcDir, dstDir);
    }
	
	/**
	 * Substitui textos específicos em todo um arquivo
	 * A substituição é feita pelo texto literal recebido em <b>regex</b>.
	 * 
	 * @param filename Arquivo a ser alterado
	 * @param regex O texto a ser substituído
	 * @param replacement O conteúdo de substituição
	 * @param charset O formato/charset desejado para o arquivo
	 * @throws Exception Qualquer exceção ocorrida
	 */
	public void replaceText(String filename, String regex, String replacement, String charset) throws Exception {
		if(filename == null || filename.isEmpty() || regex == null || replacement == null)
			return;
		String text = getContentFile(filename, charset);
		// String.replace matches regex literally, so regular-expression characters in it have no
		// special meaning.
		text = text.replace(regex, replacement);
		saveToFile(text, filename, charset);
	}
	
	/**
	 * Esta função irá fazer a troca das barras <code>(/)</code> pelo separador de diretórios do windows
	 * <code>(\)</code>
	 * 
	 * @param path O caminho do arquivo para ser formatado
	 * @return
	 */
	public String replaceBarsInPath(String path) {
		if(path==null)
			return null;
		
		// Slashes become backslashes, then a doubled backslash becomes one, e.g. "a//b" gives
		// "a\\b".
		return path.replace("/", "\\").replace("\\", "\\").replace("\\\\", "\\");
	}
	
	/**
	 * Verifica se há permissão de escrita em um diretório
	 * 
	 * @param dir O caminho do diretório
	 * @return
	 */
	public boolean canWriteInDirectory(String dir) {
		boolean ans=false;
		File f = new File(dir);
		int cont=0;
		// The probe file takes the first name "htmlsfnse" + n, counting n from 1, that does not
		// exist yet, so no existing file is overwritten.
		String filename=dir+"/htmlsfnse";
		if(f.isDirectory()) {
			do {
				cont++;
			} while(fileExists(filename+cont));
			filename = filename + cont;
            try {
				saveToFile("test",filename,null);
				ans=fileExists(filename);
				// The probe is deleted after the check. Any exception while writing or deleting
				// leaves the answer as it was, false if the write itself failed.
				deleteFile(filename);
			} catch (Exception e) {
			}
		}
		return ans;
	}
	
	/**
	 * Função para obter o tamanho de um arquivo
	 * 
	 * @param pathName Caminho do arquivo
	 * @return
	 */
	public Long getFileSize(String pathName) {
		if(pathName==null)
			return null;
		File f = new File(pathName);
		// File.length() returns 0 for a path that does not exist, so 0 does not prove the file
		// exists.
		return f.length();
	}
	
	/**
	 * Obter, de um diretório, o espaço ocupado/alocado pelo seu conteúdo (Em bytes).
	 * 
	 * @param dir O Diretório
	 * @return O tamanho em bytes de todo o conteudo de um diretório (incluindo seus sub-diretórios)
	 */
	public static long getFolderSize(File dir) {
	    // Only regular files add their length. Directories count just through what they contain.
	    long ret = 0;
	    File[] files = dir.listFiles();
	    if(files == null) return ret;
	    for(File f : files) {
	        if (f.isDirectory()) 
	        	ret += getFolderSize(f);
	        else 
	        	ret += f.length(); 
	    }
	    return ret;
	}
	
	/**
	 * Without a dot lastIndexOf is -1, so the whole name is returned lowercased. Examples:
	 * "README" gives "readme", "a.tar.GZ" gives "gz", "dir.v2/file" gives "v2/file".
	 */
	public static String getFileExtension(String filename){
        if(filename==null) return null;

        int index = filename.lastIndexOf('.');
        String ext = filename.substring(index + 1).toLowerCase();
        
        return ext;
	}
	
	/**
	 * Criptografa a informação passado em string
	 * 
	 * @param text - A string que terá o valor criptografado
	 * @return Um texto em cifrado em {@code String}
	 * @throws CmtExceptionIO - caso haja algum erro em cifrar o texto.
	 */
	private String encryptText(String text) throws CmtExceptionIO {
		// Any failure from Crypto2 is rethrown as CmtExceptionIO, keeping only the message.
		try {
			text = Crypto2.encrypt(text);
		} catch (Exception e) {
			throw new CmtExceptionIO(e.getMessage());
		}
		return text;
	}
	
	/**
	 * Descriptografa a informação passado em string
	 * 
	 * @param text - A string que terá o valor descriptografado
	 * @return Um texto decifrado em {@code String}
	 * @throws CmtExceptionIO caso haja algum erro em decifrar o texto.
	 */
	private String decryptText(String text) throws CmtExceptionIO {
		try {
			text = Crypto2.decrypt(text);
		} catch (Exception e) {
			throw new CmtExceptionIO(e.getMessage());
		}
		return text;
	}
	
	/**
	 * Lê todo o conteúdo de um InputStream como texto, linha a linha
	 * 
	 * @param in O InputStream a ser lido (será fechado ao final)
	 * @return O texto lido
	 * @throws IOException Erro na leitura
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		StringBuilder strIn = new StringBuilder();
		// Reads with the platform default charset. Lines are joined with System.lineSeparator(),
		// with no trailing break.
		BufferedReader input = new BufferedReader(new InputStreamReader(in));

		String line;
		boolean primeiraLinha = true;
		while((line = input.readLine()) != null) {
		    if(!primeiraLinha)
		    	strIn.append(System.lineSeparator());
		    strIn.append(line);
		    primeiraLinha = false;
		}
		// Closing the reader also closes the given InputStream.
		input.close();
		
		return strIn.toString();
	}
}
