/*
 * Stores the signed-in user's session cookie, username, email, first name and surnames in one
 * private SharedPreferences file. Every method is static and opens that file from the given
 * context on each call. Setters write with commit(), which saves to disk before returning.
 * cerrarSesion wipes the whole file.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.content.SharedPreferences;

public class GestorUsuario {

	private static final String USER_PREFS = "usuario_prefs";
	private static final String KEY_COOKIE = "cookie_key";
	private static final String KEY_USER = "user_key";
	private static final String KEY_EMAIL = "email_key";
	private static final String KEY_NOMBRE = "nombre_key";
	private static final String KEY_APELLIDOS = "apellidos_key";
	
	
	
	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private GestorUsuario() {
		
	}
	
	
	/**
	 * A user counts as logged in exactly when a cookie string is stored. setCookie(context, null)
	 * also logs out, because putString with a null value removes the key.
	 */
	public static boolean isLogueado(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE);
		
		String cookie = prefs.getString(KEY_COOKIE, null);
		
		return (cookie != null);
	}
	
	public static void setNombre(Context context, String nombre) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE).edit();
		
		prefs.putString(KEY_NOMBRE, nombre).commit();
	}
	
	public static void setApellidos(Context context, String apellidos) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE).edit();
		
		prefs.putString(KEY_APELLIDOS, apellidos).commit();
	}
	
	/**
	 * Joins name and surnames with one space when both exist, returns whichever one is present
	 * otherwise, and returns null when neither has been saved. A saved empty string still counts
	 * as present.
	 */
	public static String getNombreCompleto(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE);
		
		String nombre = prefs.getString(KEY_NOMBRE, null);
		String apellidos = prefs.getString(KEY_APELLIDOS, null);
		
		if (nombre == null && apellidos == null) {
			
			return null;
			
		} else if (nombre != null && apellidos != null) {
			
			return nombre + " " + apellidos;
			
		} else if (nombre != null) {
			
			return nombre;
			
		} else {
		
			return apellidos;
			
		}
	}
	
	
	public static String getCookie(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE);
		
		return prefs.getString(KEY_COOKIE, null);
	}
	
	
	public static void setCookie(Context context, String cookie) {
		
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE).edit();
		
		prefs.putString(KEY_COOKIE, cookie).commit();
	}
	
	
	public static String getUsername(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE);
		
		return prefs.getString(KEY_USER, null);
	}
	
	
	public static void setUsername(Context context, String username) {
		
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE).edit();
		
		prefs.putString(KEY_USER, username).commit();
	}
	
	
	public static String getEmail(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE);
		
		return prefs.getString(KEY_EMAIL, null);
	}
	
	
	public static void setEmail(Context context, String email) {
		
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE).edit();
		
		prefs.putString(KEY_EMAIL, email).commit();
	}
	
	
	/**
	 * clear() removes every key, so afterwards isLogueado is false and every getter returns null.
	 */
	public static void cerrarSesion(Context context) {
		
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				USER_PREFS, Context.MODE_PRIVATE).edit();
		
		prefs.clear().commit();
	}
	
}
