/*
 * Logs a user in through Ajax and stores the returned token in a static field that Ajax attaches
 * to later requests. canintentlogin allows one attempt at a time: it is cleared before the request
 * and set back in either callback. A call made in between returns without invoking the listener.
 * pre runs before the request, and finish receives whether the server sent r equal to 1, after any
 * failure dialog has been shown.
 */
package ixtavan.com.depaseoservicios.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ixtavan.com.depaseoservicios.R;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    public static String token;
    /**
     * False while a login request is in flight.
     */
    private static boolean canintentlogin = true;
    public interface OnInit{
        void finish(boolean loggedIn);
    }
    public interface OnLogin extends OnInit{
        void pre();
    }

    public static synchronized void login(final Context ctx, String user, String pass, final OnLogin listener){
        if(canintentlogin) {
            canintentlogin = false;
            listener.pre();
            RequestParams params = new RequestParams();
            params.add("t", user.trim());
            params.add("p", pass.trim());
            Ajax.post(ctx, "guias/login", params, new Ajax.Response() {
                @Override
                public void onresponse(JSONObject response) {
                    canintentlogin = true;
                    try {
                        // The token is stored whenever the reply has a tk string, even if r is not
                        // 1; a missing tk clears it.
                        token = response.getString("tk");
                    } catch (JSONException e) {
                        token = null;
                    }
                    listener.finish(onloginresult(ctx, response));
                }

                @Override
                public void onerror(int errCode, String description) {
                    // A network failure or an unparsable reply clears the token and reports false
                    // without showing a dialog.
                    canintentlogin = true;
                    token = null;
                    listener.finish(false);
                }
            });
        }
    }
    /**
     * Returns true only when r is the integer 1. A missing r, a non-integer r or any other number
     * shows the nologin alert. A null response shows a plain "Error" dialog instead.
     */
    private static boolean onloginresult(Context ctx, JSONObject response){
        boolean correct = false;
        if(response != null){
            try {
                if(response.has("r") && response.getInt("r") == 1)
                    correct = true;
            } catch (JSONException e) {}
            if(!correct)
                showAlert(ctx, R.string.nologin);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            // Add the buttons
            builder.setMessage("Error").setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return correct;
    }
    /**
     * Does nothing for a null context. The close button has an empty handler, so it only dismisses
     * the dialog.
     */
    public static void showAlert(Context ctx, int message){
        if(ctx != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            // Add the buttons
            builder.setMessage(message).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
