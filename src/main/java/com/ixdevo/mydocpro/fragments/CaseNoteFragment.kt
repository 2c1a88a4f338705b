/*
 * Shows the case notes a patient has received, inside a patient profile screen. onViewCreated
 * builds the Retrofit API, reads the patient ID from the host activity's fragment arguments, then
 * calls loadCaseNotes, which fetches the profile and either fills the list with a CaseNoteAdapter
 * or shows the empty view. Tapping a note launches the case-note view activity through the parent
 * fragment with a fixed request code. A result carrying SelectJID opens a chat through the host
 * activity. caseNoteApi and patientId are set only in onViewCreated, so loadCaseNotes must not run
 * before it.
 */
package com.ixdevo.mydocpro.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdevo.mydocpro.SessionHolder
import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.activities.CaseNOteViewFromProfileActivity
import com.ixdevo.mydocpro.activities.NewPatientProfileActivity
import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity
import com.ixdevo.mydocpro.adapters.CaseNoteAdapter
import com.ixdevo.mydocpro.api.RetrofitClient
import com.ixdevo.mydocpro.api.iAllCaseNoteApi
import com.ixdevo.mydocpro.api.iEpisodeApi
import com.ixdevo.mydocpro.models.CaseNoteReceived
import com.ixdevo.mydocpro.models.PatProfileResponse

import java.net.HttpURLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class CaseNoteFragment : Fragment() {

    /**
     * Null until loadPatientId runs; -1 when the arguments lack mPatId.
     */
    private var patientId : Int? = null

    private var apiClient : RetrofitClient? = null

    private var retrofit : Retrofit? = null

    private var caseNoteApi: iAllCaseNoteApi? = null

    /**
     * Request code for launching the case-note view; onActivityResult ignores results with any
     * other code.
     */
    private val requestCode = 101

    /**
     * Set in onViewCreated and handed to the layout manager and each CaseNoteAdapter; null before
     * that.
     */
    private var context: Context? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Requires caseNoteApi from onViewCreated, or !! throws. The callback may arrive after the
     * view is destroyed, so every view lookup goes through view? and is null-checked.
     */
    fun loadCaseNotes() {

        caseNoteApi!!.getProfileData(patientId).enqueue(object : Callback<PatProfileResponse> {
            override fun onFailure(call: Call<PatProfileResponse>, t: Throwable) {
                // A network or conversion failure shows the empty-state text instead of the list.
                if (view?.findViewById<TextView>(R.id.empty_view) != null){
                    view?.findViewById<TextView>(R.id.empty_view)?.visibility = View.VISIBLE
                }
            }

            override fun onResponse(call: Call<PatProfileResponse>,
                                    response: Response<PatProfileResponse>
            ) {

                // Only HTTP 200 counts as success; any other status, such as 404 or 500, shows the
                // empty view.
                if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                    // A 200 with a missing body, data or casenotes throws from !!, while a null
                    // received list is handled below as empty.
                    val list = response.body()?.data!!.casenotes!!.received
                    // A non-empty list hides the empty view and installs a new adapter, so each
                    // reload rebuilds the rows from this response.
                    if (list != null && list.size > 0) {
                        if (view?.findViewById<TextView>(R.id.empty_view) != null){
                            view?.findViewById<TextView>(R.id.empty_view)?.visibility = View.GONE
                        }
                        if (view?.findViewById<RecyclerView>(R.id.rv_caseNotelist) != null){
                            view?.findViewById<RecyclerView>(R.id.rv_caseNotelist)?.adapter = CaseNoteAdapter(list,context) {
                                openCaseNoteView(it)
                            }
                        }
                    } else {
                        if (view?.findViewById<TextView>(R.id.empty_view) != null){
                            view?.findViewById<TextView>(R.id.empty_view)?.visibility = View.VISIBLE
                        }
                    }
                } else {
                    if (view?.findViewById<TextView>(R.id.empty_view) != null){
                        view?.findViewById<TextView>(R.id.empty_view)?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_note, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context = requireContext()
        // The layout manager must be in place before loadCaseNotes attaches an adapter, or the
        // RecyclerView lays out no rows.
        requireView().findViewById<RecyclerView>(R.id.rv_caseNotelist).layoutManager = LinearLayoutManager(context)

        apiClient = RetrofitClient()

        retrofit = apiClient!!.getRetrofit()

        caseNoteApi = retrofit!!.create(iAllCaseNoteApi::class.java)

        val service = retrofit!!.create(iEpisodeApi::class.java)

        // The host must be NewPatientProfileActivity, or this cast throws ClassCastException.
        val bundle = (activity as NewPatientProfileActivity).getFragmentArgs()

        loadPatientId(bundle)

        // Runs after loadPatientId so the request uses the ID from the arguments.
        loadCaseNotes()
    }

    private fun openCaseNoteView(received: CaseNoteReceived) {
        val intent = Intent(activity, CaseNOteViewFromProfileActivity::class.java)

        val bundle = Bundle()

        val episodeid = received.episode_id

        // isfromsamedoctor is true only when the signed-in account's id equals the note's pro_id.
        if (SessionHolder.userData.account.id == received.pro_id) {
            intent.putExtra("isfromsamedoctor",true)
        } else {
            intent.putExtra("isfromsamedoctor",false)
        }

        intent.putExtra("episodeid",episodeid)
        intent.putExtra("patid",patientId)
        intent.putExtra("ChatID", "mChatId")
        intent.putExtra("groupType","notDocConv")
        intent.putExtra("hasCaseNoteFeature",true)
        intent.putExtra("hasCloseReason",true)
        intent.putExtra("source","Profile")
        intent.putExtras(bundle)
        // Started from the parent fragment, so the result is delivered to the parent and reaches
        // this fragment's onActivityResult only if the parent passes it on; a missing parent
        // fragment makes !! throw.
        this@CaseNoteFragment.parentFragment!!.startActivityForResult(intent, requestCode)
    }

    /**
     * Acts only on RESULT_OK for its own request code with a SelectJID extra, and the cast needs
     * the host to be ProfessionalEpisodeActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if(data!!.hasExtra("SelectJID")){
                    val selectJId = data.getStringExtra("SelectJID")
                    // open chat
                    (activity as ProfessionalEpisodeActivity).openChat(selectJId)
                }

            }
        }
    }

    companion object {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadPatientId(bundle: Bundle) {
        // A missing mPatId yields -1, which is then sent as the patient_id path value.
        patientId = bundle.getInt("mPatId",-1)
    }
}
