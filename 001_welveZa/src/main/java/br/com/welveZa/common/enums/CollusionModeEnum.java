/*
 * Three modes whose toString values are the strings "1", "2" and "3" in declaration order.
 */
package br.com.welveZa.common.enums;

public enum CollusionModeEnum {
               EXTRACAO { public String toString() { return "1";  } },
               UMCONTRATODOS { public String toString() { return "2";  } },
               TODOSCONTRATODOS { public String toString() { return "3";  } };

   
}
