/*
 * Runs a SAX parse of an XML string through a given handler, with namespaces on and external
 * entities off. The handler's side effects carry the result, here the session return id set by
 * ReturnIdHandler.
 */
package com.solranor.sophia.parser;

import android.os.SystemClock;
import android.util.Log;

import com.solranor.sophia.core.AppConfig;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

	private void parseWithHandler(DefaultHandler theHandler, final String theXml) throws Exception {
		try {
			long beginTime = SystemClock.uptimeMillis();

			SAXParserFactory fabrica = SAXParserFactory.newInstance();
			// O handler compara localName, que só vem preenchido com namespaces ligados
			fabrica.setNamespaceAware(true);
			SAXParser parser = fabrica.newSAXParser();

			XMLReader leitor = parser.getXMLReader();
			// Não resolve entidades externas
			leitor.setFeature("http://xml.org/sax/features/external-general-entities", false);
			leitor.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			leitor.setContentHandler(theHandler);
			// getBytes uses the platform default charset before the parser reads the bytes.
			leitor.parse(new InputSource(new ByteArrayInputStream(theXml.getBytes())));

			long endTime = SystemClock.uptimeMillis();
			// Elapsed time is logged only when the parse completes.
			Log.i(AppConfig.getAppName(), "XMLParser.TempoExecucao(ms):" + (endTime - beginTime));
		} catch (Exception e) {
			Log.e(AppConfig.getAppName(), "Erro no parserGenerico", e);

			throw new Exception(e);
		}

	}

	public void parseLogin(final String theXml) throws Exception {
		try {
			ReturnIdHandler handler = new ReturnIdHandler();
			parseWithHandler(handler, theXml);
		} catch (Exception e) {
			Log.e(AppConfig.getAppName(), "XMLParser: Erro no getLogin", e);

			// parseWithHandler already wrapped the failure, so callers get an Exception wrapping
			// another Exception that wraps the cause.
			throw new Exception(e);
		}
	}
	

}
