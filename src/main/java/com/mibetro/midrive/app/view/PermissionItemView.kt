/*
 * A permission row that inflates item_permission into itself and fills its icon, title and
 * subtitle once, at construction, from XML attributes.
 */
package com.mibetro.midrive.app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mibetro.midrive.app.R

class PermissionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var iconView: ImageView
    private var titleView: TextView
    private var subtitleView: TextView

    init {
        inflate(context, R.layout.item_permission, this)

        iconView = findViewById(R.id.iv)
        titleView = findViewById(R.id.tvTitle)
        subtitleView = findViewById(R.id.tvSubTitle)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PermissionItemView, 0, 0)
        // -1 marks a missing iconSrc; in that case the image from the layout is left as it is.
        val iconId = typedArray.getResourceId(R.styleable.PermissionItemView_iconSrc, -1)
        // Missing title or description attributes produce empty text rather than null.
        val title = typedArray.getString(R.styleable.PermissionItemView_titleText) ?: ""
        val subtitle = typedArray.getString(R.styleable.PermissionItemView_descriptionText) ?: ""

        if (iconId != -1) iconView.setImageDrawable(ContextCompat.getDrawable(context, iconId))
        titleView.text = title
        subtitleView.text = subtitle

        // Recycled only after every value has been read; the TypedArray must not be used after
        // this call.
        typedArray.recycle()
    }
}
