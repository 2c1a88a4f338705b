/*
 * Shows a checkable list of billing codes for the category, code and billing-code id passed in by
 * the launching intent, and hands the checked entries back to the caller as JSON. onCreate builds
 * the API client and list layout, reads the extras, then queues an asynchronous load. The network
 * callback installs the adapter only on an HTTP 200. The Done button reads the checked items from
 * that adapter, so pressing it before a response arrives returns an empty list.
 */
package com.ixdevo.mydocpro.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.adapters.ICDBillingCodeAdapter
import com.ixdevo.mydocpro.api.RetrofitClient
import com.ixdevo.mydocpro.api.iICDCodesApi
import com.ixdevo.mydocpro.models.ICDCodeData
import com.ixdevo.mydocpro.models.ICDCodes
import kotlinx.android.synthetic.main.activity_billing_code.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class BillingCodeActivity : BaseActivity() {
    private lateinit var apiClient: RetrofitClient
    private lateinit var retrofit: Retrofit
    private lateinit var icdCodesApi: iICDCodesApi
    /**
     * Stays null until a 200 response arrives, and is still null if the body or its data is
     * missing.
     */
    private var codes: List<ICDCodeData>? = null
    private var hasProviderId: Boolean = false
    /**
     * Set only when the intent's "includeProviderID" flag is true; it becomes 0 if the flag is set
     * but no "providerId" extra was sent.
     */
    private var providerId: Int?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_code)
        apiClient = RetrofitClient()
        retrofit = apiClient.getRetrofit()
        icdCodesApi= retrofit.create(iICDCodesApi::class.java)
        rv_billingcode_list.layoutManager = LinearLayoutManager(this)

        // Missing extras default to 0, and that 0 still goes into the request path.
        val catId=intent.getIntExtra("CatId",0)
        val code=intent.getIntExtra("Code",0)
        val billcode=intent.getIntExtra("billCode",0)
        if(intent.getBooleanExtra("includeProviderID",false)) {
            providerId = intent.getIntExtra("providerId", 0)
            hasProviderId = true
        }
        val title = intent.getStringExtra("title")
        // `!!` throws if the activity's theme gives no action bar; a missing "title" extra leaves
        // the title null.
        supportActionBar!!.title = title
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        loadBillingCodes(catId,code,billcode)
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_done_button, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home ->{
                finish()
                return true
            }
            // returnCheckedCodes already finishes the activity; the result of super is then
            // returned.
            R.id.btnDone->{
                returnCheckedCodes()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Returns the checked billing codes as JSON to the calling activity and closes this screen;
    // none when the list never loaded.
    fun returnCheckedCodes() {

        val adapter=rv_billingcode_list.adapter as ICDBillingCodeAdapter?
        val list=adapter?.getCheckedCodes() ?: emptyList<ICDCodeData>()
        println(list)
        val gson= Gson()
        // The token keeps the List<ICDCodeData> element type at runtime so Gson writes the list
        // with its full element type.
        val data=gson.toJson(list, BillingCodeTypeToken().type)
        val returnIntent = Intent()
        returnIntent.putExtra("billingCodes", data)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
    private fun loadBillingCodes(CatId:Int,Code:Int,BillCode:Int) {
        // Example: CatId 3, Code 12, BillCode 45 gives "api/v2/public/icd10/3/12/45", and a
        // provider id of 7 adds "?provider_id=7".
        var url="api/v2/public/icd10/"+CatId+"/"+Code+"/"+BillCode

        if(hasProviderId){
            url+="?provider_id=$providerId"
        }
        val request = icdCodesApi.getICDCodes(url)
        request.enqueue(object : Callback<ICDCodes> {
            override fun onResponse(call: Call<ICDCodes>, response: Response<ICDCodes>?) {
                if (response != null && response.code() == 200) {
                    codes = response.body()?.data
                    // The click callback does nothing; selection is kept as checked state in the
                    // adapter and read by returnCheckedCodes.
                    rv_billingcode_list.adapter = ICDBillingCodeAdapter(codes, { code -> })
                }
            }
            // Failures are ignored, so the list stays empty and Done returns an empty JSON list.
            override fun onFailure(call: Call<ICDCodes>, t: Throwable) {
            }
        })
    }
}
