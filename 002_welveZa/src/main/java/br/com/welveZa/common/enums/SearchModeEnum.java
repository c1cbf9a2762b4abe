package br.com.welveZa.common.enums;

/**
 * The lowercase constants are matched case-sensitively by valueOf, so stored text must read
 * exactly "web", "collusion" or "collusionOneXAll".
 */
public enum SearchModeEnum {
	web,
	collusion, //All x All
	collusionOneXAll // One x All
}
