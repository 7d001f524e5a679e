package com.velsavio.madsandroidsdk.parameters

/**
 * Highest content rating of the ads served, by the id the game passes.
 */
enum class ContentRating(val id: Int) {
    General(0),
    ParentalGuidance(1),
    Teen(2),
    MatureAudience(3);

    companion object {
        fun getContentRatingFromId(id: Int): ContentRating? = entries.firstOrNull { it.id == id }
    }
}
