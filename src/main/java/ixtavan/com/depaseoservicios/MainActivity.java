/*
 * Shows the start menu: one button for each entry in options, and each button opens FormActivity
 * with the endpoint name and field list that sit at the same index. Three parallel arrays,
 * options, urls and fields, are tied together only by position, so the button index chooses the
 * label, the url and the form at once.
 */
package ixtavan.com.depaseoservicios;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.LinearLayout;

import ixtavan.com.depaseoservicios.model.Field;
import ixtavan.com.depaseoservicios.model.Fields;

public class MainActivity extends AppCompatActivity{
    private LinearLayout mainlayout;

    /**
     * Label string ids for the menu buttons; the length of this array alone sets how many buttons
     * are built.
     */
    private final int[] options = {R.string.opt1,R.string.opt2,R.string.opt3,R.string.opt4};
    /**
     * Endpoint name sent as the "url" extra for the option at the same index; PreviewActivity
     * posts the saved record to this value plus "/save".
     */
    private final String[] urls={"facturacion","productosgastos","ventas","servicios"};
    /**
     * One row per option, matched by index to options and urls, and all three arrays hold four
     * entries; a new menu entry needs a row here and a url too, or the click indexes past the end.
     * Row order is the order of the form and the preview, and the last entry of each row gets the
     * keyboard's Done action.
     */
    private final Field[][] fields={
            {
                    new Field("FECHA",R.string.fecha,Field.DATE),
                    new Field("NOMGUI",R.string.guia,"guias","NOMGUI"),
                    new Field("NOMSER",R.string.servicio,"servs","NOMSER"),
                    new Field("NUMPAX",R.string.npax,Field.INT),
                    new Field("HORTRA",R.string.horasserv,Field.TIME),
                    new Field("0","REFERENCIA",R.string.ref,Field.TEXT),
                    new Field("COMENTARIOS",R.string.comentarios,Field.TEXT)
            },

            {
                    new Field("FECSER",R.string.fecha,Field.DATE),
                    new Field("NOMCLI",R.string.cliente,"clientes","NOMCLI"),
                    new Field("PROGAS",R.string.gasto,"progas","PRODUCTO - GASTO"),
                    new Field("MEDPAG",R.string.mediopago,"mediospago","MEDPAG"),
                    new Field("UNI",R.string.uni,Field.INT),
                    new Field("TARGAS",R.string.importe,Field.FLOAT),
                    new Field("NOMGUI",R.string.guia,"guias","NOMGUI"),
                    new Field("REFGAS",R.string.ref,Field.TEXT),
                    new Field("OBS",R.string.obs,Field.TEXT)
            },

            {
                    new Field("VENTAS_FECHA",R.string.fecha,Field.DATE),
                    new Field("VENTAS_GUIA",R.string.guia,"guias","NOMGUI"),
                    new Field("VENTAS_NOMBRE_PRODUCTO",R.string.producto,"productos","PRODUCTO_NOMBRE"),
                    new Field("VENTAS_NVOUCHER",R.string.nvoucher,Field.TEXT),
                    new Field("VENTAS_CANTIDAD",R.string.cantidad,Field.INT),
                    new Field("VENTAS_PRECIO",R.string.precio,Field.FLOAT),
                    new Field("0","VENTAS_TARJETA",R.string.tarjeta,Field.FLOAT),
                    new Field("OBSERVACIONES",R.string.obs,Field.TEXT)
            },

            {
                    new Field("SERVICIOS_DPE_FECHA",R.string.fecha,Field.DATE),
                    new Field("SERVICIOS_DPE_NOMCLI_DPE",R.string.cliente,"clientesdpe","NOMCLI_DPE"),
                    new Field("SERVICIOS_DPE_GUIA",R.string.guia,"guias","NOMGUI"),
                    new Field("SERVICIOS_DPE_NOMBRE_PRODUCTO",R.string.servicio,Field.TEXT),
                    new Field("SERVICIOS_DPE_NVOUCHER",R.string.nvoucher,Field.TEXT),
                    new Field("SERVICIOS_DPE_CANTIDAD_PAX",R.string.cantidad2,Field.INT),
                    new Field("SERVICIOS_DPE_TOTALVOUCHER",R.string.tvoucher,Field.FLOAT),

                    new Field("OBSERVACIONES",R.string.obs,Field.TEXT)
            }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainlayout= findViewById(R.id.mainlayout);
        loadoptions();
    }

    private void loadoptions(){
        // Buttons are stacked top to bottom in options order, which is also the index each one
        // passes on.
        for(int i=0;i<options.length;i++)
            loadoption(i);
    }

    private void loadoption(int i){
        AppCompatButton b = new AppCompatButton(this);
        // From Lollipop on, a tint list colours the existing button background and keeps its
        // shape; older versions replace the background with a flat colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            b.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimary));
        else
            b.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        b.setTextColor(ContextCompat.getColor(this,R.color.white));
        b.setText(getResources().getString(options[i]));

        mainlayout.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Each listener captures its own i, so a button always opens the form for its own label,
        // url and field row.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,FormActivity.class);
                intent.putExtra("url",urls[i]);
                intent.putExtra("fields",new Fields(fields[i]));
                startActivity(intent);
            }
        });
    }

}
