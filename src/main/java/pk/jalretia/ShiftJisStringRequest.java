/*
 * A Volley string request that decodes the response body as Shift-JIS whatever charset the
 * Content-Type header names, and keeps the cache headers from the response.
 */
package pk.jalretia;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * レスポンスをShift-JISの文字列として解釈するStringRequest.
 */
public class ShiftJisStringRequest extends StringRequest {
    public ShiftJisStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String s;
        try {
            // Falls back to the platform default charset if the runtime does not support
            // Shift-JIS.
            s = new String(response.data, "Shift-JIS");
        } catch (UnsupportedEncodingException e) {
            s = new String(response.data);
        }
        return Response.success(s, HttpHeaderParser.parseCacheHeaders(response));
    }
}
