// Stand-ins for ShapeView's (com.hjq.shape) layouts: plain layouts carrying a ShapeDrawableBuilder.
package com.hjq.shape.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.builder.ShapeDrawableBuilder

class ShapeConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    /**
     * Nothing here calls intoBackground, so XML stroke and radius show only once code calls it;
     * ShapeView's layouts apply their shape as they are built.
     */
    val shapeDrawableBuilder = ShapeDrawableBuilder(this, attrs)
}

class ShapeFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this, attrs)
}

class ShapeLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this, attrs)
}

class ShapeRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this, attrs)
}

class ShapeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this, attrs)
}
