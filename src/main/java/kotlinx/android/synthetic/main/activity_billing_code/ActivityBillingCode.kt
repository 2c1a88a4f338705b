// The synthetic view properties that kotlin-android-extensions generates for layout activity_billing_code,
// written by hand: only the ones BillingCodeActivity uses.
package kotlinx.android.synthetic.main.activity_billing_code

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ixdevo.mydocpro.R

/**
 * Looks the view up on every access. The !! throws when the content view has no such id, for
 * example before setContentView.
 */
val Activity.rv_billingcode_list: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_billingcode_list)!!
