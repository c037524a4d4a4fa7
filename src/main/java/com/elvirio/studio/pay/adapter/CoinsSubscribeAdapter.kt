/*
 * Binds PayCoinSubscribeInfo items into a two-layout list, where buyFlag chooses which layout an
 * item gets. Items not yet bought show their title, a coin breakdown, an icon, a tag image and a
 * price label worded by period. Bought items show title, daily coins, remaining days and a receive
 * button whose text and enabled state follow receiveFlag. The delegate is created in a field and
 * registered in init, so layouts are mapped before any binding happens, and convert reads the type
 * back from the holder's position so that it picks the matching branch.
 */
package com.elvirio.studio.pay.adapter

import android.widget.ImageView
import android.widget.TextView

import com.elvirio.studio.library.application.App
import com.elvirio.studio.library.entity.PayCoinSubscribeInfo
import com.elvirio.studio.library.utils.UIHelper
import com.elvirio.studio.pay.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CoinsSubscribeAdapter : BaseDelegateMultiAdapter<PayCoinSubscribeInfo, BaseViewHolder>() {

    /**
     * Property initializers and init blocks run in declaration order, so this delegate already
     * exists when init registers it.
     */
    private val baseMultiTypeDelegate =
        object : BaseMultiTypeDelegate<PayCoinSubscribeInfo>() {
            override fun getItemType(datas: List<PayCoinSubscribeInfo>, p: Int): Int {
                // A subscription not yet bought selects layout type 1, a bought one type 2.
                return if (!datas[p].buyFlag) {
                    1
                } else {
                    2
                }
            }
        }

    init {
        // Type ids 1 and 2 must match the values returned by getItemType, or a row would have no
        // layout to inflate.
        baseMultiTypeDelegate.addItemType(1, R.layout.activity_play_sub_coin_item1)
        baseMultiTypeDelegate.addItemType(2, R.layout.activity_play_sub_coin_item2)
        this.setMultiTypeDelegate(baseMultiTypeDelegate)
    }

    override fun convert(helper: BaseViewHolder, item: PayCoinSubscribeInfo) {
        try {
            // Any view type other than 1 or 2 falls through, and nothing is bound for that row.
            when (getItemViewType(helper.layoutPosition)) {
                1 -> {
                    helper.setText(
                        R.id.coins_play_item_sale_tv, UIHelper.getString(
                            R.string.lab_coin_sub_title_fmt, item.periodDays
                        )
                    )
                    // This shows the lump coins plus the daily coins over the whole period; for
                    // example, coins 100, dailyCoins 20 and periodDays 7 give "100+140".
                    helper.setText(
                        R.id.coins_play_item_original_price_tv,
                        "${item.coins}+${item.dailyCoins * item.periodDays}"
                    )
                    // Both image loads share these options: the placeholder shows until the image
                    // arrives, and the result is scaled with fitCenter.
                    val option = RequestOptions().placeholder(R.mipmap.default_pic_img).fitCenter()
                    // Glide is given the application context, so these requests follow the
                    // application's lifecycle rather than a screen's.
                    Glide.with(App.mContext).load(item.icon)
                        .apply(option).into(helper.getView<ImageView>(R.id.coins_play_item_icon_iv))
                    Glide.with(App.mContext).load(item.tagUrl)
                        .apply(option)
                        .into(helper.getView<ImageView>(R.id.coins_play_item_discount_iv))
                    // Week is tested before month, so an item for which both are true uses the
                    // weekly format; items that are neither get the generic format, and all three
                    // pass originalPrice.
                    when {
                        item.isWeek() -> {
                            helper.setText(
                                R.id.coins_play_item_current_price_tv, UIHelper.getString(
                                    R.string.lab_coin_sub_price_week_fmt,
                                    item.originalPrice
                                )
                            )
                        }
                        item.isMonth() -> {
                            helper.setText(
                                R.id.coins_play_item_current_price_tv, UIHelper.getString(
                                    R.string.lab_coin_sub_price_month_fmt,
                                    item.originalPrice
                                )
                            )
                        }
                        else -> {
                            helper.setText(
                                R.id.coins_play_item_current_price_tv, UIHelper.getString(
                                    R.string.lab_coin_sub_price_else_fmt,
                                    item.originalPrice
                                )
                            )
                        }
                    }
                }
                2 -> {
                    helper.setText(
                        R.id.coins_play_item_sale_tv, UIHelper.getString(
                            R.string.lab_coin_sub_title_fmt, item.periodDays
                        )
                    )
                    helper.setText(
                        R.id.coins_play_coin_tv, UIHelper.getString(
                            R.string.lab_coin_sub_coins_fmt, item.dailyCoins
                        )
                    )
                    helper.setText(
                        R.id.coins_play_item_days_tv, UIHelper.getString(
                            R.string.lab_coin_sub_days_fmt, item.remainingDays
                        )
                    )
                    // Both branches set both the text and the enabled state, because a recycled
                    // view would otherwise keep the previous row's values.
                    val tv = helper.getView<TextView>(R.id.coins_play_item_state_tv)
                    if (item.receiveFlag) {
                        tv.text = UIHelper.getString(R.string.lab_received)
                        tv.isEnabled = false
                    } else {
                        tv.text = UIHelper.getString(R.string.lab_receive)
                        tv.isEnabled = true
                    }
                }
            }
        } catch (e: Exception) {
            // Any binding exception is printed and swallowed, so the row can be left partly filled
            // instead of crashing the list.
            e.printStackTrace()
        }
    }

    /**
     * This is a linear scan that returns the first index whose productId equals the argument, so
     * duplicates resolve to the earliest item; it returns -1 when nothing matches or the list is
     * empty.
     */
    fun getPositionByProductId(productId: String): Int {
        var pos = -1
        for ((index, item) in data.withIndex()) {
            if (productId == item.productId) {
                pos = index
                break
            }
        }
        return pos
    }
}
