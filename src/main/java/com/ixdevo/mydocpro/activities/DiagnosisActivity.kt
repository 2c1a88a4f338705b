/*
 * Lets the user pick ICD-10 codes, either by drilling into the category list or by typing a
 * search, and returns the chosen codes as a JSON string under "billingCodes". onCreate builds the
 * Retrofit API, reads an optional provider id and any codes chosen earlier, shows those codes as
 * checkable rows and starts loading the top-level categories. Typing three or more characters in
 * the action-bar search replaces the category list with search results. From then on
 * searchResultsShown stays true, which both blocks a late category response and lets Save collect
 * checked search hits. Picking a category goes down through ICDSubCatActivity, whose result is
 * passed straight back to this activity's caller.
 */
package com.ixdevo.mydocpro.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.adapters.ICDBillingCodeAdapter
import com.ixdevo.mydocpro.adapters.ICDListAdapter
import com.ixdevo.mydocpro.api.RetrofitClient
import com.ixdevo.mydocpro.api.iICDCodesApi
import com.ixdevo.mydocpro.models.ICDCodeData
import com.ixdevo.mydocpro.models.ICDData
import com.ixdevo.mydocpro.models.ICData
import com.ixdevo.mydocpro.models.SearchCodes
import com.ixdevo.mydocpro.models.SearchData
import com.ixdevo.mydocpro.utils.AlertUtils
import com.ixdevo.mydocpro.utils.NetworkUtils
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

@Suppress("DEPRECATION")
class DiagnosisActivity : BaseActivity() {
    /**
     * Built in onCreate in this order: client, Retrofit instance, then the ICD API proxy that both
     * the category and search requests use.
     */
    private lateinit var apiClient: RetrofitClient
    private lateinit var retrofit: Retrofit
    private lateinit var icdApi: iICDCodesApi
    private var icdList: List<ICData>? = null
    private  var searchView: SearchView? = null

    private lateinit var activityContext: Context
    /**
     * Latest search request, kept so the next keystroke can cancel it before a new one is sent.
     */
    private var searchCall: Call<SearchCodes>? = null
    /**
     * Becomes true after the first successful search and is never reset; only from then on is the
     * list adapter an ICDBillingCodeAdapter.
     */
    private var searchResultsShown: Boolean = false

    /**
     * Set only when the launching intent asks for it, and 0 if the flag is present but the id
     * extra is not.
     */
    var providerId: Int? = null
        private set
    private var includeProviderId = false
    /**
     * Gson type token used to decode the incoming billingCodes JSON into ICDCodeData objects.
     */
    private val listType: Type = IcdCodeListType().type
    /**
     * Request code for the sub-category screen; onActivityResult ignores results that carry any
     * other code.
     */
    private val requestCode = 100
    /**
     * Holds the codes passed in by the caller, plus the checked search hits added on Save;
     * returnSelectedCodes keeps only the ones still checked.
     */
    private var selectedCodes = mutableListOf<ICDCodeData>()
    /**
     * Captured at construction so that callbacks, where this is the callback object, can still
     * build intents.
     */
    private val selfContext: Context = this

    init {
        // The transaction is begun but never committed.
        fragmentManager.beginTransaction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        super.onActivityResult(requestCode, resultCode, intent)
        // A code list chosen further down the category chain is passed on unchanged to this
        // activity's caller, without being merged into selectedCodes, and this screen closes.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && intent != null) {
            val codes = intent.getStringExtra("billingCodes")
            val resultIntent = Intent()
            resultIntent.putExtra("billingCodes", codes)
            setResult(RESULT_OK, resultIntent)
            resultIntent.putExtra("fromEdit", false)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnosis)

        val actionbar: ActionBar? = supportActionBar
        actionbar!!.title = getResources().getString(R.string.icd10_label)
        actionbar!!.setDisplayHomeAsUpEnabled(true)

        apiClient = RetrofitClient()
        retrofit = apiClient.getRetrofit()
        icdApi = retrofit.create(iICDCodesApi::class.java)

        val recyclerView: RecyclerView = findViewById(R.id.rv_diagnosis_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        activityContext = this
        val gson = Gson()

        // Check if providerId is included in the intent
        if (intent.getBooleanExtra("includeProviderID", false)) {
            providerId = intent.getIntExtra("providerId", 0)
            includeProviderId = true
        }

        // Earlier selections arrive as JSON; the header and label become visible only in this
        // case, and every decoded code is shown as checked.
        if (intent.hasExtra("billingCodes")) {
            val codes = intent.getStringExtra("billingCodes")
            selectedCodes = gson.fromJson(codes, listType)
            findViewById<LinearLayout>(R.id.llICDCodeHeader).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSelected).visibility = View.VISIBLE
            showSelectedCodes()
        }

        loadIcdCodes()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater: MenuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_save_button, menu)
        val saveItem: MenuItem = menu.findItem(R.id.btnSave)
        // Save starts hidden and shows only when codes were passed in; the query listener below
        // toggles it again.
        saveItem.isVisible = false
        if (selectedCodes.size > 0) saveItem.setVisible(true)

        val inflater: MenuInflater = getMenuInflater()
        inflater.inflate(R.menu.menu_search, menu)
        val searchItem: MenuItem = menu.findItem(R.id.search)
        val context = getSupportActionBar()!!.getThemedContext()
        searchView = SearchView(context)

        // The item collapses to an icon, and tapping it expands the SearchView set below.
        MenuItemCompat.setShowAsAction(
            searchItem,
            MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
        )
        MenuItemCompat.setActionView(searchItem, searchView)
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Queries shorter than three characters send nothing and hide Save. For example,
                // "e1" hides it, while "e11" cancels any pending search and, if the device is
                // online, starts a new one.
                if (newText.length >= 3) {
                    saveItem.setVisible(true)
                    cancelSearch()
                    if (NetworkUtils.isNetworkAvailable(activityContext))
                        searchCodes(newText)
                    else
                        AlertUtils.showAlert(getResources().getString(R.string.err_no_internet_connection),activityContext)

                } else {
                    saveItem.setVisible(false)
                }
                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Stops the previous query's request so it cannot deliver results once a newer query has been
     * sent; does nothing before the first search.
     */
    fun cancelSearch() {
        if (searchCall != null) {
            searchCall!!.cancel()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The order matters: the checked search hits must be in selectedCodes before
            // returnSelectedCodes filters, encodes and finishes.
            R.id.btnSave -> {
                addCheckedSearchCodes()
                returnSelectedCodes()
            }
            R.id.search -> openSearch()
            android.R.id.home -> {
                finish()

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun openSearch() {
    }


    @SuppressLint("InflateParams")
    fun showSelectedCodes() {
        // Clearing first lets this run again without duplicating rows; each row carries its code
        // as its tag and a checkbox that flips that code's isChecked.
        findViewById<LinearLayout>(R.id.llICDCodeHeader).removeAllViews()
        findViewById<LinearLayout>(R.id.llICDCodeHeader).invalidate()
        for (item in selectedCodes) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val header = inflater.inflate(R.layout.icdcode_header, null)
            // Every shown code starts checked, so it is returned unless the user unticks it.
            item.isChecked = true
            header.findViewById<TextView>(R.id.iCDdStartcode)?.text = item.code
            header.findViewById<TextView>(R.id.iCDdvalues)?.text = item.name
            header.tag = item
            header.findViewById<CheckBox>(R.id.cb_billingcode)
                .setOnClickListener(CheckBoxToggleListener(item))
            findViewById<LinearLayout>(R.id.llICDCodeHeader).addView(header)
        }
    }

    fun addCheckedSearchCodes() {
        // The guard is needed because before any search the list holds an ICDListAdapter, and the
        // cast would fail.
        if (searchResultsShown) {
            val recyclerView: RecyclerView = findViewById(R.id.rv_diagnosis_list)
            val adapter: ICDBillingCodeAdapter = recyclerView.adapter as ICDBillingCodeAdapter
            val checked = adapter.getCheckedCodes()
            if (checked.size > 0) {
                for(item in checked){
                    selectedCodes.add(item!!)
                }
            }
        }
    }


    fun loadIcdCodes() {
        var url = "api/v2/public/icd10"

        // Check if providerId is included
        if (includeProviderId) {
            // For example, providerId 7 gives api/v2/public/icd10?provider_id=7.
            url += "?provider_id=$providerId"
        }
        icdApi.getICDCategories(url).enqueue(object : Callback<ICDData> {
            // Failures and non-200 responses leave the list empty; a list arriving after search
            // results were shown leaves those in place.
            override fun onFailure(call: Call<ICDData>, t: Throwable) {
            }

            override fun onResponse(call: Call<ICDData>, response: Response<ICDData>) {
                if (response.code() == 200 && !searchResultsShown) {
                    val icdData = response.body()
                    icdList = icdData?.data

                    val recyclerView: RecyclerView = findViewById(R.id.rv_diagnosis_list)
                    recyclerView.adapter = ICDListAdapter(icdList) { item ->
                        // Launch the ICDSubCatActivity to show sub-categories
                        val subCat = Intent(selfContext, ICDSubCatActivity::class.java)
                        subCat.putExtra("CatId", item.id)
                        // The title shows the category range; for example, start A00 and end B99
                        // give "A00-B99".
                        subCat.putExtra("title", "${item.start_code}-${item.end_code}")

                        // The id is forwarded only if this screen received one, so the next screen
                        // applies the same provider filter.
                        providerId?.let { pid ->
                            subCat.putExtra("providerId", pid)
                            subCat.putExtra("includeProviderID", true)
                        } ?: run {
                            subCat.putExtra("includeProviderID", false)
                        }

                        startActivityForResult(subCat, this@DiagnosisActivity.requestCode)
                    }

                }
            }
        })

    }

    fun returnSelectedCodes() {
        // Prepare the selected codes to be sent back to the calling activity
        val checkedCodes = selectedCodes.filter { it.isChecked == true }
        val updatedSelectedCodes = mutableListOf<ICDCodeData>()
        updatedSelectedCodes.addAll(checkedCodes)
        println(updatedSelectedCodes)

        val gson = Gson()
        // Encoded with the same List<ICDCodeData> shape that onCreate decodes from billingCodes.
        val codes = gson.toJson(updatedSelectedCodes, IcdCodeListEditType().type)

        val resultIntent = Intent()
        resultIntent.putExtra("billingCodes", codes)
        resultIntent.putExtra("fromEdit", true)

        setResult(RESULT_OK, resultIntent)
        finish()

    }

    fun searchCodes(newText: String) {

        // For example, the query "type 2" with providerId 7 gives
        // /api/v2/public/icd10/search/type%202?provider_id=7; Uri.encode stops spaces or slashes
        // in the query from breaking the path.
        val searchUrl = if (includeProviderId ){
            "/api/v2/public/icd10/search/${Uri.encode(newText)}?provider_id=$providerId"
        } else {
            "/api/v2/public/icd10/search/${Uri.encode(newText)}"
        }

        val call = icdApi.searchICD10Codes(searchUrl)
        // Stored before enqueue so cancelSearch can reach it on the next keystroke.
        searchCall = call
        call.enqueue(object : Callback<SearchCodes> {
            override fun onFailure(call: Call<SearchCodes>, t: Throwable) {
                System.out.print("error")
            }

            override fun onResponse(call: Call<SearchCodes>, response: Response<SearchCodes>) {
                if (response.code() == 200) {
                    val searchResponse: SearchCodes? = response.body()
                    val data: SearchData = searchResponse?.data!!


                    val recyclerView: RecyclerView = findViewById(R.id.rv_diagnosis_list)

                    // Search hits replace whatever list is shown. With the no-op handler, checked
                    // hits are collected only on Save, through getCheckedCodes.
                    recyclerView.adapter =
                        ICDBillingCodeAdapter(data.subcodes, EmptyListHandler.instance)
                    val adapter: RecyclerView.Adapter<*>? = recyclerView.adapter
                    adapter?.notifyDataSetChanged()
                    searchResultsShown = true
                }
            }

        })


    }

}
