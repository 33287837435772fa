/*
 * Carries one product's ids, English and Arabic names, images and descriptions, plus a list of
 * ProductSaleTypeVo entries, and lets it cross Android component boundaries as a Parcelable.
 * writeToParcel writes the fourteen strings and then the list. The private Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in that exact order. The no-argument
 * constructor runs the init block, so every instance, parcelled or not, starts with an empty
 * sale-type list.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class AppProductVo
    : Parcelable
{

    var productId: String? = ""
    var productCategoryId: String? = ""
    var productCategoryParentId: String? = ""
        set(productCategoryParentId)
        {
            field = productCategoryParentId
        }
    var productName_en: String? = ""
    var productName_ar: String? = ""
    var productAvailability: String? = ""
    var productBarCode: String? = ""
    var productStatus: String? = ""
    var productImage_En: String? = ""
    var productImage_Ar: String? = ""
    var productCategoryImage_En: String? = ""
    var productCategoryImage_Ar: String? = ""
    var productDesc_ar: String? = ""
    var productDesc_en: String? = ""
    // This list is nullable, though the init block fills it with an empty list; the add and clear
    // methods use !! and throw if it is set to null.
    var productSaleTypeDetailsList: ArrayList<ProductSaleTypeVo>?

    private constructor(parcel: Parcel) : this()
    {
        // Reads must follow writeToParcel's order field for field; swapping two lines shifts every
        // later value into the wrong property.
        productId = parcel.readString()
        productCategoryId = parcel.readString()
        productCategoryParentId = parcel.readString()
        productName_en = parcel.readString()
        productName_ar = parcel.readString()
        productAvailability = parcel.readString()
        productBarCode = parcel.readString()
        productStatus = parcel.readString()
        productImage_En = parcel.readString()
        productImage_Ar = parcel.readString()
        productCategoryImage_En = parcel.readString()
        productCategoryImage_Ar = parcel.readString()
        productDesc_ar = parcel.readString()
        productDesc_en = parcel.readString()
        // The ProductSaleTypeVo class loader is needed so the generic list reader can rebuild
        // those element objects.
        productSaleTypeDetailsList = parcel.readArrayList(ProductSaleTypeVo::class.java.classLoader) as ArrayList<ProductSaleTypeVo>
    }

    // This block runs through the no-argument constructor, which the Parcel constructor also
    // delegates to, so the list is created before parcel values overwrite it.
    init
    {
        this.productSaleTypeDetailsList = ArrayList()
    }

    fun addProductSaleTypeDetails(p_stvo: ProductSaleTypeVo)
    {
        this.productSaleTypeDetailsList!!.add(p_stvo)
    }

    fun clearProductSaleTypeDetailsList()
    {
        this.productSaleTypeDetailsList!!.clear()
    }

    // The order here defines the format the Parcel constructor depends on; adding a field means
    // adding it at the same position in both.
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeString(productId)
        dest.writeString(productCategoryId)
        dest.writeString(productCategoryParentId)
        dest.writeString(productName_en)
        dest.writeString(productName_ar)
        dest.writeString(productAvailability)
        dest.writeString(productBarCode)
        dest.writeString(productStatus)
        dest.writeString(productImage_En)
        dest.writeString(productImage_Ar)
        dest.writeString(productCategoryImage_En)
        dest.writeString(productCategoryImage_Ar)
        dest.writeString(productDesc_ar)
        dest.writeString(productDesc_en)
        dest.writeList(productSaleTypeDetailsList)
    }

    // Returns zero because no file descriptors are flattened into this object.
    override fun describeContents(): Int
    {
        return 0
    }

    override fun toString(): String
    {
        return "AppProductVo{" +
                "productId='" + productId + '\'' +
                ", productCategoryId='" + productCategoryId + '\'' +
                ", productCategoryParentId='" + productCategoryParentId + '\'' +
                ", productDesc_en='" + productDesc_en + '\'' +
                ", productDesc_ar='" + productDesc_ar + '\'' +
                ", productName_ar='" + productName_ar + '\'' +
                ", productName_ar='" + productName_ar + '\'' +
                ", productAvailability='" + productAvailability + '\'' +
                ", productBarCode='" + productBarCode + '\'' +
                ", productStatus='" + productStatus + '\'' +
                ", productImage_en='" + productImage_En + '\'' +
                ", productImage_ar='" + productImage_Ar + '\'' +
                ", productCategoryImage_en='" + productCategoryImage_En + '\'' +
                ", productCategoryImage_ar='" + productCategoryImage_Ar + '\'' +
                ", productSaleTypeDetailsList=" + productSaleTypeDetailsList +
                '}'
    }

    constructor()
    {
    }

    // A companion named CREATOR becomes the static CREATOR field Android looks up to rebuild
    // instances.
    companion object CREATOR : Parcelable.Creator<AppProductVo>
    {
        override fun createFromParcel(parcel: Parcel): AppProductVo
        {
            return AppProductVo(parcel)
        }

        override fun newArray(size: Int): Array<AppProductVo?>
        {
            return arrayOfNulls(size)
        }
    }

}
