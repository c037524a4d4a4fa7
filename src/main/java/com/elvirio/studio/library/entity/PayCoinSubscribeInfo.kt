package com.elvirio.studio.library.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Subscription product information.
 */
data class PayCoinSubscribeInfo(
    /**
     * Whether the subscription has been bought.
     */
    val buyFlag: Boolean = false,

    /**
     * Total amount of coins.
     */
    val coins: Int = 0,

    /**
     * Amount of coins obtained every day.
     */
    val dailyCoins: Int = 0,

    /**
     * icon url.
     */
    val icon: String = "",

    /**
     * Original price.
     */
    val originalPrice: String = "",

    /**
     * Subscription cycle in days: 7 for a week, 30 for a month.
     */
    val periodDays: Int = 0,

    /**
     * Subscription id.
     */
    val productId: String = "",

    /**
     * The type of subscription product.
     */
    val productType: Int = 0,

    /**
     * Whether the coins have been received.
     */
    var receiveFlag: Boolean = false,

    /**
     * The remaining validity period in days.
     */
    val remainingDays: Int = 0,

    /**
     * Subscription product label url.
     */
    val tagUrl: String = ""
) : Parcelable {

    /**
     * Only a period of exactly 7 counts as a week, so 14 is neither a week nor a month.
     */
    fun isWeek() = periodDays == 7

    fun isMonth() = periodDays == 30

    /**
     * Field order must match the positional constructor arguments in createFromParcel, so adding a
     * field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans go out as 1 or 0, and any non-zero value reads back as true.
        parcel.writeInt(if (buyFlag) 1 else 0)
        parcel.writeInt(coins)
        parcel.writeInt(dailyCoins)
        parcel.writeString(icon)
        parcel.writeString(originalPrice)
        parcel.writeInt(periodDays)
        parcel.writeString(productId)
        parcel.writeInt(productType)
        parcel.writeInt(if (receiveFlag) 1 else 0)
        parcel.writeInt(remainingDays)
        parcel.writeString(tagUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayCoinSubscribeInfo> {
        override fun createFromParcel(parcel: Parcel): PayCoinSubscribeInfo {
            // Strings are never written as null here, so each !! only throws on a parcel written
            // in a different layout.
            return PayCoinSubscribeInfo(
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PayCoinSubscribeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
