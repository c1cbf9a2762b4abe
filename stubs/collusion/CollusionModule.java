// Stand-in for the outside collusion module (not in the repository), the executable at the setting CSCollusionPath,
// written from its callers: ManagerCollusion (configCollusion.txt, the pair report "key: value" lines, log.log only
// on failure), CSChunkDAO.getChunksFromFileVocabulary (<code>.voc: a frequency line, then its term line) and
// CreatorDisplay2/WordBO (the pair's common chunks <c1>-<c2>.voc, terms lower-case, words joined by one space).
// Words are read as PreProc reads them: runs of the search-language file's [start alphabet] characters (tested in
// lower case), stop words dropped when removeStopWords; removeNumbers drops words made only of digits, lowerCase
// compares in lower case. A chunk is gramsSize words in a row.
// Similarity (a fraction, the program shows it times 100): the overlap coefficient, the distinct chunks the two
// files share over the distinct chunks of the file with fewer of them (0 when either has none).
// Modes: 1 the chunks of file1 into dirVocabularies/<code>.voc; 2 file1 against each other file; 3 every pair.
// Run: java -cp <classes> collusion.CollusionModule <configCollusion.txt> (collusion.sh next to this file).
package collusion;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CollusionModule {

	private final Map<String, String> config = new HashMap<String, String>();
	private final List<String> files = new ArrayList<String>();
	private Charset charset;
	private String alphabet = "";
	private final HashSet<String> stopWords = new HashSet<String>();

	public static void main(String[] args) {
		CollusionModule module = new CollusionModule();
		try {
			module.run(new File(args[0]));
		} catch (Exception e) {
			module.saveLog(e.toString());
		}
	}

	private void run(File configFile) throws Exception {
		for (String line : Files.readAllLines(configFile.toPath(), Charset.forName("UTF-8"))) {
			int index = line.indexOf('=');
			if (index < 0) continue;
			String key = line.substring(0, index).trim();
			if (key.matches("file\\d+")) files.add(line.substring(index + 1).trim());
			else config.put(key, line.substring(index + 1).trim());
		}
		charset = Charset.forName(config.getOrDefault("charset", "UTF-8"));
		readLanguageFile(config.get("languageFileName"));
		int gramsSize = Integer.parseInt(config.get("gramsSize"));
		String mode = config.get("collusionMode");
		if (gramsSize < 1 || files.isEmpty()) throw new Exception("gramsSize < 1 or no file1");

		List<TreeMap<String, Integer>> chunks = new ArrayList<TreeMap<String, Integer>>();
		for (String file : files) chunks.add(chunks(new String(Files.readAllBytes(new File(file).toPath()), charset), gramsSize));

		if (mode.equals("1")) {
			saveVoc(chunks.get(0), config.get("dirVocabularies") + code(files.get(0)) + ".voc");
		} else if (mode.equals("2") || mode.equals("3")) {
			int lastFile1 = mode.equals("2") ? 1 : files.size() - 1;
			for (int i = 0; i < lastFile1; i++)
				for (int j = i + 1; j < files.size(); j++) comparePair(i, j, chunks.get(i), chunks.get(j));
		} else {
			throw new Exception("collusionMode unknown: " + mode);
		}
	}

	/** Lê o alfabeto e as stop words do arquivo de linguagem, como o PropertyValueDAO.getPropertyFromTag. */
	private void readLanguageFile(String languageFileName) throws Exception {
		String section = "";
		for (String line : Files.readAllLines(new File(languageFileName).toPath(), charset)) {
			if (line.startsWith("[start alphabet]")) section = "alphabet";
			else if (line.startsWith("[start stopWords]")) section = "stopWords";
			else if (line.startsWith("[stop alphabet]") || line.startsWith("[stop stopWords]")) section = "";
			else if (section.equals("alphabet")) alphabet += line;
			else if (section.equals("stopWords")) stopWords.add(line);
		}
		if (alphabet.isEmpty()) throw new Exception("The alphabet was not found in " + languageFileName);
	}

	/** Os chunks (gramsSize palavras seguidas, separadas por um espaço) do texto e suas frequências. */
	private TreeMap<String, Integer> chunks(String text, int gramsSize) {
		boolean lowerCase = config.get("lowerCase").equals("true");
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		for (int i = 0; i <= text.length(); i++) {
			String character = i < text.length() ? text.substring(i, i + 1) : " ";
			if (alphabet.contains(character.toLowerCase())) {
				word.append(character);
				continue;
			}
			String w = word.toString();
			word.setLength(0);
			if (w.isEmpty()) continue;
			if (config.get("removeStopWords").equals("true") && stopWords.contains(w.toLowerCase())) continue;
			if (config.get("removeNumbers").equals("true") && w.matches("\\d+")) continue;
			words.add(lowerCase ? w.toLowerCase() : w);
		}
		TreeMap<String, Integer> chunks = new TreeMap<String, Integer>();
		for (int i = 0; i + gramsSize <= words.size(); i++)
			chunks.merge(String.join(" ", words.subList(i, i + gramsSize)), 1, Integer::sum);
		return chunks;
	}

	private void comparePair(int i, int j, TreeMap<String, Integer> chunks1, TreeMap<String, Integer> chunks2) throws Exception {
		// The .voc keys are lower case, as WordBO looks them up.
		TreeMap<String, Integer> common = new TreeMap<String, Integer>();
		int commonChunks = 0;
		for (Map.Entry<String, Integer> chunk : chunks1.entrySet()) {
			if (!chunks2.containsKey(chunk.getKey())) continue;
			commonChunks++;
			common.merge(chunk.getKey().toLowerCase(), Math.min(chunk.getValue(), chunks2.get(chunk.getKey())), Integer::sum);
		}
		int smaller = Math.min(chunks1.size(), chunks2.size());
		double similarity = smaller == 0 ? 0 : (double) commonChunks / smaller;
		String code1 = code(files.get(i)), code2 = code(files.get(j));
		save("file1: " + new File(files.get(i)).getName() + "\nfile2: " + new File(files.get(j)).getName()
				+ "\nchunksInDoc1: " + chunks1.size() + "\nchunksInDoc2: " + chunks2.size()
				+ "\ncommonChunks: " + commonChunks + "\nsimilarity: " + similarity + "\n",
				config.get("dirReports") + File.separator + code1 + ".txt." + code2 + ".txt");
		saveVoc(common, config.get("dirVocabularies") + code1 + "-" + code2 + ".voc");
	}

	/** Uma linha com a frequência e a seguinte com o termo; os mais frequentes primeiro. */
	private void saveVoc(TreeMap<String, Integer> chunks, String fileName) throws Exception {
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(chunks.entrySet());
		entries.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Integer> entry : entries)
			text.append(text.length() == 0 ? "" : System.lineSeparator()).append(entry.getValue()).append(System.lineSeparator()).append(entry.getKey());
		save(text.toString(), fileName);
	}

	private void save(String text, String fileName) throws Exception {
		Files.write(new File(fileName).toPath(), text.getBytes(charset));
	}

	/** O codinome do arquivo: o nome sem a extensão. */
	private static String code(String file) {
		String name = new File(file).getName();
		return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
	}

	private void saveLog(String message) {
		try {
			save(message, config.getOrDefault("saveLogIn", ".") + File.separator + "log.log");
		} catch (Exception e) {
			System.err.println(message);
		}
	}
}
