package com.lanmeren.getmagic.boost.catalog

import com.lanmeren.getmagic.boost.R

/**
 * The editor's choices. One shared instance, so the selected flags set by the tabs live here.
 */
class ResourceCatalog private constructor() {
    /** Asset font files. */
    val fontItems = listOf("AbrilFatface-Regular.ttf", "DejaVuSerif-Bold.ttf", "DejaVuSansMono.ttf").map { FontBean(it) }

    /** String resources, one emoji each. */
    val emojiItems = listOf(
        R.string.emoji_1, R.string.emoji_2, R.string.emoji_3, R.string.emoji_4, R.string.emoji_5,
        R.string.emoji_6, R.string.emoji_7, R.string.emoji_8, R.string.emoji_9, R.string.emoji_10
    ).map { ShapeMaskBean(it) }

    /** Colour resources for the background; the first is the default background. */
    val colorItems = listOf(
        R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4,
        R.color.color_5, R.color.color_6, R.color.color_7, R.color.color_8
    ).map { ShapeMaskBean(it) }.also { it[0].selected = true }

    /** Mask icons. The first is "none", and mask n shows background group n. */
    val shapeMaskItems = listOf(R.drawable.mask_none, R.drawable.mask_1, R.drawable.mask_2, R.drawable.mask_3)
        .map { ShapeMaskBean(it) }.also { it[0].selected = true }

    object BackgroundResolver {
        private val groups = listOf(
            listOf(R.drawable.bg_1_1, R.drawable.bg_1_2, R.drawable.bg_1_3),
            listOf(R.drawable.bg_2_1, R.drawable.bg_2_2, R.drawable.bg_2_3),
            listOf(R.drawable.bg_3_1, R.drawable.bg_3_2, R.drawable.bg_3_3)
        )

        /**
         * The drawable ids of background group n, counted from 1.
         */
        fun getBackgrounds(n: Int): List<Int> {
            return groups[n - 1]
        }
    }

    companion object {
        val instance: ResourceCatalog by lazy { ResourceCatalog() }
    }
}
