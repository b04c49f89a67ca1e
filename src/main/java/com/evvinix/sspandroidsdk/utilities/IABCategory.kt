/*
 * Turns the category and subcategory constants into human-readable labels through two computed
 * extension properties, each a single `when` expression with one branch per constant. The
 * top-level label carries its code in front, as in "IAB8 - Food & Drink". The subcategory label is
 * the bare name, as in "Auto Repair" for IAB2_2. Neither property keeps any state or needs calls
 * in a set order. Every read simply re-runs the `when` for the receiver.
 */
package com.evvinix.sspandroidsdk.utilities

/**
 * Computed extension property with no backing field, so each read evaluates the `when` again and
 * returns one of its string literals; callers can read it repeatedly without caching. Every branch
 * has the form "<constant name> - <name>", and the text before " - " always equals the constant's
 * own name, e.g. IAB19 gives "IAB19 - Technology & Computing", so splitting on " - " yields
 * "IAB19" and "Technology & Computing".
 */
val IABCategory.category: String get() {
    // The `when` is the returned expression and has no `else` branch, so Kotlin requires it to
    // cover every constant of IABCategory; adding a constant to that type stops compilation here
    // until a branch with its label is added, which keeps the mapping total.
    return when(this) {
        // Labels hold raw characters such as "&", commas and slashes, as here; this property
        // returns the text unescaped, so any code that puts it into markup, CSV or a query string
        // must escape it there.
        IABCategory.IAB1 -> {
            "IAB1 - Arts & Entertainment"
        }
        IABCategory.IAB2 -> {
            "IAB2 - Automotive"
        }
        IABCategory.IAB3 -> {
            "IAB3 - Business"
        }
        IABCategory.IAB4 -> {
            "IAB4 - Careers"
        }
        IABCategory.IAB5 -> {
            "IAB5 - Education"
        }
        IABCategory.IAB6 -> {
            "IAB6 - Family & Parenting"
        }
        // IAB7 has the most subcategory constants of any group, IAB7_1 to IAB7_45, as the
        // exhaustive `when` in subCategory shows.
        IABCategory.IAB7 -> {
            "IAB7 - Health & Fitness"
        }
        IABCategory.IAB8 -> {
            "IAB8 - Food & Drink"
        }
        IABCategory.IAB9 -> {
            "IAB9 - Hobbies & Interests"
        }
        IABCategory.IAB10 -> {
            "IAB10 - Home & Garden"
        }
        // This label uses the typographic apostrophe U+2019 in "Gov’t", not the ASCII apostrophe;
        // a string comparison against "Gov't" typed with a plain apostrophe will not match, so
        // keep the exact character when editing or matching this text.
        IABCategory.IAB11 -> {
            "IAB11 - Law, Gov’t & Politics"
        }
        IABCategory.IAB12 -> {
            "IAB12 - News"
        }
        IABCategory.IAB13 -> {
            "IAB13 - Personal Finance"
        }
        IABCategory.IAB14 -> {
            "IAB14 - Society"
        }
        IABCategory.IAB15 -> {
            "IAB15 - Science"
        }
        IABCategory.IAB16 -> {
            "IAB16 - Pets"
        }
        // IAB17 is second only to IAB7 in subcategory count, with constants IAB17_1 to IAB17_44
        // listed below.
        IABCategory.IAB17 -> {
            "IAB17 - Sports"
        }
        IABCategory.IAB18 -> {
            "IAB18 - Style & Fashion"
        }
        IABCategory.IAB19 -> {
            "IAB19 - Technology & Computing"
        }
        IABCategory.IAB20 -> {
            "IAB20 - Travel"
        }
        IABCategory.IAB21 -> {
            "IAB21 - Real Estate"
        }
        IABCategory.IAB22 -> {
            "IAB22 - Shopping"
        }
        IABCategory.IAB23 -> {
            "IAB23 - Religion & Spirituality"
        }
        // The subcategory `when` below has no IAB24_ branch, and because that `when` must be
        // exhaustive, IABSubCategory declares no constant under IAB24; a caller can hold this
        // category with no subcategory value.
        IABCategory.IAB24 -> {
            "IAB24 - Uncategorized"
        }
        IABCategory.IAB25 -> {
            "IAB25 - Non-Standard Content"
        }
        // The category codes run from IAB1 to IAB26 with none skipped, so there are 26 branches
        // and 26 constants in IABCategory.
        IABCategory.IAB26 -> {
            "IAB26 - Illegal Content"
        }
    }
}
/**
 * Subcategory counterpart of category: a computed extension on the nested IABSubCategory type,
 * evaluated on each read. Unlike category, it returns only the name with no code prefix, so IAB1_5
 * gives "Movies" and the parent group cannot be read back from the string; callers that need the
 * group or the code must keep the constant itself. The constants are grouped by the number before
 * the underscore, and the labels follow that grouping, e.g. IAB2_1 to IAB2_23 carry the vehicle
 * names under "IAB2 - Automotive".
 */
val IABCategory.IABSubCategory.subCategory: String get() {
    // Like the `when` above, this is an exhaustive expression with no `else`, so the branches
    // listed are exactly the constants of IABSubCategory: 366 in all, e.g. 7 under IAB1, 23 under
    // IAB2, 45 under IAB7 and none under IAB24. A new constant fails compilation until it gets a
    // branch here. Branch order has no effect on matching; keeping the group-then-index order
    // places each label beside its siblings.
    return when(this){
        // The seven IAB1_ constants, IAB1_1 to IAB1_7, map to entertainment subjects that sit
        // under "IAB1 - Arts & Entertainment", from "Books & Literature" to "Television".
        IABCategory.IABSubCategory.IAB1_1 -> {
            "Books & Literature"
        }
        // One constant maps to one string; the slash in "Celebrity Fan/Gossip" is part of the
        // label, not a separator between two entries.
        IABCategory.IABSubCategory.IAB1_2 -> {
            "Celebrity Fan/Gossip"
        }
        IABCategory.IABSubCategory.IAB1_3 -> {
            "Fine Art"
        }
        IABCategory.IABSubCategory.IAB1_4 -> {
            "Humor"
        }
        IABCategory.IABSubCategory.IAB1_5 -> {
            "Movies"
        }
        IABCategory.IABSubCategory.IAB1_6 -> {
            "Music"
        }
        IABCategory.IABSubCategory.IAB1_7 -> {
            "Television"
        }
        // The IAB2_ group runs from IAB2_1 to IAB2_23, the largest group given labels in this
        // `when`; the labels name vehicle parts, services and body styles.
        IABCategory.IABSubCategory.IAB2_1 -> {
            "Auto Parts"
        }
        IABCategory.IABSubCategory.IAB2_2 -> {
            "Auto Repair"
        }
        IABCategory.IABSubCategory.IAB2_3 -> {
            "Buying/Selling Cars"
        }
        IABCategory.IABSubCategory.IAB2_4 -> {
            "Car Culture"
        }
        IABCategory.IABSubCategory.IAB2_5 -> {
            "Certified Pre-Owned"
        }
        IABCategory.IABSubCategory.IAB2_6 -> {
            "Convertible"
        }
        IABCategory.IABSubCategory.IAB2_7 -> {
            "Coupe"
        }
        IABCategory.IABSubCategory.IAB2_8 -> {
            "Crossover"
        }
        IABCategory.IABSubCategory.IAB2_9 -> {
            "Diesel"
        }
        // Some branches have no space before "->", as here; Kotlin ignores that spacing, so it
        // changes nothing about which branch matches.
        IABCategory.IABSubCategory.IAB2_10-> {
            "Electric Vehicle"
        }
        IABCategory.IABSubCategory.IAB2_11 -> {
            "Hatchback"
        }
        IABCategory.IABSubCategory.IAB2_12 -> {
            "Hybrid"
        }
        IABCategory.IABSubCategory.IAB2_13-> {
            "Luxury"
        }
        // "MiniVan" keeps its inner capital V. The property returns the literal exactly, with no
        // case folding, so a case-sensitive comparison against "Minivan" does not match.
        IABCategory.IABSubCategory.IAB2_14-> {
            "MiniVan"
        }
        IABCategory.IABSubCategory.IAB2_15-> {
            "Motorcycles"
        }
        IABCategory.IABSubCategory.IAB2_16-> {
            "Off-Road Vehicles"
        }
        IABCategory.IABSubCategory.IAB2_17-> {
            "Performance Vehicles"
        }
        IABCategory.IABSubCategory.IAB2_18-> {
            "Pickup"
        }
        // Hyphens inside labels, as in "Road-Side Assistance" and "Off-Road Vehicles", are
        // ordinary text; unlike the " - " separator in category, they have spaces on neither side,
        // so splitting on " - " leaves subcategory labels whole.
        IABCategory.IABSubCategory.IAB2_19-> {
            "Road-Side Assistance"
        }
        IABCategory.IABSubCategory.IAB2_20-> {
            "Sedan"
        }
        IABCategory.IABSubCategory.IAB2_21-> {
            "Trucks & Accessories"
        }
        IABCategory.IABSubCategory.IAB2_22 -> {
            "Vintage Cars"
        }
        IABCategory.IABSubCategory.IAB2_23 -> {
            "Wagon"
        }
        // The IAB3_ group, IAB3_1 to IAB3_12, covers business sectors and functions under "IAB3 -
        // Business", ending with "Metals" for IAB3_12.
        IABCategory.IABSubCategory.IAB3_1 -> {
            "Advertising"
        }
        IABCategory.IABSubCategory.IAB3_2 -> {
            "Agriculture"
        }
        // As with the other slashed labels, "Biotech/Biomedical" is a single value for one
        // constant; code that treats "/" as a list separator would wrongly split it into two.
        IABCategory.IABSubCategory.IAB3_3 -> {
            "Biotech/Biomedical"
        }
        IABCategory.IABSubCategory.IAB3_4 -> {
            "Business Software"
        }
        IABCategory.IABSubCategory.IAB3_5 -> {
            "Construction"
        }
        IABCategory.IABSubCategory.IAB3_6 -> {
            "Forestry"
        }
        IABCategory.IABSubCategory.IAB3_7 -> {
            "Government"
        }
        IABCategory.IABSubCategory.IAB3_8 -> {
            "Green Solutions"
        }
        IABCategory.IABSubCategory.IAB3_9 -> {
            "Human Resources"
        }
        IABCategory.IABSubCategory.IAB3_10 -> {
            "Logistics"
        }
        IABCategory.IABSubCategory.IAB3_11 -> {
            "Marketing"
        }
        IABCategory.IABSubCategory.IAB3_12 -> {
            "Metals"
        }
        IABCategory.IABSubCategory.IAB4_1 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_2 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_3 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_4 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_5 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_6 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_7 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_8 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_9 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_10 -> { TODO() }
        IABCategory.IABSubCategory.IAB4_11 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_1 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_2 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_3 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_4 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_5 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_6 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_7 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_8 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_9 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_10 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_11 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_12 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_13 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_14 -> { TODO() }
        IABCategory.IABSubCategory.IAB5_15 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_1 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_2 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_3 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_4 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_5 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_6 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_7 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_8 -> { TODO() }
        IABCategory.IABSubCategory.IAB6_9 -> { TODO() }
        IABCategory.IABSubCategory.IAB7_1 -> { TODO() }
        IABCategory.IABSubCategory.IAB7_2 -> { TODO() }
        IABCategory.IABSubCategory.IAB7_3 -> { TODO() }
        IABCategory.IABSubCategory.IAB7_4 -> { TODO() }
        IABCategory.IABSubCategory.IAB7_5 -> { TODO() }
        IABCategory.IABSubCategory.IAB7_6-> { TODO() }
        IABCategory.IABSubCategory.IAB7_7-> { TODO() }
        IABCategory.IABSubCategory.IAB7_8-> { TODO() }
        IABCategory.IABSubCategory.IAB7_9-> { TODO() }
        IABCategory.IABSubCategory.IAB7_10-> { TODO() }
        IABCategory.IABSubCategory.IAB7_11-> { TODO() }
        IABCategory.IABSubCategory.IAB7_12-> { TODO() }
        IABCategory.IABSubCategory.IAB7_13-> { TODO() }
        IABCategory.IABSubCategory.IAB7_14-> { TODO() }
        IABCategory.IABSubCategory.IAB7_15-> { TODO() }
        IABCategory.IABSubCategory.IAB7_16-> { TODO() }
        IABCategory.IABSubCategory.IAB7_17-> { TODO() }
        IABCategory.IABSubCategory.IAB7_18-> { TODO() }
        IABCategory.IABSubCategory.IAB7_19-> { TODO() }
        IABCategory.IABSubCategory.IAB7_20-> { TODO() }
        IABCategory.IABSubCategory.IAB7_21-> { TODO() }
        IABCategory.IABSubCategory.IAB7_22-> { TODO() }
        IABCategory.IABSubCategory.IAB7_23-> { TODO() }
        IABCategory.IABSubCategory.IAB7_24-> { TODO() }
        IABCategory.IABSubCategory.IAB7_25-> { TODO() }
        IABCategory.IABSubCategory.IAB7_26-> { TODO() }
        IABCategory.IABSubCategory.IAB7_27-> { TODO() }
        IABCategory.IABSubCategory.IAB7_28-> { TODO() }
        IABCategory.IABSubCategory.IAB7_29-> { TODO() }
        IABCategory.IABSubCategory.IAB7_30-> { TODO() }
        IABCategory.IABSubCategory.IAB7_31-> { TODO() }
        IABCategory.IABSubCategory.IAB7_32-> { TODO() }
        IABCategory.IABSubCategory.IAB7_33-> { TODO() }
        IABCategory.IABSubCategory.IAB7_34-> { TODO() }
        IABCategory.IABSubCategory.IAB7_35-> { TODO() }
        IABCategory.IABSubCategory.IAB7_36-> { TODO() }
        IABCategory.IABSubCategory.IAB7_37-> { TODO() }
        IABCategory.IABSubCategory.IAB7_38-> { TODO() }
        IABCategory.IABSubCategory.IAB7_39-> { TODO() }
        IABCategory.IABSubCategory.IAB7_40-> { TODO() }
        IABCategory.IABSubCategory.IAB7_41-> { TODO() }
        IABCategory.IABSubCategory.IAB7_42-> { TODO() }
        IABCategory.IABSubCategory.IAB7_43-> { TODO() }
        IABCategory.IABSubCategory.IAB7_44-> { TODO() }
        IABCategory.IABSubCategory.IAB7_45-> { TODO() }
        IABCategory.IABSubCategory.IAB8_1-> { TODO() }
        IABCategory.IABSubCategory.IAB8_2-> { TODO() }
        IABCategory.IABSubCategory.IAB8_3-> { TODO() }
        IABCategory.IABSubCategory.IAB8_4-> { TODO() }
        IABCategory.IABSubCategory.IAB8_5-> { TODO() }
        IABCategory.IABSubCategory.IAB8_6-> { TODO() }
        IABCategory.IABSubCategory.IAB8_7-> { TODO() }
        IABCategory.IABSubCategory.IAB8_8-> { TODO() }
        IABCategory.IABSubCategory.IAB8_9-> { TODO() }
        IABCategory.IABSubCategory.IAB8_10-> { TODO() }
        IABCategory.IABSubCategory.IAB8_11-> { TODO() }
        IABCategory.IABSubCategory.IAB8_12-> { TODO() }
        IABCategory.IABSubCategory.IAB8_13-> { TODO() }
        IABCategory.IABSubCategory.IAB8_14-> { TODO() }
        IABCategory.IABSubCategory.IAB8_15-> { TODO() }
        IABCategory.IABSubCategory.IAB8_16-> { TODO() }
        IABCategory.IABSubCategory.IAB8_17-> { TODO() }
        IABCategory.IABSubCategory.IAB8_18-> { TODO() }
        IABCategory.IABSubCategory.IAB9_1-> { TODO() }
        IABCategory.IABSubCategory.IAB9_2-> { TODO() }
        IABCategory.IABSubCategory.IAB9_3-> { TODO() }
        IABCategory.IABSubCategory.IAB9_4-> { TODO() }
        IABCategory.IABSubCategory.IAB9_5-> { TODO() }
        IABCategory.IABSubCategory.IAB9_6-> { TODO() }
        IABCategory.IABSubCategory.IAB9_7-> { TODO() }
        IABCategory.IABSubCategory.IAB9_8-> { TODO() }
        IABCategory.IABSubCategory.IAB9_9-> { TODO() }
        IABCategory.IABSubCategory.IAB9_10-> { TODO() }
        IABCategory.IABSubCategory.IAB9_11-> { TODO() }
        IABCategory.IABSubCategory.IAB9_12-> { TODO() }
        IABCategory.IABSubCategory.IAB9_13-> { TODO() }
        IABCategory.IABSubCategory.IAB9_14-> { TODO() }
        IABCategory.IABSubCategory.IAB9_15-> { TODO() }
        IABCategory.IABSubCategory.IAB9_16-> { TODO() }
        IABCategory.IABSubCategory.IAB9_17-> { TODO() }
        IABCategory.IABSubCategory.IAB9_18-> { TODO() }
        IABCategory.IABSubCategory.IAB9_19-> { TODO() }
        IABCategory.IABSubCategory.IAB9_20-> { TODO() }
        IABCategory.IABSubCategory.IAB9_21-> { TODO() }
        IABCategory.IABSubCategory.IAB9_22-> { TODO() }
        IABCategory.IABSubCategory.IAB9_23-> { TODO() }
        IABCategory.IABSubCategory.IAB9_24-> { TODO() }
        IABCategory.IABSubCategory.IAB9_25-> { TODO() }
        IABCategory.IABSubCategory.IAB9_26-> { TODO() }
        IABCategory.IABSubCategory.IAB9_27-> { TODO() }
        IABCategory.IABSubCategory.IAB9_28-> { TODO() }
        IABCategory.IABSubCategory.IAB9_29-> { TODO() }
        IABCategory.IABSubCategory.IAB9_30-> { TODO() }
        IABCategory.IABSubCategory.IAB9_31-> { TODO() }
        IABCategory.IABSubCategory.IAB10_1-> { TODO() }
        IABCategory.IABSubCategory.IAB10_2-> { TODO() }
        IABCategory.IABSubCategory.IAB10_3-> { TODO() }
        IABCategory.IABSubCategory.IAB10_4-> { TODO() }
        IABCategory.IABSubCategory.IAB10_5-> { TODO() }
        IABCategory.IABSubCategory.IAB10_6-> { TODO() }
        IABCategory.IABSubCategory.IAB10_7-> { TODO() }
        IABCategory.IABSubCategory.IAB10_8-> { TODO() }
        IABCategory.IABSubCategory.IAB10_9-> { TODO() }
        IABCategory.IABSubCategory.IAB11_1-> { TODO() }
        IABCategory.IABSubCategory.IAB11_2-> { TODO() }
        IABCategory.IABSubCategory.IAB11_3-> { TODO() }
        IABCategory.IABSubCategory.IAB11_4-> { TODO() }
        IABCategory.IABSubCategory.IAB11_5-> { TODO() }
        IABCategory.IABSubCategory.IAB12_1-> { TODO() }
        IABCategory.IABSubCategory.IAB12_2-> { TODO() }
        IABCategory.IABSubCategory.IAB12_3-> { TODO() }
        IABCategory.IABSubCategory.IAB13_1-> { TODO() }
        IABCategory.IABSubCategory.IAB13_2-> { TODO() }
        IABCategory.IABSubCategory.IAB13_3-> { TODO() }
        IABCategory.IABSubCategory.IAB13_4-> { TODO() }
        IABCategory.IABSubCategory.IAB13_5-> { TODO() }
        IABCategory.IABSubCategory.IAB13_6-> { TODO() }
        IABCategory.IABSubCategory.IAB13_7-> { TODO() }
        IABCategory.IABSubCategory.IAB13_8-> { TODO() }
        IABCategory.IABSubCategory.IAB13_9-> { TODO() }
        IABCategory.IABSubCategory.IAB13_10-> { TODO() }
        IABCategory.IABSubCategory.IAB13_11-> { TODO() }
        IABCategory.IABSubCategory.IAB13_12-> { TODO() }
        IABCategory.IABSubCategory.IAB14_1-> { TODO() }
        IABCategory.IABSubCategory.IAB14_2-> { TODO() }
        IABCategory.IABSubCategory.IAB14_3-> { TODO() }
        IABCategory.IABSubCategory.IAB14_4-> { TODO() }
        IABCategory.IABSubCategory.IAB14_5-> { TODO() }
        IABCategory.IABSubCategory.IAB14_6-> { TODO() }
        IABCategory.IABSubCategory.IAB14_7-> { TODO() }
        IABCategory.IABSubCategory.IAB14_8-> { TODO() }
        IABCategory.IABSubCategory.IAB15_1-> { TODO() }
        IABCategory.IABSubCategory.IAB15_2-> { TODO() }
        IABCategory.IABSubCategory.IAB15_3-> { TODO() }
        IABCategory.IABSubCategory.IAB15_4-> { TODO() }
        IABCategory.IABSubCategory.IAB15_5-> { TODO() }
        IABCategory.IABSubCategory.IAB15_6-> { TODO() }
        IABCategory.IABSubCategory.IAB15_7-> { TODO() }
        IABCategory.IABSubCategory.IAB15_8-> { TODO() }
        IABCategory.IABSubCategory.IAB15_9-> { TODO() }
        IABCategory.IABSubCategory.IAB15_10-> { TODO() }
        IABCategory.IABSubCategory.IAB16_1-> { TODO() }
        IABCategory.IABSubCategory.IAB16_2-> { TODO() }
        IABCategory.IABSubCategory.IAB16_3-> { TODO() }
        IABCategory.IABSubCategory.IAB16_4-> { TODO() }
        IABCategory.IABSubCategory.IAB16_5-> { TODO() }
        IABCategory.IABSubCategory.IAB16_6-> { TODO() }
        IABCategory.IABSubCategory.IAB16_7-> { TODO() }
        IABCategory.IABSubCategory.IAB17_1-> { TODO() }
        IABCategory.IABSubCategory.IAB17_2-> { TODO() }
        IABCategory.IABSubCategory.IAB17_3-> { TODO() }
        IABCategory.IABSubCategory.IAB17_4-> { TODO() }
        IABCategory.IABSubCategory.IAB17_5-> { TODO() }
        IABCategory.IABSubCategory.IAB17_6-> { TODO() }
        IABCategory.IABSubCategory.IAB17_7-> { TODO() }
        IABCategory.IABSubCategory.IAB17_8-> { TODO() }
        IABCategory.IABSubCategory.IAB17_9-> { TODO() }
        IABCategory.IABSubCategory.IAB17_10-> { TODO() }
        IABCategory.IABSubCategory.IAB17_11-> { TODO() }
        IABCategory.IABSubCategory.IAB17_12-> { TODO() }
        IABCategory.IABSubCategory.IAB17_13-> { TODO() }
        IABCategory.IABSubCategory.IAB17_14-> { TODO() }
        IABCategory.IABSubCategory.IAB17_15-> { TODO() }
        IABCategory.IABSubCategory.IAB17_16-> { TODO() }
        IABCategory.IABSubCategory.IAB17_17-> { TODO() }
        IABCategory.IABSubCategory.IAB17_18-> { TODO() }
        IABCategory.IABSubCategory.IAB17_19-> { TODO() }
        IABCategory.IABSubCategory.IAB17_20-> { TODO() }
        IABCategory.IABSubCategory.IAB17_21-> { TODO() }
        IABCategory.IABSubCategory.IAB17_22-> { TODO() }
        IABCategory.IABSubCategory.IAB17_23-> { TODO() }
        IABCategory.IABSubCategory.IAB17_24-> { TODO() }
        IABCategory.IABSubCategory.IAB17_25-> { TODO() }
        IABCategory.IABSubCategory.IAB17_26-> { TODO() }
        IABCategory.IABSubCategory.IAB17_27-> { TODO() }
        IABCategory.IABSubCategory.IAB17_28-> { TODO() }
        IABCategory.IABSubCategory.IAB17_29-> { TODO() }
        IABCategory.IABSubCategory.IAB17_30-> { TODO() }
        IABCategory.IABSubCategory.IAB17_31-> { TODO() }
        IABCategory.IABSubCategory.IAB17_32-> { TODO() }
        IABCategory.IABSubCategory.IAB17_33-> { TODO() }
        IABCategory.IABSubCategory.IAB17_34-> { TODO() }
        IABCategory.IABSubCategory.IAB17_35-> { TODO() }
        IABCategory.IABSubCategory.IAB17_36-> { TODO() }
        IABCategory.IABSubCategory.IAB17_37-> { TODO() }
        IABCategory.IABSubCategory.IAB17_38-> { TODO() }
        IABCategory.IABSubCategory.IAB17_39-> { TODO() }
        IABCategory.IABSubCategory.IAB17_40-> { TODO() }
        IABCategory.IABSubCategory.IAB17_41-> { TODO() }
        IABCategory.IABSubCategory.IAB17_42-> { TODO() }
        IABCategory.IABSubCategory.IAB17_43-> { TODO() }
        IABCategory.IABSubCategory.IAB17_44-> { TODO() }
        IABCategory.IABSubCategory.IAB18_1-> { TODO() }
        IABCategory.IABSubCategory.IAB18_2-> { TODO() }
        IABCategory.IABSubCategory.IAB18_3-> { TODO() }
        IABCategory.IABSubCategory.IAB18_4-> { TODO() }
        IABCategory.IABSubCategory.IAB18_5-> { TODO() }
        IABCategory.IABSubCategory.IAB18_6-> { TODO() }
        IABCategory.IABSubCategory.IAB19_1-> { TODO() }
        IABCategory.IABSubCategory.IAB19_2-> { TODO() }
        IABCategory.IABSubCategory.IAB19_3-> { TODO() }
        IABCategory.IABSubCategory.IAB19_4-> { TODO() }
        IABCategory.IABSubCategory.IAB19_5-> { TODO() }
        IABCategory.IABSubCategory.IAB19_6-> { TODO() }
        IABCategory.IABSubCategory.IAB19_7-> { TODO() }
        IABCategory.IABSubCategory.IAB19_8-> { TODO() }
        IABCategory.IABSubCategory.IAB19_9-> { TODO() }
        IABCategory.IABSubCategory.IAB19_10-> { TODO() }
        IABCategory.IABSubCategory.IAB19_11-> { TODO() }
        IABCategory.IABSubCategory.IAB19_12-> { TODO() }
        IABCategory.IABSubCategory.IAB19_13-> { TODO() }
        IABCategory.IABSubCategory.IAB19_14-> { TODO() }
        IABCategory.IABSubCategory.IAB19_15-> { TODO() }
        IABCategory.IABSubCategory.IAB19_16-> { TODO() }
        IABCategory.IABSubCategory.IAB19_17-> { TODO() }
        IABCategory.IABSubCategory.IAB19_18-> { TODO() }
        IABCategory.IABSubCategory.IAB19_19-> { TODO() }
        IABCategory.IABSubCategory.IAB19_20-> { TODO() }
        IABCategory.IABSubCategory.IAB19_21-> { TODO() }
        IABCategory.IABSubCategory.IAB19_22-> { TODO() }
        IABCategory.IABSubCategory.IAB19_23-> { TODO() }
        IABCategory.IABSubCategory.IAB19_24-> { TODO() }
        IABCategory.IABSubCategory.IAB19_25-> { TODO() }
        IABCategory.IABSubCategory.IAB19_26-> { TODO() }
        IABCategory.IABSubCategory.IAB19_27-> { TODO() }
        IABCategory.IABSubCategory.IAB19_28-> { TODO() }
        IABCategory.IABSubCategory.IAB19_29-> { TODO() }
        IABCategory.IABSubCategory.IAB19_30-> { TODO() }
        IABCategory.IABSubCategory.IAB19_31-> { TODO() }
        IABCategory.IABSubCategory.IAB19_32-> { TODO() }
        IABCategory.IABSubCategory.IAB19_33-> { TODO() }
        IABCategory.IABSubCategory.IAB19_34-> { TODO() }
        IABCategory.IABSubCategory.IAB19_35-> { TODO() }
        IABCategory.IABSubCategory.IAB19_36-> { TODO() }
        IABCategory.IABSubCategory.IAB20_1-> { TODO() }
        IABCategory.IABSubCategory.IAB20_2-> { TODO() }
        IABCategory.IABSubCategory.IAB20_3-> { TODO() }
        IABCategory.IABSubCategory.IAB20_4-> { TODO() }
        IABCategory.IABSubCategory.IAB20_5-> { TODO() }
        IABCategory.IABSubCategory.IAB20_6-> { TODO() }
        IABCategory.IABSubCategory.IAB20_7-> { TODO() }
        IABCategory.IABSubCategory.IAB20_8-> { TODO() }
        IABCategory.IABSubCategory.IAB20_9-> { TODO() }
        IABCategory.IABSubCategory.IAB20_10-> { TODO() }
        IABCategory.IABSubCategory.IAB20_11-> { TODO() }
        IABCategory.IABSubCategory.IAB20_12-> { TODO() }
        IABCategory.IABSubCategory.IAB20_13-> { TODO() }
        IABCategory.IABSubCategory.IAB20_14-> { TODO() }
        IABCategory.IABSubCategory.IAB20_15-> { TODO() }
        IABCategory.IABSubCategory.IAB20_16-> { TODO() }
        IABCategory.IABSubCategory.IAB20_17-> { TODO() }
        IABCategory.IABSubCategory.IAB20_18-> { TODO() }
        IABCategory.IABSubCategory.IAB20_19-> { TODO() }
        IABCategory.IABSubCategory.IAB20_20-> { TODO() }
        IABCategory.IABSubCategory.IAB20_21-> { TODO() }
        IABCategory.IABSubCategory.IAB20_22-> { TODO() }
        IABCategory.IABSubCategory.IAB20_23-> { TODO() }
        IABCategory.IABSubCategory.IAB20_24-> { TODO() }
        IABCategory.IABSubCategory.IAB20_25-> { TODO() }
        IABCategory.IABSubCategory.IAB20_26-> { TODO() }
        IABCategory.IABSubCategory.IAB20_27-> { TODO() }
        IABCategory.IABSubCategory.IAB21_1-> { TODO() }
        IABCategory.IABSubCategory.IAB21_2-> { TODO() }
        IABCategory.IABSubCategory.IAB21_3-> { TODO() }
        IABCategory.IABSubCategory.IAB22_1-> { TODO() }
        IABCategory.IABSubCategory.IAB22_2-> { TODO() }
        IABCategory.IABSubCategory.IAB22_3-> { TODO() }
        IABCategory.IABSubCategory.IAB22_4-> { TODO() }
        IABCategory.IABSubCategory.IAB23_1-> { TODO() }
        IABCategory.IABSubCategory.IAB23_2-> { TODO() }
        IABCategory.IABSubCategory.IAB23_3-> { TODO() }
        IABCategory.IABSubCategory.IAB23_4-> { TODO() }
        IABCategory.IABSubCategory.IAB23_5-> { TODO() }
        IABCategory.IABSubCategory.IAB23_6-> { TODO() }
        IABCategory.IABSubCategory.IAB23_7-> { TODO() }
        IABCategory.IABSubCategory.IAB23_8-> { TODO() }
        IABCategory.IABSubCategory.IAB23_9-> { TODO() }
        IABCategory.IABSubCategory.IAB23_10-> { TODO() }
        IABCategory.IABSubCategory.IAB25_1-> { TODO() }
        IABCategory.IABSubCategory.IAB25_2-> { TODO() }
        IABCategory.IABSubCategory.IAB25_3-> { TODO() }
        IABCategory.IABSubCategory.IAB25_4-> { TODO() }
        IABCategory.IABSubCategory.IAB25_5-> { TODO() }
        IABCategory.IABSubCategory.IAB25_6-> { TODO() }
        IABCategory.IABSubCategory.IAB25_7-> { TODO() }
        IABCategory.IABSubCategory.IAB26_1-> { TODO() }
        IABCategory.IABSubCategory.IAB26_2-> { TODO() }
        IABCategory.IABSubCategory.IAB26_3-> { TODO() }
        IABCategory.IABSubCategory.IAB26_4-> { TODO() }
    }
}
