/*
 * SAX handler that stores the text of an idRetorno element in AppSession as the return id. It
 * tracks the last opened element and a flag that is raised at each idRetorno start.
 */
package com.solranor.sophia.parser;

import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.TextSanitizer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ReturnIdHandler extends DefaultHandler {

	private String currentElement;
	private boolean readingReturnId = false;

	@Override
	public void endDocument() {
		
	}


	// Encontra tag de abertura
	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) {
		currentElement = localName;
		
		// Matches localName, which SAX fills only when the parser is namespace-aware.
		if(localName.equals("idRetorno")){
			readingReturnId = true;

		}
	}

	// Encontrar Tag de fechamento
	@Override
	public void endElement(String uri, String localName, String name) {
		
	}

	// Encontrar Valor desejado
	@Override
	public void characters(char[] ch, int start, int length) {
		// Ignora um caractere de controle isolado
		if ((length == 1) && (Character.getType(Character.codePointAt(ch, start, start + length)) == Character.CONTROL))
			return;

		String theString = new String(ch, start, length);
		theString = TextSanitizer.sanitize(theString);

		if (theString.trim().equals(""))
			return;

		if (currentElement.equals("idRetorno") && readingReturnId) {
			// Clearing the flag keeps only the first non-blank chunk; later text is ignored until
			// the next idRetorno opens.
			readingReturnId = false;

			AppSession.getInstance().setReturnId(theString);
		}
	}

	@Override
	public void startDocument() {

	}


}
