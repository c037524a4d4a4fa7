/*
 * Moves two lists, coin products and coin subscriptions, through an Android Parcel. Each list goes
 * out as a count followed by its entries, and createFromParcel reads them back in the same order,
 * so both methods must change together.
 */
package com.elvirio.studio.library.entity

import android.os.Parcel
import android.os.Parcelable

data class PayCoinProductInfo(
    var coinsProductInfo: List<ProductOutInfo> = emptyList(),
    var coinsSubscribeInfo: List<PayCoinSubscribeInfo> = emptyList()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count tells the reader where the product list ends; an empty list writes just 0.
        dest.writeInt(coinsProductInfo.size)
        coinsProductInfo.forEach { info ->
            dest.writeParcelable(info, flags)
        }
        dest.writeInt(coinsSubscribeInfo.size)
        coinsSubscribeInfo.forEach {
            // Subscriptions go out without a class header, unlike products, so reading must call
            // PayCoinSubscribeInfo.createFromParcel directly.
            it.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PayCoinProductInfo> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): PayCoinProductInfo {
            val coinsProductInfoSize = source.readInt()
            // Entries are added as read, including null ones
            val coinsProductInfoList = mutableListOf<ProductOutInfo?>()
            for (i in 0 until coinsProductInfoSize) {
                val info = source.readParcelable<ProductOutInfo>(javaClass.classLoader)
                coinsProductInfoList.add(info)
            }

            val coinsSubscribeInfoSize = source.readInt()
            val coinsSubscribeInfoList = mutableListOf<PayCoinSubscribeInfo>()
            for (i in 0 until coinsSubscribeInfoSize) {
                // Reading these with readParcelable would misalign every later field.
                val info = PayCoinSubscribeInfo.createFromParcel(source)
                coinsSubscribeInfoList.add(info)
            }

            return PayCoinProductInfo(
                coinsProductInfo = coinsProductInfoList as List<ProductOutInfo>,
                coinsSubscribeInfo = coinsSubscribeInfoList
            )
        }

        override fun newArray(size: Int): Array<PayCoinProductInfo?> {
            return arrayOfNulls(size)
        }
    }
}
