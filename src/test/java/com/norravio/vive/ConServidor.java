package com.norravio.vive;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/** Tests through the web: the replacement server as the HTTP proxy, the permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {

    protected ReplacementServer server;

    @Before
    public void arrancarServidor() throws Exception {
        server = ReplacementServer.startAsProxy();
        StartApp.grantRequestedPermissions(RuntimeEnvironment.getApplication());
    }

    @After
    public void pararServidor() {
        server.stop();
    }
}
