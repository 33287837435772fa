/*
 * Holds one category's ids, bilingual names and images, status, display order and subcategory
 * flag, and makes it Parcelable. writeToParcel and the private Parcel constructor share one field
 * order. itemIndex, categoryImageLeft, categoryImageRight, new_design and categoryVosInRow are not
 * written, so a parcelled copy gets their defaults, including an empty row list. categoryVosInRow
 * groups other CategoryVo objects through addCategoryVoInRow.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class CategoryVo
    : Parcelable
{

    var itemIndex: Int = 0

    var categoryId: String? = ""

    var categoryParentId: String? = ""

    var categoryName_en: String? = ""

    var categoryName_ar: String? = ""

    var hasSubCategory: String? = ""

    var categoryStatus: String? = ""

    var categoryImage_en: String? = ""

    var categoryImage_ar: String? = ""

    var categoryImageLeft = ""

    var categoryImageRight = ""

    var new_design = ""

    // Assigned once in constructor(), which the Parcel constructor delegates to, so every instance
    // owns its own list.
    val categoryVosInRow : ArrayList<CategoryVo>

    var displayOrder = 0
        set(displayOrder) {
            field = displayOrder
        }

    private var inSubcategory: Boolean = false

    constructor()
    {
        this.categoryVosInRow = ArrayList()
    }

    private constructor(parcel: Parcel) : this()
    {
        // Order must mirror writeToParcel: categoryStatus is read before the images and
        // hasSubCategory after them, as written.
        categoryId = parcel.readString()
        categoryParentId = parcel.readString()
        categoryName_en = parcel.readString()
        categoryName_ar = parcel.readString()
        categoryStatus = parcel.readString()
        categoryImage_en = parcel.readString()
        categoryImage_ar = parcel.readString()
        hasSubCategory = parcel.readString()
        displayOrder = parcel.readInt()
        // The flag travels as an int, 1 for true and 0 for false, and any positive value reads
        // back as true.
        inSubcategory = parcel.readInt() > 0
    }

    fun inSubcategory(): Boolean
    {
        return inSubcategory
    }

    fun setInSubcategory(p_flag: Boolean)
    {
        inSubcategory = p_flag
    }

    // Appends without checks, so the same category can be added more than once.
    fun addCategoryVoInRow(p_category: CategoryVo)
    {
        this.categoryVosInRow.add(p_category)
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeString(categoryId)
        dest.writeString(categoryParentId)
        dest.writeString(categoryName_en)
        dest.writeString(categoryName_ar)
        dest.writeString(categoryStatus)
        dest.writeString(categoryImage_en)
        dest.writeString(categoryImage_ar)
        dest.writeString(hasSubCategory)
        dest.writeInt(displayOrder)
        dest.writeInt(if (inSubcategory) 1 else 0)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    // Also prints the row list, whose elements print their own rows in turn.
    override fun toString(): String
    {
        return "CategoryVo{" +
                "itemIndex=" + itemIndex +
                ", categoryId='" + categoryId + '\'' +
                ", categoryParentId='" + categoryParentId + '\'' +
                ", categoryName_en='" + categoryName_en + '\'' +
                ", categoryName_ar='" + categoryName_ar + '\'' +
                ", hasSubCategory='" + hasSubCategory + '\'' +
                ", displayOrder=" + displayOrder +
                ", categoryStatus='" + categoryStatus + '\'' +
                ", categoryImage_en='" + categoryImage_en + '\'' +
                ", categoryImage_ar='" + categoryImage_ar + '\'' +
                ", categoryImage_left='" + categoryImageLeft + '\'' +
                ", categoryImage_right='" + categoryImageRight + '\'' +
                ", inSubcategory=" + inSubcategory +
                ", mCategoryVosList=" + categoryVosInRow +
                '}'
    }

    // A companion named CREATOR supplies the static CREATOR field Android needs to unparcel
    // instances.
    companion object CREATOR : Parcelable.Creator<CategoryVo>
    {
        override fun createFromParcel(parcel: Parcel): CategoryVo
        {
            return CategoryVo(parcel)
        }

        override fun newArray(size: Int): Array<CategoryVo?>
        {
            return arrayOfNulls(size)
        }
    }
}
