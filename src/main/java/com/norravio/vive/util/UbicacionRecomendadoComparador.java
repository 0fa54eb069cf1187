/*
 * Puts locations whose getRecomendadoHasta() date has not passed before all others. A null or
 * empty date counts the same as an expired one. The date is a string of epoch milliseconds read
 * with Long.parseLong, so a non-numeric value throws NumberFormatException in the middle of a
 * sort. Only a current-versus-other pair is ordered; every other pair ties at 0, so those entries
 * keep whatever order the sort leaves them in.
 */
package com.norravio.vive.util;

import com.norravio.vive.models.Ubicacion;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class UbicacionRecomendadoComparador implements Comparator<Ubicacion>
{
    public int compare(Ubicacion right, Ubicacion left)
    {
        // Midnight of today, read again on every comparison, so a date of today still counts.
        Calendar fechaActual = Calendar.getInstance();
        fechaActual.set(Calendar.HOUR_OF_DAY, 0);
        fechaActual.set(Calendar.MINUTE, 0);
        fechaActual.set(Calendar.SECOND, 0);
        fechaActual.set(Calendar.MILLISECOND, 0);
        // Here right has no date. Left wins (1) only if its date is not yet past. For example, "0"
        // parses to the 1970 epoch, which is before midnight, so that pair ties.
        if ((right.getRecomendadoHasta() == null || right.getRecomendadoHasta().length() == 0) 
        		&& (left.getRecomendadoHasta() != null && left.getRecomendadoHasta().length() > 0)){
        	 
        	 Date newDateL = new Date(Long.parseLong(left.getRecomendadoHasta()));
             Calendar dateFrom = Calendar.getInstance();
             dateFrom.setTime(newDateL);
        	
        	 if (dateFrom.before(fechaActual)) return 0;
        	 	else return 1;
        	 
        } else if (right.getRecomendadoHasta() != null && right.getRecomendadoHasta().length() > 0 
        		&& (left.getRecomendadoHasta() == null || left.getRecomendadoHasta().length() == 0)){
       	
         // Mirrors the branch above: a right entry with a current date sorts first (-1), and an
         // expired one ties.
         Date newDateR = new Date(Long.parseLong(right.getRecomendadoHasta()));
         Calendar dateFrom = Calendar.getInstance();
         dateFrom.setTime(newDateR);
         
         if (dateFrom.before(fechaActual))return 0;
         return -1;
        	
       } else if (right.getRecomendadoHasta() != null && right.getRecomendadoHasta().length() > 0
        		&& left.getRecomendadoHasta() != null && left.getRecomendadoHasta().length() > 0){
        	
        	// Both entries have dates; only a current-versus-expired pair is ordered, with the
        	// current one first.
        	Date newDateR = new Date(Long.parseLong(right.getRecomendadoHasta()));
            Calendar dateFromR = Calendar.getInstance();
            dateFromR.setTime(newDateR);
            
            Date newDateL = new Date(Long.parseLong(left.getRecomendadoHasta()));
            Calendar dateFromL = Calendar.getInstance();
            dateFromL.setTime(newDateL);
            
            if (dateFromR.before(fechaActual) && dateFromL.before(fechaActual))return 0;
            if (dateFromR.before(fechaActual) && !dateFromL.before(fechaActual))return 1;
            if (!dateFromR.before(fechaActual) && dateFromL.before(fechaActual))return -1;
            // Both current: they tie, as both expired do.
            return 0;
       }else  return 0;
      }
}
