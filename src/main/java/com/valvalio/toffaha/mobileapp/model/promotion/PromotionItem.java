/*
 * Gson fills the private fields straight from each get_promotions entry by their @SerializedName
 * keys. There are no setters, so the getters only return what parsing wrote, and any key the entry
 * lacks stays null. English and Arabic variants sit side by side, and the caller picks one by
 * language.
 */
package com.valvalio.toffaha.mobileapp.model.promotion;

import com.google.gson.annotations.SerializedName;

/**
 * One promotion of get_promotions. Written in Java with getters because Kotlin callers read it
 * both ways: promotionVo.getTitle() in the adapter and promotionVo.title in the detail screen.
 * promotion_type "4" marks a promotion shown without its detail screen.
 */
public class PromotionItem {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("title_ar")
    private String titleAr;

    @SerializedName("image")
    private String image;

    @SerializedName("image_ar")
    private String imageAr;

    /**
     * offer_product_name and offer_product_name_en are separate keys, each read on its own.
     */
    @SerializedName("offer_product_name")
    private String offerProductName;

    @SerializedName("offer_product_name_en")
    private String offerProductNameEn;

    /**
     * This is a String, so the "4" check has to compare text, not a number.
     */
    @SerializedName("promotion_type")
    private String promotionType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getImage() {
        return image;
    }

    public String getImageAr() {
        return imageAr;
    }

    public String getOfferProductName() {
        return offerProductName;
    }

    public String getOfferProductNameEn() {
        return offerProductNameEn;
    }

    public String getPromotionType() {
        return promotionType;
    }
}
