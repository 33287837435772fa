/*
 * Wraps one optional prepaid card from the response list and makes it Parcelable so it can be
 * passed in a Parcel. writeToParcel and the Parcel constructor must agree on the layout: an int
 * flag comes first, then the card's own fields only when the flag is nonzero.
 */
package com.valvalio.toffaha.mobileapp.model.card

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CardResponseDataItem(
    @SerializedName("PrepaidCard") var prepaidCard: CardResponsePrepaidCard? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            if (it != 0) {
                // Reads the card's nine strings right after the flag, in the order
                // CardResponsePrepaidCard writes them.
                CardResponsePrepaidCard.createFromParcel(parcel)
            } else {
                null
            }
        }
    )

    // A leading 1 marks a present card, 0 a missing one
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        prepaidCard?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardResponseDataItem> {
        override fun createFromParcel(parcel: Parcel): CardResponseDataItem {
            return CardResponseDataItem(parcel)
        }

        override fun newArray(size: Int): Array<CardResponseDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
