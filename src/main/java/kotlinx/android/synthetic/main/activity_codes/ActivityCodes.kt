// The synthetic view properties that kotlin-android-extensions generates for layout activity_codes,
// written by hand: only the ones CodesActivity uses.
package kotlinx.android.synthetic.main.activity_codes

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ixdevo.mydocpro.R

/**
 * Found anew on each access. The !! throws when the current layout lacks this id, for example
 * before setContentView.
 */
val Activity.rv_codes_list: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_codes_list)!!
