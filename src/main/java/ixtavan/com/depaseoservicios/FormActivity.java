/*
 * Builds a data-entry form at runtime from the Field array passed in the launching Intent, adding
 * one input widget per field to the layout in array order. Text, number, decimal and time fields
 * get an EditText whose watcher copies every edit into its Field, date fields open a
 * DatePickerDialog instead of taking typed text, and select fields get an AutoCompleteTextView
 * whose suggestions come from a GET request. The Field objects are the shared state: widgets write
 * into them, and save hands the whole array with the url to PreviewActivity. When that activity
 * returns RESULT_OK the form closes; any other result leaves it open with its entries.
 */
package ixtavan.com.depaseoservicios;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import ixtavan.com.depaseoservicios.model.Field;
import ixtavan.com.depaseoservicios.model.Fields;
import ixtavan.com.depaseoservicios.utils.Ajax;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormActivity extends AppCompatActivity {
    /**
     * Vertical container that every generated widget is appended to, so on-screen order is the
     * order of the fields array.
     */
    private LinearLayout mainlayout;
    private Field[] fields;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        mainlayout= findViewById(R.id.mainlayout);
        // Both extras are required; if "fields" is absent the parcelable lookup yields null and
        // this dereference throws before any widget is built.
        fields=((Fields)getIntent().getParcelableExtra("fields")).fields;
        url=getIntent().getStringExtra("url");
        // fields must be assigned before this call, since loadFields reads it.
        loadFields();
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                save();
            }
        });
    }

    private void loadFields(){
        for(int i=0;i<fields.length;i++){
            Field f=fields[i];

            // Only the final widget gets the Done action and every earlier one gets Next, so the
            // keyboard steps through the form in array order.
            boolean last = (i == fields.length - 1);

            // A Field whose type matches no case gets no widget, but it still stays in the array
            // that save passes to the preview.
            switch (f.t){
                case Field.TEXT:{
                    addEditText(f, InputType.TYPE_CLASS_TEXT, last);
                    break;
                }
                case Field.INT:{
                    addEditText(f, InputType.TYPE_CLASS_NUMBER, last);
                    break;
                }
                case Field.FLOAT:{
                    // Adding the decimal flag to the number class lets the keyboard enter a
                    // decimal point, which the INT case does not allow.
                    addEditText(f, InputType.TYPE_CLASS_NUMBER|
                                   InputType.TYPE_NUMBER_FLAG_DECIMAL, last);
                    break;
                }
                case Field.DATE:{
                    addEditText(f, InputType.TYPE_CLASS_DATETIME |
                                   InputType.TYPE_DATETIME_VARIATION_DATE, last);
                    break;
                }
                case Field.SELECT:{
                    addSelect(f, last);
                    break;
                }
                case Field.TIME:{
                    // Time fields go through the default branch of addEditText, so their value is
                    // whatever text is typed, kept by the same watcher as plain text.
                    addEditText(f, InputType.TYPE_CLASS_DATETIME |
                                   InputType.TYPE_DATETIME_VARIATION_TIME, last);
                    break;
                }
            }
        }

    }

    /**
     * The type value is both the input type and the key of the switch below: only the exact date
     * combination gets the picker, and every other value gets the text watcher.
     */
    private void addEditText(final Field f,int type,boolean last){
        final EditText et=new EditText(this);
        et.setInputType(type);
        et.setImeOptions(last?EditorInfo.IME_ACTION_DONE:EditorInfo.IME_ACTION_NEXT);

        TextInputLayout layout=new TextInputLayout(this);
        layout.addView(et,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The hint is read as a string resource from the Field, the same resource PreviewActivity
        // uses as the row label.
        layout.setHint(getResources().getString(f.n));

        switch (type){
            case InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE:{
                configureDatePicker(f,et);
                break;
            }
            default:{
                // Each change passes the whole current text to the one-argument setvalue, so the
                // Field mirrors the box after every keystroke.
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        f.setvalue(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }

        // A non-null default seeds the Field's value, so a field the user never touches still
        // carries it to the preview; any later edit or date pick replaces it.
        if(f.vdefault!=null)
            f.setvalue(f.vdefault);

        mainlayout.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The user can still type freely; the watcher stores any text, so the list only suggests
     * values and does not restrict them.
     */
    private void addSelect(final Field f,boolean last){
        final AutoCompleteTextView tv=new AutoCompleteTextView(this);
        tv.setSingleLine(true);
        tv.setImeOptions(last?EditorInfo.IME_ACTION_DONE:EditorInfo.IME_ACTION_NEXT);
        tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                f.setvalue(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Opening the dropdown on focus, together with the zero threshold set in loadlistauto,
        // lists every option before a letter is typed.
        tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    tv.showDropDown();
            }
        });

        TextInputLayout layout=new TextInputLayout(this);
        layout.addView(tv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setHint(getResources().getString(f.n));

        mainlayout.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Suggestions are attached only in loadtable's success path, so until a good list response
        // arrives the box behaves as plain text.
        loadtable(f,tv);
    }

    private void configureDatePicker(final Field f,final EditText et){
        // This one Calendar is shared by the dialog's start date and its callback; it starts at
        // the current moment, and the callback overwrites only year, month and day, so the time of
        // day from when the form was built stays in the sent timestamp.
        final Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int mo=calendar.get(Calendar.MONTH);
        int d=calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datePickerDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH,monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                // DatePicker months are zero-based, so monthOfYear 0 is shown as month 1, while
                // the Calendar takes the raw zero-based value.
                String date=dayOfMonth+"/"+(monthOfYear+1)+"/"+year;
                et.setText(date);
                // shown text plus the epoch seconds that get sent
                f.setvalue(date,""+(calendar.getTimeInMillis()/1000));
            }
        }, y, mo, d);

        // Focus covers reaching the field with the Next key; the click listener below covers
        // tapping it again while it already has focus and no focus change fires.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    datePickerDialog.show();
            }
        });
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                datePickerDialog.show();
            }
        });
        // A null key listener stops keyboard input, so the text and the Field change only through
        // the picker callback.
        et.setKeyListener(null);
    }

    private void configureTimePicker(final Field f,final EditText et){
        Calendar calendar = Calendar.getInstance();
        final TimePickerDialog timePickerDialog=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                et.setText(hourOfDay+":"+minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    timePickerDialog.show();
            }
        });
    }

    /**
     * Requests the Field's url plus "/list" and uses the reply only when "r" is 1, taking from
     * each object in array "l" the string under the key the Field names; a JSONException on any
     * element drops the whole list, and an error reply leaves the box without suggestions.
     */
    private void loadtable(final Field f, final AutoCompleteTextView atv){
        Ajax.get(this, f.url + "/list", new Ajax.Response() {
            @Override
            public void onresponse(JSONObject jo) {
                try {
                    if(jo.has("r")) {
                        if (jo.getInt("r") == 1) {
                            List<String> l=new ArrayList<>();
                            JSONArray ja=jo.getJSONArray("l");
                            JSONObject json;
                            for(int i=0;i<ja.length();i++) {
                                json = ja.getJSONObject(i);
                                l.add(json.getString(f.tof));
                            }
                            loadlistauto(l,atv);
                        }
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onerror(int statuscode, String r) {

            }
        });
    }

    /**
     * Threshold 0 lets the adapter filter on an empty prefix, which the focus listener's
     * showDropDown relies on to show the full list.
     */
    private void loadlistauto(List<String> l,AutoCompleteTextView atv){
        ArrayAdapter<String> data = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, l);
        atv.setThreshold(0);
        atv.setAdapter(data);
    }

    /**
     * The same Field objects, now holding the user's values, go to the preview wrapped in a new
     * Fields, together with the endpoint url.
     */
    private void save(){
        Intent intent=new Intent(this,PreviewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("fields",new Fields(fields));
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked: RESULT_OK from the preview, which follows a successful
        // save, closes the form, while Back there returns RESULT_CANCELED and keeps the entered
        // data here.
        if(resultCode==RESULT_OK)
            finish();
    }
}
