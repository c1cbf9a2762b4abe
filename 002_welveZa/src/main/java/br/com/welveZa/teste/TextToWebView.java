/*
 * Builds a list of TermFrequency test items from one fixed paragraph of text. getLisTest runs
 * populateList three times on the same list. Each pass splits the paragraph into words and cuts
 * them front to back into consecutive runs of two to nine words at random lengths. Each run goes
 * into a new PropertyValueC with the value "1", wrapped in a TermFrequency. Each pass uses its own
 * unseeded Random, so the list holds three independent segmentations of the same text, and its
 * length varies between runs.
 */
package br.com.welveZa.teste;

import br.com.welveZa.common.vo.PropertyValueC;
import br.com.welveZa.common.vo.TermFrequency;

import java.util.LinkedList;
import java.util.Random;

public class TextToWebView {
	
	/**
	 * Each pass appends rather than clears, so the result is the three passes concatenated in
	 * order, and repeated chunks are kept.
	 */
	private LinkedList<TermFrequency> getLisTest(){
		
		LinkedList<TermFrequency> termsToTest = new LinkedList<TermFrequency>();
		
		populateList(termsToTest);
		populateList(termsToTest);
		populateList(termsToTest);
		
		return termsToTest;
		
	}

	private void populateList(LinkedList<TermFrequency> termsToTest) {
		
		int size;
		
		// split(" ") yields one element per single-space gap, and index walks these words forward
		// only, so runs within one pass never overlap.
		String chunks[] = getText().split(" ");
		
		int index = 0;
		
		// A fresh unseeded Random per call, so each pass generally draws different sizes and stops
		// at a different point.
		Random r = new Random();
		
		while (true){
			
			PropertyValueC voc;
			
			String chunk = "";
			// nextInt(8) gives 0 to 7, so size is 2 to 9 words.
			size = 2 + r.nextInt(8);
			
			// This is the only exit from the loop: when fewer words remain than the drawn size,
			// the pass stops and those trailing words are dropped. For example, with 5 words left
			// and size 7 the loop ends, and those 5 words appear in no chunk of this pass. This
			// check also keeps chunks[index++] within bounds.
			if (size > chunks.length-index)
				break;
			
			while(size>0){
				
				// Words are joined with one space and none before the first. Starting at index 0
				// with size 2, the chunk becomes "Manual de" and index moves to 2.
				chunk = chunk + (chunk.isEmpty()?"":" ")+chunks[index++];
				
				size--;
			}
			
			// A new PropertyValueC for each chunk, so no two terms share one holder.
			voc = new PropertyValueC(null);
			
			// Every chunk is stored with the same value, the string "1".
			voc.put(chunk, "1");
			
			TermFrequency term = new TermFrequency(voc);
			
			termsToTest.add(term);
			
		}
		
	}

	/**
	 * One compile-time constant string, so every call and every pass splits the same word
	 * sequence, and only the random run lengths differ.
	 */
	private static String getText(){
		
		return "Manual de Instala\u00e7\u00e3o e Atualiza\u00e7\u00e3o Sistema HydroExpert 5 " +
		"1 Introdu\u00e7\u00e3o Este " +
		"manual apresenta os procedimentos de instala\u00e7\u00e3o atualiza\u00e7\u00e3o " +
		"e de configura\u00e7\u00e3o do Sistema HydroExpert incluindo o seu " +
		"sistema de banco de dados HydroData XP O Sistema HydroExpert " +
		"\u00e9 composto por aplicativos um banco de dados pr\u00f3prio e " +
		"permite conex\u00f5es com banco de dados de empresas contratantes " +
		"da HydroByte Software conforme descri\u00e7\u00e3o feita a seguir " +
		"Aplicativos HydroExpert: sistema de suporte \u00e0 decis\u00e3o " +
		"HydroData XP: banco de dados de informa\u00e7\u00f5es de usinas " +
		"hidrel\u00e9tricas reservat\u00f3rios e pontos de controle " +
		"Banco de Dados DBHydroData XP Vers\u00e3o DBMS Firebird " +
		"O banco de dados de distribui\u00e7\u00e3o do HydroExpert \u00e9 o Firebird " +
		"A base de dados \u00e9 composta por apenas um arquivo que possui " +
		"a denomina\u00e7\u00e3o DBHydroDatagdb Vers\u00e3o DBMS SQL Server " +
		"H\u00e1 a op\u00e7\u00e3o sob contato com a HydroByte Software de obten\u00e7\u00e3o " +
		"de uma vers\u00e3o da base DBHydroData XP compat\u00edvel com o SQL " +
		"Server Banco de Dados de Opera\u00e7\u00e3o ou Produ\u00e7\u00e3o BDP (Duke " +
		"Energy) DBMS SQL Server Banco de dados de informa\u00e7\u00f5es " +
		"din\u00e2micas de opera\u00e7\u00e3o dos aproveitamentos sob controle da " +
		"Duke Energy Internationa Gera\u00e7\u00e3o Paranapanema BDT (ONS) " +
		"DBMS SQL Informix Banco de dados de informa\u00e7\u00f5es din\u00e2micas " +
		"de opera\u00e7\u00e3o dos aproveitamentos sob controle do Operador Nacional " +
		"do Sistema El\u00e9trico PDP (ONS) WebService Banco de dados " +
		"de informa\u00e7\u00f5es da programa\u00e7\u00e3o di\u00e1ria do Sistema Interligado " +
		"Nacional do Operador Nacional do Sistema El\u00e9trico STH " +
		"(CEMIG) DBMS SQL Server Banco de dados de informa\u00e7\u00f5es " +
		"din\u00e2micas de opera\u00e7\u00e3o dos aproveitamentos sob controle da " +
		"Companhia Energ\u00e9tica de Minas Gerais SAGH (CESP) DBMS " +
		"SQL Server Banco de dados de informa\u00e7\u00f5es din\u00e2micas de opera\u00e7\u00e3o " +
		"dos aproveitamentos sob controle da Companhia Energ\u00e9tica de " +
		"S\u00e3o Paulo SIAGF (AES) WebService Banco de dados de " +
		"informa\u00e7\u00f5es din\u00e2micas de opera\u00e7\u00e3o dos aproveitamentos sob " +
		"controle da AES-Tiet\u00ea A partir dessas informa\u00e7\u00f5es \u00e9 poss\u00edvel " +
		"encontrar vers\u00f5es instaladas do HydroExpert com acesso ao " +
		"HydroData XP por meio do DBMS Firebird e com acesso a um " +
		"banco de dados da empresa no DBMS Informix Ao mesmo tempo " +
		"pode-se ter a base do HydroData XP e da empresa ambas em " +
		"SQL Server Manual de Instala\u00e7\u00e3o e Atualiza\u00e7\u00e3o 6 HydroByte " +
		"Software As pr\u00f3ximas se\u00e7\u00f5es apresentar\u00e3o a instala\u00e7\u00e3o do " +
		"Sistema HydroExpert de seu banco de dados e as configura\u00e7\u00f5es " +
		"de acesso aos dados Manual de Instala\u00e7\u00e3o e Atualiza\u00e7\u00e3o " +
		"Sistema HydroExpert 7 2 Arquitetura O sistema HydroExpert " +
		"pode ser instalado e configurado para funcionar segundo a " +
		"estrutura cl\u00e1ssica de duas camadas denominada Client Server " +
		"(Cliente Servidor) conforme ilustrado na Figura 1 Neste " +
		"tipo de arquitetura os aplicativos HydroExpert e HydroData " +
		"XP instalados nas m\u00e1quinas Clientes podem acessar o banco " +
		"de dados DBHydroData XP instalado num Servidor As requisi\u00e7\u00f5es " +
		"e o tr\u00e1fego de dados ocorrer\u00e3o por meio da rede de computadores " +
		"A mesma arquitetura permite ao HydroExpert acessar bancos " +
		"de dados de opera\u00e7\u00e3o denominados de Bancos de Dados Din\u00e2micos " +
		"conforme lista apresentada na se\u00e7\u00e3o anterior Figura 1 " +
		"Arquitetura Cliente/Servidor do Sistema HydroExpert Existem " +
		"tr\u00eas tecnologias principais de acesso aos bancos de dados: " +
		"ZeosLib Database Objects: framework de acesso a banco " +
		"de dados com c\u00f3digo livre focado originalmente em Delphi " +
		"e Lazarus mas compat\u00edvel com o C++Builder Active Data " +
		"Objects (ADO): tecnologia da Microsoft para acesso a banco " +
		"de dados Utilizado no HydroExpert para acesso aos DBMS SQL " +
		"Server e Informix via protocolo TCP/IP WebService: tecnologia " +
		"de acesso a banco de dados remotos utilizando a Internet " +
		"(via protocolo HTTP) LAN [TCP/IP] Internet [HTTP] Client " +
		"HydroExpert Client HydroExpert Client HydroExpert Client " +
		"HydroExpert";
	}

}
