/*
 * Checks that the name, link and category fields are all filled, then shares them as one
 * plain-text message through the system chooser and closes the form. The fields are checked in the
 * order name, link, category. The first blank one gets a toast built from its hint, and nothing is
 * sent until all three have text.
 */
package com.velvanor.whatsappgroups

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_add_group.*

/**
 * A form that sends a group in through the share chooser, as MainActivity's Share item does.
 */
class AddGroupActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_group)
        send.setOnClickListener {
            // isBlank counts whitespace-only text as empty, so a field holding only spaces is
            // refused too.
            val empty = listOf(groupName, groupLink, groupCategory).firstOrNull { it.text.isBlank() }
            if (empty != null) {
                Toast.makeText(this, "Please enter the " + empty.hint.toString().lowercase(), Toast.LENGTH_SHORT).show()
            } else {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Group name: " + groupName.text + "\nInvite link: " + groupLink.text + "\nCategory: " + groupCategory.text)
                startActivity(Intent.createChooser(shareIntent, "Share via"))
                finish()
            }
        }
    }
}
