/*
 * Checks the QR contest and the QR vote against the server. EnviarConcursoActivity is opened
 * directly with the contest sector and a "qr" code, as the reader would hand it over. The answers
 * tested are winner, already entered, not a winner and invalid code, plus the result surviving
 * recreation and the phone permission request. The vote needs a rating and a logged-in session.
 * The device id and camera feature are set before the first run, and the repeated code depends on
 * the entry before it.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norravio.vive.models.Sectores;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ConcursoTest extends ConServidor {

    @Test
    public void elConcursoQrDaPremioSinPremioCodigoNoValidoOYaParticipadoYLaVotacionPideSesion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device id and camera feature are set before any screen of the app opens.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // Concursos → Concurso QR opens the reader; each code it reads goes to the contest.
        QRActivity lector = Recorrido.abrirSector(menu, "Concursos/Concurso QR");
        // The contest sector is taken from the reader's own intent, so the contest screens below
        // get the same sector as a real scan.
        Sectores concurso = lector.getIntent().getParcelableExtra("sector");
        EnviarConcursoActivity premio = enviar(concurso, "CONCURSO-0001");
        assertEquals(premio.getString(R.string.ganador), Recorrido.texto(premio, R.id.tv_title_concurso));
        assertEquals("PREMIO-CAFE-0001", Recorrido.texto(premio, R.id.tv_code_ganador));
        assertEquals(View.VISIBLE, premio.findViewById(R.id.ll_code_ganador).getVisibility());
        // The same code sent a second time gets the "already entered" answer, so this line must
        // follow the first entry.
        assertEquals(premio.getString(R.string.error_ya_has_votado), Recorrido.texto(enviar(concurso, "CONCURSO-0001"), R.id.tv_title_concurso));
        assertEquals(premio.getString(R.string.no_ganador), Recorrido.texto(enviar(concurso, "VOTA-0001"), R.id.tv_title_concurso));
        assertEquals(premio.getString(R.string.error_codigo_no_valido), Recorrido.texto(enviar(concurso, "OTRO-CODIGO"), R.id.tv_title_concurso));

        // Turning the screen after a prize shows the same prize again; the entry is not sent twice.
        ActivityController<EnviarConcursoActivity> giro = Robolectric.buildActivity(EnviarConcursoActivity.class,
                new Intent(app, EnviarConcursoActivity.class).putExtra("sector", concurso).putExtra("qr", "CONCURSO-0003")).setup();
        Recorrido.esperar("el premio", () -> giro.get().findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        // recreate rebuilds the activity; the prize code must still show afterwards.
        giro.recreate();
        assertEquals("PREMIO-NOCHE-0003", Recorrido.texto(giro.get(), R.id.tv_code_ganador));
        assertEquals(premio.getString(R.string.ganador), Recorrido.texto(giro.get(), R.id.tv_title_concurso));

        // Without the phone permission the contest asks for it, and sends once it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        EnviarConcursoActivity sinPermiso = Recorrido.abrir(new Intent(app, EnviarConcursoActivity.class)
                .putExtra("sector", concurso).putExtra("qr", "CONCURSO-0002"));
        // The screen asks for READ_PHONE_STATE on its own before sending anything.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(sinPermiso).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granted in the shadow first, then reported back with request code 1.
        sinPermiso.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Recorrido.esperar("la respuesta", () -> sinPermiso.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        assertEquals(premio.getString(R.string.no_ganador), Recorrido.texto(sinPermiso, R.id.tv_title_concurso));

        // Vota con QR: a rating, which needs a session.
        QRActivity lectorVotos = Recorrido.abrirSector(menu, "Concursos/Vota con QR");
        Sectores votacion = lectorVotos.getIntent().getParcelableExtra("sector");
        EnviarConcursoActivity voto = Recorrido.abrir(new Intent(menu, EnviarConcursoActivity.class)
                .putExtra("sector", votacion).putExtra("qr", "VOTA-0002"));
        voto.findViewById(R.id.b_enviar).performClick();
        // A send without a rating gets the minimum-rating message.
        assertEquals(voto.getString(R.string.min_valoracion), Recorrido.mensaje());
        ((RatingBar) voto.findViewById(R.id.ratingBar1)).setRating(4);
        voto.findViewById(R.id.b_enviar).performClick();
        // With a rating but no session, the vote asks for login.
        assertEquals(voto.getString(R.string.u_necesitas_login), Recorrido.mensaje());

        UsuarioActivity usuario = Recorrido.abrir(new Intent(menu, UsuarioActivity.class));
        ((EditText) usuario.findViewById(R.id.et_email)).setText("ana@correo.example");
        ((EditText) usuario.findViewById(R.id.et_pass)).setText("secreto1");
        usuario.findViewById(R.id.b_iniciar_sesion).performClick();
        // The login screen finishes once the session has been opened.
        Recorrido.esperar("la sesión", usuario::isFinishing);
        // The vote screen is still open, so the same button is pressed again, now with a session.
        voto.findViewById(R.id.b_enviar).performClick();
        Recorrido.esperar("el resultado del voto", () -> voto.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        assertEquals("PREMIO-LIBRO-0002", Recorrido.texto(voto, R.id.tv_code_ganador));
    }

    /** The contest screen for a code the reader read, once it has the server's answer. */
    private static EnviarConcursoActivity enviar(Sectores sector, String qr) throws Exception {
        final EnviarConcursoActivity pantalla = Recorrido.abrir(new Intent(RuntimeEnvironment.getApplication(), EnviarConcursoActivity.class)
                .putExtra("sector", sector).putExtra("qr", qr));
        Recorrido.esperar("la respuesta", () -> pantalla.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        return pantalla;
    }

}
