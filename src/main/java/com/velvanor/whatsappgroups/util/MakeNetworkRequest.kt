/*
 * Sends one GET expecting a JSON object and forwards the answer or the Volley error to a
 * GetVolleyRequestCallback. All instances share one RequestQueue kept in the companion object. The
 * first constructor call creates that queue from the application context. Callers fetch it with
 * getRequestQueue and pass it to sendRequest, so they must construct an instance before fetching
 * the queue.
 */
package com.velvanor.whatsappgroups.util

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

/**
 * A Volley JSON GET of url that hands its answer or error to the callback.
 */
class MakeNetworkRequest(context: Context, private val url: String, private val callback: GetVolleyRequestCallback) {

    interface GetVolleyRequestCallback {
        fun onGetResponse(response: JSONObject?)
        fun onGetError(error: VolleyError?)
    }

    init {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.applicationContext)
    }

    fun sendRequest(queue: RequestQueue?) {
        // Volley delivers both listeners on the main thread, so the callbacks may touch views.
        queue!!.add(JsonObjectRequest(Request.Method.GET, url, null, { callback.onGetResponse(it) }, { callback.onGetError(it) }))
    }

    companion object {
        // The app's one queue, made by the first request.
        private var requestQueue: RequestQueue? = null

        fun getRequestQueue() = requestQueue
    }
}
