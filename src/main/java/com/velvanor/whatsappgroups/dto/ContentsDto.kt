/*
 * Holds one entry's category and url, or a banner AdView for ad rows, and can write itself to a
 * Parcel. Only category and url are parcelled and read back in the same order, so an unparcelled
 * copy always has a null bannerAd.
 */
package com.velvanor.whatsappgroups.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.ads.AdView

class ContentsDto() : Parcelable {
    var category: String? = null
    var url: String? = null
    var bannerAd: AdView? = null

    constructor(bannerAd: AdView) : this() {
        this.bannerAd = bannerAd
    }

    constructor(parcel: Parcel) : this() {
        category = parcel.readString()
        url = parcel.readString()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category)
        parcel.writeString(url)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs this to rebuild entries through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ContentsDto> {
        override fun createFromParcel(parcel: Parcel): ContentsDto {
            return ContentsDto(parcel)
        }

        override fun newArray(size: Int): Array<ContentsDto?> {
            return arrayOfNulls(size)
        }
    }

    constructor( category: String?, url: String?) : this() {
        this.category = category
        this.url = url

    }

}
