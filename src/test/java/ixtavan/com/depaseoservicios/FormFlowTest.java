/*
 * Drives the first home-screen form (facturacion) through Robolectric against the backend process
 * that BackendStub starts. openFirstForm clicks the first home button and builds the FormActivity
 * from the intent that click started; box reaches each input's EditText by child index;
 * openPreview clicks add and builds the PreviewActivity the same way. The tests check the field
 * hints, the values handed to the preview in its "fields" extra, the guide suggestions, the posted
 * save record, and what happens on a failed send and on back. Network steps settle through
 * BackendStub.waitFor, which keeps idling the main looper, and BackendStub.next reads the requests
 * the backend printed.
 */
package ixtavan.com.depaseoservicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import ixtavan.com.depaseoservicios.model.Field;
import ixtavan.com.depaseoservicios.model.Fields;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first form (facturacion), opened from the home screen, through preview, send and back. */
@RunWith(RobolectricTestRunner.class)
public class FormFlowTest {
    /**
     * Child positions in the form's mainlayout, in the same order as the labels array of the first
     * test; index 2 (servicio) is not used by name.
     */
    private static final int FECHA = 0, NOMGUI = 1, NUMPAX = 3, HORTRA = 4, REFERENCIA = 5, COMENTARIOS = 6;

    private static FormActivity openFirstForm() throws Exception {
        // Must run before the activities are created, so that Ajax.src already points at the
        // running backend when the form sends its list requests.
        BackendStub.use();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((LinearLayout) main.findViewById(R.id.mainlayout)).getChildAt(0).performClick();
        // The intent the click started carries the url and fields extras, so building from it
        // gives the same form the app would open.
        return Robolectric.buildActivity(FormActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static EditText box(Activity form, int i) {
        // Assumes every child of mainlayout is a TextInputLayout; any other view at index i would
        // throw ClassCastException.
        return ((TextInputLayout) ((LinearLayout) form.findViewById(R.id.mainlayout)).getChildAt(i)).getEditText();
    }

    /** Picks 5 March 2026 in the date field's picker and types 9:5 as the time. */
    private static void fillDateAndTime(FormActivity form) {
        box(form, FECHA).performClick();
        // Clicking the date box opens a DatePickerDialog, which is taken here as the latest dialog
        // shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March; the box then shows 5/3/2026
        // (day/month/year), as the first test checks.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's callback so that the date is written into the box before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // Sent as "09:05" in sendPostsTheRecordAndClosesTheForm, so single digits are padded.
        box(form, HORTRA).setText("9:5");
    }

    private static PreviewActivity openPreview(FormActivity form) {
        form.findViewById(R.id.add).performClick();
        return Robolectric.buildActivity(PreviewActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    @Test
    public void formTakesEachTypeAndPreviewShowsIt() throws Exception {
        FormActivity form = openFirstForm();
        LinearLayout inputs = form.findViewById(R.id.mainlayout);
        int[] labels = {R.string.fecha, R.string.guia, R.string.servicio, R.string.npax, R.string.horasserv, R.string.ref, R.string.comentarios};
        // One input per label, checked in this exact order.
        assertEquals(labels.length, inputs.getChildCount());
        for (int i = 0; i < labels.length; i++)
            assertEquals(form.getString(labels[i]), ((TextInputLayout) inputs.getChildAt(i)).getHint().toString());

        fillDateAndTime(form);
        assertEquals("5/3/2026", box(form, FECHA).getText().toString());
        // Typing a time and then clearing it shows that an empty time reaches the preview as
        // "00:00", not as the earlier text.
        box(form, HORTRA).setText("9:30pm");
        box(form, HORTRA).setText("");
        box(form, NUMPAX).setText("12");
        box(form, COMENTARIOS).setText("Grupo escolar");

        form.findViewById(R.id.add).performClick();
        Intent shown = shadowOf(form).getNextStartedActivity();
        Field[] fields = ((Fields) shown.getParcelableExtra("fields")).fields;
        Calendar date = Calendar.getInstance();
        // The date's vsend holds epoch seconds, so it is multiplied by 1000 before Calendar reads
        // it; both sides use the default time zone.
        date.setTimeInMillis(Long.parseLong(fields[FECHA].vsend) * 1000);
        assertEquals(2026, date.get(Calendar.YEAR));
        assertEquals(2, date.get(Calendar.MONTH));
        assertEquals(5, date.get(Calendar.DAY_OF_MONTH));
        assertEquals("00:00", fields[HORTRA].vsend);
        assertEquals("12", fields[NUMPAX].vsend);
        // REFERENCIA was left empty and is sent as "0".
        assertEquals("0", fields[REFERENCIA].vsend);
        assertEquals("Grupo escolar", fields[COMENTARIOS].vsend);

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shown).setup().get();
        LinearLayout rows = preview.findViewById(R.id.mainlayout);
        assertEquals(labels.length, rows.getChildCount());
        // Each preview row is a LinearLayout with the label plus ":" at child 0 and the shown
        // value at child 1.
        LinearLayout first = (LinearLayout) rows.getChildAt(FECHA);
        assertEquals(form.getString(R.string.fecha) + ":", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("5/3/2026", ((TextView) first.getChildAt(1)).getText().toString());
    }

    @Test
    public void guideFieldSuggestsTheBackendGuides() throws Exception {
        FormActivity form = openFirstForm();
        AutoCompleteTextView guide = (AutoCompleteTextView) box(form, NOMGUI);
        // The adapter appears only after the guias list reply is handled, so the looper keeps
        // running until it is non-null.
        BackendStub.waitFor(() -> guide.getAdapter() != null);
        ListAdapter suggestions = guide.getAdapter();
        assertNotNull(suggestions);
        // The backend's guias table has three rows; items 0 and 2 are its first and last.
        assertEquals(3, suggestions.getCount());
        assertEquals("Ana López", suggestions.getItem(0));
        assertEquals("María Ruiz", suggestions.getItem(2));
    }

    @Test
    public void refusedListLeavesNoSuggestions() throws Exception {
        BackendStub.use();
        // The form intent is built by hand with a single NOMGUI field whose list url is "nada", a
        // table the backend does not have, so its reply is r 0 with an empty list.
        Intent intent = new Intent(Robolectric.setupActivity(MainActivity.class), FormActivity.class);
        intent.putExtra("url", "facturacion");
        intent.putExtra("fields", new Fields(new Field[]{new Field("NOMGUI", R.string.guia, "nada", "NOMGUI")}));
        FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();

        // Proves the list request went out before the outcome is checked.
        assertNotNull(BackendStub.next("GET /api/nada/list"));
        long settled = System.currentTimeMillis() + 1000;
        // Nothing signals that the reply was handled, so a fixed second of looper time is run
        // instead.
        BackendStub.waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(((AutoCompleteTextView) box(form, 0)).getAdapter());
    }

    @Test
    public void sendPostsTheRecordAndClosesTheForm() throws Exception {
        FormActivity form = openFirstForm();
        fillDateAndTime(form);
        PreviewActivity preview = openPreview(form);
        preview.findViewById(R.id.send).performClick();
        // The preview finishes only after the save reply comes back.
        BackendStub.waitFor(preview::isFinishing);

        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The trailing space makes the prefix match only the save path; the posted fields follow
        // as JSON in the printed line.
        String request = BackendStub.next("POST /api/facturacion/save ");
        JSONObject record = new JSONObject(request.substring(request.indexOf('{')));
        // Seven keys, one per form input; the date is ten-digit epoch seconds and the typed 9:5
        // arrives padded as 09:05.
        assertEquals(7, record.length());
        assertTrue(record.getString("FECHA").matches("\\d{10}"));
        assertEquals("09:05", record.getString("HORTRA"));
        assertEquals("0", record.getString("REFERENCIA"));
        // The preview was started for a result; passing RESULT_OK back to the form makes the form
        // finish too.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void sendWithBackendDownKeepsThePreviewOpen() throws Exception {
        FormActivity form = openFirstForm();
        PreviewActivity preview = openPreview(form);
        // Called after the preview has opened, so only the send is pointed at a port where nothing
        // listens.
        BackendStub.down();
        preview.findViewById(R.id.send).performClick();
        // Three seconds of looper time leave room for the refused connection and its retries.
        long settled = System.currentTimeMillis() + 3000;
        BackendStub.waitFor(() -> System.currentTimeMillis() > settled);
        assertFalse(preview.isFinishing());
    }

    @Test
    public void backCancelsAndTheFormKeepsItsInputs() throws Exception {
        FormActivity form = openFirstForm();
        box(form, COMENTARIOS).setText("Sin cambios");
        PreviewActivity preview = openPreview(form);
        preview.findViewById(R.id.back).performClick();

        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        // RESULT_CANCELED leaves the form open with its typed text intact.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(form.isFinishing());
        assertEquals("Sin cambios", box(form, COMENTARIOS).getText().toString());
    }
}
