// Views of activity_verify_email.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById.
package kotlinx.android.synthetic.main.activity_verify_email

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obnodex.android.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)!!

val Activity.ivVerifyLogo: ImageView
    get() = findViewById(R.id.ivVerifyLogo)!!

val Activity.tvVerifyDescription: TextView
    get() = findViewById(R.id.tvVerifyDescription)!!

val Activity.btnLogin: Button
    get() = findViewById(R.id.btnLogin)!!

val Activity.btnLoginProgress: ProgressBar
    get() = findViewById(R.id.btnLoginProgress)!!

val Activity.llNotReceivedContainer: LinearLayout
    get() = findViewById(R.id.llNotReceivedContainer)!!

val Activity.btnResendEmail: Button
    get() = findViewById(R.id.btnResendEmail)!!

val Activity.btnResendEmailProgress: ProgressBar
    get() = findViewById(R.id.btnResendEmailProgress)!!

val Activity.tvResendLimitCrossed: TextView
    get() = findViewById(R.id.tvResendLimitCrossed)!!
