// Views of activity_nomad_ticket_details.xml under the names Kotlin Android Extensions gave them;
// that compiler plugin is gone from Kotlin, so each one is a findViewById on the activity.
package kotlinx.android.synthetic.main.activity_nomad_ticket_details

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.obnodex.android.R
import com.obnodex.android.nomad.view.customviews.NomadResultsTitleView
import com.obnodex.android.nomad.view.customviews.NomadSearchInfoView
import com.obnodex.android.nomad.view.customviews.NomadSubtitleItemView
import com.obnodex.android.nomad.view.customviews.NomadTicketDetailsBuyButtonView
import com.obnodex.android.nomad.view.customviews.NomadTicketDetailsContainerView

val Activity.vTicketDetailsContainer: NomadTicketDetailsContainerView?
    get() = findViewById(R.id.vTicketDetailsContainer)

val Activity.vBuyContainer: NomadTicketDetailsBuyButtonView?
    get() = findViewById(R.id.vBuyContainer)

val Activity.statusBarBg: View?
    get() = findViewById(R.id.statusBarBg)

val Activity.vSubtitle: NomadSubtitleItemView?
    get() = findViewById(R.id.vSubtitle)

val Activity.vResultsTitleView: NomadResultsTitleView?
    get() = findViewById(R.id.vResultsTitleView)

val Activity.searchInfoView: NomadSearchInfoView?
    get() = findViewById(R.id.searchInfoView)

val Activity.toolbar: Toolbar?
    get() = findViewById(R.id.toolbar)
