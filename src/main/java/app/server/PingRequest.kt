package app.server

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * A GET of the server's ping url, answered with a JSON object.
 */
class PingRequest(url: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) :
    JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener)
