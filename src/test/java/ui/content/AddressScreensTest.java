package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import apiserver.State;
import baseframe.manager.UserManager;
import ui.modes.LocationInfo;

/** Place search with its history, and the company and home slots saved on the server. */
public class AddressScreensTest extends Screens {

    /**
     * setup() takes the activity through create, start and resume, so the screen has already
     * loaded when it is returned.
     */
    Activity search(boolean isLogin) {
        Intent intent = new Intent(app, AddCommonAddActivity.class).putExtra("isLogin", isLogin).putExtra("locationAddress", "福田区福中三路");
        return Robolectric.buildActivity(AddCommonAddActivity.class, intent).setup().get();
    }

    /** The places the list shows, by title. */
    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        // The adapter count includes footer rows, so those are subtracted to count only places.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.append(((LocationInfo) list.getAdapter().getItem(i)).getLocationTitle()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void searchPicksAPlaceIntoTheHistoryAndClearingEmptiesItForGood() throws Exception {
        signIn(10001);
        Activity first = search(true);
        ListView list = first.findViewById(R.id.addCommonAdd_address_listView);
        View footer = first.findViewById(R.id.addCommonAddress_footView_relativeLayout);
        // With no saved history the clear footer stays hidden.
        assertEquals(View.GONE, footer.getVisibility());

        ((TextView) first.findViewById(R.id.addCommonAdd_inputAddress_editText)).setText("公园");
        waitFor(() -> titles(list).startsWith("莲花山公园;"));
        // The keyword gives exactly five places, and the slot panel hides while search results
        // show.
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(View.GONE, first.findViewById(R.id.addCommonAdd_addAddress_linearLayout).getVisibility());
        // Position 1 is the second result, which the later history check shows is the
        // shopping-park entry; picking it finishes the screen with its coordinates.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(first.isFinishing());
        Intent picked = shadowOf(first).getResultIntent();
        assertEquals(22.5353, picked.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(114.0530, picked.getDoubleExtra("longitude", 0), 1e-9);

        // The next search screen lists the pick first in the history, with the clear footer.
        ArrayList<LocationInfo> older = UserManager.getInstance().getSearchDataList(first);
        LocationInfo home = new LocationInfo();
        home.setLocationTitle("深圳图书馆");
        older.add(home);
        UserManager.getInstance().saveSearchDataList(first, older);
        Activity second = search(true);
        ListView history = second.findViewById(R.id.addCommonAdd_address_listView);
        assertEquals("购物公园;深圳图书馆;", titles(history));
        View clear = second.findViewById(R.id.addCommonAddress_footView_relativeLayout);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing empties the list at once; a newly opened screen also shows nothing, so the
        // stored history was removed too.
        clear.performClick();
        assertEquals("", titles(history));
        assertEquals("", titles(search(true).findViewById(R.id.addCommonAdd_address_listView)));
    }

    @Test
    public void unsetSlotIsSavedOnTheServerAndSetSlotReturnsItsPlace() throws Exception {
        State.User user = signIn(10001);
        State.Address home = new State.Address();
        // Type 2 is the home slot and type 1 the company slot, as the type extra and the lookup
        // below show.
        home.addresstype = 2;
        home.addresstitle = "深圳图书馆";
        home.lat = 22.5469;
        home.lon = 114.0580;
        user.addresses.add(home);
        Activity slots = search(true);
        // The home title is filled in only after the server answers, while the unset company slot
        // shows the placeholder text.
        waitFor(() -> text(slots, R.id.addCommonAdd_addAddressHomeTitle_textViw).equals("深圳图书馆"));
        assertEquals("点击设置地址", text(slots, R.id.addCommonAdd_addAddressCompanyTitle_textViw));

        slots.findViewById(R.id.addCommonAdd_addAddressCompany_relativeLayout).performClick();
        // Tapping the unset company slot opens the keyword-search screen for a result, passing
        // type 1.
        Intent add = shadowOf(slots).getNextStartedActivityForResult().intent;
        assertEquals(1, add.getIntExtra("type", 0));
        Activity company = Robolectric.buildActivity(CommonAddressActivity.class, add).setup().get();
        ListView places = company.findViewById(R.id.commonAddress_address_listView);
        TextView keyword = company.findViewById(R.id.commonAddress_inputAddress_editText);
        keyword.setText("公园");
        // Waits until an adapter exists, because a count taken before the first answer arrives
        // would mean nothing.
        waitFor(() -> places.getAdapter() != null && places.getCount() > 1);
        // a second keyword shows only its own places
        keyword.setText("会展");
        waitFor(() -> places.getCount() == 1);
        // the keyword cleared: the search answers an error and the list empties
        keyword.setText("");
        waitFor(() -> places.getCount() == 0);
        keyword.setText("会展");
        waitFor(() -> places.getCount() == 1);
        places.performItemClick(places.getChildAt(0), 0, 0);
        // Waits because the screen finishes only after the server has stored the pick.
        waitFor(company::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(company).getResultCode());
        // The server's own state now holds a company entry with the picked title and street.
        State.Address saved = State.find(user.addresses, a -> a.addresstype == 1);
        assertEquals("深圳会展中心", saved.addresstitle);
        assertEquals("福田区福华三路111号", saved.address);

        // Sends the result back to the slot screen, which then reloads its slots from the server.
        shadowOf(slots).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(slots, R.id.addCommonAdd_addAddressCompanyTitle_textViw).equals("深圳会展中心"));
        // Tapping a slot that is already set returns its place and finishes the screen; it no
        // longer opens the keyword-search screen.
        slots.findViewById(R.id.addCommonAdd_addAddressCompany_relativeLayout).performClick();
        assertTrue(slots.isFinishing());
        assertEquals(22.5330, shadowOf(slots).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);

        // Signed out only the search shows.
        Activity signedOut = search(false);
        assertEquals(View.GONE, signedOut.findViewById(R.id.addCommonAdd_addAddress_linearLayout).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.addCommonAdd_addressName_relativeLayout).getVisibility());
    }
}
