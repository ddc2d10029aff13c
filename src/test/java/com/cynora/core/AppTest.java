package com.cynora.core;

import com.cynora.stub.server.Store;
import com.cynora.stub.server.StubServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the job tests: the real CynoraApplication under Robolectric, against a freshly seeded stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    @Before
    public void freshState() throws Exception {
        server = TestSupport.server();
        server.store = Store.load();
        TestSupport.freshApp();
    }
}
