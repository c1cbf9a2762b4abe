package br.com.welveZa.common.util;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Informações da máquina usadas no código da máquina. Uma informação que este sistema não dá (ou que
 * não pode ser lida) é "".
 */
public class ComputerInfo {

	private static ComputerInfo instance;

	public static ComputerInfo getIntance() {
		if (instance == null) {
			instance = new ComputerInfo();
		}
		return instance;
	}

	public String getHostName() throws Exception {
		return InetAddress.getLocalHost().getHostName();
	}

	public String getCpuSerial() {
		return "";
	}

	public String getHdSerial() {
		return "";
	}

	public static String getCpuSerialArrumado() {
		return "";
	}

	public static String getHdSerialArrumado() {
		return "";
	}

	public static String getUUID() {
		return readDmi("product_uuid");
	}

	public static String getMotherboardSerial() {
		return readDmi("board_serial");
	}

	public static String getHardDriveSerial() {
		return "";
	}

	private static String readDmi(String name) {
		try {
			return new String(Files.readAllBytes(Paths.get("/sys/class/dmi/id/" + name)), "UTF-8").trim();
		} catch (Exception e) {
			return "";
		}
	}
}
