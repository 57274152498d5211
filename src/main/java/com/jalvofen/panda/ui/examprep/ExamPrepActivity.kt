/*
 * Hosts ExamPrepFragment inside a view-binding activity and hands it the launching intent's extras
 * as its arguments. The companion's start overloads turn an id or an ExamPrepRoute into those
 * extras through route.bundle().
 */
package com.jalvofen.panda.ui.examprep

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.base.BaseVbActivity
import com.jalvofen.panda.databinding.ActivityExamPrepBinding

class ExamPrepActivity : BaseVbActivity<BaseViewModel, ActivityExamPrepBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mViewBind.run {
            // Adds the fragment only on first creation, because after recreation the fragment
            // manager restores the existing one, and replacing it would drop its state.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(epHost.id, ExamPrepFragment().apply {
                        arguments = Bundle(intent.extras ?: Bundle())
                    })
                    .commit()
            }
        }
    }

    companion object {
        fun start(context: Context, epId: String? = null) {
            // A non-null id opens a plan route at that location, and null falls back to the create
            // route.
            start(context, epId?.let { ExamPrepRoute.plan(ExamPrepLocation(it)) } ?: ExamPrepRoute.create())
        }

        fun start(context: Context, route: ExamPrepRoute) {
            context.startActivity(Intent(context, ExamPrepActivity::class.java).putExtras(route.bundle()))
        }
    }
}
