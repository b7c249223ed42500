/*
 * Models one form input: a type code compared against the constants, a display value and a sent
 * value, an optional default, and a url and tof string used by select fields. Every constructor
 * sets both values to empty through init, and setvalue later fills them, applying the default to
 * blank input and normalizing TIME text. The class is Parcelable, so a Field can be passed between
 * Android components.
 */
package ixtavan.com.depaseoservicios.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Field implements Parcelable {
    public final static int TEXT = 1, INT = 2, FLOAT = 3, DATE = 4, SELECT = 5, TIME = 6;

    public int t, n;
    public String f;
    public String url = "", tof = "", vview, vsend, vdefault = null;
    /**
     * Delegates to the three-argument constructor, then sets vdefault, which makes setvalue use
     * the default for blank input.
     */
    public Field(String vdefault, String f, int n, int t){
        this(f, n, t);
        this.vdefault = vdefault;
    }
    public Field(String f, int n, int t){
        this.f = f;
        this.n = n;
        this.t = t;
        init();
    }
    /**
     * Always creates a SELECT field, whatever type the other constructors would take.
     */
    public Field(String f, int n, String url, String tof){
        this.f = f;
        this.n = n;
        this.t = SELECT;
        this.url = url;
        this.tof = tof;
        init();
    }
    private void init(){
        vview = "";
        vsend = "";
    }

    /**
     * Reads n, t and then the six strings in exactly the order writeToParcel writes them; changing
     * one order without the other misaligns every later value.
     */
    protected Field(Parcel in) {
        n = in.readInt();
        t = in.readInt();
        f = in.readString();
        url = in.readString();
        tof = in.readString();
        vview = in.readString();
        vsend = in.readString();
        vdefault = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(n);
        dest.writeInt(t);
        dest.writeString(f);
        dest.writeString(url);
        dest.writeString(tof);
        dest.writeString(vview);
        dest.writeString(vsend);
        dest.writeString(vdefault);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    public void setvalue(String value){
        // A default applies only when one was given and the input is blank after trimming. Without
        // a default, an empty string becomes "00:00" for TIME and blank text passes through for
        // other types.
        if(vdefault != null && value.trim().length() == 0){
            vsend = vview = vdefault;
        }else{
            if(t == TIME){
                // Normalizes "h:m" to zero-padded "hh:mm"
                String[] time = value.isEmpty() ? new String[0] : value.split(":");
                try {
                    // Only the first two parts are used: "9:5" gives "09:05", "12" gives "12:00",
                    // and "7:30:15" gives "07:30". Whitespace or letters in a part make parseInt
                    // throw.
                    vsend = vview = (time.length > 0 ? (Integer.parseInt(time[0]) < 10 ? "0" : "")+time[0] : "00") +":"+ (time.length > 1 ? (Integer.parseInt(time[1]) < 10 ? "0" : "")+time[1] : "00");
                } catch (NumberFormatException e) {
                    // Text that is not h:m, such as "9:30pm", is kept as typed
                    vsend = vview = value;
                }
            }else
                vsend = vview = value;
        }

    }
    /**
     * Sets the two values independently and skips the default and time handling.
     */
    public void setvalue(String vview, String vsend){
        this.vview = vview;
        this.vsend = vsend;
    }
}
