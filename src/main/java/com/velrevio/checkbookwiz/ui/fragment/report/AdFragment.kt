/*
 * Loads a native ad into the flayout_ad container when the view is set up, and records in loadFlag
 * whether the load listener reported success.
 */
package com.velrevio.checkbookwiz.ui.fragment.report

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.ui.BaseFragment
import com.velrevio.checkbookwiz.utils.adutil.NativeAdUtils

class AdFragment:BaseFragment() {

    override fun initView() {
        val adloader = NativeAdUtils(requireContext(),requireView().findViewById(R.id.flayout_ad))
        adloader.getMediaAdLoader()
        adloader.setListener(object : NativeAdUtils.LoadListener{
            override fun sucessAble(flag: Boolean) {
                // loadFlag stays false until this callback fires, and then takes whatever flag the
                // loader reports.
                loadFlag=flag
                LogShow("数据")
            }
        })
    }

    override fun initData() {

    }

    //广告是否加载成功
    var loadFlag =false

    override fun initLayout(): Int {
        return R.layout.fragment_ad
    }
}
