/*
 * Lists the codes for the category and code in its launching intent. Tapping an entry opens
 * BillingCodeActivity for that entry, and this screen passes the JSON result from there straight
 * back to its own caller. onCreate reads the extras, builds the API client and queues the load.
 * The response callback installs an adapter whose tap handler starts the billing screen for a
 * result under request code 102. onActivityResult forwards "billingCodes" and finishes only on an
 * OK result with data, so a cancelled billing screen leaves this list open.
 */
package com.ixdevo.mydocpro.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.adapters.ICDCodeAdapter
import com.ixdevo.mydocpro.api.RetrofitClient
import com.ixdevo.mydocpro.api.iICDCodesApi
import com.ixdevo.mydocpro.models.ICDCodeData
import com.ixdevo.mydocpro.models.ICDCodes
import kotlinx.android.synthetic.main.activity_codes.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class CodesActivity : AppCompatActivity() {
    private lateinit var apiClient: RetrofitClient
    private lateinit var retrofit: Retrofit
    private lateinit var icdCodesApi: iICDCodesApi
    private var codes: List<ICDCodeData>? = null
    private var hasProviderId: Boolean = false
    /**
     * It is set only from the intent, and whether it is null decides if the billing screen is sent
     * a provider id.
     */
    var providerId: Int?=null
    /**
     * The same value is sent with startActivityForResult and checked in onActivityResult.
     */
    private val requestCode = 102
    /**
     * Holds the activity itself so the anonymous callback's openBillingCode can build an Intent.
     */
    private val context: Context = this
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored here.
        if (requestCode === this.requestCode) {
            if (resultCode === Activity.RESULT_OK && data != null) {
                // Copied under the same key so the caller receives BillingCodeActivity's JSON
                // unchanged; it is null if that extra was absent.
                val result = data.getStringExtra("billingCodes")
                val returnIntent = Intent()
                returnIntent.putExtra("billingCodes", result)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_codes)
        val catId=intent.getIntExtra("CatId",0)
        val code=intent.getIntExtra("Code",0)
        val title = intent.getStringExtra("title")
        if(intent.getBooleanExtra("includeProviderID",false)) {
            providerId = intent.getIntExtra("providerId", 0)
            hasProviderId = true
        }
        supportActionBar!!.title = title
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        apiClient = RetrofitClient()
        retrofit = apiClient.getRetrofit()
        icdCodesApi= retrofit.create(iICDCodesApi::class.java)
        rv_codes_list.layoutManager = LinearLayoutManager(this)
        loadCodes(catId,code)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home->{
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    private fun loadCodes(CatId:Int,Code:Int) {
        // Example: CatId 3 and Code 12 give "api/v2/public/icd10/3/12", or
        // "api/v2/public/icd10/3/12?provider_id=7" for provider 7.
        var url="api/v2/public/icd10/"+CatId+"/"+Code
        if(hasProviderId){
            url+="?provider_id=$providerId"
        }
        val request = icdCodesApi.getICDCodes(url)
        request.enqueue(object : Callback<ICDCodes> {
            override fun onResponse(call: Call<ICDCodes>, response: Response<ICDCodes>?) {
                if (response != null && response.code() == 200) {
                    codes = response.body()?.data
                    // Each tap on a row hands that row's ICDCodeData to openBillingCode.
                    rv_codes_list.adapter = ICDCodeAdapter(codes, { code -> openBillingCode(code) })
                }
            }
            // Failures are ignored, and the list simply stays empty.
            override fun onFailure(call: Call<ICDCodes>, t: Throwable) {
            }
            // Declared inside the anonymous Callback, so CatId and Code here are the values this
            // load was made with.
            private fun openBillingCode(icdCode: ICDCodeData) {
                val billingCodeIntent = Intent(context, BillingCodeActivity::class.java)
                billingCodeIntent.putExtra("CatId", CatId)
                billingCodeIntent.putExtra("Code", Code)
                // The tapped entry's id becomes the third path segment of the billing request, and
                // its code string becomes that screen's title.
                billingCodeIntent.putExtra("billCode", icdCode.id)
                billingCodeIntent.putExtra("title", icdCode.code)
                // providerId is non-null exactly when hasProviderId was set, so the provider
                // setting passes through to the billing screen unchanged.
                if(providerId!=null) {
                    billingCodeIntent.putExtra("providerId", providerId!!)
                    billingCodeIntent.putExtra("includeProviderID", true)
                }else{
                    billingCodeIntent.putExtra("includeProviderID", false)
                }
                startActivityForResult(billingCodeIntent, requestCode)

            }
        })
    }
}
