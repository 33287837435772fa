/*
 * Holds one subcategory as mutable strings: Arabic and English image, name and tips, plus its own,
 * parent and master category ids.
 */
package com.valvalio.toffaha.mobileapp.model.category

data class SubCategoryData(
    var cat_id: String,
    var cat_image_ar: String,
    var cat_image_en: String,
    var cat_name: String,
    var cat_name_en: String,
    var cat_tips_ar: String,
    var cat_tips_en: String,
    var master_cat_id: String,
    var new_design: String,
    var parent_id: String
)
