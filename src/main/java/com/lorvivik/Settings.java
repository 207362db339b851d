/*
 * Builds the settings screen from an XML preference resource and attaches a listener to each
 * preference, so a toggle or choice writes its key to the default shared preferences, copies it
 * into a public static flag, and sometimes schedules or cancels AlarmManager alarms. onCreate must
 * run first: it fills the static SharedPreferences and editor fields and looks up every preference
 * by key, and all the listeners depend on those fields. The notification switch drives a repeating
 * alarm for NotificacionesService. The auto-clean switch and the interval list share one
 * PendingIntent for AutoCleanerService. The language list writes to PantallaCarga's preference
 * file and static resource fields, then starts that activity, and the licence entry opens an
 * information dialog.
 */
package com.lorvivik;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.lorvivik.SpaceCleaner.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * All logic lives in onCreate, its listeners and the information dialog. The preference fields
 * stay null until onCreate runs, and each new instance overwrites the static ones.
 */
@SuppressWarnings("deprecation")
public class Settings extends PreferenceFragment{

	/**
	 * Kept static, so these point at the preferences of the most recently created instance of this
	 * fragment.
	 */
	static ListPreferenceMultiSelect listaApps;
	private SwitchPreference notificaciones;
	private SwitchPreference autoCleaner;
	private CheckBoxPreference notiAutoCleaner;
	private ListPreference tiempoAutoCleaner;
	private Preference licencia;
	static SwitchPreference borrarDuplicados;
	static CheckBoxPreference mensajeriaAPPS;
	/**
	 * Null until the notification switch is turned on in this instance. It is always built with
	 * request code 0 and a NotificacionesService intent.
	 */
	private PendingIntent pintentNoti;
	private AlarmManager alarmNoti;
	/**
	 * Shared by the interval list, which schedules with it, and the auto-clean switch, which
	 * cancels it. Both build it with request code 1 and an AutoCleanerService intent, so the two
	 * refer to the same alarm.
	 */
	private PendingIntent pintentAutoClean;
	private AlarmManager alarmAutoClean;
	private ListPreference lenguaje;
	/**
	 * This class sets these flags only from change listeners. Until a preference changes in this
	 * process, its flag keeps the initial value shown here, whatever is stored.
	 */
	public static boolean boolWhatsApp = false;
	public static boolean boolWhatsAppFotos = false;
	public static boolean boolWhatsAppSonidos = false;
	public static boolean boolWhatsAppVideos= false;
	public static boolean boolAutoCleaner= false;
	public static boolean boolDuplicados= false;
	public static boolean boolAppsMensajeria= false;
	public static boolean boolLine= false;
	public static boolean boolTelegram= false;
	public static boolean boolViber= false;
	public static boolean boolChaton= false;
	public static boolean boolNimbuzz= false;
	public static boolean boolFring= false;
	public static boolean boolKakotalk= false;
	/**
	 * Last language code chosen in the list; null until a choice is made in this process.
	 */
	public static String idioma=null;
	public static boolean selected = true;
	public static boolean sonidoAnimacion = true;
	public static boolean imagenAnimacion = true;
	static CheckBoxPreference sonidoCohete;
	/**
	 * Default shared preferences and one editor, assigned in onCreate. Most listeners reuse this
	 * editor, but the notiAutoCleaner and sonidoCohete listeners first replace it with a fresh
	 * one.
	 */
	static SharedPreferences mUpdate;
	static SharedPreferences.Editor mEditor;

	/**
	 * addPreferencesFromResource must come before the findPreference lookups, because it creates
	 * the preferences they return.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		mUpdate = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mEditor = mUpdate.edit();
		
		// Points PantallaCarga's static preference handle at the private file named
		// languageToLoad, which the language listener writes to.
		PantallaCarga.customSharedPreference = getActivity().getSharedPreferences("languageToLoad", Context.MODE_PRIVATE);
		PantallaCarga.editor = PantallaCarga.customSharedPreference.edit();
		
		// Each cast must match the widget type the XML declares for that key, or it throws
		// ClassCastException. A missing key gives null, which fails when its listener is attached
		// below.
		mensajeriaAPPS = (CheckBoxPreference)getPreferenceScreen().findPreference("limpiar_cache_redes");
		autoCleaner = (SwitchPreference)getPreferenceScreen().findPreference("activarAutoCleaner");
		notificaciones = (SwitchPreference)getPreferenceScreen().findPreference("notificacion");
		notiAutoCleaner = (CheckBoxPreference)getPreferenceScreen().findPreference("notiAutoCleaner");
		borrarDuplicados = (SwitchPreference)getPreferenceScreen().findPreference("duplicados");
		tiempoAutoCleaner = (ListPreference)getPreferenceScreen().findPreference("tiempo_frecuencia");
		listaApps = (ListPreferenceMultiSelect)getPreferenceScreen().findPreference("apps_mensajeria");
		sonidoCohete = (CheckBoxPreference)getPreferenceScreen().findPreference("sonidoimagen");
		lenguaje = (ListPreference)getPreferenceScreen().findPreference("lenguaje");
		licencia = getPreferenceScreen().findPreference("licencia");

		
		// A change listener runs before the new value is stored, so isChecked() still reports the
		// old state. Here false means the switch is being turned on, and the same holds in the
		// other two-state listeners.
		notificaciones.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				alarmNoti = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		        /*  ALARMA PARA ENVIAR NOTIFICACIONES PERIODICAS */
			if( ((TwoStatePreference)preference).isChecked() == false) {

				Toast.makeText(getActivity(), getString(R.string.has_activado_las_notificaciones_por_falta_de_memoria), Toast.LENGTH_LONG).show();
				mEditor.putBoolean("notificacion", true);
				mEditor.commit();
				Calendar cal = Calendar.getInstance();

				Intent intentAlarm = new Intent(getActivity(), NotificacionesService.class);
				pintentNoti = PendingIntent.getService(getActivity(), 0, intentAlarm, 0);
				alarmNoti = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE); 
				// The first alarm fires now and then repeats every 10*60*1000 = 600,000 ms, that
				// is every ten minutes, waking the device because of RTC_WAKEUP.
				alarmNoti.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),10*60*1000, pintentNoti);
				
			}
			else {
				Toast.makeText(getActivity(), getString(R.string.has_desactivado_las_notificaciones_por_falta_de_memoria), Toast.LENGTH_LONG).show();		
				mEditor.putBoolean("notificacion", false);
				mEditor.commit();
				// the alarm may have been set in an earlier session
				if (pintentNoti == null) {
					pintentNoti = PendingIntent.getService(getActivity(), 0, new Intent(getActivity(), NotificacionesService.class), 0);
				}
				// Cancel only matches an equal PendingIntent, so request code 0 and the
				// NotificacionesService intent must stay the same as when the alarm was scheduled.
				alarmNoti.cancel(pintentNoti);
			}

			// Returning true lets the switch store its new value under the same key just written
			// by hand.
			return true;
			}
		});

		autoCleaner.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
				// Turning auto-clean on only enables the interval list and its notification
				// checkbox. No alarm is set until an interval is chosen.
				if( ((TwoStatePreference)preference).isChecked() == false) {
					
					mEditor.putBoolean("activarAutoCleaner", true);
					mEditor.commit();
					findPreference("tiempo_frecuencia").setEnabled(true);
					findPreference("notiAutoCleaner").setEnabled(true);
					tiempoAutoCleaner.setDefaultValue(" ");
					Toast.makeText(getActivity(), getString(R.string.has_activado_la_autolimpieza), Toast.LENGTH_LONG).show();
				} 
				else {
					mEditor.putBoolean("activarAutoCleaner", false);
					mEditor.commit();
					findPreference("tiempo_frecuencia").setEnabled(false);
					findPreference("notiAutoCleaner").setEnabled(false);
					Toast.makeText(getActivity(), getString(R.string.has_desactivado_la_autolimpieza), Toast.LENGTH_LONG).show();	
					// the alarm may have been set in an earlier session
					if (pintentAutoClean == null) {
						// Request code 1 and the AutoCleanerService intent must match the interval
						// listener's, or this cancel would not stop that alarm.
						pintentAutoClean = PendingIntent.getService(getActivity(), 1, new Intent(getActivity(), AutoCleanerService.class), 0);
					}
					alarmAutoClean.cancel(pintentAutoClean);
				}

				return true;
			}
		});
		
		// Each choice is a number of seconds held as a string. When it matches a case below, a
		// repeating wake-up alarm is set that starts now and has a period of valor*1000 ms.
		// Because the PendingIntent is equal each time, a new choice replaces the earlier
		// schedule.
		tiempoAutoCleaner.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				 tiempoAutoCleaner.setDefaultValue(newValue);
				 Calendar cal = Calendar.getInstance();
				 Intent intentAlarm = new Intent(getActivity(), AutoCleanerService.class);
				 pintentAutoClean = PendingIntent.getService(getActivity(), 1, intentAlarm, 0);
				 
				                    
			    	// Integer.valueOf throws NumberFormatException on a non-numeric value, so
			    	// every entry value of this list must be a plain integer.
			    	int valor = Integer.valueOf((String)newValue).intValue();
			    	
			    	// Example: 21600 gives 21600*1000 = 21,600,000 ms, six hours. The largest
			    	// case, 604800, gives 604,800,000 ms, still within int range. A value with no
			    	// case shows no toast and schedules nothing, although pintentAutoClean has
			    	// already been rebuilt above.
			    	switch (valor) {
					case 300:	Toast.makeText(getActivity(), getString(R.string.cada5), Toast.LENGTH_LONG).show();
								alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
								alarmAutoClean.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), valor*1000, pintentAutoClean); break;
					case 1800:  Toast.makeText(getActivity(), getString(R.string.cada30), Toast.LENGTH_LONG).show();
								alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
								alarmAutoClean.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),valor*1000, pintentAutoClean); break;
					case 3600:  Toast.makeText(getActivity(), getString(R.string.cadahora), Toast.LENGTH_LONG).show();
								alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
								alarmAutoClean.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),valor*1000, pintentAutoClean);break;
					case 21600:  Toast.makeText(getActivity(), getString(R.string.cada6horas), Toast.LENGTH_LONG).show();
					            alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					            alarmAutoClean.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),valor*1000, pintentAutoClean);break;
					case 43200: Toast.makeText(getActivity(), getString(R.string.cada12horas), Toast.LENGTH_LONG).show();
								alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
							    alarmAutoClean.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),valor*1000, pintentAutoClean);break;
					case 86400: Toast.makeText(getActivity(), getString(R.string.cadadia), Toast.LENGTH_LONG).show();
							     alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
							     alarmAutoClean.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),valor*1000, pintentAutoClean); break;
					case 259200: Toast.makeText(getActivity(), getString(R.string.cada3dias), Toast.LENGTH_LONG).show();
								alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
								alarmAutoClean.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),valor*1000, pintentAutoClean); break;
					case 604800:	Toast.makeText(getActivity(), getString(R.string.cada7dias), Toast.LENGTH_LONG).show();
								alarmAutoClean = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
								alarmAutoClean.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),valor*1000, pintentAutoClean); break;
					
			    	}
			return true;
			}
		});
		
		//NOTIFICACIONES DE AUTOCLEANER
		notiAutoCleaner.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			public boolean onPreferenceChange(Preference preference, Object newValue) {
					
				mEditor = mUpdate.edit();
				// Writes the new state under notiAutoCleaner and copies it into boolAutoCleaner.
				if( ((TwoStatePreference)preference).isChecked() == false) {
					mEditor.putBoolean("notiAutoCleaner", true);
					mEditor.commit();
					boolAutoCleaner = true;
				} 
				else {		
					mEditor.putBoolean("notiAutoCleaner", false);
					mEditor.commit();
					boolAutoCleaner = false;
				}
			return true;
			}
		});
		
		//PREGUNTAR SI QUIERE BORRAR LAS FOTOS DUPLICADAS
		borrarDuplicados.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			// Only turning the option on asks for confirmation; turning it off writes false at
			// once. Returning true lets the switch turn on while the dialog is open.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
							
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					
			  	builder.setMessage(getString(R.string.duplicados_fotos1)+getString(R.string.duplicados_fotos2));
			  	builder.setTitle(getString(R.string.duplicados_fotos_titulo));
			  	builder.setCancelable(false);
			  	
			  	// The negative button carries the yes label and confirms by storing true; the
			  	// positive button carries the no label.
			  	builder.setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		boolDuplicados = true;
			    		mEditor.putBoolean("duplicados", true);
			    		mEditor.commit();
			    	}
			  	});       

			  	builder.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		boolDuplicados = false;
			    		mEditor.putBoolean("duplicados", false);
			    		mEditor.commit();
			    		// Turns the switch back off, because returning true from the listener
			    		// already let it turn on.
			    		borrarDuplicados.setChecked(false);
			    	}
			  	});    
			  	
				// Either dialog button leaves selected true, so the next change event is handled.
				// A change event while selected is false skips the dialog and the write, and only
				// resets selected to true.
				if(selected){
					if( ((TwoStatePreference)preference).isChecked() == false) {
				  		AlertDialog dialogo = builder.create();
				  		dialogo.show();

					} 
					else {
						boolDuplicados = false;
				    	mEditor.putBoolean("duplicados", false);
				    	mEditor.commit();
					}

				}
				else selected = true;                      	    
				return true;  
			}
		});
		
		//BORRADO TOTAL DE LA MENSAJERIA INSTANTANEA
		mensajeriaAPPS.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			// Returns false, so the framework never applies the change itself. Instead this
			// listener sets the checked state directly and keeps the app list enabled only while
			// the box is checked.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
					
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					
			  	builder.setMessage(getString(R.string.vas_a_activar_el_borrado_total));
			  	builder.setTitle(getString(R.string.mensajeria_instantanea_titulo));
			  	builder.setCancelable(false);
			  	
			  	builder.setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {	
			    		findPreference("apps_mensajeria").setEnabled(true);
			    		mensajeriaAPPS.setChecked(true);
			    		boolAppsMensajeria = true;
			    		Toast.makeText(getActivity(), getString(R.string.notificaciones_mensajeria_instantanea_activado), Toast.LENGTH_LONG).show();
			    	}
			  	});       

			  	builder.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {			   		
			    		findPreference("apps_mensajeria").setEnabled(false);
			    		mensajeriaAPPS.setChecked(false);
			    		boolAppsMensajeria = false;
			    		
			    	}
			  	});    
			  	
						// Unchecking needs no confirmation. Checking is applied at once and then
						// the dialog asks. Yes keeps that state and shows a toast, while no
						// reverts it and disables the list again.
						if( mensajeriaAPPS.isChecked()) {
							findPreference("apps_mensajeria").setEnabled(false);
							mensajeriaAPPS.setChecked(false);
				    		boolAppsMensajeria = false;
				    		Toast.makeText(getActivity(), getString(R.string.notificaciones_mensajeria_instantanea_desactivado), Toast.LENGTH_LONG).show();

						} 
						else {
							findPreference("apps_mensajeria").setEnabled(true);
							mensajeriaAPPS.setChecked(true);
				    		boolAppsMensajeria = true;
				    		AlertDialog dialogo = builder.create();
					  		dialogo.show();
						}
						                  	    
				return false;  
			}
		});
		
		//MULTISELECT LIST PREFERENCE
		listaApps.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			public boolean onPreferenceChange(Preference preference, Object newValue) {
			// newValue is split into entry values by the list's own parser.
			String[] lista = listaApps.parseStoredValue(newValue.toString());

				// All bools start false, and each is set true when its entry appears anywhere in the
				// list, so an empty list clears them.
				boolWhatsApp = boolWhatsAppFotos = boolWhatsAppSonidos = boolWhatsAppVideos = boolLine = boolTelegram
						= boolViber = boolChaton = boolNimbuzz = boolFring = boolKakotalk = false;
				// Matching is exact and case-sensitive through compareTo == 0. An unknown entry is
				// ignored, and a repeated entry only sets the same flag again.
				for (String element : lista) {
					if(element.compareTo("WhatsApp") == 0) {
						boolWhatsApp = true;
					}
					
					if(element.compareTo("ImagenWhatsApp") == 0) {
						boolWhatsAppFotos = true;
					}
					
					if(element.compareTo("SonidoWhatsApp") == 0) {
						boolWhatsAppSonidos = true;
					}
					
					if(element.compareTo("VideosWhatsApp") == 0) {
						boolWhatsAppVideos = true;
					}
					
					if(element.compareTo("Line") == 0) {
						boolLine = true;
					}
					
					if(element.compareTo("Telegram") == 0) {
						boolTelegram = true;
					}
					
					if(element.compareTo("Viber") == 0) {
						boolViber = true;
					}
					
					
						if(element.compareTo("ChatON") == 0) {
						boolChaton = true;
					}
				
					if(element.compareTo("Nimbuzz") == 0) {
						boolNimbuzz = true;
					}
					
					if(element.compareTo("Fring") == 0) {
						boolFring = true;
					}
					
					if(element.compareTo("Kakotalk") == 0) {
						boolKakotalk = true;
					}
				}				
			// Returning true lets the list store the new selection.
			return true;  
			}
		});
		
		//ANIMACION
		sonidoCohete.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			public boolean onPreferenceChange(Preference preference, Object newValue) {
					
				mEditor = mUpdate.edit();
				// The new state goes under the sonidoCohete key and into sonidoAnimacion. Because
				// the listener returns true, the preference also stores it under its own key,
				// sonidoimagen.
				if( ((TwoStatePreference)preference).isChecked() == false) {
					mEditor.putBoolean("sonidoCohete", true);
					mEditor.commit();
					sonidoAnimacion = true;
				} 
				else {		
					mEditor.putBoolean("sonidoCohete", false);
					mEditor.commit();
					sonidoAnimacion = false;
				}
			return true;
			}
		});
		
		lenguaje.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	
			public boolean onPreferenceChange(Preference preference, Object newValue) {
			
				// The code is saved first, so it is kept even when it matches none of the four
				// branches below. Such a code changes no locale and starts no activity.
				PantallaCarga.editor.putString("languageToLoad", (String) newValue);
				PantallaCarga.editor.commit();
				lenguaje.setValue((String) newValue);
				idioma = (String) newValue;
			    // Each branch builds a Locale from the language part only (es_ES gives es), sets
			    // it on the Configuration, applies it to the Resources and starts PantallaCarga so
			    // it loads strings in the new language.
			    if(newValue.equals("es_ES")){
			    	Locale myLocale = new Locale("es");
			    	PantallaCarga.res = getResources();
			    	PantallaCarga.dm= PantallaCarga.res.getDisplayMetrics();
			    	PantallaCarga.conf= PantallaCarga.res.getConfiguration();
			    	PantallaCarga.conf.locale = myLocale;
			    	PantallaCarga.res.updateConfiguration(PantallaCarga.conf, PantallaCarga.dm);
			    	Intent refresh = new Intent(getActivity(), PantallaCarga.class);
			    	startActivity(refresh);
			    }
			    if(newValue.equals("en_US")){
			    	Locale myLocale = new Locale("en");
			       	Locale.setDefault(myLocale);
			    	PantallaCarga.res = getResources();
			    	PantallaCarga.dm= PantallaCarga.res.getDisplayMetrics();
			    	PantallaCarga.conf= PantallaCarga.res.getConfiguration();
			    	PantallaCarga.conf.locale = myLocale;
			    	PantallaCarga.res.updateConfiguration(PantallaCarga.conf, PantallaCarga.dm);
			    	Intent refresh = new Intent(getActivity(), PantallaCarga.class);
			    	startActivity(refresh);
			    }
			    if(newValue.equals("fr_FR")){
			    	Locale myLocale = new Locale("fr");
			    	PantallaCarga.res = getResources();
			    	PantallaCarga.dm= PantallaCarga.res.getDisplayMetrics();
			    	PantallaCarga.conf= PantallaCarga.res.getConfiguration();
			    	PantallaCarga.conf.locale = myLocale;
			    	PantallaCarga.res.updateConfiguration(PantallaCarga.conf, PantallaCarga.dm);
			    	Intent refresh = new Intent(getActivity(), PantallaCarga.class);
			    	startActivity(refresh);
			    }
			    if(newValue.equals("ca_CA")){
			    	Locale myLocale = new Locale("ca");
			    	PantallaCarga.res = getResources();
			    	PantallaCarga.dm= PantallaCarga.res.getDisplayMetrics();
			    	PantallaCarga.conf= PantallaCarga.res.getConfiguration();
			    	PantallaCarga.conf.locale = myLocale;
			    	PantallaCarga.res.updateConfiguration(PantallaCarga.conf, PantallaCarga.dm);
			    	Intent refresh = new Intent(getActivity(), PantallaCarga.class);
			    	startActivity(refresh);
			    }
				// Returns false because setValue above already applied the value, so the framework
				// does not store it a second time.
				return false;
			}
		});
		
		licencia.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			public boolean onPreferenceClick (Preference arg0) {
				InstructionsDialog();
				// Returning false marks the click as not handled, so the preference's default
				// click handling still runs after the dialog is shown.
				return false;
			}
		});
	}
	
	 /**
	  * Shows an information dialog whose body is inflated from R.layout.dialog_info with no
	  * parent. The positive button only dismisses it, and the negative one opens a web page.
	  */
	 public void InstructionsDialog(){
		    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		    ad.setTitle("Space Cleaner 1.0");
		    ad.setIcon(R.drawable.rocket);
		    ad.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_info, null));
		    ad.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {

		     public void onClick(DialogInterface dialog, int which) {

		     }

		   });
		   ad.setNegativeButton(getString(R.string.ir), new DialogInterface.OnClickListener() {        
		     public void onClick(DialogInterface dialog, int which) {
		    	 // startActivity throws ActivityNotFoundException when no installed app handles
		    	 // ACTION_VIEW for this address.
		    	 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
		    	 startActivity(browserIntent);
		     }
		   });
		   ad.show();
		  }


}
