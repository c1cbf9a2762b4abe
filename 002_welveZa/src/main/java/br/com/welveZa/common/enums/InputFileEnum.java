/*
 * Two input-file kinds, FILE and LINK, with no added behavior.
 */
package br.com.welveZa.common.enums;

public enum InputFileEnum {
	FILE,
	LINK;
}
