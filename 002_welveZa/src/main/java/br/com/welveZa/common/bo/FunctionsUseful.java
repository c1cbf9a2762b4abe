/*
 * Static helpers for parsing numbers with a fallback, the working directory path, recoding strings
 * between UTF-8 and windows-1252 byte readings, and formatting seconds as a clock string.
 */
package br.com.welveZa.common.bo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FunctionsUseful {

	public static int getParseIntOrSpecificNumber(String string, int specificNumber){
		int num;
		// Any failure, such as null, "12a" or a value beyond int range, yields the fallback.
		try{
			num = Integer.parseInt(string);
		} catch (Exception e){
			num = specificNumber;
		}
		return num;
	}

	public static double getParseDoubleOrSpecificNumber(String string, double specificNumber){
		double num;
		try{
			num = Double.parseDouble(string);
		} catch (Exception e){
			num = specificNumber;
		}
		return num;
	}

	public static int ParseIntOrZero(String string){
		return getParseIntOrSpecificNumber(string, 0);
	}

   	public static String getProgramDir() throws IOException {
		String directoryOfTheProgram = null;
		// The local is always null here, so the result is always the canonical working directory
		// plus a backslash.
		if (directoryOfTheProgram == null || directoryOfTheProgram.equals("")) {
			// Usa o diretório de trabalho atual
			File dir = new File(".");
			directoryOfTheProgram = dir.getCanonicalPath() + "\\";
		}
		return directoryOfTheProgram;
	}

	public static String convertStringUtf8ToWindows1225(String inUtf8) throws UnsupportedEncodingException {
		if (inUtf8 == null) {
			return null;
		}

		// Reads the UTF-8 bytes as windows-1252, so "é" becomes "Ã©"; the method below reverses
		// this.
		byte bytes[] = inUtf8.getBytes("UTF-8");
		return new String(bytes, "windows-1252");
	}

	public static String convertStringWindows1225ToUtf8(String inWindows1225) throws UnsupportedEncodingException {
		if (inWindows1225 == null) {
			return null;
		}

		byte bytes[] = inWindows1225.getBytes("windows-1252");
		return new String(bytes, "UTF-8");
	}

	public static String secondsToTimeFormat(double segundos) {
		// Fractions are truncated: 3725.9 gives 5 seconds and 62 minutes, so 2 minutes and 1 hour,
		// "01:02:05"; below one hour only "mm:ss" is shown.
		int segundo = (int) (segundos % 60);
		int minutos = (int) (segundos / 60);
		int minuto = minutos % 60;
		int hora = minutos / 60;
		String hms;

		// armazena apenas o texto a ser exibido no servico
		if (hora > 0) {
			hms = String.format("%02d:%02d:%02d", hora, minuto, segundo);
		} else {
			hms = String.format("%02d:%02d", minuto, segundo);
		}

		return hms;
	}
}
