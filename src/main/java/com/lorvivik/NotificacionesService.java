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
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);

		if (memInfo.lowMemory)
		{
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext())
			.setSmallIcon(R.drawable.rocket)
			.setContentTitle("Space Cleaner" + " - " + getString(R.string.poca_memoria))
			.setContentText(getString(R.string.realice_una_limpieza_de_memoria))
			.setTicker("Space Cleaner");

			Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
			mBuilder.setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, myIntent, 0));

			NotificationManager notificacion = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificacion.notify(1, mBuilder.build());
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
}
