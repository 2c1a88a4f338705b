/*
 * Second level of the ICD-10 picker: it lists the sub-categories of the category id passed as
 * "CatId" and, on a tap, opens CodesActivity for that entry. onCreate reads the category, title
 * and optional provider id from the intent, builds the Retrofit API and starts the single load. A
 * result coming back from CodesActivity is copied into this activity's own result under
 * "billingCodes", and the screen closes, so the chosen codes travel back up to DiagnosisActivity.
 */
package com.ixdevo.mydocpro.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.adapters.ICDListAdapter
import com.ixdevo.mydocpro.api.RetrofitClient
import com.ixdevo.mydocpro.api.iICDCodesApi
import com.ixdevo.mydocpro.models.ICDData
import com.ixdevo.mydocpro.models.ICData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ICDSubCatActivity : AppCompatActivity() {
    private lateinit var apiClient: RetrofitClient
    private lateinit var retrofit: Retrofit
    private lateinit var icdApi: iICDCodesApi
    private var icdList: List<ICData>? = null
    var providerId: Int? = null
        private set
    private var includeProviderId = false
    /**
     * Request code for CodesActivity; only results that carry it are relayed.
     */
    private val requestCode = 101
    /**
     * Captured here so intents can be built inside the Retrofit callback.
     */
    private val selfContext: Context = this

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == this.requestCode && resultCode == RESULT_OK && intent != null) {
            val codes = intent.getStringExtra("billingCodes")
            val resultIntent = Intent()
            resultIntent.putExtra("billingCodes", codes)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icdsub_cat)

        // A missing CatId falls back to 0 and is still requested.
        val catId = intent.getIntExtra("CatId", 0)
        val title = intent.getStringExtra("title")

        // The same provider rule as the calling screen: the id is read only when the flag is set,
        // and defaults to 0.
        if (intent.getBooleanExtra("includeProviderID", false)) {
            providerId = intent.getIntExtra("providerId", 0)
            includeProviderId = true
        }

        val actionbar: ActionBar? = supportActionBar
        actionbar!!.title = title
        actionbar!!.setDisplayHomeAsUpEnabled(true)

        apiClient = RetrofitClient()
        retrofit = apiClient.getRetrofit()
        icdApi = retrofit.create(iICDCodesApi::class.java)

        val recyclerView: RecyclerView = findViewById(R.id.rv_subcat_list)
        recyclerView.layoutManager = LinearLayoutManager(this)


        loadSubCategories(catId)
    }

    private fun loadSubCategories(catId: Int) {
        // For example, CatId 12 with provider 7 gives api/v2/public/icd10/12?provider_id=7.
        var url = "api/v2/public/icd10/" + catId

        if (includeProviderId) {
            url += "?provider_id=$providerId"
        }

        icdApi.getICDCategories(url).enqueue(object : Callback<ICDData> {
            // Failures and non-200 responses leave the list empty.
            override fun onFailure(call: Call<ICDData>, t: Throwable) {
            }

            override fun onResponse(call: Call<ICDData>, response: Response<ICDData>) {
                if (response.code() == 200) {
                    val icdData = response.body()
                    icdList = icdData?.data

                    val recyclerView: RecyclerView = findViewById(R.id.rv_subcat_list)
                    recyclerView.adapter = ICDListAdapter(icdList) {
                        // Launch the CodesActivity to show codes
                        val listIntent = Intent(selfContext, CodesActivity::class.java)
                        // Both the parent category and the tapped entry's id go to CodesActivity,
                        // with the entry's range as the title.
                        listIntent.putExtra("CatId", catId)
                        listIntent.putExtra("Code", it.id)
                        listIntent.putExtra("title", "${it.start_code}-${it.end_code}")

                        providerId?.let { pid ->
                            listIntent.putExtra("providerId", pid)
                            listIntent.putExtra("includeProviderID", true)
                        } ?: run {
                            listIntent.putExtra("includeProviderID", false)
                        }

                        // requestCode here is this activity's field, 101, which matches the check
                        // in onActivityResult.
                        startActivityForResult(listIntent, requestCode)
                    }
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Check if the back button was pressed
        if (item.itemId == android.R.id.home) { // Call finish() to go back to the previous activity
            finish()
            return true // Return true to indicate the event was handled
        }
        // For other menu items, call the superclass method
        return super.onOptionsItemSelected(item)
    }
}
