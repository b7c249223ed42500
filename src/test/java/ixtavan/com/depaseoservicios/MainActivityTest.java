/*
 * Checks that the home screen builds one button per form, labelled opt1 to opt4 in order, and that
 * clicking the fourth starts FormActivity with url "servicios" and a Fields extra holding eight
 * fields.
 */
package ixtavan.com.depaseoservicios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import ixtavan.com.depaseoservicios.model.Fields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeShowsOneButtonPerFormAndOpensIt() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        LinearLayout layout = main.findViewById(R.id.mainlayout);
        int[] options = {R.string.opt1, R.string.opt2, R.string.opt3, R.string.opt4};
        assertEquals(options.length, layout.getChildCount());
        for (int i = 0; i < options.length; i++)
            assertEquals(main.getString(options[i]), ((Button) layout.getChildAt(i)).getText().toString());

        // Child 3 is the fourth button, the servicios form.
        layout.getChildAt(3).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("servicios", started.getStringExtra("url"));
        Fields fields = started.getParcelableExtra("fields");
        assertEquals(8, fields.fields.length);
        // Field keys and list urls come from the parcelled Fields, so these checks show they
        // survive the intent.
        assertEquals("SERVICIOS_DPE_FECHA", fields.fields[0].f);
        // The second field takes its suggestions from the clientesdpe list route.
        assertEquals("clientesdpe", fields.fields[1].url);
    }
}
