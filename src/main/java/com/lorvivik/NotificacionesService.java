/*
 * Checks system memory once per start and, only when ActivityManager flags low memory, posts
 * notification 1 through notificar. notificar is static and takes any Service as its context. It
 * builds the title and text from string resources and attaches an intent that opens MainActivity.
 */
package com.lorvivik;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lorvivik.SpaceCleaner.R;

/**
 * Started service that Settings schedules every ten minutes: when the system reports low memory,
 * it posts a notice that opens MainActivity.
 */
public class NotificacionesService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Traemos el estado de la memoria
		ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getMemoryInfo fills this object in place.
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);

		if (memInfo.lowMemory)
		{
			notificar(this, 1, R.string.poca_memoria, R.string.realice_una_limpieza_de_memoria);
		}
		// START_NOT_STICKY: if the system kills the service, it is not recreated until the next
		// explicit start.
		return START_NOT_STICKY;
	}

	// Avisa con el titulo y el texto dados; la notificacion abre MainActivity y sustituye a la anterior del mismo id.
	static void notificar(Service servicio, int id, int titulo, int texto)
	{
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(servicio.getBaseContext())
		.setSmallIcon(R.drawable.rocket)
		.setContentTitle("Space Cleaner" + " - " + servicio.getString(titulo))
		.setContentText(servicio.getString(texto))
		.setTicker("Space Cleaner");

		Intent myIntent = new Intent(servicio.getBaseContext(), MainActivity.class);
		mBuilder.setContentIntent(PendingIntent.getActivity(servicio.getBaseContext(), 0, myIntent, 0));

		NotificationManager notificacion = (NotificationManager) servicio.getSystemService(NOTIFICATION_SERVICE);
		notificacion.notify(id, mBuilder.build());
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// A started-only service: binding is refused by returning null.
		return null;
	}
}
