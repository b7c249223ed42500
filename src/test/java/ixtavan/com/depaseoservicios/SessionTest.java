/*
 * Tests Session.login against the backend BackendStub starts. A right password stores a token that
 * a later Ajax.get sends as tk, a wrong one leaves the token null and shows the nologin alert, and
 * an unreachable port still ends in finish(false). The listener appends each callback to calls, so
 * every test waits until both pre and finish have run and then checks their order.
 */
package ixtavan.com.depaseoservicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import ixtavan.com.depaseoservicios.utils.Ajax;
import ixtavan.com.depaseoservicios.utils.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * A fresh MainActivity for each test instance, used as the context for login, Ajax and the
     * alert.
     */
    private final MainActivity ctx = Robolectric.setupActivity(MainActivity.class);
    private final List<String> calls = new ArrayList<>();

    private final Session.OnLogin listener = new Session.OnLogin() {
        @Override
        public void pre() {
            calls.add("pre");
        }

        @Override
        public void finish(boolean loggedIn) {
            calls.add("finish " + loggedIn);
        }
    };

    @After
    public void logout() {
        // Session.token is static, so clearing it after each test keeps one test's login from
        // reaching the next.
        Session.token = null;
    }

    @Test
    public void loginKeepsTheTokenThatGetThenCarries() throws Exception {
        BackendStub.use();
        // The backend only accepts the exact user "guia", so success with surrounding spaces shows
        // the name is trimmed before it is sent.
        Session.login(ctx, " guia ", "paseo", listener);
        BackendStub.waitFor(() -> calls.size() == 2);
        assertEquals(List.of("pre", "finish true"), calls);
        assertNotNull(Session.token);

        final List<JSONObject> replies = new ArrayList<>();
        Ajax.get(ctx, "guias/list", new Ajax.Response() {
            @Override
            public void onresponse(JSONObject response) {
                replies.add(response);
            }

            @Override
            public void onerror(int errCode, String description) {
            }
        });
        BackendStub.waitFor(() -> replies.size() == 1);
        assertEquals(1, replies.get(0).getInt("r"));
        String request = BackendStub.next("POST /api/guias/list ");
        // The printed line shows that this get went out as a POST, and its posted tk must equal
        // the stored token.
        assertEquals(Session.token, new JSONObject(request.substring(request.indexOf('{'))).getString("tk"));
    }

    @Test
    public void wrongPasswordShowsNologin() throws Exception {
        BackendStub.use();
        // "otra" is not guia's password, so the backend answers r 0.
        Session.login(ctx, "guia", "otra", listener);
        BackendStub.waitFor(() -> calls.size() == 2);
        assertEquals(List.of("pre", "finish false"), calls);
        assertNull(Session.token);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(ctx.getString(R.string.nologin), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unreachableBackendFinishesFalse() throws Exception {
        // No use() is needed: down points Ajax.src at a free port where nothing listens, so the
        // connection is refused.
        BackendStub.down();
        Session.login(ctx, "guia", "paseo", listener);
        BackendStub.waitFor(() -> calls.size() == 2);
        assertEquals(List.of("pre", "finish false"), calls);
        assertNull(Session.token);
    }
}
