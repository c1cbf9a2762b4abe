/*
 * Declares an empty class with no fields or methods.
 */
package br.com.welveZa.common.util;

public class DialogCmt {
}
