/*
 * Shows a one-column list of categories. The list is loaded as JSON rows from a Google Sheets
 * values request and each tapped row opens GroupListActivity with that row's ContentsDto. The
 * request is sent in onCreate only when a connection is detected, and its result comes back
 * through onGetResponse or onGetError. The list is parsed into dataList, which the adapter and the
 * click listener share by position. A navigation drawer offers rate, share and more-apps actions,
 * and back must be pressed twice within two seconds to leave.
 */
package com.velvanor.whatsappgroups

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.VolleyError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.velvanor.whatsappgroups.adapters.RecyclerViewAdapter
import com.velvanor.whatsappgroups.dto.ContentsDto
import com.velvanor.whatsappgroups.util.ConnectionDetector
import com.velvanor.whatsappgroups.util.MakeNetworkRequest
import com.velvanor.whatsappgroups.util.RecyclerItemClickListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_scrolling.*

import kotlin.system.exitProcess

import libs.mjn.prettydialog.PrettyDialog
import libs.mjn.prettydialog.PrettyDialogCallback

import org.json.JSONObject

class MainActivity : AppCompatActivity(), MakeNetworkRequest.GetVolleyRequestCallback, NavigationView.OnNavigationItemSelectedListener {
    private var mAdView: AdView? = null
    private var adBRequest: AdRequest? = null
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Filled only by parseJSONAndPrepareList; the click listener reads it by adapter position,
     * which matches because the adapter is built from this same list.
     */
    lateinit var dataList: ArrayList<ContentsDto>
    lateinit var mProgressBar : ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scrolling)
        setSupportActionBar(toolbar)
        dataList = ArrayList<ContentsDto>()
        mProgressBar = progressBar
        val isConnectedToInternet: Boolean = ConnectionDetector(this).isConnectingToInternet
        if (isConnectedToInternet) {
            // The range starts at A2, so the first sheet row is skipped. ROWS makes each entry of
            // "values" one row's cell array, and fields=values trims the response to that array.
            val url = "https://sheets.googleapis.com/v4/spreadsheets/YOUR_SPREADSHEET_ID/values/CategoryList!A2:C?majorDimension=ROWS&fields=values&key=YOUR_API_KEY"
            // Asynchronous: the rest of onCreate runs first, and the outcome arrives later in
            // onGetResponse or onGetError.
            MakeNetworkRequest(this, url, this).sendRequest(MakeNetworkRequest.getRequestQueue())

        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show()
            PrettyDialog(this)
                    .setTitle("No Internet Connection")
                    .setMessage("Please trun on your internet connection.")
                    .setIcon(R.drawable.error_icon)     // icon resource
                    .setIconTint(R.color.pdlg_color_yellow)     // icon tint
                    .addButton(
                            " Ok ",                     // button text
                            R.color.pdlg_color_white,        // button text color
                            R.color.colorPrimary,        // button background color
                            PrettyDialogCallback {        // button OnClick listener
                                // The dialog's only button closes the activity, since with no
                                // request sent the list would stay empty.
                                finish()
                            }
                    )
                    .show()
        }

        mAdView = adView
        adBRequest = AdRequest.Builder().build()
        mAdView!!.loadAd(adBRequest)
        // A span count of 1 lays the grid out as a single column.
        recyclerView.layoutManager = GridLayoutManager(this, 1);
        recyclerView.itemAnimator = DefaultItemAnimator();
        recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // position indexes dataList directly, so rows must not be reordered or filtered in
                // the adapter without changing this lookup.
                startActivity(Intent(this@MainActivity, GroupListActivity::class.java).putExtra("OBJECT",dataList[position]))
            }
        }))
        addToGroup.setOnClickListener{
            startActivity(Intent(this,AddGroupActivity::class.java))
        }

        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
    }

    /**
     * A null response is ignored, which leaves the progress bar visible.
     */
    override fun onGetResponse(response: JSONObject?) {
        if (response != null) {
            parseJSONAndPrepareList(response)
        }
    }

    override fun onGetError(error: VolleyError?) {
        mProgressBar.visibility = View.GONE
    }

    /**
     * Column 0 of each row becomes the category and column 1 the image URL; column C is never
     * read. A row with fewer than two cells throws, for example [["Funny","u1"],["Jokes"]]:
     * "Funny" is added, "Jokes" throws, and the adapter is never set, so nothing shows even though
     * dataList holds one item.
     */
    private fun parseJSONAndPrepareList(response: JSONObject) {
        try {

            val array = response.getJSONArray("values")
            // If "values" has length 0 the loop runs zero times and an empty adapter is installed.
            // A missing "values" key throws from getJSONArray and lands in the catch.
            for (i in 0..(array.length() - 1)) {
                Log.d("HHHHHIUd", "JSON arrry " + array.getJSONArray(i).getString(1))
                Log.d("HHHHHIU", "JSON arrry " + 1)
                val currentCategory = array.getJSONArray(i).getString(0)
                val imageUrl = array.getJSONArray(i).getString(1)

                dataList.add(ContentsDto(currentCategory,imageUrl))
            }

            recyclerView.adapter = RecyclerViewAdapter(dataList, this);
            recyclerView.adapter!!.notifyDataSetChanged()
            mProgressBar.visibility = View.GONE
        } catch (jsonException: Exception) {
            Log.d("TAGTUI", "JSONException arrry " + jsonException)
            mProgressBar.visibility = View.GONE
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_home -> {
                drawer_layout.closeDrawer(GravityCompat.START)
            }

            R.id.nav_rate_us -> {
                // The market: scheme opens a store app; if none can handle it,
                // ActivityNotFoundException switches to the web page.
                val uri = Uri.parse("market://details?id=" + packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store screen out of the back stack, so returning lands
                // here.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    // No store app installed: open the store page in a browser instead
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)))
                }
                drawer_layout.closeDrawer(GravityCompat.START)

            }

            R.id.nav_share -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                val shareUrl = "https://play.google.com/store/apps/details?id=" + packageName
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                shareIntent.putExtra(Intent.EXTRA_TEXT, "hey! Plz Download this "+getString(R.string.app_name)+" application for free \n " + shareUrl)
                startActivity(Intent.createChooser(shareIntent, "Share via"))
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            // Returns early after also resetting the action bar title to the activity title.
            R.id.nav_more_apps -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
                startActivity(intent)
                drawer_layout.closeDrawer(GravityCompat.START)
                supportActionBar!!.setTitle(title)
                return true
            }

        }
        // Reached by every branch except more-apps, including unknown ids, so the drawer always
        // closes; true marks the item as handled.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }
    /**
     * The ad is paused before the activity pauses and resumed only after it resumes.
     */
    override fun onPause() {
        if (mAdView != null) {
            mAdView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (mAdView != null) {
            mAdView!!.resume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the whole process, so no state in it outlives this activity.
        exitProcess(0)
    }
    /**
     * An open drawer consumes the press first. Otherwise, a press at 0 s shows the toast, a press
     * at 1.5 s exits, and a press at 2.5 s would instead show the toast again.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (doubleBackToExitPressedOnce) {
                finish()
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Tap twice to exit", Toast.LENGTH_LONG).show()
            Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
        }
    }
}
