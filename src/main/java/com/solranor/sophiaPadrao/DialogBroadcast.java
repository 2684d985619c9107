/*
 * Turns an incoming notification into an alert dialog and, if the user accepts, opens the screen
 * the notification points to. onCreate calls processIntent, which reads a JSON payload and a
 * message from the intent. showDialog parses the payload with Gson, appends it to the session's
 * notification list and shows either an OK-only dialog (screen id "0") or a Yes/No dialog. On Yes,
 * handleChoice takes the last queued notification, copies its ids into AppSession and picks the
 * next activity from the session request code: -1 login (tablets only), -2 student list, 1 target
 * screen. Activities to close are collected into a field and finished two seconds after the new
 * activity starts.
 */
package com.solranor.sophiaPadrao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosNotificacao;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class DialogBroadcast extends Activity{
	/**
	 * Activities to finish after navigating; filled by collectActivities or by the tablet login
	 * branch, and read later by the delayed runnable.
	 */
	private ArrayList<Activity> activities;
	
	/**
	 * Context for dialogs and startActivity calls; showDialog sets it, and onCreate passes this
	 * activity.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Tablets are locked to landscape before any dialog is built.
		if(AppConfig.isTablet(DialogBroadcast.this)) 
		{
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		processIntent(DialogBroadcast.this);

	}
	
	public void processIntent(Context context)
	{
		Intent intent = this.getIntent();
		// The JSON string sits under key "data" inside a bundle extra that is also named "data".
		Bundle data = intent.getBundleExtra("data");
		String dialogData = data.getString("data");
		String msg = intent.getStringExtra("msg");

		showDialog(context, msg,dialogData);
		

	}
	
	public void showDialog(Context context,String msg,String dialogData)
	{
		
		this.context = context;
		
	    String infoDialog = "";
        // Here only -1 matters: on phones it picks the text that tells the user they must log in
        // first.
        int requestCode = AppSession.getInstance().getRequestCode();
        DadosNotificacao data; 
        try
        {
			// Any parse exception logs its message and returns without showing a dialog.
			AppSession.getInstance().setAvisos(null);
        	data = new Gson().fromJson(dialogData, new TypeToken<DadosNotificacao>() {}.getType());
        }
        catch(Exception ex)
        {
        	Log.v(AppConfig.getAppName(),ex.getMessage());
        	return;
        }
        
        // Gson returns null for a null payload string; such a notification gets all ids set to
        // "0", so it gets the OK-only dialog.
        if(data ==null)
        {
        	data = new DadosNotificacao();
        	data.setIdtela("0");
        	data.setIdaluno("0");
        	data.setIdnotificacao("0");
        }
        
        // Only notifications with a target screen get the extra line that invites opening it.
        if(!data.getIdtela().equals("0"))
        {
        	if(requestCode == -1 && !AppConfig.isTablet(this.context))
        	{
        		infoDialog = context.getString(R.string.infoDialogNotificacaoLogin); 
        	}
        	else
        	{
        		infoDialog = context.getString(R.string.infoDialogNotificacao); 
        	}
        }
        

        
        // When the screen id is "0", infoDialog stays empty, so the message only gains a trailing
        // newline.
        msg = msg + "\n"+infoDialog;
        
        
        
		ArrayList<DadosNotificacao> dados = AppSession.getInstance().getNotifications();
		if(dados == null)
			dados = new ArrayList<DadosNotificacao>();
		// The notification is appended at the end; handleChoice and the negative button both rely
		// on it being the last element.
		dados.add(data);
		
		AppSession.getInstance().setNotifications(dados);

		
		

	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		{

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which)
		        {
			        case DialogInterface.BUTTON_POSITIVE:
						handleChoice(dialog);
		            	break;
		
		        	case DialogInterface.BUTTON_NEGATIVE:
		            	// Declining removes this dialog's notification from the end of the queue
		            	// and closes the activity.
		            	ArrayList<DadosNotificacao> dados = AppSession.getInstance().getNotifications();
		    			dados.remove(dados.size()-1);
		            	dialog.cancel();
		            	finish();
		            	break;
		        }
		    }
		};


		
	    //caso de ser exibida notificacao sem tipo de tela associado
		if(data.getIdtela().equals("0"))
		{
			// No target screen: the first-run flag is cleared and OK is wired as the negative
			// button, so it also dequeues the notification and finishes.
			AppSession.getInstance().setFirstRun(false);

		    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		    builder.setMessage(msg).setCancelable(false).setNegativeButton("OK", dialogClickListener);
			AlertDialog	dialog = builder.create();
			dialog.show();
			
			
		}
		else
		{
			
			
		    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		    // Not cancelable, so the user must pick Yes or No.
		    builder.setMessage(msg).setCancelable(false).setPositiveButton("Sim", dialogClickListener)
		        .setNegativeButton("Não", dialogClickListener);
			AlertDialog	dialog = builder.create();
			dialog.show();
			
		}
		

	}
	
	/**
	 * Reads the last queued notification and parses its ids with Integer.parseInt, so a
	 * non-numeric id throws NumberFormatException. It then empties the whole queue and branches on
	 * the request code.
	 */
	private void handleChoice(DialogInterface dialog)
	{
		
    	ArrayList<DadosNotificacao> dados = AppSession.getInstance().getNotifications();
		DadosNotificacao notification = dados.get(dados.size()-1);
		AppSession.getInstance().setNotificationStudentId(Integer.parseInt(notification.getIdaluno()));
    	AppSession.getInstance().setScreenType(Integer.parseInt(notification.getIdtela()));
    	AppSession.getInstance().setNotificationId(Integer.parseInt(notification.getIdnotificacao()));
    	AppSession.getInstance().setFirstRun(false);
    	dados.clear();
		AppSession.getInstance().setNotifications(dados);
    	// The first-run flag ends up true only for a non-zero screen type, e.g. idtela "5" gives
    	// screen type 5 and true.
    	if(AppSession.getInstance().getScreenType() != 0){
			AppSession.getInstance().setFirstRun(true);
		}
    	
    	
        int requestCode = AppSession.getInstance().getRequestCode();
        
        //usuario não logado, abrir tela de login
        if(requestCode == -1)
        {
	    	// With request code -1, only tablets navigate: the current activity is finished after
	    	// the delay and Login starts with CLEAR_TOP. On phones no activity starts and the
	    	// dialog just closes.
	    	if(AppConfig.isTablet(context)){


	    		//fechar a activity atual
	    		if(AppSession.getInstance().getCurrentActivity() != null){
					activities = new ArrayList<Activity>();
					activities.add(AppSession.getInstance().getCurrentActivity());
					finishActivitiesDelayed();	    			
	    		}
	    		
        		Intent intent = new Intent(context, Login.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		((Activity)context).startActivity(intent);

        		((Activity)context).overridePendingTransition(0, 0);
	    		

	    	}
        }
        else if(requestCode == -2){ // abrir a primeira tela de alunos
    		// The stack is collected before Alunos starts, so the new activity is not among those
    		// finished 2 seconds later.
    		collectActivities();
			
			Intent intent = new Intent(context, Alunos.class);
			((Activity)context).startActivity(intent);

			((Activity)context).overridePendingTransition(0, 0);
			finishActivitiesDelayed();
			
        }
        else if(requestCode == 1){ //abrir a tela dependendo do código
        	
        	int selectPos = AppSession.getInstance().getSelectedTab();
    		// The selected tab is used as an index into the logged-in user's student list.
    		DadosAlunos aluno = AppSession.getInstance().getLogin().getAlunos().get(selectPos);
    		
    		// Student codes are compared as strings, e.g. id 123 is compared to "123". A mismatch
    		// triggers a search over every student.
    		if(!aluno.getCodigoInterno().equals(""+AppSession.getInstance().getNotificationStudentId())){
    			
    			Boolean achou = false;
    			
    			for (DadosAlunos element : AppSession.getInstance().getLogin().getAlunos()) {
    				if(element.getCodigoInterno().equals(""+AppSession.getInstance().getNotificationStudentId())){
    					achou = true;
    					break;
    				}
    			}
    			
    			// Student not found: an info dialog is shown and the method returns early; its OK
    			// button closes this activity.
    			if(!achou){
    				
    				AppSession.getInstance().setFirstRun(false);
    				
    			    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    			    
    			    builder.setMessage(context.getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
    			        .setCancelable(false)
    			        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			        	
    			            public void onClick(final DialogInterface dialog, final int id) 
    			            {
    			        		dialog.cancel();
    			        		finish();
    			            }

    			        });
    			    
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					
    				
    				return;
    			}
    			
    			
    			
    		}
        	
        	collectActivities();
        	
        	Intent intent;
        
        	// The notification's student exists but is not the selected one: tablets go to Login
        	// and phones to Alunos. Otherwise the session's screen class for the notification is
        	// opened.
        	if(!aluno.getCodigoInterno().equals(""+AppSession.getInstance().getNotificationStudentId())){
        		if(AppConfig.isTablet(context)){
            		intent = new Intent(context, Login.class);     
        		}
        		else
        		{
        			intent = new Intent(context, Alunos.class);
        		}
        	}
        	else
        	{
				if((AppSession.getInstance().getScreenType() != 0))
					AppSession.getInstance().setFirstRun(true);
        		Log.v("Sophia","Abrindo tela Notificacao ");
        		intent = new Intent(context, AppSession.getInstance().getScreenClass(AppConfig.isTablet(context)));
        	}
				
			((Activity)context).startActivity(intent);

			((Activity)context).overridePendingTransition(0, 0);
			finishActivitiesDelayed();

        }
        
        // Reached for every path except the unknown-student return, including request codes other
        // than -1, -2 and 1, which start no activity.
        dialog.cancel();
    	finish();
	}
	
	//coletar as activities que foram abertas
	private void collectActivities(){
		// Copies the session stack at call time, so activities opened afterwards are not finished.
		activities = new ArrayList<Activity>();
		for (Activity element : AppSession.getInstance().getActivityStack()) {
			activities.add(element);
		}
	}
	
	//depois de um tempo, encerrar as activities
	private void finishActivitiesDelayed(){
		// The runnable reads the field when it runs, 2000 ms later, so the previous screens close
		// only after the new one has started.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	for(Activity item : activities)
            	{
            		item.finish();
            	}
            }
        }, 2000);
	}

	
	
}
