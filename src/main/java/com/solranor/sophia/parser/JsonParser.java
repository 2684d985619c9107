/*
 * Turns JSON web-service replies into bean objects with Gson and stores them in the AppSession
 * singleton. Every method first rejects a reply containing "System.NullReferenceException",
 * clearing allowAccess and returning false or null. The list parsers then clear their session
 * slot, parse, store the result and return true. They return false when Gson yields null or
 * anything throws, so a reply that fails to parse leaves the slot null rather than holding earlier
 * data. The attachment and financial parsers also call carregarInfo on each parsed item with the
 * given Context.
 */
package com.solranor.sophia.parser;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.beans.DadosArquivosDisciplina;
import com.solranor.sophia.beans.DadosArquivosHeader;
import com.solranor.sophia.beans.DadosArquivosTurma;
import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.beans.DadosFichaFinanceiraBoleto;
import com.solranor.sophia.beans.DadosFichaFinanceiraHeader;
import com.solranor.sophia.beans.DadosLogin;
import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.beans.DadosRetornoErro;
import com.solranor.sophia.core.AppSession;
import com.prima.colegioBrasilis.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonParser {

	/**
	 * Returns true only when the reply parses to a login with at least one student; the login and
	 * student count are stored before that check, so an empty student list is still kept in the
	 * session.
	 */
	public static boolean parseLogin(String result) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			try{	
				DadosLogin resultList = new Gson().fromJson(result,
						DadosLogin.class);

				AppSession.getInstance().setLogin(resultList);
				AppSession.getInstance().setStudentCount(resultList.getAlunos().size());
				
				if (resultList == null) {
					return false;
				} else {
					if (resultList.getAlunos().size() == 0)
						return false;
				}

			}
	        catch (Exception e) {
				// Only this parser and parseFinancialRecords log the exception; the others return
				// false silently.
				Log.v(AppSession.getAppName(), "Parse Exception = "
						+ e.toString());
		
				return false;
			}
				
			return true;
		}
	}
	
	/**
	 * Returns the reply's message, or the RetornoLoginErroDesconhecido string when the body parses
	 * to null or is malformed; it never touches the session.
	 */
	public static String parseLoginError(String result, Context theContext) {
		String loginError = "";

		try {
			Type listType = new TypeToken<DadosRetornoErro>() {
			}.getType();

			DadosRetornoErro resultList = new Gson().fromJson(result, listType);

			if (resultList == null) {
				loginError = theContext
						.getString(R.string.RetornoLoginErroDesconhecido);
			} else {
				loginError = resultList.getMessage();
			}
		} catch (Exception e) {
			loginError = theContext
					.getString(R.string.RetornoLoginErroDesconhecido);
		}
		return loginError;
	}
	
	public static boolean parseNotices(String result) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			try{
				AppSession.getInstance().setAvisos(null);

				Type listType = new TypeToken<List<DadosAviso>>() {
				}.getType();

				// Gson returns null for an empty body; that null is stored first and then turned
				// into false by the check below.
				List<DadosAviso> resultList = new Gson().fromJson(result,
						listType);

				// The cast holds because Gson builds an ArrayList for a List target type.
				AppSession.getInstance().setAvisos((ArrayList<DadosAviso>) resultList);

				if (resultList == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}
	}
	
	public static boolean parseBulletins(String result) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			try{
				AppSession.getInstance().setBoletins(null);

				Type listType = new TypeToken<List<DadosBoletim>>() {
				}.getType();

				List<DadosBoletim> resultList = new Gson().fromJson(result,
						listType);

				AppSession.getInstance().setBoletins((ArrayList<DadosBoletim>) resultList);

				if (resultList == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}
	}
	
	public static boolean parseCalendar(String result) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			try{
				AppSession.getInstance().setCalendario(null);

				Type listType = new TypeToken<List<DadosCalendario>>() {
				}.getType();

				List<DadosCalendario> resultList = new Gson().fromJson(result,
						listType);

				AppSession.getInstance().setCalendario(
						(ArrayList<DadosCalendario>) resultList);

				if (resultList == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}
	}
	
	public static boolean parseGrades(String result) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			try{
				AppSession.getInstance().setNotas(null);

				Type listType = new TypeToken<List<DadosNotas>>() {
				}.getType();

				List<DadosNotas> resultList = new Gson().fromJson(result,
						listType);

				AppSession.getInstance().setNotas((ArrayList<DadosNotas>) resultList);

				if (resultList == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}
	}
	
	public static boolean parseOccurrences(String result) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			
			try{
				AppSession.getInstance().setOcorrencias(null);

				Type listType = new TypeToken<List<DadosOcorrencias>>() {
				}.getType();

				List<DadosOcorrencias> resultList = new Gson().fromJson(result,
						listType);

				AppSession.getInstance().setOcorrencias(
						(ArrayList<DadosOcorrencias>) resultList);

				if (resultList == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}
	}
	
	/**
	 * Parses the same DadosCalendario type as parseCalendar but stores it in the separate
	 * calendar-events slot.
	 */
	public static boolean parseCalendarEvents(String result) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			try {
				AppSession.getInstance().setCalendarioEvents(null);

				Type listType = new TypeToken<List<DadosCalendario>>() {
				}.getType();

				List<DadosCalendario> resultList = new Gson().fromJson(result,
						listType);

				AppSession.getInstance().setCalendarioEvents((ArrayList<DadosCalendario>) resultList);

				if (resultList == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}
	}
	
	/**
	 * Prepends a placeholder subject with codes 0, then derives the distinct classes from the
	 * subjects by class code, keeping the first name seen for each. Subjects with class codes 12,
	 * 12 and 15 give classes 0, 12 and 15, with the placeholder's class first.
	 */
	public static boolean parseAttachmentSubjects(String result) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			try {
				AppSession.getInstance().setArquivosDisciplina(null);
				AppSession.getInstance().setArquivosTurma(null);

				Type listType = new TypeToken<List<DadosArquivosDisciplina>>() {
				}.getType();

				List<DadosArquivosDisciplina> resultList = new Gson()
						.fromJson(result, listType);

				/* Dados Extras para Disciplina "Nenhuma Disciplina" */
				DadosArquivosDisciplina disciplina = new DadosArquivosDisciplina();
				disciplina.setCodigoQC(0);
				disciplina.setDisciplina("Nenhuma Disciplina");
				disciplina.setCodigoTurma(0);
				disciplina.setTurma("Nenhuma Turma");
				// Inserted before both the store and the class loop, so index 0 of the subjects
				// and of the derived classes is always the placeholder.
				resultList.add(0, disciplina);

				AppSession.getInstance().setArquivosDisciplina(
						(ArrayList<DadosArquivosDisciplina>) resultList);

				/*
				 * Após a conclusão da carga de códigoTurma, e nomeTurma em
				 * resultList Trafegar e gerar Array de Turmas
				 */

				ArrayList<DadosArquivosTurma> listaTurma = new ArrayList<DadosArquivosTurma>();

				for (DadosArquivosDisciplina item : resultList) {

					// A server class with code 0 merges into the placeholder's "Nenhuma Turma"
					// entry, since only codes are compared.
					if (!containsClass(listaTurma, item.getCodigoTurma())) {

						DadosArquivosTurma newClass = new DadosArquivosTurma();
						newClass.setCodTurma(item.getCodigoTurma());
						newClass.setTurma(item.getTurma());
						listaTurma.add(newClass);
					}

				}

				// Stored even when the server sent no subjects; the list then holds only the
				// placeholder class.
				AppSession.getInstance().setArquivosTurma(listaTurma);

				/* Fim da carga das Turmas */

				if (resultList == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}
	}
	
	/**
	 * Linear search by class code alone, with names ignored, so the loop above costs subjects
	 * times classes.
	 */
	private static boolean containsClass(List<DadosArquivosTurma> list,
										 int codigo) {
		for (DadosArquivosTurma object : list) {
			if (codigo == object.getCodTurma()) {
				// code was present
				return true;
			}
		}
		// code was not present
		return false;
	}
	
	/**
	 * An empty list is stored as a new empty list and returns true without loading anything.
	 */
	public static boolean parseAttachments(String result, Context theContext) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		else{
			try {
				AppSession.getInstance().setArquivosHeader(null);

				Type listType = new TypeToken<List<DadosArquivosHeader>>() {
				}.getType();

				List<DadosArquivosHeader> resultList = new Gson().fromJson(result,
						listType);

				if (resultList == null) {
					return false;
				} else {
					if (resultList.size() == 0) {
						AppSession.getInstance().setArquivosHeader(
								new ArrayList<DadosArquivosHeader>());
						return true;
					}

					AppSession.getInstance().setArquivosHeader(
							(ArrayList<DadosArquivosHeader>) resultList);

					// Files are loaded after the list is stored, so the session holds the same
					// objects; if carregarInfo throws partway, the slot keeps a partly loaded list
					// and the method returns false.
					for (DadosArquivosHeader it : resultList) {
						for (DadosArquivos theFile : it.getArquivos()) {
							theFile.carregarInfo(theContext);
						}
					}

				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}
	}
	
	public static boolean parseFinancialRecords(String result, Context theContext) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return false;
		}
		
		else{
			try {
		    	// The reply is a bare array, so it is wrapped under the key "teste" to let Gson
		    	// fill DadosFichaFinanceiraHeader; "[{...}]" becomes "{"teste":[{...}]}" and comes
		    	// back through getTeste.
		    	String json = "{\"teste\":" + result + "}";
				
				Log.v(AppSession.getAppName(), "Passo 1 "  + json);
				
				AppSession.getInstance().setFichaFinanceira(null);

		       	Gson gson = new Gson();
		    	
		    	Log.v(AppSession.getAppName(), "Passo 2");
		    	
		    	DadosFichaFinanceiraHeader resultList = gson.fromJson(json, DadosFichaFinanceiraHeader.class);
		    	
		 
		    	if (resultList == null) {
					return false;
				} else {
			    	ArrayList<DadosFichaFinanceira> teste = resultList.getTeste();
			    	Log.v(AppSession.getAppName(), "Passo 3");
					// An empty array stores a new empty list and returns true, matching
					// parseAttachments.
					if (teste.size() == 0) {
						AppSession.getInstance().setFichaFinanceira(
								new ArrayList<DadosFichaFinanceira>());
						return true;
					}
					
					Log.v(AppSession.getAppName(), "Passo 4");

					// Stored before carregarInfo runs, with the same partial-load outcome as
					// parseAttachments on an exception.
					AppSession.getInstance().setFichaFinanceira(teste);
	
					for (DadosFichaFinanceira it : teste) {
						Log.v(AppSession.getAppName(), "Passo 5 " + "0 - " + it.getDescricao());
						it.carregarInfo(theContext);
					}
					
					Log.v(AppSession.getAppName(), "Passo 6");
				}
			} catch (Exception e) {
				Log.v(AppSession.getAppName(),
						"Lista Ficha = " + e.toString());

				return false;
			}

			return true;
		}
	}
	
	/**
	 * Returns the parsed slip, or null on an invalid, empty or malformed reply; only the invalid
	 * case touches the session.
	 */
	public static DadosFichaFinanceiraBoleto parseBoleto(String result, Context theContext) {
		if (!isValidResponse(result)){
			AppSession.getInstance().setAllowAccess(false);
			return null;
		}
		else{
			DadosFichaFinanceiraBoleto resultList;
			
			try {
				Type listType = new TypeToken<DadosFichaFinanceiraBoleto>() {
				}.getType();

				resultList = new Gson().fromJson(result,
						listType);

				if (resultList == null) {
					return null;
				} 
			} catch (Exception e) {
				return null;
			}

			return resultList;
		}
	}
	
	/**
	 * A plain case-sensitive substring check; every other reply, including an empty one, passes.
	 */
	private static boolean isValidResponse(String text){
		if(text.indexOf("System.NullReferenceException") > -1){
			return false;
		}
		return true;
	}
}
