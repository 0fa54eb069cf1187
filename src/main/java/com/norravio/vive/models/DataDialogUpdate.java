/*
 * Plain holder of a name, a maximum and a current value, with a readable toString.
 */
package com.norravio.vive.models;

public class DataDialogUpdate {

    public String nombre;
    public int max;
    public int value;

    public String toString(){
        return nombre+" Size: "+max+" Value: "+value;
    }

}
