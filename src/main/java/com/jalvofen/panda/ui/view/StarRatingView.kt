/*
 * A five-star rating row. Tapping a star sets the rating to that star's position, repaints the
 * stars, notifies onRatingChanged and plays a Lottie animation centred on the tapped star. rating
 * and curStarNumber are both set to the tapped position.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewStarRatingBinding

class StarRatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val binding = ViewStarRatingBinding.inflate(LayoutInflater.from(context), this, true)

    private val stars: List<ImageView> = listOf(
        binding.star1,
        binding.star2,
        binding.star3,
        binding.star4,
        binding.star5
    )

    var rating = 0
        private set

    var onRatingChanged: ((Int) -> Unit)? = null

    var curStarNumber: Int = 0
        private set

    init {
        stars.forEachIndexed { index, star ->
            star.setOnClickListener {
                val selectedRating = index + 1
                // A second tap on the current star is ignored, so the callback and the animation
                // fire only on a real change.
                if (selectedRating == curStarNumber) return@setOnClickListener
                curStarNumber = selectedRating
                applyRating(selectedRating)
                onRatingChanged?.invoke(rating)
                startStarAnimation(index)
            }
        }
        applyRating(0)
    }

    private fun applyRating(value: Int) {
        rating = value
        // Stars before the value are gold and the rest are gray. For example, value 3 colours
        // indices 0–2 and greys 3 and 4, while 0 greys all five.
        stars.forEachIndexed { index, imageView ->
            imageView.setImageResource(
                if (index < value) R.mipmap.kid_star else R.mipmap.kid_star_gray
            )
        }
    }

    fun startStarAnimation(index: Int) {
        val starView = stars[index]
        val starViewLocation = IntArray(2)
        starView.getLocationInWindow(starViewLocation)


        val rootLocation = IntArray(2)
        binding.starRatingRoot.getLocationInWindow(rootLocation)

        // Finds the star's centre relative to the root from their window coordinates. For example,
        // a star at x 300, a root at 100 and a width of 48 give 224.
        val x = starViewLocation[0] - rootLocation[0] + starView.width / 2
        val y = starViewLocation[1] - rootLocation[1] + starView.height / 2
        binding.lottieStar.post {
            playStarAnimation(x, y)
        }
    }

    private fun playStarAnimation(x: Int, y: Int) {
        val lottieView = binding.lottieStar
        // Offsets by half the animation view's size so that its centre, not its corner, lands on
        // the point.
        lottieView.x = x - lottieView.width / 2f
        lottieView.y = y - lottieView.height / 2f
        lottieView.visibility = View.VISIBLE
        lottieView.playAnimation()
    }
}
