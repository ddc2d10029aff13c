/*
 * Sends HTTP requests to a path under the configured base address and turns the JSON reply into an
 * object of type T. The eight-argument execute builds and sends one request, reads the session
 * cookie and CSRF token from DataManager when asked, and returns the raw status and body. The
 * shorter overloads fix a JSON Accept and form-encoded content, send no session data, parse the
 * body with Gson and return null on any failure. Each call uses its own HTTP client, which is shut
 * down once the body is read.
 */
package com.cynora.core.app.ws;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.data.DataManager;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WsRequest<T> {
    protected Context context;
    /**
     * Request type codes matched by the switch in execute; any other value matches no case.
     */
    public final static int REQUEST_TYPE_POST = 1;
    public final static int REQUEST_TYPE_GET = 2;
    public final static int REQUEST_TYPE_PUT = 3;
    public final static int REQUEST_TYPE_PATCH = 4;
    public final static int REQUEST_TYPE_DELETE = 5;

    public WsRequest(Context c) {
        // Keeps only the application context, so the request holds no reference to the Activity or
        // other context it was given.
        this.context = c.getApplicationContext();
    }

    public WsResponse execute(String accept, String contentType,
                              Integer requestType, String jsonAction,
                              List<NameValuePair> parameters, Boolean addSessionToken, Boolean addSessionCookie, List<NameValuePair> headers)
            throws Exception {

        HttpResponse httpResp = null;
        HttpClient httpClient = new DefaultHttpClient();
        String query = null;
        UrlEncodedFormEntity formEntity = null;
        String sessionToken = null;
        // The form body is built once from parameters and attached to POST, PUT, PATCH and DELETE,
        // while GET sends the same parameters in the query instead; a null list leaves the body
        // null.
        if (parameters != null) {
            formEntity = new UrlEncodedFormEntity(parameters);

        }
        // requestType is unboxed, so null throws. An unmatched value leaves httpResp null, which
        // then fails when the body is read.
        switch (requestType) {
            case REQUEST_TYPE_POST:
                HttpPost httpPost = new HttpPost(CynoraApplication.appEntorno.ruta + jsonAction);
                httpPost.addHeader("Content-type", contentType);
                // Only POST skips an empty Accept header, and only POST takes the cookie and the
                // token from two separate flags.
                if (!TextUtils.isEmpty(accept)) {
                    httpPost.setHeader("Accept", accept);
                }
                if (addSessionCookie) {
                    String sessionID = DataManager.sharedManager(context).getSessionNameID();
                    httpPost.addHeader("Cookie", sessionID);
                }
                if (addSessionToken) {
                    sessionToken = DataManager.sharedManager(context).getSessionToken();
                    httpPost.addHeader("X-CSRF-Token", sessionToken);
                }
                if (headers != null) {
                    for (NameValuePair nvp : headers) {
                        httpPost.addHeader(nvp.getName(), nvp.getValue());
                    }
                }
                httpPost.setEntity(formEntity);
                httpResp = httpClient.execute(httpPost);
                break;

            case REQUEST_TYPE_GET:
                query = "";
                for (int i = 0; parameters != null && i < parameters.size(); i++) {
                    NameValuePair nvp = parameters.get(i);
                    // A separator is added only when query already holds something and the current
                    // value is non-null. Example: a=1, b=null, c="x y" give a=1, nothing for b,
                    // then &c=x+y, so the URL ends in ?a=1&c=x+y. Names are not encoded.
                    query += TextUtils.isEmpty(query) || nvp.getValue() == null ? "" : "&";
                    // Parameters with a null value are skipped
                    if (nvp.getValue() != null) {
                        query += nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8");
                    }
                }
                if (!TextUtils.isEmpty(query)) {
                    query = "?" + query;
                }
                HttpGet httpGet = new HttpGet(CynoraApplication.appEntorno.ruta + jsonAction + query);
                httpGet.addHeader("Content-type", contentType);
                httpGet.addHeader("Accept", accept);
                // For GET, PUT and DELETE, the one flag addSessionToken adds both the session
                // cookie and the CSRF token; addSessionCookie has no effect outside POST.
                if (addSessionToken) {
                    String sessionID = DataManager.sharedManager(context).getSessionNameID();
                    httpGet.addHeader("Cookie", sessionID);
                    sessionToken = DataManager.sharedManager(context).getSessionToken();
                    httpGet.addHeader("X-CSRF-Token", sessionToken);
                }
                if (headers != null) {
                    for (NameValuePair nvp : headers) {
                        httpGet.addHeader(nvp.getName(), nvp.getValue());
                    }
                }
                httpResp = httpClient.execute(httpGet);
                break;

            case REQUEST_TYPE_PUT:
                HttpPut httpPut = new HttpPut(CynoraApplication.appEntorno.ruta + jsonAction);
                httpPut.addHeader("Content-type", contentType);
                httpPut.addHeader("Accept", accept);
                if (addSessionToken) {
                    String sessionID = DataManager.sharedManager(context).getSessionNameID();
                    httpPut.addHeader("Cookie", sessionID);
                    sessionToken = DataManager.sharedManager(context).getSessionToken();
                    httpPut.addHeader("X-CSRF-Token", sessionToken);
                }
                if (headers != null) {
                    for (NameValuePair nvp : headers) {
                        httpPut.addHeader(nvp.getName(), nvp.getValue());
                    }
                }
                httpPut.setEntity(formEntity);
                httpResp = httpClient.execute(httpPut);

                break;

            // PATCH sends no session cookie or token and ignores headers.
            case REQUEST_TYPE_PATCH:
                HttpPatch httpPatch = new HttpPatch(CynoraApplication.appEntorno.ruta + jsonAction);
                httpPatch.addHeader("Content-type", contentType);
                httpPatch.addHeader("Accept", accept);
                httpPatch.setEntity(formEntity);
                httpResp = httpClient.execute(httpPatch);

                break;

            // DELETE ignores headers.
            case REQUEST_TYPE_DELETE:
                HttpDelete httpDelete = new HttpDelete(CynoraApplication.appEntorno.ruta + jsonAction);
                httpDelete.addHeader("Content-type", contentType);
                httpDelete.addHeader("Accept", accept);
                if (addSessionToken) {
                    String sessionID = DataManager.sharedManager(context).getSessionNameID();
                    httpDelete.addHeader("Cookie", sessionID);
                    sessionToken = DataManager.sharedManager(context).getSessionToken();
                    httpDelete.addHeader("X-CSRF-Token", sessionToken);
                }
                httpDelete.setEntity(formEntity);
                httpResp = httpClient.execute(httpDelete);
                break;
        }

        // The body is read in full before the connection manager shuts down, because shutdown
        // releases the connection the entity streams from. The status code is then taken from the
        // response already received.
        String strResponse = EntityUtils.toString(httpResp.getEntity());
        httpClient.getConnectionManager().shutdown();
        // Logs the whole response body at verbose level.
        Log.v("WsRequest response", strResponse);
        Log.v("WsRequest", "--------------------------------------------------------------------------------");
        Log.v("WsRequest","--------------------------------------------------------------------------------");
        int iStatusCode = httpResp.getStatusLine().getStatusCode();
        WsResponse wsResponse = new WsResponse(iStatusCode, strResponse);
        Log.i("WsRequest", jsonAction + " - Terminado");
        return wsResponse;
    }

    public T execute(String accion, List<NameValuePair> params,
                     Class<T> clase, int type, List<NameValuePair> header, Gson gson) {
        T result = null;
        WsResponse respuesta;
        try {
            // Always asks for JSON and sends form-encoded parameters, without a session cookie or
            // token; any exception is printed and the method returns null.
            respuesta = execute("application/json", "application/x-www-form-urlencoded", type,
                    accion, params, false, false, header);
            if (respuesta != null) {
                result = parseResponse(respuesta, gson, clase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public T parseResponse(WsResponse respuesta, Gson gson, Class<T> clase) {
        T result = null;
        try {
            // A body that does not fit clase is caught and gives null instead of an exception.
            result = gson.fromJson(respuesta.getResponseString(),
                    clase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public T execute(String accion, List<NameValuePair> params,
                     Class<T> clase, int type, List<NameValuePair> header) {
        // JSON dates are read in the pattern year-month-day hour:minute:second on a 24-hour clock,
        // and a new Gson is built for every call.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return execute(accion, params, clase, type, header, gson);
    }

    /**
     * The five helpers from here differ only in request type. None sends extra headers or session
     * data, and all use the default Gson.
     */
    public T executeGet(String accion,
                        List<NameValuePair> params, Class<T> clase) {
        return execute(accion, params, clase, REQUEST_TYPE_GET, null);
    }

    public T executePost(String accion, List<NameValuePair> params,
                         Class<T> clase) {
        return execute(accion, params, clase, REQUEST_TYPE_POST, null);
    }

    public T executePut(String accion, List<NameValuePair> params,
                        Class<T> clase) {
        return execute(accion, params, clase, REQUEST_TYPE_PUT, null);
    }

    public T executeDelete(String accion, List<NameValuePair> params,
                           Class<T> clase) {
        return execute(accion, params, clase, REQUEST_TYPE_DELETE, null);
    }

    public T executePatch(String accion, List<NameValuePair> params,
                          Class<T> clase) {
        return execute(accion, params, clase, REQUEST_TYPE_PATCH, null);
    }
}
