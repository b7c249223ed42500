/*
 * Sends HTTP requests under the api path of base with AsyncHttpClient and hands each reply to a
 * Response listener. post adds the session token when one exists. get sends a plain GET only when
 * there is no token and otherwise switches to post. A successful body goes through traitresponse,
 * which yields either a JSON object or an error code of -1. Transport failures pass on the HTTP
 * status and the exception text.
 */
package ixtavan.com.depaseoservicios.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Ajax {
    public static String base = "https://backend.example/";
    /**
     * src is built from base when the class loads, so assigning base later does not change src.
     */
    public static String src = base+"api/";
    public interface Response{
        void onresponse(JSONObject response);
        void onerror(int errCode, String description);
    }
    /**
     * Joins the body's lines without their line breaks, which JSON parsing tolerates. An empty or
     * whitespace-only body, or text that is not a JSON object (a top-level array included), ends
     * in onerror with -1 instead of onresponse.
     */
    private static void traitresponse(int statusCode, Header[] headers, byte[] responseBody, Response listener){
        ByteArrayInputStream responsestream = new ByteArrayInputStream(responseBody);
        BufferedReader streamreader = new BufferedReader(new InputStreamReader(responsestream));

        String line, resp = "";
        try {
            while ((line = streamreader.readLine()) != null) {
                resp += line;
            }
        }catch (IOException ex){}

        JSONObject jresp = null;
        try{
            if(resp.trim().length() > 0)
                jresp = new JSONObject(resp);
        }catch (JSONException ex){}
        if(jresp != null)
            listener.onresponse(jresp);
        else
            listener.onerror(-1, "Otro tipo de error");
    }
    /**
     * Joins the body's lines into one string and returns an empty string for a null body.
     */
    private static String getError(byte[] responseBody){
        String resp = "";
        if(responseBody != null){
            ByteArrayInputStream responsestream = new ByteArrayInputStream(responseBody);
            BufferedReader streamreader = new BufferedReader(new InputStreamReader(responsestream));
            String line;
            try {
                while ((line = streamreader.readLine()) != null) {
                    resp += line;
                }
            }catch (IOException ex){}
        }
        return resp;
    }

    public static void post(Context ctx, String route, RequestParams params, Response listener){
        AsyncHttpClient client = new AsyncHttpClient(8044);
        // The token goes into the caller's RequestParams object, so that object changes; reusing
        // it for another call adds tk again.
        if(Session.token != null)
            params.add("tk", Session.token);
        client.post(ctx, src + route, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                traitresponse(statusCode, headers, responseBody, listener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The description is the exception's text, not the response body.
                listener.onerror(statusCode, error.toString());
            }
        });
    }
    public static void get(Context ctx, String route, Response listener){
        // Without a token the route is fetched with no parameters at all.
        if(Session.token == null){
            AsyncHttpClient client = new AsyncHttpClient(8044);
            client.get(ctx, src + route, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    traitresponse(statusCode, headers, responseBody, listener);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    listener.onerror(statusCode, error.toString());
                }
            });
        }
        else
            // With a session the request goes as POST so the token is sent
            post(ctx, route, new RequestParams(), listener);
    }
}
