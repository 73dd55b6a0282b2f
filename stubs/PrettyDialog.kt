// Stand-in for the PrettyDialog library, which no registry serves: a dialog with a tinted icon, a
// title, a message and buttons that call their callbacks. Colours are given as resource ids.
package libs.mjn.prettydialog

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

fun interface PrettyDialogCallback {
    fun onClick()
}

class PrettyDialog(context: Context) : Dialog(context) {
    private val content = LinearLayout(context)
    private val icon = ImageView(context)
    private val titleView = TextView(context)
    private val messageView = TextView(context)

    init {
        content.orientation = LinearLayout.VERTICAL
        content.addView(icon)
        content.addView(titleView)
        content.addView(messageView)
        setContentView(content)
    }

    fun setTitle(title: String) = apply { titleView.text = title }

    fun setMessage(message: String) = apply { messageView.text = message }

    fun setIcon(icon: Int) = apply { this.icon.setImageResource(icon) }

    fun setIconTint(color: Int) = apply { icon.setColorFilter(ContextCompat.getColor(context, color)) }

    fun addButton(text: String, textColor: Int, backgroundColor: Int, callback: PrettyDialogCallback) = apply {
        val button = Button(context)
        button.text = text
        button.setTextColor(ContextCompat.getColor(context, textColor))
        button.setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
        button.setOnClickListener { callback.onClick() }
        content.addView(button)
    }
}
