/*
 * Shows one type's skills in a four-column grid and routes each tap by the skill's review state.
 * The list is fetched once, the first time the fragment becomes visible. A skill whose review
 * failed goes through an identity-status check. If identity is accepted, SkillAuthActivity opens
 * under request code 5. Otherwise AuthDialog offers CertificationActivity under request code 2.
 * Only a successful return on code 5 is acted on, and it closes the host activity with RESULT_OK.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.SkillAuthState
import com.gartemex.siyu.ui.mine.CertificationActivity
import com.gartemex.siyu.ui.mine.SkillAuthActivity
import com.gartemex.siyu.ui.mine.adapter.GameItemAdapter
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.ui.mine.bean.UserSetStatusBean
import com.gartemex.siyu.ui.mine.dialog.AuthDialog
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startDostActivityForResult
import com.gartemex.siyu.util.toRequestBody
import kotlinx.android.synthetic.main.fragment_skill_grid.*
import splitties.toast.toast

class ChooseSkillGridFragment : BaseFragment() {
    companion object {
        fun instance(type: String): Fragment =
            ChooseSkillGridFragment().apply {
                // The type travels in the arguments bundle, so it is still there when the fragment
                // is re-created from saved state.
                arguments = bundleOf("type" to type)
            }
    }

    private val type by lazy {
        // Missing arguments or a missing key give an empty string, which getData still sends as
        // the type filter.
        this.arguments?.getString("type", "") ?: ""
    }

    private val mGames = ArrayList<SkillBean>()
    private val adapter: GameItemAdapter by lazy { GameItemAdapter(mGames) }
    override fun onFirstVisibleToUser() {
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(context, 4)
        mRecyclerView.adapter = adapter
        // The position indexes mGames directly, so mGames must stay the same list the adapter was
        // built with.
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = mGames[position]
            when (bean.state) {
                SkillAuthState.WAIT_FOR -> {
                    this@ChooseSkillGridFragment.toast("当前技能还在审核中,请耐心等候~")
                }
                SkillAuthState.FAIL -> {
                    // For a failed skill, re-submission opens only after the identity check
                    // passes; otherwise the certification dialog is shown instead.
                    getAuthState(bean) {
                        startDostActivityForResult<SkillAuthActivity>(5,"data" to bean)
                    }
                }
                else -> {
                    this@ChooseSkillGridFragment.toast("您已认证过该技能，请不要重复认证！")
                }
            }
        }
        getData()
    }

    private fun getData() {
        // Fetches a single page of up to 1000 items, with no further paging.
        Api.get().post(
            "play/skill/collection",
            mapOf(
                "userId" to loginUser(),
                "type" to type,
                "pageNo" to 1,
                "pageSize" to 1000
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<SkillBean>?>(this) {
                override fun onSuccess(t: ArrayList<SkillBean>?, message: String?) {
                    // Clearing first makes each response replace the grid, and a null result
                    // leaves it empty.
                    mGames.clear()
                    if (t != null) {
                        mGames.addAll(t)
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(code: Int, error: String?) {
                    super.onError(code, error)
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }

    private fun getAuthState(game: SkillBean, block: () -> Unit) {
        // The blocking dialog keeps the user from tapping again while the status request is in
        // flight.
        showDialog(cancelable = false)
        Api.getUserSetStatus().defaultScheduler().subscribe(object : RespSubscriber<UserSetStatusBean?>(this) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(t: UserSetStatusBean?, message: String?) {
              // A null body does nothing at all, so the tap gives no feedback.
              if(t!=null){
                  if (t.identityApplyState == null) {
                      this@ChooseSkillGridFragment.toast("未获取到身份认证信息")
                  } else {
                      when (t.identityApplyState) {
                          // Only states 1 and 2 run the block. For example, a state of 0 or 3
                          // falls through to the certification dialog.
                          1, 2 -> block()
                          else -> {
                              showAuthDialog(game)
                          }
                      }
                  }
              }
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
            }
        })
    }

    private fun showAuthDialog(game: SkillBean) {
        AuthDialog().apply {
            setDialogListener { id, _ ->
                //去认证
                if (id == 1) {
                    // Request code 2 is not handled in onActivityResult, so finishing
                    // certification just returns to this grid.
                    startDostActivityForResult<CertificationActivity>(2)
                }
            }
        }.show(childFragmentManager, "auth")
    }


    override fun contentViewId(): Int = R.layout.fragment_skill_grid
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful return under code 5 passes RESULT_OK up to the host activity's caller and
        // finishes the host.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                5 -> {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            }
        }
    }
}
