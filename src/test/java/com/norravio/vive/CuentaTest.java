/*
 * Walks one account through its whole life on the app's screens against the replacement server. It
 * covers the registration form's checks, creation, a repeated email, a login refused until
 * activation with a resend of the activation mail, and activation by writing to the server's seed
 * data. It then tries a wrong and then a right password, opens the profile, logs out and recovers
 * the password. Each step relies on the state the step before left, on the server or in the app's
 * session, so the steps cannot be reordered freely.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.norravio.vive.bbdd.GestorUsuario;

import org.junit.Test;

public class CuentaTest extends ConServidor {

    @Test
    public void unUsuarioSeRegistraActivaSuCuentaEntraSaleYRecuperaSuClave() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        UsuarioActivity usuario = usuario(menu);

        // Registration: the form's checks, then the account, then the same email again.
        usuario.findViewById(R.id.b_registrarse).performClick();
        final RegistroUsuarioActivity registro = Recorrido.siguiente(usuario, RegistroUsuarioActivity.class);
        // Submitted empty, the first check to fail is the name.
        registro.findViewById(R.id.b_registrarse).performClick();
        assertEquals(registro.getString(R.string.reg_introduce_name), Recorrido.mensaje());
        // The two passwords differ on purpose, so the next submit stops at the confirmation check
        // instead of creating the account.
        rellenar(registro, R.id.et_nombre, "Carla", R.id.et_apellidos, "Ruiz", R.id.et_email, "carla@correo.example",
                R.id.et_pass, "clave1", R.id.et_confirma_pass, "clave2");
        registro.findViewById(R.id.b_registrarse).performClick();
        assertEquals(registro.getString(R.string.reg_introduce_confirma_pass), Recorrido.mensaje());
        rellenar(registro, R.id.et_confirma_pass, "clave1");
        registro.findViewById(R.id.b_registrarse).performClick();
        // Creation goes through the server, so the test waits for the message rather than
        // asserting at once.
        Recorrido.esperar("la cuenta creada", () -> registro.getString(R.string.reg_usuario_creado).equals(Recorrido.mensaje()));
        // Submitting the same, now valid, form again reuses the email just registered, which the
        // server refuses.
        registro.findViewById(R.id.b_registrarse).performClick();
        Recorrido.esperar("el email en uso", () -> registro.getString(R.string.reg_error_email_ya_existe).equals(Recorrido.mensaje()));

        // Not activated yet: the login offers to send the activation mail again.
        entrar(usuario, "carla@correo.example", "clave1");
        // The password is right but the account is not activated, so the login is refused with the
        // activation message.
        Recorrido.esperar("la cuenta sin activar", () -> usuario.getString(R.string.u_error_activar).equals(Recorrido.mensaje()));
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button leads to the recovery screen, used here to resend the
        // activation mail; its button is pressed without typing an email.
        final RecuperarPassActivity reenvio = Recorrido.siguiente(usuario, RecuperarPassActivity.class);
        reenvio.findViewById(R.id.b_recordar).performClick();
        Recorrido.esperar("el correo reenviado", () -> reenvio.getString(R.string.rec_ok_email_actviar_enviado).equals(Recorrido.mensaje()));

        // The user follows the mail's link; a wrong password, then the right one.
        server.updateSeed("UPDATE usuarios SET Activado = 1 WHERE Email = ?", "carla@correo.example");
        entrar(usuario, "carla@correo.example", "otra");
        Recorrido.esperar("la clave errónea", () -> usuario.getString(R.string.u_error_email).equals(Recorrido.mensaje()));
        entrar(usuario, "carla@correo.example", "clave1");
        // A successful login closes the user screen, which is what the wait watches for.
        Recorrido.esperar("la sesión", () -> usuario.isFinishing());
        assertEquals("carla", GestorUsuario.getUsername(usuario));

        // The profile, and logging out.
        UsuarioActivity perfil = usuario(menu);
        // The full name is the first name and the surnames as typed, joined by one space.
        assertEquals("Carla Ruiz", Recorrido.texto(perfil, R.id.tv_nombre_completo));
        assertEquals("carla@correo.example", Recorrido.texto(perfil, R.id.tv_email));
        perfil.findViewById(R.id.b_cerrar_sesion).performClick();
        // Logout shows the login form again on the same screen and clears the stored session.
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.login).getVisibility());
        assertTrue(!GestorUsuario.isLogueado(perfil));

        // Forgotten password: an unknown email, then a known one.
        perfil.findViewById(R.id.b_recordar_pass).performClick();
        final RecuperarPassActivity recuperar = Recorrido.siguiente(perfil, RecuperarPassActivity.class);
        rellenar(recuperar, R.id.et_email, "nadie@correo.example");
        recuperar.findViewById(R.id.b_recordar).performClick();
        Recorrido.esperar("el email desconocido", () -> recuperar.getString(R.string.rec_recuperar_email_no_existe).equals(Recorrido.mensaje()));
        rellenar(recuperar, R.id.et_email, "carla@correo.example");
        recuperar.findViewById(R.id.b_recordar).performClick();
        Recorrido.esperar("la clave enviada", () -> recuperar.getString(R.string.rec_ok_email_recuperar_enviado).equals(Recorrido.mensaje()));
    }

    /**
     * The same route shows the login form when logged out and the profile when logged in, so it
     * serves both uses.
     */
    private static UsuarioActivity usuario(MenuPrincipalActivity menu) throws Exception {
        menu.findViewById(R.id.b_opciones).performClick();
        NuevaConfiguracionActivity ajustes = Recorrido.siguiente(menu, NuevaConfiguracionActivity.class);
        ajustes.findViewById(R.id.b_usuario).performClick();
        return Recorrido.siguiente(ajustes, UsuarioActivity.class);
    }

    private static void entrar(UsuarioActivity usuario, String email, String clave) {
        rellenar(usuario, R.id.et_email, email, R.id.et_pass, clave);
        usuario.findViewById(R.id.b_iniciar_sesion).performClick();
    }

    /** Types into the fields: id, text, id, text... */
    private static void rellenar(Activity pantalla, Object... campos) {
        // The arguments must alternate an Integer id and a String text: an odd count throws on the
        // missing text, and wrong types fail the casts. For example, rellenar(registro,
        // R.id.et_confirma_pass, "clave1") runs once, with i = 0.
        for (int i = 0; i < campos.length; i += 2) {
            ((EditText) pantalla.findViewById((Integer) campos[i])).setText((String) campos[i + 1]);
        }
    }

}
