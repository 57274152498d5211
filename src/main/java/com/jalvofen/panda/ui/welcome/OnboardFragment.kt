/*
 * Shows one onboarding page. newInstance stores the image, title, description and last-page flag
 * in the arguments Bundle, and onCreateView reads them back to fill the layout. On the last page,
 * the root view is made invisible and nothing is bound.
 */
package com.jalvofen.panda.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalvofen.panda.R

class OnboardFragment : Fragment() {

    companion object {
        /**
         * Passing values as arguments rather than fields lets the system restore them when it
         * recreates the fragment.
         */
        fun newInstance(imgRes: Int, title: String, desc: String, isLast: Boolean): OnboardFragment {
            return OnboardFragment().apply {
                arguments = Bundle().apply {
                    putInt("arg_img", imgRes)
                    putString("arg_title", title)
                    putString("arg_desc", desc)
                    putBoolean("is_last_item", isLast)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_onboard_page, container, false).apply {
        // If arguments are missing, the defaults are image 0, empty texts, and isLast = false.
        val img = arguments?.getInt("arg_img") ?: 0
        val title = arguments?.getString("arg_title") ?: ""
        val desc = arguments?.getString("arg_desc") ?: ""
        val isLast = arguments?.getBoolean("is_last_item") ?: false
        if (isLast) {
            // INVISIBLE keeps the view's layout space while hiding the page's image and texts.
            visibility = View.INVISIBLE
        } else {
            visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgPage).setImageResource(img)
            findViewById<TextView>(R.id.tvTitle).text = title
            findViewById<TextView>(R.id.tvDescription).text = desc
        }
    }
}
