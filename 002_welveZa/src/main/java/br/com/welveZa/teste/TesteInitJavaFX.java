package br.com.welveZa.teste;

/**
 * Joga a execução para <code>JavaFXTestGetCode2</code>.
 *
 */
public class TesteInitJavaFX {

	public static void main(String[] args) {
		
		new JavaFXTestGetCode2();
		// Passes args unchanged to JavaFXTestGetCode2.main.
		JavaFXTestGetCode2.main(args);
		
	}
	
}
