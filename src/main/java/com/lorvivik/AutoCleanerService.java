package com.lorvivik;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorvivik.SpaceCleaner.R;

import java.util.List;

/**
 * Started service that asks the system to kill the background processes of every running app, then
 * optionally notifies.
 */
public class AutoCleanerService extends Service
{
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	
    	// Limpiamos
    	// Traemos una instancia del administrador de tareas
        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	
        // Traemos la lista de tareas que se esta ejecutando actualmente en el dispositivo
        List<ActivityManager.RunningAppProcessInfo> runningTasks = actManager.getRunningAppProcesses();	
        
        // Repasamos todas las tareas de la lista
        for (ActivityManager.RunningAppProcessInfo RAPI : runningTasks) 
        { 
        	// Caught per process, so one failure doesn't end the loop over the rest.
        	try
         	{
        		// Matamos el proceso
        		actManager.killBackgroundProcesses(RAPI.processName); 
         	}
         	catch(Exception e){}
        } 	
        
        // Processes are killed regardless of this flag; it only gates the notification. The fixed
        // id 2 makes each run replace the previous notice.
        if(Settings.boolAutoCleaner)
        {
	        NotificacionesService.notificar(this, 2, R.string.limpieza_realizada, R.string.se_ha_liberado_espacio_de_la_memoria);
        }
    	// Not recreated if the system kills it; it runs again only on a new start.
    	return START_NOT_STICKY; 
    }
	
    @Override
    public IBinder onBind(Intent arg0) 
    {
    	// Binding isn't supported.
    	return null;
    }   

}
