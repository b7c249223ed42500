package ixtavan.com.depaseoservicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import ixtavan.com.depaseoservicios.model.Field;
import ixtavan.com.depaseoservicios.model.Fields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListLookupTest {
    private static AutoCompleteTextView box(FormActivity form, int i) {
        LinearLayout layout = form.findViewById(R.id.mainlayout);
        return (AutoCompleteTextView) ((TextInputLayout) layout.getChildAt(i)).getEditText();
    }

    @Test
    public void guideFieldSuggestsTheBackendGuides() throws Exception {
        BackendStub.use();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((LinearLayout) main.findViewById(R.id.mainlayout)).getChildAt(0).performClick();
        FormActivity form = Robolectric.buildActivity(FormActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        AutoCompleteTextView guide = box(form, 1);
        BackendStub.waitFor(() -> guide.getAdapter() != null);
        ListAdapter suggestions = guide.getAdapter();
        assertNotNull(suggestions);
        assertEquals(3, suggestions.getCount());
        assertEquals("Ana López", suggestions.getItem(0));
        assertEquals("María Ruiz", suggestions.getItem(2));
    }

    @Test
    public void refusedListLeavesNoSuggestions() throws Exception {
        BackendStub.use();
        Intent intent = new Intent(Robolectric.setupActivity(MainActivity.class), FormActivity.class);
        intent.putExtra("url", "facturacion");
        intent.putExtra("fields", new Fields(new Field[]{new Field("NOMGUI", R.string.guia, "nada", "NOMGUI")}));
        FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();

        assertNotNull(BackendStub.next("GET /api/nada/list"));
        long settled = System.currentTimeMillis() + 1000;
        BackendStub.waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(box(form, 0).getAdapter());
    }
}
