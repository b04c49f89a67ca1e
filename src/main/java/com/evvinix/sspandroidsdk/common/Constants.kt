/*
 * Holds the network host name and IAB content category labels as compile-time strings. The
 * top-level categories IAB_CAT_1 to IAB_CAT_26 carry their code prefix. The subcategory names
 * IAB_CAT_n_SUB_m hold only the label, and here they exist for categories 1 to 3.
 */
package com.evvinix.sspandroidsdk.common

object Constants {
    /**
     * Bare host name, with no scheme or path.
     */
    const val HOST = "ssp.adnetwork"

    /**
     * Subcategories of IAB_CAT_1; the number after SUB orders each one within its parent.
     */
    const val IAB_CAT_1_SUB_1 = "Books & Literature"

    const val IAB_CAT_1_SUB_2 = "Celebrity Fan/Gossip"

    const val IAB_CAT_1_SUB_3 = "Fine Art"

    const val IAB_CAT_1_SUB_4 = "Humor"

    const val IAB_CAT_1_SUB_5 = "Movies"

    const val IAB_CAT_1_SUB_6 = "Music"

    const val IAB_CAT_1_SUB_7 = "Television"

    /**
     * Subcategories of IAB_CAT_2, numbered 1 to 23.
     */
    const val IAB_CAT_2_SUB_1 = "Auto Parts"

    const val IAB_CAT_2_SUB_2 = "Auto Repair"

    const val IAB_CAT_2_SUB_3 = "Buying/Selling Cars"

    const val IAB_CAT_2_SUB_4 = "Car Culture"

    const val IAB_CAT_2_SUB_5 = "Certified Pre-Owned"

    const val IAB_CAT_2_SUB_6 = "Convertible"

    const val IAB_CAT_2_SUB_7 = "Coupe"

    const val IAB_CAT_2_SUB_8 = "Crossover"

    const val IAB_CAT_2_SUB_9 = "Diesel"

    const val IAB_CAT_2_SUB_10 = "Electric Vehicle"

    const val IAB_CAT_2_SUB_11 = "Hatchback"

    const val IAB_CAT_2_SUB_12 = "Hybrid"

    const val IAB_CAT_2_SUB_13 = "Luxury"

    const val IAB_CAT_2_SUB_14 = "MiniVan"

    const val IAB_CAT_2_SUB_15 = "Motorcycles"

    const val IAB_CAT_2_SUB_16 = "Off-Road Vehicles"

    const val IAB_CAT_2_SUB_17 = "Performance Vehicles"

    const val IAB_CAT_2_SUB_18 = "Pickup"

    const val IAB_CAT_2_SUB_19 = "Road-Side Assistance"

    const val IAB_CAT_2_SUB_20 = "Sedan"

    const val IAB_CAT_2_SUB_21 = "Trucks & Accessories"

    const val IAB_CAT_2_SUB_22 = "Vintage Cars"

    const val IAB_CAT_2_SUB_23 = "Wagon"

    /**
     * Subcategories of IAB_CAT_3, numbered 1 to 12.
     */
    const val IAB_CAT_3_SUB_1 = "Advertising"

    const val IAB_CAT_3_SUB_2 = "Agriculture"

    const val IAB_CAT_3_SUB_3 = "Biotech/Biomedical"

    const val IAB_CAT_3_SUB_4 = "Business Software"

    const val IAB_CAT_3_SUB_5 = "Construction"

    const val IAB_CAT_3_SUB_6 = "Forestry"

    const val IAB_CAT_3_SUB_7 = "Government"

    const val IAB_CAT_3_SUB_8 = "Green Solutions"

    const val IAB_CAT_3_SUB_9 = "Human Resources"

    const val IAB_CAT_3_SUB_10 = "Logistics"

    const val IAB_CAT_3_SUB_11 = "Marketing"

    const val IAB_CAT_3_SUB_12 = "Metals"

    /**
     * Each value joins the IAB code and its label with a spaced hyphen, as in "IAB2 - Automotive",
     * so the label is whatever follows the first " - ".
     */
    const val IAB_CAT_1 = "IAB1 - Arts & Entertainment"

    const val IAB_CAT_2 = "IAB2 - Automotive"

    const val IAB_CAT_3 = "IAB3 - Business"

    const val IAB_CAT_4 = "IAB4 - Careers"

    const val IAB_CAT_5 = "IAB5 - Education"

    const val IAB_CAT_6 = "IAB6 - Family & Parenting"

    const val IAB_CAT_7 = "IAB7 - Health & Fitness"

    const val IAB_CAT_8 = "IAB8 - Food & Drink"

    const val IAB_CAT_9 = "IAB9 - Hobbies & Interests"

    const val IAB_CAT_10 = "IAB10 - Home & Garden"

    /**
     * This label uses a typographic apostrophe, so it will not equal the same text typed with a
     * plain ASCII apostrophe.
     */
    const val IAB_CAT_11 = "IAB11 - Law, Gov’t & Politics"

    const val IAB_CAT_12 = "IAB12 - News"

    const val IAB_CAT_13 = "IAB13 - Personal Finance"

    const val IAB_CAT_14 = "IAB14 - Society"

    const val IAB_CAT_15 = "IAB15 - Science"

    const val IAB_CAT_16 = "IAB16 - Pets"

    const val IAB_CAT_17 = "IAB17 - Sports"

    const val IAB_CAT_18 = "IAB18 - Style & Fashion"

    const val IAB_CAT_19 = "IAB19 - Technology & Computing"

    const val IAB_CAT_20 = "IAB20 - Travel"

    const val IAB_CAT_21 = "IAB21 - Real Estate"

    const val IAB_CAT_22 = "IAB22 - Shopping"

    const val IAB_CAT_23 = "IAB23 - Religion & Spirituality"

    /**
     * The last three entries cover uncategorized, non-standard and illegal content rather than a
     * subject area.
     */
    const val IAB_CAT_24 = "IAB24 - Uncategorized"

    const val IAB_CAT_25 = "IAB25 - Non-Standard Content"

    const val IAB_CAT_26 = "IAB26 - Illegal Content"
}
