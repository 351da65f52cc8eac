/*
 * A network request whose result is the raw response body, paired with cache headers parsed from
 * the response. The listener receives those bytes unchanged, so decoding is left to each listener,
 * for example for KML or Shift_JIS text.
 */
package pk.jalretia;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * レスポンスのバイト列をそのままリスナに渡すRequest.
 */
public class TextRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public TextRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Every network response counts as a success here, whatever its body holds.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
