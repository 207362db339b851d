/*
 * Holds the data for one row of the app list. The list adapter reads the three bitmaps, the name
 * and the memory figure, and OrderList sorts rows by the memory figure. The fields are public, so
 * they can be read or changed directly as well as through the getters and setters.
 */
package com.lorvivik;

import android.graphics.Bitmap;

import java.io.File;

public class Apps
{
	public Bitmap Colorbanda;
    public Bitmap Logo; 
    public Bitmap LogoBasura; 
    public String NombreAPP;
    /**
     * Memory used, in MB. The adapter prints it with two decimals and colours it green below 4,
     * red above 7 and orange otherwise.
     */
    public float MemoriaUsada; 
    public String NombrePaquete;
    public File Apk;

    
    public Apps(Bitmap Colorbanda, Bitmap icono, String NombreAPP, float MemoriaUsada, Bitmap LogoBasura, String NombrePaquete, File Apk) 
    {
        this.Colorbanda = Colorbanda;
        this.Logo = icono; 
        this.LogoBasura = LogoBasura; 
        this.NombreAPP = NombreAPP; 
        this.MemoriaUsada = MemoriaUsada; 
        this.NombrePaquete = NombrePaquete;
        this.Apk = Apk;
   }
    
    /**
     * Same as the other constructor but never sets Apk, so getApk returns null until setApk is
     * called.
     */
    public Apps(Bitmap Colorbanda, Bitmap icono, String NombreAPP, float MemoriaUsada, Bitmap LogoBasura, String NombrePaquete) 
    {
        this.Colorbanda = Colorbanda;
        this.Logo = icono; 
        this.LogoBasura = LogoBasura; 
        this.NombreAPP = NombreAPP; 
        this.MemoriaUsada = MemoriaUsada; 
        this.NombrePaquete = NombrePaquete;                            
   }

    public Bitmap getColorbanda() {
		return Colorbanda;
	}

	public void setColorbanda(Bitmap colorbanda) {
		Colorbanda = colorbanda;
	}

	public Bitmap getLogo() {
		return Logo;
	}

	public void setLogo(Bitmap icono) {
		Logo = icono;
	}

	public Bitmap getLogoBasura() {
		return LogoBasura;
	}

	public void setLogoBasura(Bitmap logoBasura) {
		LogoBasura = logoBasura;
	}

	public String getNombreAPP() {
		return NombreAPP;
	}

	public void setNombreAPP(String nombreAPP) {
		NombreAPP = nombreAPP;
	}

	public float getMemoriaUsada() {
		return MemoriaUsada;
	}

	public void setMemoriaUsada(float memoriaUsada) {
		MemoriaUsada = memoriaUsada;
	}

	public String getNombrePaquete() {
		return NombrePaquete;
	}

	public void setNombrePaquete(String nombrePaquete) {
		NombrePaquete = nombrePaquete;
	}

	public File getApk() {
		return Apk;
	}

	public void setApk(File apk) {
		Apk = apk;
	}
}
