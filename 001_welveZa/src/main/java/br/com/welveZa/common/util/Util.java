package br.com.welveZa.common.util;

import br.com.welveZa.common.vo.ConfigC;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.mozilla.universalchardet.UniversalDetector;

public class Util {

	/**
	 * Detecta o charset do arquivo com o juniversalchardet. Quando nada é detectado, retorna o encoding
	 * padrão do programa.
	 */
	public static String detectEncoding(File file) throws IOException {
		UniversalDetector detector = new UniversalDetector(null);
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0 && !detector.isDone()) {
				detector.handleData(buffer, 0, read);
			}
		}
		detector.dataEnd();
		String encoding = detector.getDetectedCharset();
		return encoding != null ? encoding : ConfigC.getEncoding();
	}

	/**
	 * Faz o campo aceitar apenas números inteiros entre min e max: o texto digitado é trocado pelo valor
	 * de matchesOnlyInt.
	 */
	public static void addListenerToAccepetOnlyInt(TextField textField, int min, int max, Stage stage) {
		textField.textProperty().addListener((observable, oldValue, newValue) -> {
			String valueOnlyInt = matchesOnlyInt(newValue, min, max);
			if (!valueOnlyInt.equals(newValue)) {
				textField.setText(valueOnlyInt);
			}
		});
	}

	/**
	 * Mantém só os dígitos de value e limita o número a [min, max] (max null: sem limite superior). Sem
	 * dígitos, retorna "" (o campo pode ficar vazio enquanto se digita). Ex.: "12a" com 0..10 dá "10".
	 */
	public static String matchesOnlyInt(String value, int min, Integer max) {
		String digits = value == null ? "" : value.replaceAll("[^0-9]", "");
		if (digits.isEmpty()) {
			return "";
		}
		int number;
		try {
			number = Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			number = Integer.MAX_VALUE;
		}
		if (number < min) {
			number = min;
		}
		if (max != null && number > max) {
			number = max;
		}
		return "" + number;
	}
}
