/*
 * Declares an empty public class with no members.
 */
package br.com.welveZa.fileConverter;

public class HtmlToPdfParser {
  
}
