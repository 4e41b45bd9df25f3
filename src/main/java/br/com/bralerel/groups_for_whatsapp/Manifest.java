/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant for code that refers to it.
 */
package br.com.bralerel.groups_for_whatsapp;

public final class Manifest {
   public static final class permission {
       public static final String C2D_MESSAGE = "br.com.bralerel.groups_for_whatsapp.permission.C2D_MESSAGE";

   }
}
