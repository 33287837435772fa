/*
 * Carries one order's details as nullable strings and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the nine fields in a fixed order. The private Parcel
 * constructor reads them back in that same order. CREATOR calls that constructor when the system
 * rebuilds the object.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import android.os.Parcel
import android.os.Parcelable

class UserOrderVo : Parcelable {

    /**
     * Every field starts as an empty string, but can become null after unparceling or direct
     * assignment.
     */
    var orderId: String?=""
    var orderReceiptNumber: String?=""
    var orderDate: String?=""
    var orderCurrentStatus: String?=""
    var orderPDFPath: String?=""
    var orderPaymentMethod: String?=""
    var total_amount: String?=""
    var payment_method_ar: String?=""
    var  status_ar: String?=""

    constructor() {}

    /**
     * Reads the fields in the same order writeToParcel wrote them, so reordering either side
     * shifts values into the wrong fields.
     */
    private constructor(`in`: Parcel) {
        orderId = `in`.readString()
        orderReceiptNumber = `in`.readString()
        orderDate = `in`.readString()
        orderCurrentStatus = `in`.readString()
        orderPDFPath = `in`.readString()
        orderPaymentMethod = `in`.readString()
        total_amount= `in`.readString()
        payment_method_ar= `in`.readString()
        status_ar= `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(orderId)
        dest.writeString(orderReceiptNumber)
        dest.writeString(orderDate)
        dest.writeString(orderCurrentStatus)
        dest.writeString(orderPDFPath)
        dest.writeString(orderPaymentMethod)
        dest.writeString(total_amount)
        dest.writeString(payment_method_ar)
        dest.writeString(status_ar)
    }

    /**
     * Returns 0 to report no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "UserOrderVo{" +
                "orderId='" + orderId + '\''.toString() +
                ", orderReceiptNumber='" + orderReceiptNumber + '\''.toString() +
                ", orderDate='" + orderDate + '\''.toString() +
                ", orderCurrentStatus='" + orderCurrentStatus + '\''.toString() +
                ", orderPDFPath='" + orderPDFPath + '\''.toString() +
                ", orderPaymentMethod='" + orderPaymentMethod + '\''.toString() +
                ", total_amount='" + total_amount + '\''.toString() +
                ", payment_method_ar='" + payment_method_ar + '\''.toString() +
                ", status_ar='" + status_ar + '\''.toString() +
                '}'.toString()
    }

    /**
     * Must be named CREATOR for the Parcelable mechanism to find it, and newArray returns a
     * null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<UserOrderVo> {
        override fun createFromParcel(parcel: Parcel): UserOrderVo {
            return UserOrderVo(parcel)
        }

        override fun newArray(size: Int): Array<UserOrderVo?> {
            return arrayOfNulls(size)
        }
    }
}
