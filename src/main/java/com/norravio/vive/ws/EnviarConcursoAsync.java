/*
 * Submits a contest entry to the web service in the background and routes the outcome to one of
 * the ConcursoListener callbacks. onPreExecute notifies the listener that sending has started.
 * doInBackground reads positional string arguments, calls Webservice.enviarConcurso and records
 * the answer as an outcome key in a map. onPostExecute checks those keys in a fixed order to
 * choose the callback. Every path that does not match a known response yields the localized
 * error_participar message.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;

import java.util.HashMap;

import org.json.JSONObject;

public class EnviarConcursoAsync extends AsyncTask<String, Void, HashMap<String, String>>{

    private static final String TAG = EnviarConcursoAsync.class.getSimpleName();

    public interface ConcursoListener{
        public void enviandoInformacion();
        public void resultadoSorteo(boolean ganador, String texto, String codigo);
        public void codigoNoValido(String codigoNoValido);
        public void yaHasVotado(String ganadorNombre);
        public void error(String error);
    }

    /**
     * Values of the response's "code" field; any other value is reported as an error using the
     * server text.
     */
    private static final int CODE_OK_NO_GANADOR = 0;
    private static final int CODE_OK_GANADOR = 1;
    private static final int CODE_NO_VALIDO = 2;
    private static final int CODE_YA_VOTADO = 3;

    private Context context;
    private ConcursoListener listener;

    public EnviarConcursoAsync(Context c, ConcursoListener l){
        context = c;
        this.listener = l;
    }

    /**
     * Runs on the UI thread before doInBackground, so the listener can show progress first.
     */
    protected void onPreExecute(){
        super.onPreExecute();

        if(listener != null){
            listener.enviandoInformacion();
        }
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {

        HashMap<String, String> resultado = new HashMap<String, String>();

        if(params != null) {
            try{
                // Arguments are, in order, check, email, question, answer and extra; missing ones
                // become null or -1, and a non-numeric question or answer throws and ends in the
                // generic error.
                String check = params.length > 0 ? params[0] : null;
                String email = params.length > 1 ? params[1] : null;
                int pregunta = params.length > 2 ? Integer.parseInt(params[2]) : -1;
                int respuesta = params.length > 3 ? Integer.parseInt(params[3]) : -1;
                String extra = params.length > 4 ? params[4] : null;

                JSONObject response = Webservice.enviarConcurso(GestorAreas.getInstance(context).getAreaActual(), GestorIdiomas.getInstance(context).getIdiomaActual(), pregunta, check, email, respuesta, extra);

                if(response != null){
                    // An "error" field takes precedence over "code" and is replaced by the
                    // localized message, discarding the server's text.
                    if(response.has("error")){
                        String error = context.getString(R.string.error_participar);
                        resultado.put("error", error);
                        return resultado;
                    }else if(response.has("code")){
                        int code = response.getInt("code");
                        switch (code){
                            case CODE_NO_VALIDO:
                                resultado.put("no_valido", response.getString("text"));
                                return resultado;
                            case CODE_YA_VOTADO:
                                resultado.put("ya_votado", response.getString("text"));
                                return resultado;
                            case CODE_OK_GANADOR:
                                resultado.put("ganador", response.getString("text"));
                                // A winner carries both the text and the value of "ganador", which
                                // reaches the listener as the code.
                                resultado.put("ganador_code", response.getString("ganador"));
                                return resultado;
                            case CODE_OK_NO_GANADOR:
                                resultado.put("no_ganador", response.getString("text"));
                                return resultado;
                            default:
                                resultado.put("error", response.getString("text"));
                                return resultado;
                        }
                    }
                }

            }catch (Exception e){
                // Exceptions, including a missing "text" field, fall through to the generic error
                // below.
                Log.e(TAG, e.toString());

                e.printStackTrace();
            }
        }

        // Reached for null params, a null response, a response with neither field, or an
        // exception, so the returned map is never empty.
        String error = context.getString(R.string.error_participar);
        resultado.put("error", error);

        return resultado;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> resultado) {
        super.onPostExecute(resultado);

        // Exactly one outcome key is present and each maps to one callback; the non-winning case
        // passes an empty code.
        if(resultado != null){
            if(resultado.containsKey("error")){
                if(listener != null){
                    listener.error(resultado.get("error"));
                }
            }else if(resultado.containsKey("no_valido")){
                if(listener != null){
                    listener.codigoNoValido(resultado.get("no_valido"));
                }
            }else if(resultado.containsKey("ya_votado")){
                if(listener != null){
                    listener.yaHasVotado(resultado.get("ya_votado"));
                }
            }else if(resultado.containsKey("ganador")){
                String nombre = resultado.get("ganador");
                String codeGanador = resultado.get("ganador_code");

                if(listener != null){
                    listener.resultadoSorteo(true, nombre, codeGanador);
                }
            }else if(resultado.containsKey("no_ganador")){
                String no_ganador = resultado.get("no_ganador");

                if(listener != null){
                    listener.resultadoSorteo(false, no_ganador, "");
                }
            }
        }
    }
}
