/*
 * Shows the groups of one category. It takes the category from the ContentsDto in extra "OBJECT"
 * and uses it as the sheet name in a Sheets API request sent through MakeNetworkRequest. When the
 * answer arrives, onGetResponse turns each row into an entry of dataList and inserts an AdView
 * entry after every fifth row. The adapter and the tap listener then index the same list. The
 * spinner is hidden whether the request answers or fails.
 */
package com.velvanor.whatsappgroups

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.android.volley.VolleyError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.velvanor.whatsappgroups.adapters.RecyclerViewAdapter
import com.velvanor.whatsappgroups.dto.ContentsDto
import com.velvanor.whatsappgroups.util.MakeNetworkRequest
import com.velvanor.whatsappgroups.util.RecyclerItemClickListener
import kotlinx.android.synthetic.main.activity_group_list.*
import org.json.JSONObject

/**
 * The groups of the category in extra "OBJECT", with an ad row after every fifth group.
 */
class GroupListActivity : AppCompatActivity(), MakeNetworkRequest.GetVolleyRequestCallback {
    /**
     * Shared by the adapter and the tap listener, so an adapter position indexes it directly, ad
     * rows included; it is filled only in onGetResponse.
     */
    val dataList = ArrayList<ContentsDto>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        // The !! throws when the activity is started without the "OBJECT" extra.
        val category = intent.getParcelableExtra<ContentsDto>("OBJECT")!!.category
        title = category
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Ad rows have no link.
                val link = dataList[position].url ?: return
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        }))
        // Uri.encode keeps spaces and other characters of the category name from breaking the
        // path; the range A2:C skips row 1 and reads columns A to C.
        val url = "https://sheets.googleapis.com/v4/spreadsheets/YOUR_SPREADSHEET_ID/values/" + Uri.encode(category) + "!A2:C?majorDimension=ROWS&fields=values&key=YOUR_API_KEY"
        // The receiver is built before the argument is evaluated, so the constructor has already
        // created the shared queue and getRequestQueue does not return null here.
        MakeNetworkRequest(this, url, this).sendRequest(MakeNetworkRequest.getRequestQueue())
    }

    override fun onGetResponse(response: JSONObject?) {
        progressBar.visibility = View.GONE
        // A missing answer or one without "values" returns early and leaves the list with no
        // adapter.
        val array = response?.optJSONArray("values") ?: return
        for (i in 0 until array.length()) {
            val row = array.getJSONArray(i)
            // Column A becomes the first field and column B the second; optString does not throw
            // when a row has no column B, and column C is never read.
            dataList.add(ContentsDto(row.getString(0), row.optString(1)))
            // i % 5 == 4 holds for the 5th, 10th, … rows, so 6 rows give rows 1–5, an ad, then row
            // 6: seven entries.
            if (i % 5 == 4) {
                val adView = AdView(this)
                adView.loadAd(AdRequest.Builder().build())
                dataList.add(ContentsDto(adView))
            }
        }
        // Set once after the loop, so no row shows until the whole answer is parsed.
        recyclerView.adapter = RecyclerViewAdapter(dataList, this)
    }

    override fun onGetError(error: VolleyError?) {
        progressBar.visibility = View.GONE
    }
}
