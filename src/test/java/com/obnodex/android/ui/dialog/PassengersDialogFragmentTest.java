/*
 * Robolectric tests open the passenger bottom sheet from the Flights tab form, with a stored
 * LON–PAR round trip and the stub server rule. They tap the plus and minus buttons of the three
 * counters, then check the counts, the toasts, the button alpha and the label on the form. Each
 * counter is looked up by its view id, and its buttons and count text are searched inside that
 * view.
 */
package com.obnodex.android.ui.dialog;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing the passengers of the search form in the bottom sheet, within the limits of a search. */
@RunWith(RobolectricTestRunner.class)
public class PassengersDialogFragmentTest {

    /**
     * View ids of the adult, child and infant counters in the sheet. tap and count find the
     * buttons and the count text inside them.
     */
    private static final int ADULTS = 100;
    private static final int CHILDREN = 101;
    private static final int INFANTS = 102;

    private MainActivity main;

    @Rule
    public final TestRule server = FlightsTab.server();

    private View openDialog() {
        // The trip is stored before the tab opens. After a 100 ms idle, the sheet is found by its
        // tag in the form fragment's child manager.
        FlightsTab.storeRoundTrip("LON", "PAR");
        main = FlightsTab.open();
        main.findViewById(R.id.btn_passengers).performClick();
        idle(100);
        PassengersDialogFragment dialog = (PassengersDialogFragment) FlightsTab.form(main).getChildFragmentManager()
                .findFragmentByTag("fragment.PassengersDialogFragment");
        return dialog.getView();
    }

    /**
     * Each press is a separate click, so every tap is checked against the limits on its own.
     */
    private static void tap(View dialog, int picker, int button, int times) {
        for (int i = 0; i < times; i++) {
            dialog.findViewById(picker).findViewById(button).performClick();
        }
    }

    private static String count(View dialog, int picker) {
        return FlightsTab.text(dialog.findViewById(picker), R.id.passengerCount);
    }

    @Test
    public void chosenPassengersReachTheForm() {
        View dialog = openDialog();
        // Two taps from the starting single adult give the 3 asserted below.
        tap(dialog, ADULTS, R.id.btn_increase, 2);
        tap(dialog, CHILDREN, R.id.btn_increase, 1);
        tap(dialog, INFANTS, R.id.btn_increase, 1);
        dialog.findViewById(R.id.bt_positive_btn).performClick();
        idle(100);

        // Confirming removes the sheet's fragment, and the chosen counts then appear in the
        // passengers button's texts.
        assertNull("the sheet closed", FlightsTab.form(main).getChildFragmentManager().findFragmentByTag("fragment.PassengersDialogFragment"));
        String label = String.join(", ", Screens.texts(main.findViewById(R.id.btn_passengers)));
        assertTrue(label.contains(String.format(main.getString(R.string.adult_count), "3")));
        assertTrue(label.contains(String.format(main.getString(R.string.children_count), "1")));
        assertTrue(label.contains(String.format(main.getString(R.string.infant_count), "1")));
    }

    @Test
    public void nineTravellersAtMostAndNoMoreInfantsThanAdults() {
        View dialog = openDialog();
        tap(dialog, INFANTS, R.id.btn_increase, 1);
        // With one adult, a second infant is refused: the count stays at 1 and the regulations
        // toast is shown.
        tap(dialog, INFANTS, R.id.btn_increase, 1);
        assertEquals("1", count(dialog, INFANTS));
        assertEquals(main.getString(R.string.search_toast_infants_regulations), ShadowToast.getTextOfLatestToast());

        tap(dialog, ADULTS, R.id.btn_increase, 1);
        tap(dialog, INFANTS, R.id.btn_increase, 1);
        // Trace: adults go from 1 to 2, infants from 1 to 2, then adults drop back to 1 and pull
        // infants down to 1 with them.
        tap(dialog, ADULTS, R.id.btn_decrease, 1);
        assertEquals("1", count(dialog, ADULTS));
        assertEquals("an adult less takes an infant along", "1", count(dialog, INFANTS));

        // The total cap is nine travellers: 1 adult + 1 infant + 7 children = 9, so only seven of
        // the ten taps count.
        tap(dialog, CHILDREN, R.id.btn_increase, 10);
        assertEquals("7", count(dialog, CHILDREN));
        assertEquals(main.getString(R.string.you_may_search_for_up_to), ShadowToast.getTextOfLatestToast());
        // At the cap, the adult plus button is dimmed to 0.3 alpha while the child minus button
        // stays at full alpha.
        assertEquals(0.3f, dialog.findViewById(ADULTS).findViewById(R.id.btn_increase).getAlpha(), 0.01f);
        assertEquals(1f, dialog.findViewById(CHILDREN).findViewById(R.id.btn_decrease).getAlpha(), 0.01f);
    }
}
