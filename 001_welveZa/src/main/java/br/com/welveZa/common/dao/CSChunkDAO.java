/*
 * Reads and writes chunk data on disk: vocabulary files become CSChunk lists, web search result
 * files become HTML plus engine data on the chunk, and chunk lists become a text report.
 * Vocabulary files alternate a frequency line and a term line. Result files begin with a "chunk="
 * line and an "engine=" line before the HTML. constructChunkResultPath sets the file name that
 * getResultFromWebSearch reads back, and the static methods share no state.
 */
package br.com.welveZa.common.dao;

import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.vo.CSChunk;
import br.com.welveZa.common.vo.ConfigC;

import java.util.ArrayList;

/**
 * Classe responsável por obter e salvar um chunk no formato File em Chunk.
 * Também possui as operações para criar um Chunk Result.
 */
public class CSChunkDAO {

        /**
         * Obtem Chunks a partir da informação do arquivo de vocabulário.
         */
        public static ArrayList<CSChunk> getChunksFromFileVocabulary(String filename, boolean cifrar) throws CmtExceptionIO {
            ArrayList<CSChunk> chunks = new ArrayList<CSChunk>();

            String text = new FileDAO().getContentFile(filename, ConfigC.getCharset(), cifrar);
            // String.split drops trailing empty strings, so blank lines at the end do not count
            // toward the pairs. The split uses the platform separator, so a file with other line
            // endings comes back as one piece.
            String[] pieces = text.split(System.lineSeparator());

            // Lines come in pairs, frequency then term: "3","casa","1","rua" gives chunks (casa,3)
            // and (rua,1). An odd count means an incomplete pair.
            if( pieces.length % 2 != 0 ) {
                throw new CmtExceptionIO("Inconsistency in the number of vocabulary lines. Size: "+pieces.length);
            }

            int frequency;
            for(int i=0; i < pieces.length; i+=2 ) {
                try {
                    frequency = Integer.parseInt(pieces[i]);
                }
                catch(Exception e) {
                    // The error names both lines of the failing pair to locate it in the file.
                    throw new CmtExceptionIO("Could not read the frequency of the term in getChunksFromFileVocabulary. "+pieces[i]+": "+pieces[i+1]);
                }
                CSChunk chunk = new CSChunk(pieces[i+1], frequency);
                chunks.add(chunk);
            }

            return chunks;
        }

        /**
         * Ler o html de um chunk.
         * Obs.: Ao fazer isso, atualiza o engine e os engines tentados do chunk passado.
         */
        public static String getResultFromWebSearch(CSChunk chunk, String dirWebSearch) throws CmtExceptionIO {
            FileDAO fileDAO = new FileDAO();

            String chunkResultPath = constructChunkResultPath(chunk, dirWebSearch);
            String text = fileDAO.getContentFile(chunkResultPath, ConfigC.getCharsetToWebSearchJar(), ConfigC.getCripF());
            String[] lines = text.split(System.lineSeparator());

            String[] pieces;
            String line;
            for (int i=0;i < lines.length; i++ ) {
                int countLine = i +1 ;

                // Only the first two lines are headers; the loop stops after them and leaves the
                // rest as HTML.
                if(countLine > 2) {
                    break;
                }

                line = lines[i];
                // Splits at every "=", so a header value containing "=" gives more than two pieces
                // and fails the checks below.
                pieces = line.split("=");

                if( countLine == 1 ) { // Verifica se esta linha realmente contem o chunk esperado
                    if( pieces.length != 2 || ! pieces[0].equals("chunk") || pieces[1].isEmpty()) {
                        throw new CmtExceptionIO("It was not possible to read the result in getResultFromWebSearch. Line "+countLine+": "+line);
                    }
                    else if( ! chunk.getValue().equals(pieces[1]) ) {
                        throw new CmtExceptionIO("It was not possible to read the result in getResultFromWebSearch. Chunk read ("+pieces[1]+") different from the provided chunk: "+chunk.getValue());
                    }
                }
                else if( countLine == 2 ) { // Verifica se esta linha possui o engine, ou deixa vazia
                    // "engine=" with nothing after it splits into one piece, so an empty engine is
                    // accepted and the chunk's engine and tried list stay unchanged.
                    if( pieces.length < 1 || pieces.length > 2 || ! pieces[0].equals("engine") ) {
                        throw new CmtExceptionIO("It was not possible to read the result in getResultFromWebSearch. Line "+countLine+": "+line);
                    }

                    if(pieces.length == 2) {
                        chunk.setEngine(pieces[1]);

                        chunk.addEnginesTried(pieces[1]);
                    }
                }

                // Header lines are blanked rather than removed, so the joined HTML starts with two
                // line separators.
                lines[i] = "";
            }

            String html = String.join(System.lineSeparator(), lines);

            return html;
        }

        /**
         * Contrói o caminho padrão (path) de um arquivo resultado do chunk proveniente de uma busca web.
         */
        public static String constructChunkResultPath(CSChunk chunk, String dirWebSearch) {
            // Example: sequence 7 and directory "C:\tmp" give "C:\tmp\chunk_7.result".
            return dirWebSearch+"\\chunk_" +chunk.getSequence()+".result";
        }

        public static void chunksReportToFile(ArrayList<CSChunk> chunks, String filename, boolean cifrar) throws Exception {
            FileDAO fileDAO = new FileDAO();

            String textLog = chunksToReport(chunks);

            fileDAO.saveToFile(textLog, filename, ConfigC.getEncoding(), cifrar);
        }

        public static String chunksToReport(ArrayList<CSChunk> chunks) {

            // An empty list yields an empty string; only a null list yields null.
            if(chunks == null){
                return null;
            }

            String text="";
            for( CSChunk chunk : chunks ) {
                // For each chunk: value, a tab, then the engine with the URL candidates appended
                // directly after it, followed by a blank line.
                text += chunk.getValue()+"\t"+chunk.getEngine()+chunk.getUrlCandidates()+System.lineSeparator()+System.lineSeparator();
            }

            return text;
        }
}
