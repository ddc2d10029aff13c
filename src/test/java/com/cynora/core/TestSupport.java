package com.cynora.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.data.DataManager;
import com.cynora.stub.server.StubServer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests and the start: the stand-in server, waiting on the app's background work, fresh app state. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {}

    /**
     * One stand-in server for the run. CynoraApplication.Entorno reads the base URL once per class loader,
     * so the server keeps its port for the whole run; state is reset per test.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            String url = System.getProperty("cynora.api.url");
            server = StubServer.start(url == null ? 0 : java.net.URI.create(url).getPort());
            System.setProperty("cynora.api.url", server.baseUrl());
        }
        return server;
    }

    /** Nothing listens until the next server() call, which starts a new server on the same port. */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** Statics that the app keeps across Robolectric's per-test application: cleared so that each test starts new. */
    public static void freshApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(DataManager.class, "singleInstance", null);
        setStatic(DataManager.class, "prefs", null);
        DataManager.init(app);
        CynoraApplication.dbWritable = null;
        CynoraApplication.dbReadable = null;
        CynoraApplication.Categorias.clear();
        CynoraApplication.parentRoles.clear();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper (and its delayed posts) while background tasks finish, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The app's background tasks run one after another: once this one is done, the replies of those before it are in. */
    public static void afterTasks() throws Exception {
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** What the end of a pull on a swipe-to-refresh view calls; Robolectric draws no frames, so a test calls it. */
    public static void pulled(View swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits for the next activity that the app starts, and returns its intent. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app as a user does: Splash opens the sign-in screen, the seeded login goes in. Returns the tabs' intent. */
    public static Intent signIn() throws Exception {
        Robolectric.buildActivity(com.cynora.core.app.activities.Splash.class).setup();
        Activity login = launch(nextStarted());
        ((android.widget.EditText) login.findViewById(R.id.txtUsuario)).setText("ana@example.com");
        ((android.widget.EditText) login.findViewById(R.id.txtPassword)).setText("cynora123");
        login.findViewById(R.id.btnOk).performClick();
        Intent tabs = nextStarted();
        if (!tabs.getComponent().getClassName().endsWith(".MainTabsActivity")) {
            throw new AssertionError("sign-in opened " + tabs.getComponent());
        }
        return tabs;
    }

    /** Creates, starts and shows the activity that an intent names. */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }
}
