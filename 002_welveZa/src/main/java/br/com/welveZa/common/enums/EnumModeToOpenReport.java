/*
 * Report opening modes whose toString returns a one-letter code, W or L.
 */
package br.com.welveZa.common.enums;

public enum EnumModeToOpenReport {
	CSSCHOLAR {
		public String toString() { 
			return "W";
		}
	},	
	LOCAL {
		public String toString() {
			return "L";
		}
	}	
}
