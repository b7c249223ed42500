/*
 * Wraps an array of Field objects so the whole set travels as one Parcelable. writeTypedArray and
 * createTypedArray with Field.CREATOR pass each element through Field's own parcel methods.
 */
package ixtavan.com.depaseoservicios.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Fields implements Parcelable {
    public Field[] fields;
    public Fields(Field[] fields){
        this.fields = fields;
    }

    protected Fields(Parcel in) {
        // A null array written by writeTypedArray comes back as null, so readers must check fields
        // before use.
        fields = in.createTypedArray(Field.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(fields, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Fields> CREATOR = new Parcelable.Creator<Fields>() {
        @Override
        public Fields createFromParcel(Parcel in) {
            return new Fields(in);
        }

        @Override
        public Fields[] newArray(int size) {
            return new Fields[size];
        }
    };
}
