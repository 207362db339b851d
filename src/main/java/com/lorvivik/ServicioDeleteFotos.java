package com.lorvivik;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServicioDeleteFotos extends Service
{
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// Ejecutamos AsyncTask para borrar fotos.
    	FragmentAplicaciones.DeleteFotos borrarFotos = new FragmentAplicaciones.DeleteFotos();
    	// execute returns at once; onStartCommand runs on the main thread, as AsyncTask requires.
    	// START_NOT_STICKY means no restart after being killed.
    	borrarFotos.execute();
    	
    	// Devuelve no volver a llamar al servicio.
    	return START_NOT_STICKY;
    }

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
}
