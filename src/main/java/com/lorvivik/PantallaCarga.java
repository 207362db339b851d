package com.lorvivik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lorvivik.SpaceCleaner.R;

import java.util.Locale;

public class PantallaCarga extends Activity
{
	// Declaramos duracion
	protected int splashTime;
	public static ImageView animacionImagen; 
	static MediaPlayer mp;
	public static AnimationDrawable animacion;
	// Creamos boolean
	protected boolean active;
	// Instanciamos un audio manger
	static AudioManager mAudioManager;
	static SharedPreferences customSharedPreference;
	static SharedPreferences.Editor editor;
	static int originalVolume = 0;
	static Context context;
	
	public static Configuration conf;
	public static DisplayMetrics dm;
	public static Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Traemos el idioma de la preferencias.
		customSharedPreference = getSharedPreferences("languageToLoad", 0);

		editor = customSharedPreference.edit();

		// A missing preference defaults to "es_ES"; any value other than the three below leaves
		// the system locale.
		String idioma = customSharedPreference.getString("languageToLoad", "es_ES");

		editor.commit();
		
		// Traemos el contexto de la App.
		context = getApplicationContext();
		
		
		// Default locale is decided by android system.
		// Spanish
		if (idioma.equals("es_ES"))
		{
			Locale myLocale = new Locale("es");
			res = getResources();
			dm = res.getDisplayMetrics();
			conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}
		// English
		if(idioma.equals("en_US"))
		{
			Locale myLocale = new Locale("en");
			res = getResources();
			dm = res.getDisplayMetrics();
			conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}
		// French
		if(idioma.equals("fr_FR"))
		{
			Locale myLocale = new Locale("fr");
			res = getResources();
			dm = res.getDisplayMetrics();
			conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}
		
		// The locale is applied above, before this call and setContentView, so the layout inflates
		// with the chosen strings.
		super.onCreate(savedInstanceState);
		// Asignamos layout
		setContentView(R.layout.layout_pantalla_carga);
		animacionImagen = (ImageView)findViewById(R.id.imageView);
		// Empezamos la espera de la pantalla de carga
		new Running().execute(); 
	}
	
	private class Running extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Dormimos el hilo mientras dure splashTime.
			
			// Empezamos el loop.
			active = true;
			// waited rises by 2 per 1000 ms sleep, so with splashTime 1 the loop runs once: about
			// a one-second splash.
			splashTime = 1;
			// Miestras pueda estar activo...
			int waited = 0;
			while (active && waited < splashTime)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (active)
				{
					// Waiting value.
					waited = waited + 2;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			new CargarAnimacion().execute();
		}
	}
	
	private class CargarAnimacion extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Colocamos el Image.
			publishProgress();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{			
			// Ajustamos imagen.
			animacionImagen.setBackgroundResource(R.anim.animacion);
			// Preparamos el audio de la animacion en el canal de musica, liberando el anterior.
			if (mp != null) mp.release();
			mp = MediaPlayer.create(PantallaCarga.this, R.raw.audio);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			animacion = (AnimationDrawable) animacionImagen.getBackground();
			// Empezamos la siguiente activity.
			Intent intent = new Intent(PantallaCarga.this, MainActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Sets the music stream to fixed index 11 with no UI flags. It needs context, which onCreate
	 * assigns.
	 */
	public static void SubirVolumen()
	{
		// Instanciamos un audio manger
		mAudioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
		// Volumen fijo para el canal de musica.
		int value = 11;
		// Hacemos el cambio
		mAudioManager.setStreamVolume(
			AudioManager.STREAM_MUSIC,
			value, 0);
	}
}
