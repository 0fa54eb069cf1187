/*
 * Declares the onResume and onPause callbacks that implementing location providers must supply.
 */
package com.norravio.vive.util;

public interface IlocationProvider {
    
    public void onResume();
    public void onPause();

}
