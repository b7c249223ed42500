/*
 * Shows a read-only summary of the Field array from the form, one label and value row per field,
 * and collects each field's value to send into request parameters keyed by the field's name. Send
 * posts them to the url plus "/save"; a reply whose "r" is 1 sets RESULT_OK and closes, which
 * makes FormActivity close as well, while Back returns RESULT_CANCELED so the form stays open for
 * changes.
 */
package ixtavan.com.depaseoservicios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtavan.com.depaseoservicios.model.Field;
import ixtavan.com.depaseoservicios.model.Fields;
import ixtavan.com.depaseoservicios.utils.Ajax;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends AppCompatActivity {
    private LinearLayout mainlayout;
    private Field[] fields;
    private String url;
    /**
     * Filled once by loadField during onCreate, so the posted parameters are exactly the values
     * listed on screen.
     */
    private RequestParams values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        mainlayout= findViewById(R.id.mainlayout);
        values=new RequestParams();

        fields=((Fields)getIntent().getParcelableExtra("fields")).fields;
        url=getIntent().getStringExtra("url");
        loadFields();
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void loadFields(){
        for(int i=0;i<fields.length;i++){
            loadField(fields[i]);
        }

    }

    private void addTextView(LinearLayout l,String value,int gravity){
        TextView t=new TextView(this);
        t.setText(value);
        t.setGravity(gravity);
        t.setPadding(5,5,5,5);
        // Weight 1 on both text views splits each row evenly, with the label right-aligned in the
        // left half against the value on the right.
        l.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private void loadField(Field f){
        // The request gets the send value while the row shows the display value; for a date these
        // differ, the row showing day/month/year and the request getting epoch seconds.
        values.put(f.f,f.vsend);
        LinearLayout l=new LinearLayout(this);
        l.setOrientation(LinearLayout.HORIZONTAL);

        addTextView(l,getResources().getString(f.n)+":", Gravity.RIGHT);
        addTextView(l,f.vview, Gravity.LEFT);

        mainlayout.addView(l,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void save(){
        // Send stays off until the server answers, so one tap posts one record
        final View send=findViewById(R.id.send);
        send.setEnabled(false);
        Ajax.post(this, url + "/save", values, new Ajax.Response() {
            @Override
            public void onresponse(JSONObject jo) {
                boolean ok=false;
                try {
                    if(jo.has("r"))
                        if (jo.getInt("r") == 1) {
                            ok=true;

                        }
                } catch (JSONException e) {

                }
                // Any other reply, including one with no "r" or one that fails to parse, turns
                // Send back on so the user can try again.
                if(ok) {
                    setResult(RESULT_OK);
                    finish();
                }else
                    send.setEnabled(true);
            }

            @Override
            public void onerror(int statuscode, String r) {
                // A failed request also turns Send back on, and the activity stays open with its
                // values.
                send.setEnabled(true);
            }
        });
    }
}
