/*
 * Holds one product entry that Gson parses from the "Category", "ProductImage", "ProductSaleType",
 * "Product" and "type" keys, and moves it through a Parcel with hand-written code. writeToParcel
 * writes each nullable field as an int flag, 1 for present and 0 for null, followed by the field's
 * body. The Parcel constructor reads the same sequence in the same order, so the two must be
 * changed together. Lists are written as the flag, then the size, then each item's own parcel
 * form.
 */
package com.valvalio.toffaha.mobileapp.model.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class ProductDataItem(
    @SerializedName("Category")
    val productCategory: ProductCategory? = null,
    @SerializedName("ProductImage")
    val productImage: List<ProductImageItem>? = null,
    @SerializedName("ProductSaleType")
    val productSaleType: List<ProductSaleTypeItem>? = null,
    @SerializedName("Product")
    val product: Product? = null,
    @SerializedName("type")
    val type: String = ""
) : Parcelable {
    // Each nullable field is preceded by a presence flag (1 = present, 0 = null).
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) ProductCategory.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) {
            // The size comes before the items, so a list of 2 images is read as 1, 2 and then two
            // image bodies. A size of 0 gives an empty list, while a flag of 0 gives null.
            val size = parcel.readInt()
            ArrayList<ProductImageItem>(size).apply {
                repeat(size) { add(ProductImageItem.CREATOR.createFromParcel(parcel)) }
            }
        } else null,
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<ProductSaleTypeItem>(size).apply {
                repeat(size) { add(parcelableCreator<ProductSaleTypeItem>().createFromParcel(parcel)) }
            }
        } else null,
        if (parcel.readInt() != 0) parcelableCreator<Product>().createFromParcel(parcel) else null,
        parcel.readString()!!,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (productCategory != null) {
            parcel.writeInt(1)
            productCategory.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (productImage != null) {
            parcel.writeInt(1)
            parcel.writeInt(productImage.size)
            for (item in productImage) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (productSaleType != null) {
            parcel.writeInt(1)
            parcel.writeInt(productSaleType.size)
            for (item in productSaleType) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (product != null) {
            parcel.writeInt(1)
            product.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // This is written last because the constructor reads type last. The constructor reads it
        // with !!, so it must be non-null here.
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so the Parcelable framework finds it. newArray returns an all-null array
     * for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<ProductDataItem> {
        override fun createFromParcel(parcel: Parcel): ProductDataItem {
            return ProductDataItem(parcel)
        }

        override fun newArray(size: Int): Array<ProductDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
